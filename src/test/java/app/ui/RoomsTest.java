package app.ui;

import static app.ui.ChatTest.loggedIn;
import static app.ui.ChatTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import app.sprite.Track;

class RoomsTest {
  /* a click on the room list's tree, as AWT hands it on: pressed, then clicked */
  static void click(PagePanel rooms, int x, int y) {
    MouseEvent e = ChatTest.at(rooms, x, y);
    rooms.mousePressed(e);
    rooms.mouseClicked(e);
  }

  /* a menu item chosen, its event handed on as AWT does */
  static void choose(MenuItem item) {
    item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand()));
  }

  /* a pixel of a component painted on black */
  static int pixel(Component c, int x, int y) {
    BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
    c.paint(image.getGraphics());
    return image.getRGB(x, y) & 0xffffff;
  }

  @Test
  void theRoomTreeComesFromTheServerAndItsCountsFollow() throws Exception {
    AccountHost gil = loggedIn("gil", "pw12");
    PagePanel rooms = gil.pagePanel;
    waitFor(() -> rooms.findPage(2) != null);
    VersionedEntry quiz = rooms.findPage(2);
    assertEquals("Quiz", quiz.name);
    int before = quiz.count;
    AccountHost hal = loggedIn("hal", "pw13");
    hal.openPage("Quiz", 2, 1, true);
    waitFor(() -> quiz.count == before + 1);
    // the folder sums its rooms
    waitFor(() -> ((VersionedEntry) quiz.parent).count >= quiz.count + 1);
  }

  @Test
  void openingRoomsAddsTabsAndAClickSwitches() throws Exception {
    AccountHost ida = loggedIn("ida", "pw14");
    InputWindow lobby = ida.channels.chat;
    waitFor(() -> ida.pagePanel.findPage(3) != null);
    ida.pagePanel.selectedPage = ida.pagePanel.findPage(3);
    ida.sidebar.registerChild(ida.sidebar.buttons[1]);
    InputWindow moderated = ida.channels.chat;
    assertEquals("Moderated", moderated.name);
    assertEquals(2, ida.channels.windows.size());
    PagedToolBar tabs = ida.channels.toolBar;
    tabs.mousePressed(ChatTest.at(tabs, lobby.button.x + 5, lobby.button.y + 5));
    assertEquals(lobby, ida.channels.chat);
    assertTrue(lobby.isVisible() && !moderated.isVisible());
    // the user list and the room the chat takes for the current one follow the tab
    assertSame(lobby.users, ida.sidebar.users);
    assertEquals(1, ida.roomId);
    assertEquals("Lobby", ida.roomName);
  }

  @Test
  void aClickOnARoomShowsTheListsMenuWhoseFirstItemOpensIt() throws Exception {
    AccountHost lu = loggedIn("lu", "pw17");
    PagePanel rooms = lu.pagePanel;
    waitFor(() -> rooms.findPage(2) != null);
    assertSame(ImageLoader.dotIcons, rooms.icons);
    // rows of 18 from y 10: favourites, the rooms' root, its folder, then Lobby, Quiz, Moderated
    click(rooms, 10, 30);
    click(rooms, 21, 48);
    click(rooms, 100, 200);
    click(rooms, 100, 86);
    assertTrue(rooms.renameItem.isEnabled());
    choose(rooms.renameItem);
    assertEquals("Quiz", lu.channels.chat.name);
    lu.mainApplet.getParent().setVisible(false);
  }

  @Test
  void aPromptsOkRunsItsAction() throws Exception {
    AccountHost jo = loggedIn("jo", "pw15");
    jo.channels.chat.requestConnect();
    assertTrue(jo.prompt.isVisible());
    jo.prompt.registerChild(jo.prompt.okButton);
    assertFalse(jo.prompt.isVisible());
    assertTrue(jo.loginPanel.isVisible());
    // the options prompt's first line shows the count, the next prompt's does not
    jo.sidebar.count = 3;
    jo.prompt.setMode(PromptDialog.MODE_OPTIONS);
    assertEquals(PromptDialog.MESSAGES[PromptDialog.MODE_OPTIONS][0] + 3, jo.prompt.lines[0]);
    jo.prompt.setMode(PromptDialog.MODE_CONNECT);
    assertEquals(PromptDialog.MESSAGES[PromptDialog.MODE_CONNECT][0], jo.prompt.lines[0]);
  }

  @Test
  void theRoomMenuClosesItsTabAndItsInputDialogReachesTheOtherUser() throws Exception {
    AccountHost kim = loggedIn("kim", "pw16");
    AccountHost mia = loggedIn("mia", "pw18");
    InputWindow lobby = kim.channels.chat;
    kim.openPage("Quiz", 2, 0, false);
    choose(kim.channels.chat.menuItems[0]);
    assertEquals(1, kim.channels.windows.size());
    assertEquals(lobby, kim.channels.chat);
    assertEquals(0xffffff, pixel(kim.channels.toolBar.collapseButton, 8, 8));
    choose(lobby.menuItems[1]);
    InputDialog dialog = kim.channels.inputDialog;
    assertTrue(dialog.isVisible());
    assertEquals(0xffffff, pixel(dialog.okButton, 2, 2));
    dialog.textField.setText("a note");
    dialog.registerChild(dialog.okButton);
    InputWindow room = mia.channels.chat;
    waitFor(() -> room.view.getEntryCount() > 0 && ((Track) room.view.getEntries().lastElement()).text.equals("a note"));
  }
}
