package app.ui;

import static app.ui.ChatTest.loggedIn;
import static app.ui.ChatTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;

import org.junit.jupiter.api.Test;

import app.sprite.Track;

class RoomsTest {
  @Test
  void theRoomTreeComesFromTheServerAndItsCountsFollow() throws Exception {
    AccountHost gil = loggedIn("gil", "pw12");
    PagePanel rooms = gil.pagePanel;
    waitFor(() -> rooms.findPage(2) != null);
    VersionedEntry quiz = rooms.findPage(2);
    assertEquals("Quiz", quiz.name);
    int before = quiz.version;
    AccountHost hal = loggedIn("hal", "pw13");
    hal.openPage("Quiz", 2, 1, true);
    waitFor(() -> quiz.version == before + 1);
    // the folder sums its rooms
    waitFor(() -> ((VersionedEntry) quiz.parent).version >= quiz.version + 1);
  }

  @Test
  void openingRoomsAddsTabsAndAClickSwitches() throws Exception {
    AccountHost ann = loggedIn("ida", "pw14");
    InputWindow lobby = ann.channels.chat;
    waitFor(() -> ann.pagePanel.findPage(3) != null);
    ann.pagePanel.selectedPage = ann.pagePanel.findPage(3);
    ann.sidebar.registerChild(ann.sidebar.buttons[1]);
    InputWindow moderated = ann.channels.chat;
    assertEquals("Moderated", moderated.name);
    assertEquals(2, ann.channels.windows.size());
    PagedToolBar tabs = ann.channels.toolBar;
    tabs.mousePressed(new MouseEvent(tabs, MouseEvent.MOUSE_PRESSED, 0, 0, lobby.button.x + 5, lobby.button.y + 5, 1, false));
    assertEquals(lobby, ann.channels.chat);
    assertTrue(lobby.isVisible() && !moderated.isVisible());
  }

  @Test
  void aPromptsOkRunsItsAction() throws Exception {
    AccountHost bob = loggedIn("jo", "pw15");
    bob.channels.chat.requestConnect();
    assertTrue(bob.prompt.isVisible());
    bob.prompt.registerChild(bob.prompt.okButton);
    assertFalse(bob.prompt.isVisible());
    assertTrue(bob.loginPanel.isVisible());
  }

  @Test
  void theInputDialogsTextReachesTheServerAndTheLog() throws Exception {
    AccountHost carl = loggedIn("kim", "pw16");
    InputDialog dialog = carl.channels.inputDialog;
    dialog.setMode(InputDialog.MODE_ADD);
    dialog.textField.setText("a note");
    dialog.registerChild(dialog.okButton);
    InputWindow room = carl.channels.chat;
    waitFor(() -> room.view.getEntryCount() > 0 && ((Track) room.view.getEntries().lastElement()).name.equals("a note"));
  }
}
