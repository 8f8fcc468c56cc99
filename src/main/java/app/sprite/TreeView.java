/*
 * Draws a scrollable tree of folder and leaf nodes on a BufferedPanel. load builds the tree from a
 * spec string, with folders in brackets, child groups in braces and leaves ending in '#', parsed
 * through the shared spec and pos fields; addNode adds nodes one at a time. While painting,
 * paintNode records each node's y, and clickAt and handleClick walk the same layout to hit-test,
 * so selection and scrolling depend on the last paint. Key presses become synthetic clicks at a
 * computed y. The scrollbar maximum is the total row height less the visible height.
 */
package app.sprite;

import java.awt.Color;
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
import java.util.Vector;

public class TreeView extends BufferedPanel implements AdjustmentListener, KeyListener, MouseListener
{
  /**
   * Every row is this many pixels tall; layout, hit tests and scroll steps are all built on it.
   */
  public static final int ROW_HEIGHT = 18;
  public TreeNode root;
  public Scrollbar scrollBar;
  public Image[] icons;
  /**
   * Written by paintTree as the final y less one row; the End key clicks near it.
   */
  int contentHeight;
  Point origin;
  /**
   * Parser state shared by load and the parse methods; load sets spec back to null once parsing
   * ends.
   */
  String spec;
  int pos;
  TreeNode selected;

  public TreeView()
  {
    this.origin = new Point(0, 0);

    this.contentHeight = 0;

    // The root is an unnamed folder that is never drawn; its children form the top level.
    this.root = new TreeNode(null, true);
    this.scrollBar = new Scrollbar(1);
    add(this.scrollBar);
    this.scrollBar.addAdjustmentListener(this);
    this.scrollBar.setMinimum(0);

    addKeyListener(this);
    addMouseListener(this);
  }

  public void adjustmentValueChanged(AdjustmentEvent e)
  {
    repaint();
  }

  public void clear()
  {
    clearChildren(this.root);
  }

  public void clearChildren(TreeNode tree)
  {
    if ((tree == null) || (tree.children == null)) {
      return;
    }
    // only the first child is descended into; afterwards the list is empty
    for (int i = 0; i < tree.children.size(); i++) {
      clearChildren((TreeNode)tree.children.elementAt(i));

      tree.children.removeAllElements();
    }
  }

  public TreeNode newNode(String name, boolean folder)
  {
    return new TreeNode(name, folder);
  }

  public TreeNode findNode(String name, boolean folder)
  {
    return findNode(name, this.root, folder);
  }

  public TreeNode findNode(String name, TreeNode parent, boolean folder)
  {
    // Leaf names are lower-cased here to match the lower-cased comparison in the Vector overload.
    if (!folder) {
      name = name.toLowerCase();
    }
    return findNode(name, parent.children, folder);
  }

  // folders are matched by exact name, leaves by lower-cased name
  TreeNode findNode(String name, Vector nodes, boolean folder)
  {
    for (int i = 0; i < nodes.size(); i++) {
      TreeNode node = (TreeNode)nodes.elementAt(i);
      if (node.folder) {
        if (folder && node.name.equals(name)) {
          return node;
        }
        TreeNode found = findNode(name, node.children, folder);
        if (found != null) {
          return found;
        }
      }
      else if (!folder && node.name.toLowerCase().equals(name)) {
        return node;
      }
    }
    return null;
  }

  /**
   * Returns the height of a node's visible descendants without its own row: one row per child plus
   * each expanded child's subtree. For example, three leaves give 54.
   */
  int measureHeight(TreeNode node)
  {
    int n = 0;

    if (!node.hasFolders) {
        for (int i=0; i<node.children.size(); i++) {
        n=n+ ROW_HEIGHT;
      }
      return n;
    }for (int i = 0; i < node.children.size(); i++) {
      n += ROW_HEIGHT;
      TreeNode child = (TreeNode)node.children.elementAt(i);
      if (child.expanded) {
        n += measureHeight(child);
      }
    }
    return n;
  }

  private void parseChildren(TreeNode b)
  {
    // Reads spec from pos until a '}' returns control to the caller or the string ends. A '{' is
    // simply skipped, so "[A]{x#y#}z#" puts x and y under A and z under the starting node.
    while (this.pos < this.spec.length())
      switch (this.spec.charAt(this.pos)) {
      case '[':
        parseNode(b);
        break;
      case '{':
        this.pos += 1;
        break;
      case '}':
        this.pos += 1;
        return;
      default:
        parseLeaf(b);
      }
  }

