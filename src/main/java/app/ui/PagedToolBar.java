/*
 * A strip of per-window toggle buttons laid out in up to ten rows, plus a collapse/expand pair
 * that shows or hides the owner's content panel. layoutButtons splits the visible windows into
 * rows of nearly equal count and stretches the buttons to fill each row. It then moves the row
 * holding the selected button to the bottom line, and sets rows, which computeHeight and paint
 * use. Presses are hit-tested against the stored button bounds and activate the matching window.
 * setPage lays the buttons out again with 20 pixels kept free at the right for the arrow buttons,
 * and asks the owner to refresh its layout when the row count changes.
 */
package app.ui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;
import app.sprite.BufferedPanel;
import app.sprite.ImageButton;
import app.sprite.PositionedToggleButton;
import app.sprite.Selection;

class PagedToolBar extends BufferedPanel implements MouseListener {
	
	AppFrame owner;
	ImageButton collapseButton, expandButton;
	Selection cache;
	/**
	 * Each entry holds a row's first window index, its exclusive end index and the extra pixels
	 * added to every button in it. The constructor allocates ten rows.
	 */
	int[][] rowTable;
	
	int rows = 1;
	int variant = 0;

	/**
	 * Each extra row adds 16 pixels, so 3 rows give 26 + 2 * 16 = 58.
	 */
	int computeHeight() {
	    return 26 + (rows - 1) * 16;
	}

    public void mouseClicked(MouseEvent e) {
    }

    /**
     * Bounds are exclusive and hidden windows are skipped. The first matching button is selected
     * and its window activated.
     */
    public void mousePressed(MouseEvent e) {
        int relX = e.getX();
        int relY = e.getY();
        Vector windows = owner.windows;

        for (int i = 0; i < windows.size(); i++) {
            InputWindow window = (InputWindow) windows.elementAt(i);
            PositionedToggleButton groupButton = window.button;

            if (!window.isHidden()
                && relX > groupButton.x && relX < groupButton.x + groupButton.getWidth()
                && relY > groupButton.y && relY < groupButton.y + groupButton.getHeight()) {
                groupButton.setSelected(true);
                repaint();
                owner.activate(window);
                break;
            }
        }
    }

    void layoutButtons(int availableWidth) {
        // While the owner is locked, buttons keep their current bounds and rows is unchanged.
        if (owner.locked)
            return;

        Vector windows = owner.windows;
		int               totalItemWidth  = 0;
		int               visibleCount    = 0;
		
		// Count visible windows and accumulate their preferred widths
		for (int i = 0; i < windows.size(); i++) {
		    InputWindow window = (InputWindow) windows.elementAt(i);
		    if (window.isHidden()) continue;
		    visibleCount++;
		    totalItemWidth += window.button.getPreferredWidth();
		}
		
		// Also guards the divisions by availableWidth and rowCount below.
		if (visibleCount == 0 || availableWidth == 0 || totalItemWidth == 0)
		    return;
		
		// Compute number of rows needed and items per row
		int rowCount  = totalItemWidth / availableWidth + 1;
		int perRow    = visibleCount / rowCount;
		if (perRow * rowCount != visibleCount) {
		    perRow++;
		}
		
		int currentRow      = 0;
		int itemsInRow      = 0;
		int widthInRow      = 0;
		int activeRow       = 0;   // Row containing the selected (active) button
		
		// Initialize row boundary table
		rowTable[0][0] = 0;
		rowTable[0][1] = windows.size();
		rowTable[0][2] = 0;
		
		// Split the visible windows into at most ten rows
		for (int i = 0; i < windows.size() && (rowCount <= 1 || currentRow != 9); i++) {
		    InputWindow window = (InputWindow) windows.elementAt(i);
		    if (window.isHidden()) continue;
		
		    int preferredWidth = window.button.getPreferredWidth();
		
		    // The index at which a row fills up becomes both that row's end and the next row's
		    // start, so hidden windows between them are simply skipped later.
		    if (itemsInRow >= perRow) {
		        // End current row, start new one
		        rowTable[currentRow][1] = i;
		        // Leftover width is shared by integer division. It is negative when a row's
		        // preferred widths exceed the strip, which shrinks those buttons.
		        rowTable[currentRow][2] = (availableWidth - widthInRow) / itemsInRow;
		        currentRow++;
		        rowTable[currentRow][0] = i;
		        itemsInRow = 0;
		        widthInRow = 0;
		    }
		
		    itemsInRow++;
		    widthInRow += preferredWidth;
		
		    if (window.button.isSelected()) {
		        activeRow = currentRow;
		    }
		}
		
		// Close the last row
		rowTable[currentRow][1] = windows.size();
		// A single row that fits keeps an extra width of 0, so its buttons stay at their preferred
		// widths. Otherwise the last row is stretched or shrunk like the others.
		if (currentRow > 0 || widthInRow > availableWidth) {
		    rowTable[currentRow][2] = (availableWidth - widthInRow) / itemsInRow;
		}
		
		int verticalPos = 0;
		int horizontalPos = 0;
		int startIdx    = 0;
		
		// Buttons are placed left to right within each row, each advancing by its adjusted width.
		for (int row = 0; row <= currentRow; row++) {
			horizontalPos = 0;
			startIdx = rowTable[row][0];
			for (int i = startIdx; i < rowTable[row][1]; i++) {
			    InputWindow window = (InputWindow) windows.elementAt(i);
			    if (window.isHidden()) continue;
			
			    int buttonWidth = window.button.getPreferredWidth() + rowTable[row][2];
			
			    // The row containing the selected button is placed on the bottom line
			    if (row == activeRow) {
			        // The selected row sits at y 16 * (rowCount - 1), the bottom line.
			        window.button.setBounds(horizontalPos, 16 * (rowCount - 1), buttonWidth, 20);
			    } else {
			        window.button.setBounds(horizontalPos, verticalPos, buttonWidth, 20);
			    }
			    
			    horizontalPos += buttonWidth;
			}
			
			// Only non-selected rows consume a line, so the other rows stack from y 0 downward
			// without leaving a gap for the selected one.
			if (row != activeRow)
				verticalPos += 16;
		}
		
		rows = rowCount;
    }

