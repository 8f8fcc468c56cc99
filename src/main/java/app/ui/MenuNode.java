/*
 * Represents one row of a drawn list as a doubly linked node, and supplies static helpers for a
 * popup menu. The constructor resets the icon index when it falls outside the tileset and computes
 * a sort key from the kind and the first three label characters. paint picks a font and color from
 * the flags and kind, draws the icon and label, and stores the row's top edge in top.
 * createMenuItems builds the item array once, updateMenuState enables and checks items for the
 * current page, and rebuildMenu fills a PopupMenu with a leading run of that array, so all three
 * must share one array laid out like MENU_LABELS.
 */
package app.ui;

import app.sprite.StringUtils;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.util.Vector;

/**
 * Linked-list node for one entry of a drawn list, with its label, colors,
 * flags and neighbors. Also holds the labels of the popup menu items and the
 * static helpers that build, rebuild and enable those items.
 */
final class MenuNode {
    String label;
    String prefix;
    int iconIndex;
    int kind;
    int tag;
    int sortKey;
    /**
     * Neighbor links: getNext follows below and getPrevious follows above, and clear nulls both.
     */
    MenuNode below;
    MenuNode above;
    /**
     * Y of the row's upper edge, set to baseline minus 4 on every paint call.
     */
    int top;
    boolean highlighted;
    boolean bold;
    boolean flagged;
    boolean colored;
    boolean selected;
    boolean marked;
    boolean pinned;
    boolean expandable;

    /**
     * No kind 6 is defined here; computeSortKey and paint treat any kind above KIND_PLAIN that
     * they do not list as an ordinary entry.
     */
    static final int KIND_PLAIN = 0;
    static final int KIND_CHECK = 1;
    static final int KIND_SUBMENU = 2;
    static final int KIND_WARNING = 3;
    static final int KIND_ERROR = 4;
    static final int KIND_ALERT = 5;
    static final int KIND_DISABLED = 7;
    static final int KIND_HIGHLIGHT = 8;

    static final Color DISABLED_GRAY = new Color(80, 80, 80);
    static final Color BLACK = Color.black;
    static final Color BLUE = Color.blue;
    static final Color RED = Color.red;
    static final Color ORANGE = new Color(255, 172, 0);
    static final Color GREEN = new Color(0, 153, 0);
    static final Color LIGHT_GRAY = Color.lightGray;