  public int totalHeight()
  {
    // Adds a 7-pixel margin to the measured rows.
    return measureHeight(this.root) + 7;
  }

  private void parseNode(TreeNode parent)
  {
    int i = this.spec.indexOf(']', this.pos);
    // The folder name runs from just after '[' to the next ']', and pos moves past the ']'.
    TreeNode node = newNode(this.spec.substring(this.pos + 1, i), true);
    this.pos = (i + 1);
    // A null from newNode drops the folder; a following brace group is then read by the caller
    // into parent.
    if (node == null) {
      return;
    }
    node.parent = parent;
    parent.children.addElement(node);
    parent.hasFolders = true;

    if (this.spec.startsWith("{", this.pos))
      parseChildren(node);
  }

  public void keyReleased(KeyEvent e)
  {
  }

  public void keyTyped(KeyEvent e)
  {
  }

  public void select(TreeNode t)
  {
    this.selected = t;
  }

  public void keyPressed(KeyEvent e) {
    if (this.root.children.size() == 0)
    {
      return;
    }
    // The sentinel means no synthetic click; any other value is the y that clickAt receives.
    int room = Integer.MAX_VALUE;

    // With nothing selected, the switch is skipped and the first top-level node is selected
    // further down.
    if (this.selected != null)
    {
    switch (e.getKeyCode())
    {
    // Key codes: 36 Home, 35 End, 38 Up, 40 Down, 33 Page Up, 34 Page Down, 10 Enter.
    case 36:
      select(null);
      break;

    case 35:
      room = this.contentHeight - 5;
      break;

    case 38:
      // Half a row above the selected row lands in the previous row. For example, if the selected
      // y is 50, the click at 41 falls in the band of the row drawn at 32.
      room = (this.selected.y - 9);
      break;

    case 40:
      room = (this.selected.y + 9 + ROW_HEIGHT);
      break;

    case 33:
      room = (this.selected.y - 9 - this.height + topMargin());
      break;

    case 34:
      room = (this.selected.y + this.height - topMargin() - 10);
      break;

    case 10:
      if (this.selected.folder)
      {
        this.selected.expanded = (!this.selected.expanded);
      }
      else onSelect(this.selected);
      break;

    default:
      return;
    }
    }

    if (room != Integer.MAX_VALUE) {
      // Clamps the click so it stays within the scrolled top and the content height.
      if (room < -this.scrollBar.getValue()) room = -this.scrollBar.getValue() + 5;
      if (room > this.contentHeight + ROW_HEIGHT) room = this.contentHeight + ROW_HEIGHT - 10;
      clickAt(100, room);
    }

    if (this.selected == null) select((TreeNode)this.root.children.elementAt(0));

    updateScrollbar();

    repaint();
  }

  private void parseLeaf(TreeNode parent)
  {
    int i = this.spec.indexOf('#', this.pos);
    if (i < 0) {
      this.pos = this.spec.length();
      return;
    }
    TreeNode node = newNode(this.spec.substring(this.pos, i), false);

    this.pos = (i + 1);

    if (node != null) {
      node.parent = parent;
      parent.children.addElement(node);
      // Only the first preselected leaf met during parsing becomes the selection.
      if ((node.preselected) && (this.selected == null)) {
        select(node);
        // open every ancestor so the selected leaf is shown
        while (parent != null) {
          parent.expanded = true;
          parent = parent.parent;
        }
      }
    }
  }

  public TreeNode addNode(TreeNode node, TreeNode parent)
  {
    if (parent == null) parent = this.root;
    node.parent = parent;

    if (node.folder) parent.hasFolders = true;

    // a sorted parent keeps its children ordered, folders first
    if (parent.sorted)
    {
      int i = 0;
      for (; i < parent.children.size(); i++) {
        TreeNode n = (TreeNode)parent.children.elementAt(i);
        // The loop stops at the first leaf when a folder is inserted, or at the first node of the
        // same kind for which compareKeys(n.name, node.name) is negative; the new node goes in
        // before it.
        if (((node.folder) && (!n.folder)) || (
          (n.folder == node.folder) &&
          (StringUtils.compareKeys(n.name, node.name) < 0))) {
          break;
        }
      }
      parent.children.insertElementAt(node, i);
      // Marking the node sorted makes its own later children sorted too.
      node.sorted = true;
      return node;
    }
    parent.children.addElement(node);
    return node;
  }

  public boolean removeNode(TreeNode n)
  {
    if ((n == null) || (n.parent == null)) return false;
    return n.parent.children.removeElement(n);
  }

