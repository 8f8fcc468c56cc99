package app.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

import app.sprite.Track;
import unnamed.BehindCheck;

class ChatTest {
  static AccountHost client() throws Exception {
    return BehindCheck.build(BehindCheck.open(BehindCheck.serve(), 780, 560));
  }

  static void waitFor(BooleanSupplier condition) throws Exception {
    for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
      Thread.sleep(25);
    assertTrue(condition.getAsBoolean());
  }

  static AccountHost loggedIn(String name, String password) throws Exception {
    AccountHost host = client();
    host.mainApplet.login(name, password);
    waitFor(() -> host.channels.chat != null && host.channels.chat.users.find(name) != null);
    return host;
  }

  static String names(EntryCache users) {
    StringBuffer s = new StringBuffer();
    for (MenuNode n = users.first(false); n != null; n = n.above)
      s.append(n.label).append(' ');
    return s.toString().trim();
  }

  @Test
  void logInIsAcceptedAndShowsTheChat() throws Exception {
    AccountHost ann = loggedIn("ann", "pw1");
    assertEquals("ann", ann.userName);
    assertFalse(ann.loginPanel.isVisible());
    assertTrue(ann.channels.isVisible());
  }

  @Test
  void wrongPasswordIsRefusedAndShown() throws Exception {
    AccountHost host = client();
    host.mainApplet.login("bob", "nope");
    waitFor(() -> host.loginPanel.state == 5);
    assertTrue(host.loginPanel.isVisible() && host.loginPanel.submitButton.isEnabled());
  }

  @Test
  void aLineReachesTheOtherClientsRoom() throws Exception {
    AccountHost eve = loggedIn("eve", "pw5");
    AccountHost fay = loggedIn("fay", "pw6");
    InputWindow room = eve.channels.chat;
    room.input.setInputText("hello \2\1there");
    room.registerChild(room.input);
    waitFor(() -> fay.channels.chat.view.getEntryCount() > 0);
    Track t = (Track) fay.channels.chat.view.getEntries().lastElement();
    assertTrue(t.name.endsWith("hello \2\1there"), t.name);
    assertEquals("eve", t.hotspot.name);
  }

  @Test
  void joinsAndLeavesKeepTheListInOrder() throws Exception {
    AccountHost carl = loggedIn("carl", "pw3");
    EntryCache users = carl.channels.chat.users;
    AccountHost dora = loggedIn("dora", "pw4");
    AccountHost bob = loggedIn("bob", "pw2");
    // the higher rank first, then by name
    waitFor(() -> names(users).startsWith("dora ") && names(users).contains("bob carl"));
    dora.channels.chat.connection.disconnect();
    waitFor(() -> !names(users).contains("dora") && names(users).contains("bob carl"));
  }
}