    /**
     * Label tables built by decodeString when the class loads; a label's position in MENU_LABELS
     * is the item index used by the menu helpers.
     */
    static final String[] STATUS_LABELS = new String[]{
            decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), "", decodeString(""), decodeString("")};

    static final String[] MENU_LABELS = new String[]{
            decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString("")};

    /**
     * Index of the entry built as a submenu rather than a plain item; addMenuItems fills it, and
     * updateMenuState enables it only when pageIndex is above 0.
     */
    static final int MENU_INDEX = 5;
    static final int FIRST_INDEX = 0;

    public MenuNode(String label, int iconIndex, int kind, boolean bold, boolean flagged, boolean colored, boolean pinned, boolean expandable) {
        this.prefix = " ";
        this.iconIndex = 0;
        this.kind = KIND_PLAIN;
        this.tag = 0;
        this.sortKey = 0;
        this.top = 0;
        this.highlighted = false;
        this.bold = false;
        this.flagged = false;
        this.colored = false;
        this.selected = false;
        this.marked = false;
        this.pinned = false;
        this.expandable = false;
        this.label = label;
        this.flagged = flagged;
        // A flagged node draws the small flag icon instead of a tile, so its icon index is forced
        // to 0; an index at or past the tileset length is also reset to 0 before paint uses it as
        // a tileset index.
        if (this.flagged || iconIndex >= ImageLoader.tileset.length) {
            this.iconIndex = 0;
        } else {
            this.iconIndex = iconIndex;
        }
        this.kind = kind;
        this.bold = bold;
        // Only non-plain kinds can be colored, so a plain node never gets the orange text in
        // paint.
        this.colored = this.kind > KIND_PLAIN && colored;
        this.sortKey = computeSortKey(label, this.kind, this.colored);
        this.pinned = pinned;
        this.expandable = expandable;
    }

    void clear() {
        this.label = null;
        this.prefix = null;
        this.below = null;
        this.above = null;
    }

    /**
     * drawCorners switches to a second color scheme and drops the bold font; drawIconAndText moves
     * the label from x 25 to x 45 to leave room for the icon.
     */
    void paint(Graphics g, int left, int baseline, boolean drawIconAndText, boolean drawCorners, boolean highlighted) {
        if (this.bold && !drawCorners) {
            g.setFont(ImageLoader.fonts[2]);
        } else {
            g.setFont(ImageLoader.fonts[3]);
        }
        // Precedence: the node's own highlighted flag wins, then the kind, then marked, then
        // colored (only outside the drawCorners scheme), and finally gray for plain kinds and
        // black for the rest.
        if (this.highlighted) {
            g.setColor(LIGHT_GRAY);
        } else if (drawCorners) {
            if (this.kind == KIND_DISABLED || this.kind == KIND_ERROR) {
                g.setColor(RED);
            } else if (this.kind == KIND_HIGHLIGHT) {
                g.setColor(BLUE);
            } else if (this.marked) {
                g.setColor(GREEN);
            } else if (this.kind == KIND_PLAIN) {
                g.setColor(DISABLED_GRAY);
            } else {
                g.setColor(BLACK);
            }
        } else if (this.kind == KIND_SUBMENU) {
            g.setColor(BLUE);
        } else if (this.kind == KIND_WARNING || this.kind == KIND_ERROR || this.kind == KIND_ALERT) {
            g.setColor(RED);
        } else if (this.marked) {
            g.setColor(GREEN);
        } else if (this.colored) {
            g.setColor(ORANGE);
        } else if (this.kind == KIND_PLAIN) {
            g.setColor(DISABLED_GRAY);
        } else {
            g.setColor(BLACK);
        }
        if (this.pinned) {
            g.drawImage(ImageLoader.cornerBorders[3], 6, baseline - 2, null);
        }
        if (drawIconAndText) {
            if (this.flagged) {
                g.drawImage(ImageLoader.smallIcons[4], 15, baseline - 2, null);
            } else {
                g.drawImage(ImageLoader.tileset[this.iconIndex], 25, baseline - 2, null);
            }
            g.drawString(this.label, 45, baseline + 10);
        } else {
            g.drawString(this.label, 25, baseline + 10);
        }
        // The highlighted parameter, separate from the field of the same name, adds a rounded
        // frame 174 by 18 pixels around the row.
        if (highlighted) {
            g.setColor(ImageLoader.palette[15]);
            g.drawRoundRect(4, baseline - 4, 174, 18, 5, 5);
        }
        this.top = baseline - 4;
    }

    /**
     * With includePinned false this returns the direct neighbor; otherwise it goes to the nearest
     * pinned node through findNeighbor.
     */
    MenuNode getNext(boolean includePinned) {
        return includePinned ? findNeighbor(false) : this.below;
    }

    MenuNode getPrevious(boolean includePinned) {
        return includePinned ? findNeighbor(true) : this.above;
    }

    // Walks in the given direction to the nearest pinned node, or null.
    MenuNode findNeighbor(boolean previous) {
        MenuNode current = previous ? this.above : this.below;
        if (previous) {
            while (current != null && !current.pinned) {
                current = current.above;
            }
        }
        // Going downward, below links are followed until a pinned node or the end of the list.
        while (current != null && !current.pinned) {
            current = current.below;
        }
        return current;
    }

    // Packs a group number derived from the kind into the top byte and the
    // first three characters of the label into the lower bytes.
    int computeSortKey(String label, int kind, boolean usePalette) {
        int mask;
        if (kind == KIND_HIGHLIGHT) {
            mask = 5;
        } else if (kind == KIND_DISABLED) {
            mask = 6;
        } else if (kind == KIND_WARNING || kind == KIND_ALERT || kind == KIND_ERROR) {
            mask = 7;
        } else if (kind > KIND_PLAIN) {
            mask = 8;
        } else {
            mask = 10;
        }
        // Worked example: KIND_HIGHLIGHT with label "Abc" gives group 5, so 0x05000000, then 'a'
        // (0x61) goes to bits 16 to 23, 'b' to bits 8 to 15 and 'c' to bits 0 to 7, which yields
        // 0x05616263. A label shorter than three characters leaves its low bytes 0.
        int result = mask << 24;
        for (int i = 0; i < 3 && i < label.length(); i++) {
            // The byte cast and the mask by 255 keep only the low 8 bits of each character, so
            // each character fills exactly one byte.
            result |= ((byte) StringUtils.toLowerAscii(label.charAt(i)) & 255) << 8 * (2 - i);
        }
        return result;
    }

    /**
     * Only items 0 and MENU_INDEX get the action listener here; the checkbox items report to
     * itemListener instead.
     */
    static MenuItem[] createMenuItems(ActionListener actionListener, ItemListener itemListener) {
        MenuItem[] items = new MenuItem[MENU_LABELS.length];
        for (int i = 0; i < items.length; i++) {
            if (i == MENU_INDEX) {
                items[i] = new Menu(MENU_LABELS[i]);
            } else if (!StringUtils.isWindows && (i == 3 || i == 6 || i == 10)) {
                items[i] = new CheckboxMenuItem(MENU_LABELS[i]);
                ((CheckboxMenuItem)items[i]).addItemListener(itemListener);
            } else {
                items[i] = new MenuItem(MENU_LABELS[i]);
            }
        }
        items[0].setFont(ImageLoader.fonts[2]);
        items[MENU_INDEX].addActionListener(actionListener);
        items[0].addActionListener(actionListener);
        return items;
    }

    /**
     * The cast needs an array made by createMenuItems, where the MENU_INDEX entry is a Menu.
     */
    static void addMenuItems(MenuItem[] items, Vector menus) {
        MenuBuilder.rebuildMenu((Menu)items[MENU_INDEX], menus);
    }

    /**
     * Item 0 only has its label changed and is never disabled here. A file tree enables only items
     * 1 and 2. A negative pageIndex leaves only item 8 enabled. Any other page enables all items
     * and syncs the checkbox states. Item 4 then follows showRight, and pages 7 and 8 disable
     * every item after 0 again. For example, page 7 with showRight true ends with item 4 disabled.
     */
    static void updateMenuState(MenuItem[] items, String label, boolean fileTree, boolean showCorners, int pageIndex, boolean hasPages, boolean showLeft, boolean showRight) {
        items[0].setLabel(label);
        if (fileTree) {
            for (int i = FIRST_INDEX + 1; i < items.length; i++) {
                items[i].setEnabled(i < 3);
            }
        } else if (pageIndex < 0) {
            for (int i = FIRST_INDEX + 1; i < items.length; i++) {
                items[i].setEnabled(false);
            }
            items[8].setEnabled(true);
        } else {
            for (int i = FIRST_INDEX + 1; i < items.length; i++) {
                items[i].setEnabled(true);
            }
            if (!StringUtils.isWindows) {
                ((CheckboxMenuItem)items[3]).setState(showCorners);
                ((CheckboxMenuItem)items[6]).setState(pageIndex == 2);
                ((CheckboxMenuItem)items[10]).setState(showLeft);
            }
            // The submenu and item 6 need a pageIndex above 0, so page 0 leaves both disabled.
            items[MENU_INDEX].setEnabled(pageIndex > 0);
            items[6].setEnabled(pageIndex > 0);
        }
        items[4].setEnabled(showRight);
        if (pageIndex == 7 || pageIndex == 8) {
            for (int i = FIRST_INDEX + 1; i < items.length; i++) {
                items[i].setEnabled(false);
            }
        }
    }

    static void rebuildMenu(PopupMenu popupMenu, MenuItem[] items, int pageIndex) {
        popupMenu.removeAll();
        for (int i = 0; i < popupMenu.getItemCount(); i++) {
            popupMenu.remove(items[i]);
        }
        // Sets how many leading items to show: 6 for pages below 3 (negative pages included), 8
        // for page 5, and the whole array for every other page of 3 or more. For example, page 4
        // shows all 11 items of an 11-label table.
        int endExclusive = 6;
        if (pageIndex == 5) {
            endExclusive = 8;
        } else if (pageIndex >= 3) {
            endExclusive = items.length;
        }
        for (int i = FIRST_INDEX; i < endExclusive; i++) {
            // Separators go before items 1, 6 and 7, so the last two appear only when the range
            // reaches those indices.
            if (i == FIRST_INDEX + 1 || i == FIRST_INDEX + 6 || i == FIRST_INDEX + 7) {
                popupMenu.addSeparator();
            }
            popupMenu.add(items[i]);
        }
    }

    /**
     * XORs each character with a five-value key chosen by its position modulo 5; an empty input
     * gives an empty string.
     */
    private static String decodeString(String encoded) {
        char[] chars = encoded.toCharArray();
        int n = chars.length;
        for (int i = 0; i < n; i++) {
            char k;
            switch (i % 5) {
                case 0 -> k = 64;
                case 1 -> k = 95;
                case 2 -> k = 31;
                case 3 -> k = 25;
                default -> k = 71;
            }
            chars[i] = (char)(chars[i] ^ k);
        }
        return new String(chars);
    }
}
