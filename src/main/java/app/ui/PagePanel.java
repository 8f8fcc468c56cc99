/*
 * Shows pages as a tree under two folder roots and keeps per-page counts and folder totals
 * current. TreeView.load calls newNode for each line, which builds VersionedEntry nodes and
 * indexes leaves by slot in pageMap; totalPages then sums leaf counts into the folders. setPage
 * must set currentSlot and pendingId before loading, because newNode reads both while it builds
 * nodes. A background thread started by refreshIfStale fetches fresh counts through run and
 * loadState, and updatePage applies single updates. Popup menu choices reach handleCommand, which
 * works on selectedPage and calls back into the host and its sidebar.
 */
package app.ui;

import app.sprite.StringUtils;
import app.sprite.TreeNode;
import app.sprite.TreeView;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

class PagePanel extends TreeView implements ActionListener, Runnable {
   AccountHost host;
   PopupMenu popupMenu;
   MenuItem addPageItem;
   MenuItem renameItem;
   MenuItem moveUpItem;
   MenuItem moveDownItem;
   MenuItem cutItem;
   MenuItem propertiesItem;
   MenuItem refreshItem;
   /**
    * initMenu creates the roots at indices 0 and 1; duplicatePage, addPage and getPageNames all
    * work on the children of root 0.
    */
   VersionedEntry[] pageRoots;
   final String[] menuLabels = new String[]{decode(""), decode(""), decode("")};
   /**
    * Maps an Integer slot to its VersionedEntry; newNode and addPage fill it and findPage reads
    * it.
    */
   Hashtable pageMap;
   /**
    * Time in milliseconds of the last refresh that refreshIfStale started.
    */
   long lastRefresh = 0L;
   VersionedEntry selectedPage;
   /**
    * Slot of the page that the next load marks as preselected; -1 means none.
    */
   int pendingId = -1;
   /**
    * Root index handed to every VersionedEntry that newNode creates during setPage.
    */
   int currentSlot;
   /**
    * addPage decrements before use, so it hands out -6, then -7, and so on.
    */
   int nextTempId = -5;
   /**
    * Runs on the thread that refreshIfStale starts; loadState ignores a null page.
    */
   public void run() {
      this.loadState(this.host.mainApplet.getHTMLPage(decode(""), 0));
   }

   // Starts a background refresh at most once a minute.
   void refreshIfStale(long now) {
      // With the last refresh at 100000, a call at 150000 is skipped and one at 170001 runs; the
      // timestamp is stored before the thread starts, so calls that overlap inside the minute
      // start no second thread.
      if(now - this.lastRefresh > 60000L) {
         this.lastRefresh = now;
         (new Thread(this, decode(""))).start();
      }

   }

   public void onSelect(TreeNode node) {
      // Keeps the clicked node as selectedPage, then moves the visible selection back to the
      // sidebar's current node.
      this.selectedPage = (VersionedEntry)this.getSelected();
      this.select(this.host.sidebar.currentNode);
   }

   public void drawLabel(Graphics g, TreeNode node, boolean selected, int x, int y) {
      // Children of the tree root are drawn bold and folders in palette colour 14, unless
      // ImageLoader.byPass is set; the label is the name followed by the count.
      boolean flowFlag = ImageLoader.byPass;
      VersionedEntry entry = (VersionedEntry)node;
      if(entry.parent == this.root) {
         g.setFont(StringUtils.getFont(0, 1, 0));
         if(flowFlag) {
            g.setFont(StringUtils.getFont(0, 0, 0));
         }
      } else {
         g.setFont(StringUtils.getFont(0, 0, 0));
      }

      if(entry.folder) {
         g.setColor(ImageLoader.palette[14]);
         if(flowFlag) {
            g.setColor(ImageLoader.palette[13]);
         }
      } else {
         g.setColor(ImageLoader.palette[13]);
      }

      String label = entry.name + (new StringBuffer()).append(decode("")).append(entry.count).append("").toString();
      g.drawString(label, x, y);
      if(selected) {
         g.setColor(ImageLoader.palette[15]);
         g.drawRoundRect(x - 4, y + 6 - ROW_HEIGHT, this.width - x - 20, 16, 5, 5);
      }

   }

   public void select(TreeNode node) {
      // Button 1 is enabled only for a non-null node that is not a folder; its state is set before
      // super.select and the button is refreshed afterwards.
      this.host.sidebar.setButtonState(1, node != null && !node.folder, false);
      super.select(node);
      this.host.sidebar.updateButton(1);
   }

