package app.sprite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.time.Duration;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MessageListPanelTest
{
    // Stands in for the window that owns the view: records each handleAction.
    static class Handler implements CommandTable
    {
        Vector calls = new Vector();

        public void setOptions(boolean a, boolean b, boolean c, int x, int y)
        {}

        public void handleAction(Component source, int action, String value, int x, int y)
        {
            calls.addElement(action + " " + value);
        }

        public Image loadImage(String path, boolean cached)
        {
            return null;
        }
    }

    Frame frame;
    Handler handler;
    MessageListPanel panel;

    @BeforeEach
    void open()
    {
        handler = new Handler();
        panel = new MessageListPanel(handler);
        frame = new Frame();
        frame.setLayout(null);
        frame.add(panel);
        frame.addNotify();
        panel.setBounds(0, 0, 300, 200);
    }

    @AfterEach
    void close()
    {
        frame.dispose();
    }

    private Track add(String sender, String text)
    {
        panel.addEntryWithCode(sender, text, 1);
        return (Track) panel.getEntries().lastElement();
    }

    private BufferedImage paint()
    {
        BufferedImage img = new BufferedImage(panel.width, panel.height, BufferedImage.TYPE_INT_RGB);
        panel.paint(img.getGraphics());
        return img;
    }

    private FontMetrics metrics(int face, int style)
    {
        return panel.getFontMetrics(StringUtils.getFont(face, style, 1));
    }

    private void press(int x, int y)
    {
        panel.mousePressed(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0L, 0, x, y, 1, false));
    }

    // Pixels of colour c inside the bevel and left of the scroll bar.
    private int countPixels(BufferedImage img, Color c)
    {
        int n = 0;
        for (int y = 3; y < img.getHeight() - 3; y++) {
            for (int x = 3; x < img.getWidth() - 20; x++) {
                if ((img.getRGB(x, y) & 0xffffff) == (c.getRGB() & 0xffffff)) {
                    n++;
                }
            }
        }
        return n;
    }

    // Longest horizontal run of colour c.
    private int longestRun(BufferedImage img, Color c)
    {
        int best = 0;
        for (int y = 3; y < img.getHeight() - 3; y++) {
            int run = 0;
            for (int x = 3; x < img.getWidth() - 20; x++) {
                if ((img.getRGB(x, y) & 0xffffff) == (c.getRGB() & 0xffffff)) {
                    run++;
                    best = Math.max(best, run);
                } else {
                    run = 0;
                }
            }
        }
        return best;
    }

    @Test
    void rowsWrapAtSpacesWithinTheWidth()
    {
        String text = "one two three four five six seven eight nine ten eleven twelve thirteen fourteen";
        Track t = add(null, text);
        FontMetrics fm = metrics(0, 0);
        int lineSpacing = StringUtils.fontSizes[1] + 4;

        assertTrue(t.rowCount > 1);
        int start = 0;
        for (int k = 0; k < t.rowCount; k++) {
            int end = t.rows[k][0];
            assertTrue(4 + fm.stringWidth(text.substring(start, end)) <= panel.width - 25);
            if (k < t.rowCount - 1) {
                assertEquals(' ', text.charAt(end));
            }
            assertEquals(lineSpacing, t.rows[k][1]);
            start = end;
        }
        assertEquals(text.length(), start);
        assertEquals(t.rowCount * lineSpacing, t.height);
    }

    @Test
    void styleCodesMeasureTheTextInTheirFont()
    {
        String words = "wrapping words";
        // Bold, italic and font face 1, each with the font it selects.
        String[] codes = { Message.BOLD_ON, "\2\4", "\3\1" };
        Font[] fonts = { StringUtils.getFont(0, 1, 1), StringUtils.getFont(0, 2, 1), StringUtils.getFont(1, 0, 1) };

        for (int i = 0; i < codes.length; i++) {
            int w = panel.getFontMetrics(fonts[i]).stringWidth(words);
            // Text starts at x 4 and must end by width - 25.
            panel.setBounds(0, 0, w + 29, 200);
            assertEquals(1, add(null, codes[i] + words).rowCount);
            panel.setBounds(0, 0, w + 28, 200);
            assertEquals(2, add(null, codes[i] + words).rowCount);
        }
    }

    @Test
    void colourCodePaintsTheTextInItsPaletteColour()
    {
        int n = 1;
        while (StringUtils.palette[n].equals(StringUtils.palette[0]) || StringUtils.palette[n].equals(Color.white)) {
            n++;
        }
        Color c = StringUtils.palette[n];

        add(null, "plain words only");
        assertEquals(0, countPixels(paint(), c));

        add(null, "\1" + (char) n + "coloured words");
        assertTrue(countPixels(paint(), c) > 0);
    }

    @Test
    void underlineCodeDrawsALineUnderTheText()
    {
        Color c = StringUtils.palette[0];
        int w = metrics(0, 0).stringWidth("underlined words");

        add(null, "underlined words");
        assertTrue(longestRun(paint(), c) < w);

        add(null, "\2\16underlined words\2\17 and more");
        assertTrue(longestRun(paint(), c) >= w);
    }

    @Test
    void senderNameIsAHitRegionThatReachesTheHandler()
    {
        Track t = add("alice", Message.BOLD_ON + "alice" + Message.BOLD_OFF + " says hello");
        paint();
        int y = t.top + t.rows[0][1] - 2;
        int nameWidth = metrics(0, 1).stringWidth("alice");

        press(4 + nameWidth + 10, y);
        assertEquals(0, handler.calls.size());

        press(6, y);
        assertEquals("[0 alice]", handler.calls.toString());
    }

    @Test
    void linkCodeIsAHitRegionThatReachesTheHandler()
    {
        Track t = add(null, "see \6\1www.example.org\6\2 now");
        paint();
        int y = t.top + t.rows[0][1] - 2;
        FontMetrics fm = metrics(0, 0);

        press(6, y);
        assertEquals(0, handler.calls.size());

        press(4 + fm.stringWidth("see ") + fm.stringWidth("www.example.org") / 2, y);
        assertEquals("[2 www.example.org]", handler.calls.toString());
    }

    @Test
    void aRowThatTakesNothingEndsTheEntry()
    {
        // a glyph wider than the row, after one that fits
        panel.setFontSize(4);
        panel.setBounds(0, 0, 56, 200);
        assertTrue(panel.getFontMetrics(StringUtils.getFont(0, 0, 4)).charWidth('\u2031') > 56 - 29);
        Track t = assertTimeoutPreemptively(Duration.ofSeconds(5), () -> add(null, "a\u2031"));
        assertEquals(1, t.rowCount);
        assertEquals(1, t.rows[0][0]);
    }

    @Test
    void emptyAndLongWrappedEntriesLayOutAndPaint()
    {
        add(null, "");
        add(null, "after");
        paint();
        panel.wrapText = true;
        StringBuffer text = new StringBuffer();
        while (text.length() < 600) {
            text.append("word ");
        }
        Track t = add(null, text.toString());
        assertEquals(600, t.rows[t.rowCount - 1][0]);
    }
}
