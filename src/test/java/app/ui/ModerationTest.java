package app.ui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;

import org.junit.jupiter.api.Test;

import app.sprite.Message;
import app.sprite.MessageListPanel;
import app.sprite.Track;

/* The moderated room (Moderated, id 3): a user's line waits in the moderator's window until it is approved. */
class ModerationTest {
  /* logs in and opens the moderated room */
  static InputWindow inModerated(String name, String password) throws Exception {
    AccountHost host = ChatTest.loggedIn(name, password);
    host.openPage("Moderated", 3, 0, false);
    ChatTest.waitFor(() -> host.findWindow(null, 3, 0) != null && host.findWindow(null, 3, 0).users.find(name) != null);
    return host.findWindow(null, 3, 0);
  }

  static void say(InputWindow room, String text) {
    room.input.setInputText(text);
    room.registerChild(room.input);
  }

  static boolean shows(MessageListPanel view, String text) {
    for (int i = 0; i < view.getEntries().size(); i++)
      if (((Track) view.getEntries().elementAt(i)).text.indexOf(text) >= 0)
        return true;
    return false;
  }

  /* a key on the view's selected line: 'A' approves it, 'D' removes it */
  static void press(MessageListPanel view, int key) throws Exception {
    ChatTest.waitFor(() -> view.getSelected() != null);
    view.keyPressed(new KeyEvent(view, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, key, (char) key));
  }

  @Test
  void anApprovedLineReachesTheRoom() throws Exception {
    InputWindow mod = inModerated("mod", "pw20");
    ChatTest.waitFor(() -> mod.viewer != null && mod.state == InputWindow.MODERATING);
    ChatWindow window = mod.viewer;
    InputWindow gus = inModerated("gus", "pw21");
    assertTrue(gus.viewer == null);

    // bold, colour and font codes
    String line = "may I " + Message.BOLD_ON + "ask" + Message.BOLD_OFF + " a \1\3question \3\1in serif";
    say(gus, line);
    ChatTest.waitFor(() -> shows(window.heldView, line));
    Thread.sleep(200);
    assertFalse(shows(gus.view, line));

    press(window.heldView, 'A');
    ChatTest.waitFor(() -> shows(gus.view, line) && shows(mod.view, line));
    assertTrue(shows(window.roomView, line));
    assertFalse(shows(window.heldView, line));

    // the refresh button loads the room's history from the web stand-in, without the codes
    window.registerChild(window.refreshButton);
    ChatTest.waitFor(() -> shows(window.historyView, "may I ask a question in serif"));

    // hidden by its close box, the window shows again with its room, with the lines held meanwhile
    window.onClose(null);
    say(gus, "held while closed");
    mod.account.openPage("Lobby", 1, 0, false);
    mod.account.openPage("Moderated", 3, 0, false);
    assertTrue(window.isFrameVisible());
    ChatTest.waitFor(() -> shows(window.heldView, "held while closed"));
    press(window.heldView, 'D');
  }

  @Test
  void aRemovedLineDoesNotReachTheRoom() throws Exception {
    InputWindow ned = inModerated("ned", "pw23");
    say(ned, "a line to remove");
    Thread.sleep(200);

    // the moderator comes later: the start button loads the waiting line from the moderation page
    InputWindow max = inModerated("max", "pw22");
    ChatTest.waitFor(() -> max.viewer != null && max.viewer.startButton.isEnabled());
    ChatWindow window = max.viewer;
    window.registerChild(window.startButton);
    ChatTest.waitFor(() -> shows(window.heldView, "a line to remove"));

    press(window.heldView, 'D');
    assertFalse(shows(window.heldView, "a line to remove"));
    say(ned, "a line to keep");
    ChatTest.waitFor(() -> shows(window.heldView, "a line to keep"));
    press(window.heldView, 'A');
    ChatTest.waitFor(() -> shows(ned.view, "a line to keep") && shows(max.view, "a line to keep"));
    assertFalse(shows(ned.view, "a line to remove"));
    assertFalse(shows(max.view, "a line to remove"));
  }

  @Test
  void aLineOfCodesAloneLeavesTheHistoryReadable() throws Exception {
    InputWindow zoe = inModerated("zoe", "pw32");
    ChatTest.waitFor(() -> zoe.viewer != null && zoe.state == InputWindow.MODERATING);
    ChatWindow window = zoe.viewer;
    // bold on, and nothing else: the history holds the line with no text
    say(inModerated("ray", "pw33"), Message.BOLD_ON);
    ChatTest.waitFor(() -> window.heldView.getEntryCount() > 0);
    press(window.heldView, 'A');
    ChatTest.waitFor(() -> window.roomView.getEntryCount() > 0);
    window.registerChild(window.refreshButton);
    ChatTest.waitFor(() -> window.historyView.getEntryCount() > 0
        && "ray".equals(((Track) window.historyView.getEntries().lastElement()).hotspot.name) && window.refreshButton.isEnabled());
  }
}