   void removePage(VersionedEntry entry) {
      this.removeNode(entry);
      // Looks up the entry registered under the removed entry's slot and drops its copy link, then
      // recomputes the totals of root 0.
      VersionedEntry last = this.findPage(entry.slot);
      if(last != null) {
         last.copy = null;
      }

      this.totalPages(this.pageRoots[0]);
   }

   int getPageNumber(int id) {
      VersionedEntry entry = this.findPage(id);
      if(entry != null) {
         // Pages not in pageMap count as 0.
         return entry.count;
      } else {
         return 0;
      }
   }

   public PagePanel(AccountHost host) {
      this.host = host;
      this.pageMap = new Hashtable();
      this.initMenu();
   }

   // Sums the counts of all leaves below a folder and stores the sum on the folder.
   private int totalPages(VersionedEntry entry) {
      if(entry.folder) {
         int total = 0;
         int i = 0;

         while(true) {
            if(i >= entry.children.size()) {
               // An empty folder totals 0; a folder holding leaves with counts 3 and 4 totals 7,
               // which is stored through updateIfNewer with the folder's own stamp.
               entry.updateIfNewer(total, entry.stamp);
               break;
            }

            total += this.totalPages((VersionedEntry)entry.children.elementAt(i));
            ++i;
         }

         return total;
      } else {
         return entry.count;
      }
   }

   public void paint(Graphics g) {
      Graphics g2 = this.getBufferGraphics(this.width, this.height, true);
      g2.setFont(ImageLoader.fonts[3]);
      g2.setColor(Color.white);
      g2.fillRect(2, 2, this.width - 4, this.height - 4);
      // The tree is drawn into the back buffer, shifted up by the scroll value; the bevel is drawn
      // afterwards so it frames the rows.
      this.paintTree(g2, 10, -this.scrollBar.getValue());
      StringUtils.drawBevel(g2, 0, 0, this.width, this.height, false);
      g.drawImage(this.getBuffer(), 0, 0, null);
      g.dispose();
   }

   public void mouseClicked(MouseEvent e) {
      this.selectedPage = (VersionedEntry)this.getSelected();
      super.mouseClicked(e);
   }

   void selectPageAt(int id) {
      VersionedEntry entry = this.findPage(id);
      if(entry != null) {
         this.duplicatePage(entry);
      }

   }

   boolean duplicatePage(VersionedEntry entry) {
      // Refuses a name already present under root 0, and refuses with a message once root 0 holds
      // 15 children.
      if(super.findNode(entry.name, this.pageRoots[0], false) != null) {
         return false;
      } else if(this.pageRoots[0].children.size() >= 15) {
         this.host.showMessage(decode(""), true);
         return false;
      } else {
         VersionedEntry newEntry = new VersionedEntry(entry.name, false, 0);
         newEntry.count = entry.count;
         newEntry.index = entry.index;
         newEntry.slot = entry.slot;
         // The copy shares count, index and slot, but only the original stays in pageMap, so
         // findPage still returns the original, which updatePage then reaches through copy.
         entry.copy = newEntry;
         this.addNode(newEntry, this.pageRoots[0]);
         this.totalPages(this.pageRoots[0]);
         return true;
      }
   }

   String getPageNames() {
      String res = "";
      int i = 0;

      while(i < this.pageRoots[0].children.size()) {
         // Slots are joined in child order with no separator.
         res = res + StringUtils.intToString(((VersionedEntry)this.pageRoots[0].children.elementAt(i)).slot);
         ++i;
      }

      return res;
   }

   public TreeNode newNode(String line, boolean folder) {
      String[] tokens = StringUtils.splitString(line, '|');
      // Folders and lines without exactly four '|' fields become plain nodes, with a slot if a
      // second field exists; "Name|12|3|0" becomes a leaf with slot 12, count 3 and index 0. A
      // non-numeric field throws, and setPage catches it.
      if(folder || tokens.length != 4) {
         VersionedEntry node = new VersionedEntry(tokens[0], folder, this.currentSlot);
         if(tokens.length > 1) {
            node.slot = Integer.parseInt(tokens[1]);
         }

         return node;
      } else {
         VersionedEntry entry = new VersionedEntry(tokens[0], folder, this.currentSlot);
         // The first leaf becomes the selection, unless a later leaf matches pendingId and takes
         // it over.
         if(this.selectedPage == null) {
            this.selectedPage = entry;
         }

         entry.slot = Integer.parseInt(tokens[1]);
         entry.count = Integer.parseInt(tokens[2]);
         entry.index = Integer.parseInt(tokens[3]);
         if(entry.slot == this.pendingId) {
            entry.preselected = true;
            this.selectedPage = entry;
         }

         this.pageMap.put(new Integer(entry.slot), entry);
         return entry;
      }
   }

