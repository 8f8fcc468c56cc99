package app.sprite;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Hashtable;
import java.util.Vector;

public class MessageListPanel extends BufferedPanel implements AdjustmentListener,
                                                               KeyListener, MouseListener, MouseMotionListener
{
    // Line height for the current font size (font height plus padding).
    int lineSpacing = 0;
    // Re-layout flag, checked in paint() before drawing.
    boolean needsRelayout = false;

    // Metrics of the font last selected by applyStyle(), used by measurement passes.
    FontMetrics fontMetrics;
    // Current pen position while laying out / drawing an entry, and
    // the current row height in pixels.
    Point drawPos;
    int rowHeight = 0;
    // First entry drawn in the last draw pass.
    int firstVisible = -1;
    // Base style and the working styles derived from it for each run.
    FlagState baseStyle = new FlagState();
    FlagState runStyle = new FlagState();
    // Throwaway style state used while measuring during layout.
    FlagState measureStyle = new FlagState();
    // Current font size index.
    int fontSizeIndex = 1;
    CommandTable handler;
    // Optional shared offscreen buffer that paint() draws through.
    OffscreenBuffer host;
    // Hit-test areas rebuilt each paint pass (links and images).
    Vector hitRegions;
    Vector entries;
    // Working buffer for the text currently being drawn.
    char[] charBuf;
    int lastWidth = 0;
    // Scratch buffer for [end offset, row height] of each wrapped row while
    // laying out an entry, handed to Track.setRows() afterwards.
    int[][] runBounds;
    // Total height of all entries in pixels. Drives the vertical scroll
    // range.
    int contentHeight = 0;
    Scrollbar scrollBar;
    // Each paint cycle bumps this value; regions carry the generation they
    // are visible in so stale hit areas from off-screen can be rejected.
    int generation = 0;
    // Image -> its registered region. Entries live across paint cycles;
    // their points are refreshed each pass (see drawControlCode).
    Hashtable imageCache;
    ImageSprite banner = null;
    Image backgroundImage;
    // Selection state. totalWidth is the width of the column area in
    // column-selection mode.
    int selectedIndex = -1;
    int totalWidth = 0;
    // Fill mode for the background image (1 = stretched, 2 = tiled, otherwise centered).
    int backgroundMode;
    boolean active = true;
    // When set, images become hit regions and the 1000-entry history cap is lifted.
    public boolean unlimited = false;
    // Open link region, extended run by run until the end code arrives.
    Region pendingLink;
    // Allows the user to select in the panel
    public boolean selectionEnabled = false;
    // Selection in columns mode.
    public boolean columnMode = false;
    public boolean autoScroll = true;
    public boolean wrapText = false;
    public boolean linksEnabled = true;
    public boolean highlightError = false;
    boolean useColorCodes = true;
    boolean useStyleCodes = true;
    static boolean animated = false;
    String[] textLines = null;
    String flatText = null;
    int[] columnWidths;

    static final Color selectionColor = new Color(230, 230, 230);
    private void drawEntries(Graphics g, int xStart, int yStart)
    {
        if (g != null) {
            // Begin a new pass: hit regions from the last pass are stale.
            generation++;
            hitRegions.removeAllElements();
            // Every 50 passes, clear out the image cache entirely to reclaim
            // the per-image point lists.
            if (generation > 50) {
                generation = 0;
                imageCache.clear();
            }
        }
        if (entries.size() == 0) {
            firstVisible = -1;
            return;
        }

        int i = 0;
        int x = xStart;

        drawPos.x = xStart;
        drawPos.y = yStart;

        // When column mode is on, the text starts after the column area.
        if (selectionEnabled && columnMode) {
            x = totalWidth;
        }
        // Skip entries above the screen and find the first visible one.
        while (drawPos.y < 0 && i < entries.size()) {
            drawPos.y += ((Track) entries.elementAt(i++)).height;
        }
        if (drawPos.y > 0 && i > 0) {
            drawPos.y -= ((Track) entries.elementAt(--i)).height;
        }
        firstVisible = i;
        while (i < entries.size() && drawPos.y < height) {
            // Pick up the entry and check if it needs re-layout.
            // relayoutEntry triggers a scroll update and a repaint.
            Track e = (Track) entries.elementAt(i);
            e.top = drawPos.y;
            if (e.dirty) {
                relayoutEntry(e);
                return;
            }

            // Entries starting with 0x08 are highlighted rows: fill a light
            // background for them and skip the marker when drawing the text.
            int start = 0;
            if (e.text.startsWith("\b")) {
                start = 1;
                g.setColor(selectionColor);
                g.fillRect(x - 2, drawPos.y + 4, width - 25 - x + 8, e.height);
            }

            // Selected row: red frame if error highlight is on, else grey.
            if (selectionEnabled && selectedIndex == i) {
                if (highlightError) {
                    g.setColor(Color.red);
                    g.drawRect(2, drawPos.y + 4, width - 22, e.height - 1);
                } else {
                    g.setColor(selectionColor);
                    g.fillRect(2, drawPos.y + 4, width - 20, e.height);
                }
            }

            i++;
            if (selectionEnabled && columnMode) {
                g.setFont(StringUtils.getFont(0, 1, 1));
                g.setColor(StringUtils.palette[2]);
                g.drawString(flatText, xStart, drawPos.y + lineSpacing);
            }

            // Register the entry's hotspot at its current position.
            if (e.hotspot != null) {
                e.hotspot.moveTo(x, drawPos.y - lineSpacing + e.rows[0][1]);
                hitRegions.addElement(e.hotspot);
            }

            // Move the entry's text into a working buffer (re-used across
            // draw calls) and reset the run style for this entry.
            if (e.text.length() > charBuf.length) {
                charBuf = new char[e.text.length()];
            }
            e.text.getChars(0, e.text.length(), charBuf, 0);
            runStyle.copyFrom(baseStyle);
            applyStyle(g, baseStyle);

            for (int k = 0; k < e.rowCount; k++) {
                drawPos.x = x;
                drawPos.y += e.rows[k][1];
                drawRun(g, charBuf, start, e.rows[k][0], drawPos.x, drawPos.y, runStyle);
                // The row no longer matches its stored layout: re-layout
                // and redraw.
                if (rowHeight != e.rows[k][1] || drawPos.x > width - 20) {
                    relayoutEntry(e);
                    return;
                }
                start = e.rows[k][0];
            }
        }
    }

    public void clear(String s)
    {
        entries.removeAllElements();
        contentHeight = 0;
        scrollBar.setValue(0);
        repaintContent();
    }

    public void addEntryWithCode(String text, String tag, int action)
    {
        appendEntry(new Track(text, tag, action));
    }

    private Region findHitRegion(int x, int y)
    {
        for (int i = 0; i < hitRegions.size(); i++) {
            Region r = (Region) hitRegions.elementAt(i);
            if (r.contains(generation, x, y)) {
                return r;
            }
        }
        return null;
    }

    private Track entryAt(int x, int y)
    {
        Track t;
        int i;

        y -= 3;
        if (firstVisible >= 0) {
            i = firstVisible;
            while (true) {
                if (i >= entries.size()) {
                    selectedIndex = -1;
                    repaint();
                    return null;
                }
                t = (Track) entries.elementAt(i);
                if (t.top + t.height > y) {
                    break;
                }
                i++;
            }
            selectedIndex = i;
            repaint();
            return (Track) entries.elementAt(selectedIndex);
        }
        return null;
    }

    public void updateOverlay()
    {
        if (active) {
            // Only repaint when the overlay actually changed.
            if (banner != null) {
                banner.advance();
            }
            if (banner != null && banner.dirty) {
                repaintContent();
            }
        }
    }

    private void drawRun(Graphics g, char[] buf, int start, int end, int x, int y, FlagState style)
    {
        drawPos.x = x;
        // Start the row at the line spacing; inline images can raise it.
        rowHeight = lineSpacing;

        while (start < end) {
            // Find the next control character starting at start.
            int clipTop = findControlChar(buf, start, end);
            if (clipTop < 0) {
                clipTop = end;
            }
            if (pendingLink != null) {
                pendingLink.name += new String(buf, start, clipTop - start);
            }
            int dw = StringUtils.measureChars(fontMetrics, buf, start, clipTop);
            // Only draw rows near the visible area.
            if (g != null && y > -5 && y < height + 20) {
                g.drawChars(buf, start, clipTop - start, drawPos.x, y);
                if (style.underline) {
                    g.drawLine(drawPos.x, y + 1, drawPos.x + dw, y + 1);
                }
            }
            drawPos.x += dw;
            if (clipTop >= 0 && clipTop < end) {
                start = drawControlCode(g, buf, clipTop, end, style);
            } else {
                start = clipTop;
            }
        }
    }

    private void applyStyle(Graphics g, FlagState style)
    {
        int idx = style.color;
        if (!useColorCodes) {
            idx = baseStyle.color;
        }
        if (!useStyleCodes) {
            style = baseStyle;
        }
        // Style slot from the two flags: 0 to 3.
        if (!style.bold && !style.italic) {
            style.fontStyle = 0;
        }
        if (style.bold && !style.italic) {
            style.fontStyle = 1;
        } else if (!style.bold && style.italic) {
            style.fontStyle = 2;
        } else if (style.bold && style.italic) {
            style.fontStyle = 3;
        }
        if (g != null) {
            g.setFont(StringUtils.getFont(style.face, style.fontStyle, fontSizeIndex));
            g.setColor(StringUtils.palette[idx]);
        }
        // Keep the metrics in step with the current font so the wrap
        // helper measures segments accurately.
        fontMetrics = getFontMetrics(StringUtils.getFont(style.face, style.fontStyle, fontSizeIndex));
    }

    public void keyPressed(KeyEvent e)
    {
        int k = e.getKeyCode();
        if (selectionEnabled && selectedIndex >= 0 && selectedIndex < entries.size()) {
            Track t = (Track) entries.elementAt(selectedIndex);

            switch (k) {
            case 38:
                // Up: move the selection one row up.
                if (selectedIndex > 0) {
                    selectedIndex--;
                    scrollBar.setValue(scrollBar.getValue() - t.height);
                    repaintContent();
                    return;
                }
                break;

            case 40:
                // Down: move the selection one row down.
                if (selectedIndex < entries.size() - 1) {
                    selectedIndex++;
                    scrollBar.setValue(scrollBar.getValue() + t.height);
                    repaint();
                    return;
                }
                break;

            case 65:
                this.handler.handleAction(this, 5, t.text, t.code, selectedIndex);
                break;

            case 68:
                removeSelected();
                break;

            case 69:
                this.handler.handleAction(this, 4, t.text, t.code, selectedIndex);
                break;

            case 83:
                this.handler.handleAction(this, 6, t.text, t.code, selectedIndex);
                break;
            }
        }

        switch (k) {
        case 33:
            scrollBar.setValue(scrollBar.getValue() - height);
            break;

        case 34:
            scrollBar.setValue(scrollBar.getValue() + height);
            break;

        case 35:
            scrollBar.setValue(scrollBar.getMaximum());
            break;

        case 36:
            scrollBar.setValue(0);
            break;

        case 38:
            scrollBar.setValue(scrollBar.getValue() - 30);
            break;

        case 40:
            scrollBar.setValue(scrollBar.getValue() + 30);
            break;
        }
        repaintContent();
    }

    public void mouseReleased(MouseEvent e)
    {}

    public void setLines(boolean columnOnly, String[] s)
    {
        textLines = s;
        flatText = new String();
        columnWidths = new int[s.length];
        totalWidth = 0;
        FontMetrics fontMetrics = getFontMetrics(StringUtils.getFont(0, 1, 1));
        int k = 0;
        while (k < s.length) {
            flatText += s[k] + xorText("");
            columnWidths[k] = fontMetrics.stringWidth(s[k] + xorText(""));
            totalWidth += columnWidths[k];
            k++;
        }
        totalWidth += 10;
        columnMode = columnOnly;
        relayoutAll();
        repaint();
    }

    /**
     * Wraps an entry into rows and returns its total height in pixels.
     */
    private int layoutEntry(Track e)
    {
        e.dirty = false;
        short wrappedVal = 0;
        int top = 0;
        int startX = 4;

        if (e.hotspot != null) {
            e.hotspot.setBounds(-1000, 0,
                                getFontMetrics(StringUtils.getFont(0, 1, fontSizeIndex)).stringWidth(e.hotspot.name),
                                lineSpacing);
        }

        if (selectionEnabled && columnMode) {
            startX = totalWidth;
        }
        measureStyle.copyFrom(baseStyle);
        applyStyle(null, baseStyle);
        if (e.text.length() > charBuf.length) {
            charBuf = new char[e.text.length()];
        }
        e.text.getChars(0, e.text.length(), charBuf, 0);
        int lastEnd = 0;

        while (lastEnd < e.text.length()) {
            // Start a new row at lastEnd with the row height reset.
            rowHeight = lineSpacing;
            int end = wrapRun(charBuf, lastEnd, e.text.length(), startX);
            if (end <= lastEnd) {
                break;
            }
            lastEnd = end;
            if (wrappedVal >= runBounds.length) {
                int[][] grown = new int[runBounds.length * 2][2];
                System.arraycopy(runBounds, 0, grown, 0, runBounds.length);
                runBounds = grown;
            }
            // Store the row end and height, and accumulate the height into top.
            runBounds[wrappedVal][0] = end;
            runBounds[wrappedVal++][1] = rowHeight;
            top += rowHeight;
        }

        e.setRows(runBounds, wrappedVal);
        e.height = top;
        return top;
    }

    public Vector getEntries()
    {
        return entries;
    }

    public boolean imageUpdate(Image img, int flags, int x, int y, int w, int h)
    {
        if (!active) {
            return false;
        }

        // Ignore aborted (0x80) and failed (0x40) images.
        if ((flags & 128) != 0 || (flags & 64) != 0) {
            return false;
        }

        PolygonRegion r = (PolygonRegion) imageCache.get(img);
        if (r != null && r.generation == generation) {
            long now = System.currentTimeMillis();
            // Throttle rapid frame updates.
            if (now - r.stamp < 20L && flags == 16) {
                try {
                    Thread.sleep(100L);
                } catch (Exception ignored) {
                }
            }
            r.stamp = now;

            if (!animated) {
                return true;
            }
            synchronized (this) {
                Graphics g = getGraphics();
                if (g != null) {
                    // Redraw the image at every point it was drawn this pass.
                    g.setColor(Color.white);
                    for (int i = 0; i < r.points.size(); i++) {
                        Point p = (Point) r.points.elementAt(i);
                        g.fillRect(p.x, p.y, r.width, r.height);
                        g.drawImage(img, p.x, p.y, this);
                    }
                    StringUtils.drawBevel(g, 0, 0, width, height, false);
                    g.dispose();
                    return true;
                }
                return true;
            }
        }
        return false;
    }

    public void mouseEntered(MouseEvent e)
    {}

    public void mouseExited(MouseEvent e)
    {
        setCursor(Cursor.getPredefinedCursor(0));
    }

    /**
     * Handles the control code at lastPrint and returns the offset right
     * after it.
     */
    private int drawControlCode(Graphics g, char[] buf, int lastPrint, int clipTop, FlagState style)
    {
        int i = lastPrint + 1;
        if (lastPrint > clipTop - 2) {
            return i;
        }

        switch (buf[lastPrint]) {
        case 1:
            // 0x01 n = colour index n.
            if (buf[lastPrint + 1] < StringUtils.palette.length) {
                style.color = (short) buf[lastPrint + 1];
                applyStyle(g, style);
                i = lastPrint + 2;
            }
            return i;

        case 2:
            // 0x02 n = set or clear a style flag.
            switch (buf[lastPrint + 1]) {
            case 1:
                style.bold = true;
                break;

            case 2:
                style.bold = false;
                break;

            case 4:
                style.italic = true;
                break;

            case 5:
                style.italic = false;
                break;

            case 14:
                style.underline = true;
                break;

            case 15:
                style.underline = false;
                break;

            default:
                // Unknown flag: only the code character itself is consumed.
                lastPrint--;
                break;
            }

            // Ensures the next text uses the updated state.
            applyStyle(g, style);
            i = lastPrint + 2;
            return i;

        case 3:
            // 0x03 n = font face n.
            if (buf[lastPrint + 1] < StringUtils.fontNames.length) {
                style.face = (short) buf[lastPrint + 1];
                applyStyle(g, style);
                i = lastPrint + 2;
            }
            return i;

        case 5: {
            // Images: parse the path up to the next 0x05, then draw and
            // register the image.
            int j = StringUtils.indexOfChar(buf, (char) 5, lastPrint + 1, clipTop);
            if (j < 0) {
                return i;
            }

            String path = new String(buf, lastPrint + 1, j - lastPrint - 1);
            if (path.indexOf(xorText("")) != -1) {
                return i;
            }

            Image img = handler.loadImage(path, false);
            if (img != null) {
                int bw = img.getWidth(null);
                int bh = img.getHeight(null);
                if (rowHeight < bh) {
                    rowHeight = bh;
                }
                if (g != null && drawPos.y + 5 > 0 && drawPos.y - bh < height) {
                    PolygonRegion r = (PolygonRegion) imageCache.get(img);
                    if (r != null) {
                        if (unlimited && r.generation != generation) {
                            hitRegions.addElement(r);
                        }
                        r.addPoint(generation, drawPos.x, drawPos.y - bh + 5);
                    } else {
                        r = new PolygonRegion(path, generation, drawPos.x, drawPos.y - bh + 5, bw, bh);
                        imageCache.put(img, r);
                        if (unlimited) {
                            hitRegions.addElement(r);
                        }
                    }
                    g.drawImage(img, drawPos.x, drawPos.y - bh + 5, this);
                }

                // Advance by the image's full width whether or not we drew it.
                drawPos.x += bw;
            }
            i = j + 1;
            return i;
        }

        case 6:
            // 0x06 0x01 opens a link sized to the text up to the next 0x06,
            // 0x06 0x02 closes it and registers it as a hit region.
            if (g != null) {
                if (buf[lastPrint + 1] == 1) {
                    int j = StringUtils.indexOfChar(buf, (char) 6, lastPrint + 2, clipTop);
                    if (j < 0) {
                        j = clipTop;
                    }
                    if (j > lastPrint + 2) {
                        String s = new String(buf, lastPrint + 2, j - lastPrint - 2);
                        pendingLink = new Region("", (short) 2, drawPos.x, drawPos.y - lineSpacing, fontMetrics
                                .stringWidth(s), lineSpacing);
                    }
                } else if (buf[lastPrint + 1] == 2 && pendingLink != null) {
                    hitRegions.addElement(pendingLink);
                    pendingLink = null;
                }
            }
            i = lastPrint + 2;
            return i;

        case 8:
            i = lastPrint + 1;
            return i;

        default:
            return i;
        }
    }

    public void setBanner(SpriteSettings settings)
    {
        banner = new ImageSprite(settings);
    }

    /**
     * Keeps the scroll box consistent with the current panel size and
     * flags the panel for a full re-layout on the next paint.
     */
    public void setBounds(int x, int y, int w, int h)
    {
        needsRelayout = true;
        super.setBounds(x, y, w, h);

        scrollBar.setBounds(w - 18, 2, 16, h - 4);
        scrollBar.setBlockIncrement(h - 3);
        scrollBar.setValue(scrollBar.getMaximum());
    }

    public void setStyleFlags(boolean animate, boolean useColors, boolean useStyles)
    {
        animated = animate;
        useColorCodes = useColors;
        useStyleCodes = useStyles;
        relayout();
    }

    public void setActive(boolean active)
    {
        this.active = active;
        if (!active && host != null) {
            host.releaseOwner(this);
        }
    }

    public void setBackgroundImage(Image image)
    {
        backgroundImage = image;
    }

    public void setBackgroundImageMode(Image image, int mode)
    {
        backgroundImage = image;
        backgroundMode = mode;
    }

    private synchronized void relayoutAll()
    {
        int top = 0;
        int i = 0;
        while (i < entries.size()) {
            Track e = (Track) entries.elementAt(i);
            top += layoutEntry(e);
            i++;
        }
        contentHeight = top;
        scrollIfAtEnd();
    }

    public synchronized Track removeEntryById(int id)
    {
        int i = 0;
        while (i < entries.size() && ((Track) entries.elementAt(i)).code != id) {
            i++;
        }
        if (entries.size() == 0) {
            return null;
        }
        if (i == entries.size()) {
            return null;
        }

        Track e = (Track) entries.elementAt(i);
        entries.removeElementAt(i);
        contentHeight -= e.height;
        if (selectedIndex > i) {
            selectedIndex--;
        } else if (selectedIndex == i) {
            selectedIndex = -1;
        }

        updateScrollRange(false);
        scrollBar.setValue(scrollBar.getValue() - e.height);
        repaint();
        return e;
    }

    public Track getSelected()
    {
        if (selectedIndex >= 0 && selectedIndex < entries.size()) {
            return (Track) entries.elementAt(selectedIndex);
        }
        return null;
    }

    public void adjustmentValueChanged(AdjustmentEvent e)
    {
        repaintContent();
    }

    public void mouseClicked(MouseEvent e)
    {
        // Double click on a row (outside the column area) fires action 6.
        if (e.getClickCount() >= 2 && e.getX() > totalWidth && selectionEnabled) {
            Track hit = entryAt(e.getX(), e.getY());
            if (hit != null) {
                handler.handleAction(this, 6, hit.text, hit.code, selectedIndex);
            }
        }
    }

    public void mousePressed(MouseEvent e)
    {
        requestFocus();

        Region r = findHitRegion(e.getX(), e.getY());
        if (linksEnabled && r != null) {
            handler.handleAction(this, r.kind, r.name, e.getX(), e.getY());
            if (r.kind == 0) {
                setCursor(Cursor.getDefaultCursor());
            }
            return;
        }
        if (selectionEnabled) {
            Track t = entryAt(e.getX(), e.getY());
            if (t == null) {
                return;
            }

            // A click in the column area picks the action by column.
            if (columnMode && e.getX() < totalWidth - 10) {
                if (e.getX() > columnWidths[0] + columnWidths[1]) {
                    this.handler.handleAction(this, 5, t.text, t.code, selectedIndex);
                } else if (e.getX() > columnWidths[0]) {
                    removeSelected();
                } else {
                    this.handler.handleAction(this, 6, t.text, t.code, selectedIndex);
                }

                selectedIndex = -1;
                return;
            }
            // Right button (modifier mask 4), or any press on Linux.
            if (e.getModifiers() == 4 || StringUtils.isLinux) {
                this.handler.handleAction(this, 5, t.text, t.code, selectedIndex);
            }
        }
    }

    public void mouseDragged(MouseEvent e)
    {}

    public MessageListPanel(CommandTable handler, OffscreenBuffer panel)
    {
        this(handler);
        host = panel;
    }

    public void keyTyped(KeyEvent e)
    {
        e.consume();
    }

    public void mouseMoved(MouseEvent e)
    {
        if (linksEnabled) {
            if (findHitRegion(e.getX(), e.getY()) != null) {
                setCursor(Cursor.getPredefinedCursor(12));
                return;
            }

            if (selectionEnabled && columnMode && e.getX() < totalWidth - 10 && e.getY() <= contentHeight + 2) {
                setCursor(Cursor.getPredefinedCursor(12));
                return;
            }
            setCursor(Cursor.getPredefinedCursor(0));
        }
    }

    public MessageListPanel(CommandTable handler)
    {
        super();
        this.handler = handler;
        drawPos = new Point(0, 0);
        scrollBar = new Scrollbar(1);
        add(scrollBar);
        scrollBar.setMinimum(0);
        scrollBar.setValue(-1);
        scrollBar.setUnitIncrement(30);
        scrollBar.addAdjustmentListener(this);
        contentHeight = 0;
        entries = new Vector();
        imageCache = new Hashtable();
        hitRegions = new Vector();
        lineSpacing = StringUtils.fontSizes[fontSizeIndex] + 4;
        runBounds = new int[20][2];
        charBuf = new char[512];
        addKeyListener(this);
        addMouseListener(this);
        addMouseMotionListener(this);
    }

    public void scrollToBottom()
    {
        scrollBar.setValue(scrollBar.getMaximum());
        repaintContent();
    }

    public synchronized void paint(Graphics screen)
    {
        if (!active) {
            return;
        }

        Graphics g;
        if (host != null) {
            g = host.gfxFor(this, width, height);
        } else {
            g = getBufferGraphics(width, height, true);
        }

        // Re-wrap everything on first paint after a font or size change.
        if (needsRelayout) {
            needsRelayout = false;
            if (width != lastWidth) {
                relayoutAll();
            }
            lastWidth = width;
            updateScrollRange(true);
        }

        g.setColor(Color.white);
        g.fillRect(0, 0, width, height);

        if (backgroundImage != null) {
            if (backgroundMode == 2) {
                int startX = 1 + width / backgroundImage.getWidth(null);
                int endY = 1 + height / backgroundImage.getHeight(null);
                for (int j = 0; j < startX; j++) {
                    for (int k = 0; k < endY; k++) {
                        g.drawImage(backgroundImage, j * backgroundImage.getWidth(null), k
                                * backgroundImage.getHeight(null), null);
                    }
                }
            } else if (backgroundMode == 1) {
                g.drawImage(backgroundImage, 0, 0, width, height, null);
            } else {
                g.drawImage(backgroundImage, (width - 18 - backgroundImage.getWidth(null)) / 2,
                            (height - 2 - backgroundImage.getHeight(null)) / 2, null);
            }
        }

        if (banner != null) {

            // Draw the overlay inside the scrollbar and bevel, then the
            // entries over it.
            banner.paint(g, width - 18, height - 2);

            if (width > 55) {
                drawEntries(g, 4, -scrollBar.getValue());
            }

            // Register the overlay's own hot spot if it has one.
            Region r = banner.activeHotspot();
            if (r != null) {
                hitRegions.addElement(r);
            }
        } else if (width > 55) {

            // Vertical offset accounts for the 2-pixel inset inside the bevel.
            drawEntries(g, 4, 2 - scrollBar.getValue());
        }

        StringUtils.drawBevel(g, 0, 0, width, height, false);

        if (host != null) {
            screen.drawImage(host.imageFor(this), 0, 0, null);
        } else {
            screen.drawImage(getBuffer(), 0, 0, null);
        }

        screen.dispose();
    }

    /**
     * Returns the offset of the first control character (code 16 or below)
     * in [lastPrint, clipTop), or -1 if there is none.
     */
    private int findControlChar(char[] buf, int lastPrint, int clipTop)
    {
        while (lastPrint < clipTop && buf[lastPrint] > 16) {
            lastPrint++;
        }
        if (lastPrint >= clipTop) {
            return -1;
        }
        return lastPrint;
    }

    public void reset()
    {
        setActive(false);
        if (banner != null) {
            banner = null;
        }
        if (entries != null) {
            entries.removeAllElements();
        }
        if (imageCache != null) {
            imageCache.clear();
            imageCache = null;
        }
        handler = null;
        if (host != null) {
            host = null;
        }
        super.reset();
    }

    public synchronized void setFontSize(int fontSize)
    {
        fontSizeIndex = fontSize;
        lineSpacing = StringUtils.fontSizes[fontSizeIndex] + 4;
        needsRelayout = true;
        lastWidth = 0; // re-wrap at the same width too
        repaint();
    }

    public void keyReleased(KeyEvent e)
    {
        e.consume();
    }

    private void scrollIfAtEnd()
    {
        // Stay at the bottom if the view was already (nearly) there.
        updateScrollRange(scrollBar.getValue() >= scrollBar.getMaximum() - 50);
    }

    private void updateScrollRange(boolean cursor)
    {
        scrollBar.setMaximum(contentHeight - height + 10);
        if (cursor) {
            scrollBar.setValue(scrollBar.getMaximum());
        }
    }

    /**
     * Returns the text of all entries, one per line.
     */
    public String getText()
    {
        StringBuffer b = new StringBuffer();
        String marker = xorText("");

        for (int i = 0; i < entries.size(); i++) {
            int s = -2;
            String blob = StringUtils.encodeUtf8(((Track) entries.elementAt(i)).text);
            while ((s = blob.indexOf(marker, s + 2)) > -1) {
                // Shorten a span between the marker and a nearby 0x05.
                int iPos = blob.indexOf(5, s + 2);
                if (iPos > s && iPos < s + 20) {
                    blob = blob.substring(0, s + 1) + xorText("") + blob.substring(iPos);
                }
            }
            b.append(blob);
            b.append("\n");
        }
        return b.toString();
    }

    /**
     * Returns the offset where the row starting at lastPrint ends.
     */
    private int wrapRun(char[] buf, int lastPrint, int clipTop, int xStart)
    {
        int lastEnd = lastPrint;

        drawPos.x = xStart;
        if (width <= 55) {
            return clipTop;
        }

        // Each pass measures one segment up to the next control code; the
        // code may change the style and thus the measured widths.
        while (lastEnd < clipTop) {
            int clipLimit = findControlChar(buf, lastEnd, clipTop);
            if (clipLimit < 0) {
                clipLimit = clipTop;
            }
            int measured = StringUtils.measureChars(fontMetrics, buf, lastEnd, clipLimit);

            // Right margin leaves room for the scrollbar.
            if (drawPos.x + measured > width - 25) {
                int severity = clipLimit;

                // Back off to earlier spaces until the slice fits.
                while (lastEnd < clipLimit
                        && drawPos.x + StringUtils.measureChars(fontMetrics, buf, lastEnd, clipLimit) > width - 25) {
                    clipLimit = StringUtils.lastIndexOfChar(buf, ' ', clipLimit - 1);
                }
                if (lastEnd < clipLimit) {
                    return clipLimit;
                }

                // No space to break at: cut the segment character by character.
                clipLimit = severity;
                while (clipLimit > lastEnd
                        && drawPos.x + StringUtils.measureChars(fontMetrics, buf, lastEnd, --clipLimit) > width - 25) {
                }
                return clipLimit;
            }

            drawPos.x += measured;

            if (wrapText && clipLimit < clipTop && buf[clipLimit] == '\n') {
                return clipLimit + 1;
            }

            if (clipLimit < clipTop) {
                int svRowHeight = rowHeight;
                lastEnd = drawControlCode(null, buf, clipLimit, clipTop, measureStyle);
                if (drawPos.x > width - 25) {
                    rowHeight = svRowHeight;
                    return clipLimit;
                }
            } else {
                lastEnd = clipTop;
            }
        }
        return lastEnd;
    }

    /**
     * reloads the layout for a single entry and updates the scroll height.
     */
    private void relayoutEntry(Track trk)
    {
        int h = trk.height;
        int newH = layoutEntry(trk);
        contentHeight += newH - h;
        scrollIfAtEnd();
        repaintContent();
    }

    public void relayout()
    {
        relayoutAll();
        repaintContent();
    }

    public int getEntryCount()
    {
        return entries.size();
    }

    public synchronized Track removeSelected()
    {
        if (selectedIndex >= 0 && selectedIndex < entries.size()) {
            contentHeight -= ((Track) entries.elementAt(selectedIndex)).height;
            Track t = (Track) entries.elementAt(selectedIndex);
            entries.removeElementAt(selectedIndex);

            this.handler.handleAction(this, 7, t.text, t.code, selectedIndex);
            if (selectedIndex >= entries.size()) {
                selectedIndex = entries.size() - 1;
            }
            updateScrollRange(false);
            repaint();
            return t;
        }
        return null;
    }

    public void repaintContent()
    {
        // Invalidate only the entry region inside the scrollbar and bevel.
        repaint(2, 2, width - 20, height - 4);
    }

    public void addEntry(String s, String flags)
    {
        appendEntry(new Track(s, flags, 0));
    }

    public synchronized void appendEntry(Track trk)
    {
        boolean atEnd = scrollBar.getValue() >= scrollBar.getMaximum() - 100;

        // Entries exist but nothing has been measured yet: re-layout on
        // the next paint.
        if (entries.size() > 0 && contentHeight == 0) {
            needsRelayout = true;
        }

        int svHeight = layoutEntry(trk);
        trk.height = svHeight;
        entries.addElement(trk);

        // Cap history at 1000 entries.
        if (!selectionEnabled && !unlimited && entries.size() > 1000) {
            // Keep height accurate for the entry that rolls off the top.
            contentHeight -= ((Track) entries.elementAt(0)).height;
            entries.removeElementAt(0);
        }
        contentHeight += svHeight;
        updateScrollRange(atEnd && autoScroll);

        if (entries.size() == 1 && selectionEnabled) {
            selectedIndex = 0;
        }
        if (contentHeight - height - svHeight < scrollBar.getValue()) {
            repaintContent();
        }
    }

    private static String xorText(String text)
    {
        char key[] = text.toCharArray();
        for (int i = 0, n = key.length; i < n; i++) {
            char w = key[i];
            switch (i % 5) {
            case 0:
                w ^= 110;
                break;
            case 1:
                w ^= 31;
                break;
            case 2:
                w ^= 45;
                break;
            case 3:
                w ^= 2;
                break;
            default:
                w ^= 61;
                break;
            }
            key[i] = w;
        }
        return new String(key);
    }
}
