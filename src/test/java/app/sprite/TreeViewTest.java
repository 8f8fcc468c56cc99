package app.sprite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class TreeViewTest {

  @Test
  void loadsSpecAndFindsNodes() {
    TreeView tree = new TreeView();
    tree.load("[rooms]{lobby#Games#[sub]{deep#}}news#", null);

    assertEquals(2, tree.root.children.size());
    TreeNode rooms = tree.findNode("rooms", true);
    assertSame(tree.root.children.elementAt(0), rooms);
    assertTrue(rooms.folder);
    assertSame(tree.root, rooms.parent);
    assertEquals(3, rooms.children.size());

    // leaves are found by their lower-cased name, also inside folders
    TreeNode games = tree.findNode("GAMES", false);
    assertEquals("Games", games.name);
    assertSame(rooms, games.parent);
    TreeNode sub = tree.findNode("sub", true);
    assertSame(sub, tree.findNode("DEEP", rooms, false).parent);
    assertEquals("news", tree.findNode("news", false).name);

    // a leaf is not a folder and an unknown name is not found
    assertNull(tree.findNode("lobby", true));
    assertNull(tree.findNode("nothing", false));

    assertEquals(4, tree.countNodes(tree.root.children, false));
    assertEquals(2, tree.countNodes(tree.root.children, true));
  }

  @Test
  void foldersAreFoundByTheirNameAndALastFolderNeedsNoChildren() {
    TreeView tree = new TreeView();
    tree.load("[Rooms]{lobby#}[Empty]", null);
    assertEquals("Rooms", tree.findNode("Rooms", true).name);
    assertNotNull(tree.findNode("Empty", true));
  }

  @Test
  void aNodeAddedAtTheTopCanBeRemoved() {
    TreeView tree = new TreeView();
    TreeNode a = tree.addNode(new TreeNode("a", false), null);
    TreeNode b = tree.addNode(new TreeNode("b", false), null);
    assertTrue(tree.removeNode(a));
    tree.select(b);
    assertSame(b, tree.removeSelected());
    assertEquals(0, tree.root.children.size());
  }

  @Test
  void theTreeIsDrawnWhereItIsScrolledToAndClickedThere() {
    TreeView tree = new TreeView();
    for (int i = 0; i < 20; i++)
      tree.addNode(new TreeNode("room" + i, false), null);
    tree.setBounds(0, 0, 150, 100);
    tree.scrollBar.setValue(2 * TreeView.ROW_HEIGHT);
    tree.paint(new BufferedImage(150, 100, BufferedImage.TYPE_INT_RGB).getGraphics());
    // two rows scrolled out: the third is drawn at the top, and a click there selects it
    TreeNode third = (TreeNode) tree.root.children.elementAt(2);
    assertEquals(5, third.y);
    tree.mousePressed(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, 0, 60, third.y + 9, 1, false));
    assertSame(third, tree.getSelected());
  }
}