   public void actionPerformed(ActionEvent e) {
      this.selectedPage = (VersionedEntry)this.getSelected();
      this.handleCommand(e.getActionCommand());
      this.repaint();
   }

   void resetBackground() {
      this.icons = ImageLoader.dotIcons;
      this.repaint();
   }

   // Input is a number, a space, then id|count pairs; pairs that fail to parse are skipped.
   void loadState(String script) {
      // For "500 7|3|9|x" the stamp is 500, pair (7,3) is applied and pair (9,x) is skipped.
      // Without a space, parsing the stamp fails, it stays 0 and the whole string is read as
      // pairs. An odd trailing id fails at tokens[i + 1] and is skipped.
      if(script != null) {
         int pageId = 0;
         int count = 0;
         int spaceIdx = script.indexOf(32);
         int lastRefresh = 0;

         try {
            lastRefresh = Integer.parseInt(script.substring(0, spaceIdx));
         } catch (Exception e) {
         }

         String[] tokens = StringUtils.splitString(script.substring(spaceIdx + 1), '|');
         int i = 0;

         while(true) {
            if(i >= tokens.length) {
               this.totalPages(this.pageRoots[0]);
               this.totalPages(this.pageRoots[1]);
               this.repaint();
               break;
            }

            update: {
               try {
                  pageId = Integer.parseInt(tokens[i]);
               } catch (Exception e) {
                  break update;
               }

               try {
                  count = Integer.parseInt(tokens[i + 1]);
               } catch (Exception e) {
                  break update;
               }

               // Pages whose slot has an open window from host.findWindow are left unchanged.
               if(this.host.findWindow(null, pageId, 0) == null) {
                  VersionedEntry old = (VersionedEntry)this.pageMap.get(new Integer(pageId));
                  if(old != null) {
                     old.updateIfNewer(count, lastRefresh);
                  }
               }
            }

            i += 2;
         }
      }

   }

   void setPage(String source, int pageId, int slot) {
      this.currentSlot = slot;
      // A negative pageId keeps the earlier pendingId.
      if(pageId >= 0) {
         this.pendingId = pageId;
      }

      try {
         this.load(source, this.pageRoots[slot]);
      } catch (Exception e) {
         e.printStackTrace();
      }

      // Totals are recomputed even when the load failed part-way.
      this.totalPages(this.pageRoots[slot]);
   }

   void handleCommand(String cmd) {
      // Each recognised command returns after acting; when ImageLoader.byPass is set, the later
      // comparisons run as well.
      boolean flowFlag = ImageLoader.byPass;
      if(cmd.equals(decode(""))) {
         this.savePage(true);
         if(!flowFlag) {
            return;
         }
      }

      if(cmd.equals(decode("")) || cmd.equals(decode(""))) {
         this.savePage(false);
         if(!flowFlag) {
            return;
         }
      }

      if(cmd.equals(decode(""))) {
         if(this.duplicatePage(this.selectedPage)) {
            this.host.sidebar.pagesChanged();
         }

         if(!flowFlag) {
            return;
         }
      }

      if(cmd.equals(decode(""))) {
         this.removePage(this.selectedPage);
         this.host.sidebar.pagesChanged();
         if(!flowFlag) {
            return;
         }
      }

      if(cmd.equals(decode("")) && this.host.findWindow(null, this.selectedPage.slot, 0) != null) {
      }

   }

   // Applies a newer count to a page and recomputes the totals of all its ancestors.
   void updatePage(int id, int count, long stamp) {
      // Negative counts, unknown ids and updates that updateIfNewer rejects change nothing.
      if(count >= 0) {
         VersionedEntry entry = this.findPage(id);
         if(entry != null && entry.updateIfNewer(count, stamp)) {
            if(entry.copy != null) {
               this.totalPages(this.pageRoots[0]);
            }

            // Walks up to the tree root, re-summing each ancestor's direct children: after a leaf
            // changes from 2 to 5 beside a sibling of 4, the parent becomes 9.
            while(entry.parent != this.root) {
               entry = (VersionedEntry)entry.parent;
               int total = 0;
               int i = 0;

               while(i < entry.children.size()) {
                  total += ((VersionedEntry)entry.children.elementAt(i)).count;
                  ++i;
               }

               entry.updateIfNewer(total, stamp);
            }

            this.repaint();
         }
      }
   }

