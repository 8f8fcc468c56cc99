package app.sprite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
}