  public TreeNode removeSelected()
  {
    // Requires a selected node that has a parent; the node is detached, but the selection still
    // refers to it.
    this.selected.parent.children.removeElement(this.selected);
    return this.selected;
  }

  public int countNodes(Vector v, boolean folders)
  {
    int count = 0;

    for (int i = 0; i < v.size(); i++) {
      TreeNode node = (TreeNode)v.elementAt(i);
      // Counts nodes of the requested kind at every depth, descending only into folders.
      if (node.folder == folders) count++;
      if (node.folder) count += countNodes(node.children, folders);
    }
    return count;
  }

  int paintNode(TreeNode node, Graphics g, int x, int y, boolean last)
  {
    // Off-screen rows still record y and return their height, so the rows below keep correct
    // positions.
    boolean visible = (y > -ROW_HEIGHT) && (y < this.height);
    node.y = y;

    if (!node.folder) {
      if (!visible) {
        return ROW_HEIGHT;
      }
      g.setColor(Color.lightGray);
      if (!last) {
        g.drawLine(x, y - 9 + 6, x, y + 9 + 6);
      } else {
        g.drawLine(x, y - 9 + 6, x, y + 9);
      }
      g.drawLine(x, y + 9, x + 10, y + 9);
      drawLabel(g, node, (this.selected != null) && (this.selected.equals(node)), x + 14, y + ROW_HEIGHT - 5);
      return ROW_HEIGHT;
    }

    if (visible) {
      g.setColor(Color.lightGray);
      g.drawLine(x, y - 9 + 6, x, y + 9 - 5);
      g.drawLine(x, y + 9, x + 12, y + 9);
    }

    int h = ROW_HEIGHT;
    // An empty folder gets a short connector; for a folder that is not last, the connector reaches
    // down to the next sibling.
    if (node.children.size() == 0) {
      g.setColor(Color.lightGray);
      if (!last) {
        g.drawLine(x, y + 5, x, y + 15);
      } else {
        g.drawLine(x, y + 5, x, y + 9);
      }
    }
    else if (node.expanded) {
      for (int i = 0; i < node.children.size(); i++) {
        // Each child is indented 14 pixels and drawn below the rows already used; the last child
        // stops the vertical guide line.
        h += paintNode((TreeNode)node.children.elementAt(i), g, x + 14, y + h, i == node.children.size() - 1);
      }
      g.setColor(Color.lightGray);
      if (!last) {
        g.drawLine(x, y + 9 + 5, x, y + 9 + h);
      }
      // icons[1] marks an expanded folder and icons[0] a collapsed one.
      if (this.icons != null) {
        g.drawImage(this.icons[1], x - 5, y + 5, null);
      }
    }
    else if (visible && (this.icons != null)) {
      g.drawImage(this.icons[0], x - 5, y + 5, null);
    }

    if (visible) {
      drawLabel(g, node, (this.selected != null) && (this.selected.equals(node)), x + 14, y + ROW_HEIGHT - 5);
    }
    // The returned height includes any expanded subtree, even when it is off-screen.
    return h;
  }

  public int paintTree(Graphics g, int x, int y)
  {
    y += 3;
    for (int i = 0; i < this.root.children.size(); i++) {
      y += paintNode((TreeNode)this.root.children.elementAt(i), g, x, y, i == this.root.children.size() - 1);
    }
    // y has already passed the last row, so one row is taken off.
    this.contentHeight = y - ROW_HEIGHT;
    return y + 2;
  }

  public int topMargin()
  {
    return 0;
  }

  public void layoutScrollbar()
  {
    this.scrollBar.setBounds(this.width - 17, 2 + topMargin(), 16, this.height - 3 - topMargin());

    // Scroll range is the content that does not fit, never below 1.
    this.scrollBar.setMaximum(Math.max(1, totalHeight() - this.height + topMargin()));
  }

  public void updateScrollbar()
  {
    this.scrollBar.setMaximum(Math.max(1, totalHeight() - this.height + topMargin()));
  }

  public void paint(Graphics g)
  {
    g.setColor(Color.white);
    g.fillRect(0, 0, this.width, this.height);
    paintTree(g, 2, 2 - this.scrollBar.getValue());
    StringUtils.drawBevel(g, 0, 0, this.width, this.height, false);
  }

  public void onSelect(TreeNode t)
  {
  }

  public TreeNode getSelected()
  {
    return this.selected;
  }

  public void drawLabel(Graphics g, TreeNode node, boolean selected, int x, int y)
  {
    g.setColor(Color.black);

    if (node.name != null) {
      g.drawString(node.name, x, y);
    }
    if (selected)
      g.drawRoundRect(x - 4, y + 6 - ROW_HEIGHT, 147 - x, 16, 5, 5);
  }

