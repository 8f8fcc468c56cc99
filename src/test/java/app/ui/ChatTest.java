package app.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.event.AdjustmentEvent;
import java.awt.event.MouseEvent;
import java.io.DataInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

import app.cache.Commands;
import app.cache.SocketConnection;
import app.sprite.Message;
import app.sprite.Track;
import app.sprite.WidgetBase;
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

  /* a mouse event at x, y of a component */
  static MouseEvent at(Component c, int x, int y) {
    return new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false);
  }

  static void click(WidgetBase b) {
    b.mousePressed(at(b, 2, 2));
    b.mouseReleased(at(b, 2, 2));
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
    room.input.setInputText("hello " + Message.BOLD_ON + "there");
    // the colour palette and the icon menu stay open until a colour and an icon are picked
    click(room.colorToggle);
    Thread.sleep(300);
    assertTrue(room.palette.isVisible());
    room.palette.mousePressed(at(room.palette, 30, 10));
    click(room.menu);
    Thread.sleep(300);
    assertTrue(room.popup.isVisible());
    // just below the page's last row there is no item
    room.popup.mouseClicked(at(room.popup, 30, 5 + 18 * room.popup.rowsPerPage + 9));
    assertTrue(room.popup.isVisible());
    room.popup.mouseClicked(at(room.popup, 30, 50));
    room.registerChild(room.input);
    waitFor(() -> fay.channels.chat.view.getEntryCount() > 0);
    Track t = (Track) fay.channels.chat.view.getEntries().lastElement();
    assertTrue(t.text.endsWith("hello " + Message.BOLD_ON + "there\1\1\0052\005"), t.text);
    assertEquals("eve", t.hotspot.name);
  }

  @Test
  void joinsAndLeavesKeepTheListInOrder() throws Exception {
    AccountHost carl = loggedIn("carl", "pw3");
    EntryCache users = carl.channels.chat.users;
    AccountHost dora = loggedIn("dora", "pw4");
    loggedIn("bob", "pw2");
    // the higher rank first, then by name
    waitFor(() -> names(users).startsWith("dora ") && names(users).contains("bob carl"));
    dora.channels.chat.connection.disconnect();
    waitFor(() -> !names(users).contains("dora") && names(users).contains("bob carl"));
  }

  @Test
  void aRoomLostWithTheConnectionWorksAgainAfterANewLogIn() throws Exception {
    AccountHost oli = loggedIn("oli", "pw24");
    AccountHost una = loggedIn("una", "pw25");
    AccountHost vic = loggedIn("vic", "pw26");
    InputWindow room = oli.channels.chat;
    waitFor(() -> room.users.find("vic") != null);
    // both of oli's connections are lost, as SocketConnection tells it
    oli.session.disconnect();
    room.connection.disconnect();
    oli.onKey('!');
    waitFor(() -> una.channels.chat.users.find("oli") == null);
    vic.channels.chat.connection.disconnect();
    waitFor(() -> una.channels.chat.users.find("vic") == null);
    oli.mainApplet.login("oli", "pw24");
    waitFor(() -> room.isConnected() && room.users.find("una") != null);
    assertNull(room.users.find("vic"));
    una.channels.chat.input.setInputText("welcome back");
    una.channels.chat.registerChild(una.channels.chat.input);
    waitFor(() -> room.view.getEntryCount() > 0 && ((Track) room.view.getEntries().lastElement()).text.endsWith("welcome back"));
  }

  @Test
  void theUserListScrollsToUsersBeyondItsHeight() throws Exception {
    AccountHost wes = loggedIn("wes", "pw27");
    InputWindow room = wes.channels.chat;
    StringBuffer list = new StringBuffer();
    for (int i = 0; i < 20; i++)
      list.append((char) 0).append((char) 1).append("user").append((char) ('a' + i)).append('\0');
    room.onMessage(Commands.USERS_ADD, list.toString(), room.connection);
    View view = wes.sidebar.nameList;
    int rows = view.height / 18;
    assertTrue(room.users.size() > rows);
    // each user has his own place, though they share a style
    assertEquals(7, room.users.positionOf(room.users.nodeAt(7, false), false));
    view.scrollBar.setValue(room.users.size() - rows);
    view.scrollBar.dispatchEvent(new AdjustmentEvent(view.scrollBar, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, view.scrollBar.getValue()));
    view.select(5, (rows - 1) * 18 + 5);
    assertEquals(room.users.nodeAt(room.users.size() - 1, false), room.users.selected);
    // a user added before the rows shown keeps them in view
    int first = view.scrollBar.getValue();
    room.onMessage(Commands.USERS_ADD, "\0\1aaron\0", room.connection);
    assertEquals(first + 1, view.scrollBar.getValue());
  }

  @Test
  void aRoomsConnectionPingsOnItsOwn() throws Exception {
    AccountHost xia = loggedIn("xia", "pw28");
    InputWindow room = xia.channels.chat;
    try (ServerSocket server = new ServerSocket(0)) {
      room.connection = new SocketConnection(room, "127.0.0.1", server.getLocalPort(), room.id);
      room.connection.startThread();
      Socket peer = server.accept();
      peer.setSoTimeout(5000);
      waitFor(room::isConnected);
      for (int i = 0; i < 100; i++)
        xia.tick(0);
      byte[] frame = new byte[3];
      new DataInputStream(peer.getInputStream()).readFully(frame);
      assertArrayEquals(new byte[] {3, 0, 'T'}, frame);
    }
  }

  @Test
  void closingTheChatClosesItsRoomsConnections() throws Exception {
    AccountHost yan = loggedIn("yan", "pw29");
    yan.openPage("Quiz", 2, 0, false);
    yan.dispose();
    assertEquals(2, yan.channels.windows.size());
    for (int i = 0; i < 2; i++)
      assertFalse(((InputWindow) yan.channels.windows.elementAt(i)).isConnected());
  }
}