    public PagedToolBar(AppFrame owner) {
        cache = new Selection();
        this.owner = owner;
        // Ten rows match the row limit enforced in layoutButtons.
        rowTable = new int[10][3];
        add(collapseButton = new ImageButton());
        add(expandButton = new ImageButton());
        // Only the collapse button shows at first; registerChild swaps the two buttons.
        expandButton.setVisible(false);
        addMouseListener(this);
    }

    public void mouseReleased(MouseEvent e) {
    }

    /**
     * The bottom 5 pixels are tiled with the variant's background image every 9 pixels, ending in
     * a corner image at the right edge.
     */
    public void paint(Graphics g) {
        Graphics offscreen = getBufferGraphics(width, height);
        offscreen.setColor(ImageLoader.palette[0]);
        offscreen.fillRect(0, 0, width, height);

        Vector windows = owner.windows;
        if (windows != null && windows.size() > 0) {
            // Tile the menu background across the width
            for (int i = 0; i < width - 8; i += 9)
                offscreen.drawImage(ImageLoader.backGrounds[variant][0], i, height - 5, null);

            // Right-end corner image
            offscreen.drawImage(ImageLoader.backGrounds[variant][1], width - 9, height - 5, null);

            for (int row = 0; row < rows; row++) {
                for (int i = 0; i < windows.size(); i++) {
                    InputWindow window = (InputWindow) windows.elementAt(i);
                    PositionedToggleButton groupButton = window.button;
                    // A button is painted during the pass for a row when its y falls within 0 to
                    // 10 pixels below that row's top line.
                    if (!window.isHidden() && groupButton.y <= row * 16 + 10 && groupButton.y >= row * 16)
                        groupButton.paintAtPosition(offscreen);
                }
            }
        }

        g.drawImage(getBuffer(), 0, 0, null);
        super.paint(g);
    }

    public void reset() {
        if (cache != null)
            cache = null;
        if (owner != null)
            owner = null;
    }

    /**
     * Pressing expand shows the content panel and the collapse button; pressing collapse does the
     * reverse. The owner then redoes its layout for the changed space.
     */
    public void registerChild(Component component) {
        if (component == collapseButton || component == expandButton) {
            boolean showContent = (component == expandButton);
            expandButton.setVisible(!showContent);
            collapseButton.setVisible(showContent);
            owner.contentPanel.setVisible(showContent);
            owner.refreshLayout();
        }
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    /**
     * A negative pageIndex keeps the current background variant and only redoes the layout.
     */
    void setPage(int pageIndex) {
        int previousLines = rows;
        if (pageIndex >= 0)
            variant = pageIndex;
        layoutButtons(width - 20);
        if (previousLines != rows) {
            owner.refreshLayout();
            // When the row count changed, the owner's layout refresh replaces the repaint, unless
            // ImageLoader.byPass is set.
            if (!ImageLoader.byPass)
                return;
        }
        repaint();
    }

    void refreshButtons() {
        collapseButton.setOverlayImage(ImageLoader.arrowLeft[0]);
        expandButton.setOverlayImage(ImageLoader.arrowRight[0]);
        repaint();
    }

    /**
     * Both arrow buttons share the same spot at the right edge, since only one of them is visible
     * at a time.
     */
    public void setBounds(int x, int y, int w, int h) {
        collapseButton.setBounds(w - 17, -2, 17, 23);
        expandButton.setBounds(w - 17, -2, 17, 23);
        super.setBounds(x, y, w, h);
        repaint();
    }
}
