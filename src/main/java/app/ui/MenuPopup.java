/*
 * A paged popup list of fixed entries, each drawn beside the tileset image of the same index.
 * Arrow areas at the bottom corners turn the pages, and a clicked entry's index goes to the owning
 * window. setBounds derives rowsPerPage and pageCount from the height, so paging depends on it
 * being called with the final size. Mouse movement tracks the hovered row for the highlight in
 * paint. Choosing an entry or losing focus hides the popup and deselects the owner's menu control,
 * and showing it requests focus so a later focus loss can close it.
 */
package app.ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import app.sprite.BufferedPanel;
import app.sprite.StringUtils;

class MenuPopup extends BufferedPanel implements FocusListener, MouseListener, MouseMotionListener {
	
	/**
	 * pageCount starts at 2 and is recomputed in setBounds only for heights above 50.
	 */
	int currentPage = 0, pageCount = 2;
	/**
	 * hoverIndex counts rows on the current page, not entries; -1 means no row.
	 */
	int rowsPerPage = 10, hoverIndex = -1;	// row currently under mouse
	InputWindow owner;
    Font font;
	
	/**
	 * An entry's array index is also the tileset image drawn beside it and the index passed to
	 * selectItem.
	 */
	static final String[] items = 
	{ 
		decode(""),
		decode(""),
		decode(""),
		decode(""), decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""), decode(""),
		decode(""), decode(""),
		decode(""),
		decode(""), decode(""),
		decode(""), decode(""),
		decode(""), decode(""),
		decode(""), decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""), decode(""),
		decode(""),
		decode(""), decode(""),
		decode(""), decode(""),
		decode(""), decode(""),
		decode(""), decode(""),
		decode(""),
		decode(""), decode(""),
		decode(""), decode(""),
		decode(""),
		decode(""), decode("")
	};

    public void mouseClicked(MouseEvent e) {
        int relX = e.getX();
        int relY = e.getY();

        // Check page-up / page-down arrow hit areas
        if (relX < 30 && relY > height - 15 && currentPage > 0) {
            // The left arrow area is the bottom 15 pixels of the leftmost 30 columns. It only
            // reacts when an earlier page exists; otherwise the click falls through to the row
            // check.
            currentPage--;
            repaint();
            return;
        }
        if (relX > width - 30 && relY > height - 15 && currentPage < pageCount - 1) {
            currentPage++;
            repaint();
            return;
        }

        // Determine which item was clicked
        int clickedIndex = -1;
        // Rows start at y 5 and are 18 pixels tall with exclusive edges. So y 30 lies in row 1 (23
        // to 41), and on page 2 with 10 rows it selects entry 21.
        for (int row = 0; row < rowsPerPage; row++) {
            int itemIndex = currentPage * rowsPerPage + row;
            // On a partial last page, rows past the final entry cannot be hit.
            if (itemIndex >= items.length) break;
            int top = 5 + 18 * row;
            if (relY > top && relY < top + 18) {
                clickedIndex = currentPage * rowsPerPage + row;
                break;
            }
        }

        // Clicks on a row edge, between rows or below the last row leave clickedIndex at -1 and
        // keep the popup open.
        if (clickedIndex >= 0) {
            setVisible(false);
            owner.menu.setSelected(false);
            owner.selectItem(clickedIndex, true);
        }
    }

    public void mousePressed(MouseEvent e) { }

    public void mouseDragged(MouseEvent e) { }

    /**
     * The popup starts hidden and listens to its own focus and mouse events.
     */
    public MenuPopup(InputWindow owner) {
        currentPage = 0;
        this.owner = owner;
        font = StringUtils.getFont(0, 0, 0);
        setVisible(false);
        setBackground(Color.white);
        addFocusListener(this);
        addMouseListener(this);
        addMouseMotionListener(this);
    }

    public void mouseReleased(MouseEvent e) { }

    /**
     * Uses the same row bounds as mouseClicked, but the loop also covers one row past rowsPerPage.
     * A row beyond the last entry maps to -1, and a repaint happens only when the hovered row
     * changes.
     */
    public void mouseMoved(MouseEvent e) {
        for (int row = 0; row <= rowsPerPage; row++) {
            if (e.getY() > 5 + 18 * row && e.getY() < 23 + 18 * row) {
                int idx = row;
                if (currentPage * rowsPerPage + row >= items.length)
                    idx = -1;
                if (hoverIndex != idx) {
                    hoverIndex = idx;
                    repaint();
                }
                return;
            }
        }
    }

    /**
     * Everything is drawn into an offscreen buffer, which is then copied to the screen in one
     * step.
     */
    public void paint(Graphics g) {
        Graphics offscreen = getBufferGraphics(width, height);

        // Draw background
        offscreen.setColor(Color.white);
        offscreen.fillRect(0, 0, width, height);

        // Draw border
        StringUtils.drawBevel(offscreen, 0, 0, width, height, false);
        offscreen.setColor(Color.black);
        offscreen.setFont(font);

        int yOffset = 5;
        int firstItem = rowsPerPage * currentPage;
        // Stops at the end of the current page or at the last entry, whichever comes first.
        for (int i = firstItem; i < rowsPerPage * (currentPage + 1) && i < items.length; i++) {
            offscreen.drawImage(ImageLoader.tileset[i], 5, yOffset, null);
            offscreen.drawString(items[i], 25, 10 + yOffset);
            yOffset += 18;
        }
        // The highlight is a rounded box around the hovered row's 18-pixel band.
        if (hoverIndex >= 0 && hoverIndex < rowsPerPage) {
            offscreen.setColor(ImageLoader.palette[15]);
            offscreen.drawRoundRect(3, 3 + 18 * hoverIndex, width - 7, 18, 5, 5);
        }

        // Draw page navigation labels at the bottom edges
        FontMetrics fm = offscreen.getFontMetrics();
        // The labels sit over the click areas used in mouseClicked. The right label is
        // right-aligned by its measured width.
        if (currentPage > 0)
            offscreen.drawString(decode(""), 5, height - 5);
        if (currentPage < pageCount - 1)
            offscreen.drawString(decode(""), width - 5 - fm.stringWidth(decode("")),
                height - 5);

        g.drawImage(getBuffer(), 0, 0, null);
    }

    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible)
            requestFocus();
    }

    /**
     * Drops the font and owner references before the base reset.
     */
    public void reset() {
        font = null;
        owner = null;
        super.reset();
    }

    /**
     * Only a visible popup reacts, so hiding it in mouseClicked does not deselect the menu a
     * second time through this path.
     */
    public void focusLost(FocusEvent e) {
        if (isVisible()) {
            setVisible(false);
            owner.menu.setSelected(false);
        }
    }

    public void mouseEntered(MouseEvent e) { }

    /**
     * Clears the highlight when the pointer leaves the popup.
     */
    public void mouseExited(MouseEvent e) {
        hoverIndex = -1;
        repaint();
    }

    /**
     * A height of 197 gives (197 - 17) / 18 = 10 rows. With 47 entries that is 4 full pages plus a
     * partial one, so pageCount is 5. Each resize returns to the first page.
     */
    public void setBounds(int x, int y, int w, int h) {
        if (h > 50) {
            rowsPerPage = (h - 17) / 18;
            if (rowsPerPage > 0) {
                if (items.length % rowsPerPage == 0) {
                    pageCount = items.length / rowsPerPage;
                    // When the entries divide evenly, ImageLoader.byPass adds one more page.
                    if (ImageLoader.byPass)
                        pageCount = items.length / rowsPerPage + 1;
                } else {
                    pageCount = items.length / rowsPerPage + 1;
                }
            }
            currentPage = 0;
        }
        super.setBounds(x, y, w, h);
    }

    public void focusGained(FocusEvent e) { }

    /**
     * Same XOR scheme as in InputDialog, with a different five-position key.
     */
    private static String decode(String input) {
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= switch (i % 5) {
                case 0  -> 38;
                case 1  -> 125;
                case 2  -> 97;
                case 3  -> 91;
                default -> 2;
            };
        }
        return new String(chars);
    }
}