  // returns the height used by the node, or -1 once the click was handled
  private int handleClick(TreeNode n, int x, int y, int ox, int oy)
  {
    int height = ROW_HEIGHT;

    // A label hit needs x past the expander and y within the row band oy-7 to oy+8; nodes are
    // drawn about 5 pixels above oy.
    if ((x > ox + 12) && 
      (y < oy + ROW_HEIGHT - 10) && (y > oy + ROW_HEIGHT - 25)) {
      select(n);

      // Scrolls so that the newly selected row, at the y from the last paint, comes fully into
      // view.
      if (this.selected.y < topMargin()) {
        this.scrollBar.setValue(this.scrollBar.getValue() - ROW_HEIGHT + this.selected.y);
        return -1;
      }

      if (this.selected.y + ROW_HEIGHT + 5 > this.height) {
        this.scrollBar.setValue(this.scrollBar.getValue() + this.selected.y + ROW_HEIGHT + 5 - this.height);
      }

      return -1;
    }
    if (n.folder) {
      // The expander hit area is an 11 by 11 square centred on (ox, oy).
      if ((x >= ox - 5) && (x <= ox + 5) && (y >= oy - 5) && (y <= oy + 5))
      {
        n.expanded = (!n.expanded);

        updateScrollbar();

        if (n.expanded) {
          int h = measureHeight(n);
          if (oy + ROW_HEIGHT + h > this.height) {
            // If the opened folder would run past the bottom, the folder's row is scrolled to the
            // top.
            this.scrollBar.setValue(oy + this.scrollBar.getValue() - ROW_HEIGHT);
          }
        }
        select(null);

        return -1;
      }

      if (n.expanded) {
        int i = 0;

        while (i < n.children.size()) {
          // Children sit 11 pixels further right and one accumulated height lower.
          int childHeight = handleClick((TreeNode)n.children.elementAt(i), x, y, ox + 11, oy + height);
          if (childHeight < 0) {
            return -1;
          }
          height += childHeight;
          i++;
        }

        return height;
      }
    }
    return height;
  }

  void clickAt(int x, int y)
  {
    requestFocus();

    // The first row's band is centred 10 pixels below the scrolled top.
    int oy = 10 + -this.scrollBar.getValue();
    for (int i = 0; i < this.root.children.size(); i++) {
      int height = handleClick((TreeNode)this.root.children.elementAt(i), x, y, 10, oy);
      if (height < 0) {
        return;
      }
      oy += height;
    }

    // A click that misses every row clears the selection.
    select(null);
  }

  public void mouseExited(MouseEvent e)
  {
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseReleased(MouseEvent e) {
  }

  public void onContextMenu(int x, int y) {
  }

  public void mousePressed(MouseEvent e) {
    clickAt(e.getX(), e.getY() - topMargin() - 2);

    if ((this.selected != null) && 
      ((e.getModifiers() == 4) || 
      (StringUtils.isLinux)))
      onContextMenu(e.getX(), e.getY());

    repaint();
  }

  public void mouseClicked(MouseEvent e)
  {
    // A double click toggles a folder or activates a leaf, acting on whatever the first press
    // selected.
    if ((e.getClickCount() > 1) && 
      (this.selected != null)) {
      if (this.selected.folder) {
        this.selected.expanded = (!this.selected.expanded);
      }
      else {
        onSelect(this.selected);
      }
      updateScrollbar();
      repaint();
    }
  }

  public void load(String spec, TreeNode node)
  {
    this.spec = spec;

    if (node == null) node = this.root;
    this.pos = 0;

    // A null spec leaves the tree unchanged; parsing starts at pos 0 of the new string.
    if (this.spec != null) parseChildren(node);
    this.spec = null;
  }

  public void setBounds(int x, int y, int width, int height)
  {
    this.width = width;
    this.height = height;
    // A page step is the visible height less one row, and a line step is one row.
    this.scrollBar.setBlockIncrement(height - ROW_HEIGHT);
    this.scrollBar.setUnitIncrement(ROW_HEIGHT);
    // back to the top; a maximum at or below the minimum would lower the minimum, and the tree be drawn from below its top
    this.scrollBar.setMaximum(1);
    this.scrollBar.setMaximum(Math.max(1, totalHeight() - this.height + topMargin()));
    this.scrollBar.setBounds(width - 17, 2 + topMargin(), 16, this.height - 3 - topMargin());
    super.setBounds(x, y, width, height);
  }
}