   private void initMenu() {
      this.setBackground(Color.white);
      this.popupMenu = new PopupMenu();
      this.popupMenu.add(this.renameItem = new MenuItem(decode("")));
      this.popupMenu.add(this.addPageItem = new MenuItem(decode("")));
      this.popupMenu.addSeparator();
      this.popupMenu.add(this.moveUpItem = new MenuItem(decode("")));
      this.popupMenu.add(this.moveDownItem = new MenuItem(decode("")));
      this.cutItem = new MenuItem(decode(""));
      this.propertiesItem = new MenuItem(decode(""));
      this.refreshItem = new MenuItem(decode(""));
      this.add(this.popupMenu);
      this.popupMenu.addActionListener(this);
      this.pageRoots = new VersionedEntry[3];
      int i = 0;

      while(true) {
         // Each root is a top-level folder labelled from menuLabels; only root 0 is marked sorted.
         this.pageRoots[i] = new VersionedEntry(this.menuLabels[i], true, 1);
         this.addNode(this.pageRoots[i], null);
         ++i;
         if(i >= 2) {
            this.pageRoots[0].sorted = true;
            return;
         }
      }
   }

   VersionedEntry findPage(int id) {
      return (VersionedEntry)this.pageMap.get(new Integer(id));
   }

   VersionedEntry findPageByName(String name) {
      return (VersionedEntry)this.findNode(name, false);
   }

   void savePage(boolean nav) {
      // The nav flag is passed unchanged to host.openPage, together with the name, slot and index
      // of the selected page.
      this.host.openPage(this.selectedPage.name, this.selectedPage.slot, this.selectedPage.index, nav);
   }

   void clearPages() {
      // The count is read once because each removePage shrinks the list; the first child is always
      // the next to go.
      int count = this.pageRoots[0].children.size();
      int i = 0;

      while(i < count) {
         this.removePage((VersionedEntry)this.pageRoots[0].children.firstElement());
         ++i;
      }

   }

   public void onContextMenu(int x, int y) {
      this.selectedPage = (VersionedEntry)this.getSelected();
      // Add Page needs fewer than 10 open windows from host.openCount(0) and a leaf; Move Up needs
      // rootIndex other than 0; Move Down needs rootIndex 0; Properties needs an open window with
      // accessLevel of at least 4.
      this.addPageItem.setEnabled(this.host.openCount(0) < 10 && !this.selectedPage.folder);
      this.renameItem.setEnabled(!this.selectedPage.folder);
      this.moveUpItem.setEnabled(this.selectedPage.rootIndex != 0 && !this.selectedPage.folder);
      this.moveDownItem.setEnabled(this.selectedPage.rootIndex == 0);
      InputWindow db = this.host.findWindow(null, this.selectedPage.slot, 0);
      this.propertiesItem.setEnabled(!this.selectedPage.folder && db != null && db.accessLevel >= 4);
      this.popupMenu.show(this, x, y);
   }

   VersionedEntry addPage(String filename, int slot) {
      // The new entry is filed under root 0 and registered in pageMap under its slot, so findPage
      // can reach it.
      VersionedEntry entry = new VersionedEntry(filename, false, 0, --this.nextTempId, slot);
      this.addNode(entry, this.pageRoots[0]);
      this.pageMap.put(new Integer(entry.slot), entry);
      return entry;
   }

   private static String decode(String s) {
      // XORs each char with a key picked by position modulo 5, so applying decode twice gives back
      // the input.
      char[] src = s.toCharArray();
      int l = src.length;

      for(int i = 0; i < l; ++i) {
         int key;
         switch(i % 5) {
         case 0:
            key = 111;
            break;
         case 1:
            key = 55;
            break;
         case 2:
            key = 10;
            break;
         case 3:
            key = 28;
            break;
         default:
            key = 117;
         }

         src[i] = (char)(src[i] ^ key);
      }

      return new String(src);
   }
}
