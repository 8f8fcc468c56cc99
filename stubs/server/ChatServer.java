package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import app.cache.Commands;
import app.sprite.StringUtils;
import crypto.Md5;

/**
 * Stand-in for the chat server (a game's server, not rebuilt here). It keeps
 * accounts (name, password digest, rank), rooms and who is in them, and answers
 * the client's frames from that state: two bytes of little-endian length, the
 * command byte, the body. Each room connection logs in with the room's id.
 *
 *   java -cp target/classes server.ChatServer [name:password[:rank] ...]
 *
 * Ports: the settings chat.port (default 4000) and web.port (default 8080),
 * both on this machine. Rooms: the setting chat.rooms, names split by ','.
 */
public class ChatServer implements Runnable
{
  Hashtable accounts = new Hashtable();   // name -> String[] {digest, rank}
  Vector rooms = new Vector();            // room names; the id is the index + 1
  Vector clients = new Vector();
  ServerSocket serverSocket;

  public ChatServer(int port, String[] users, String roomList) throws IOException
  {
    for (int i = 0; i < users.length; i++)
    {
      String[] fields = StringUtils.splitString(users[i], ':');
      accounts.put(fields[0], new String[] {new Md5().hexDigest(fields[1].getBytes()), fields.length > 2 ? fields[2] : "1"});
    }
    String[] names = StringUtils.splitString(roomList, ',');
    for (int i = 0; i < names.length; i++)
      rooms.addElement(names[i]);
    serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    new Thread(this, "chat").start();
  }

  public static void main(String[] args) throws IOException
  {
    ChatServer chat = new ChatServer(Integer.getInteger("chat.port", 4000), args,
        System.getProperty("chat.rooms", "Lobby,Quiz,Moderated"));
    WebServer web = new WebServer(Integer.getInteger("web.port", 8080), chat);
    System.out.println("chat stand-in on port " + chat.getPort() + ", web stand-in on http://127.0.0.1:" + web.getPort() + "/");
  }

  public int getPort()
  {
    return serverSocket.getLocalPort();
  }

  public void run()
  {
    try
    {
      while (true)
        new Client(serverSocket.accept()).start();
    }
    catch (IOException e)
    {
    }
  }

  /* a page the web stand-in serves from this server's state, or null.
     The room counts: the server time, a space, then id|count pairs. */
  String page(String path, String query)
  {
    if (path.equals("/moderation"))
      return moderationPage(query);
    if (!path.equals("/"))
      return null;
    StringBuffer page = new StringBuffer().append(System.currentTimeMillis() / 1000).append(' ');
    for (int i = 1; i <= rooms.size(); i++)
      page.append(i).append('|').append(inRoom(i).size()).append('|');
    return page.toString();
  }

  /* the room list: one folder, a leaf name|id|count|index a room */
  String roomList()
  {
    StringBuffer spec = new StringBuffer("[Rooms]{");
    for (int i = 0; i < rooms.size(); i++)
      spec.append(rooms.elementAt(i)).append('|').append(i + 1).append('|').append(inRoom(i + 1).size()).append('|').append(i).append('#');
    return spec.append('}').toString();
  }

  /* tells every session the count of a room */
  void countChanged(int room)
  {
    String body = new StringBuffer().append(room).append('|').append(inRoom(room).size()).append('|')
        .append(System.currentTimeMillis() / 1000).toString();
    Vector sessions = inRoom(0);
    for (int i = 0; i < sessions.size(); i++)
      ((Client) sessions.elementAt(i)).send(Commands.ROOM_COUNT, body);
  }

  synchronized Vector inRoom(int room)
  {
    Vector v = new Vector();
    for (int i = 0; i < clients.size(); i++)
    {
      Client c = (Client) clients.elementAt(i);
      if (c.room == room && c.name != null)
        v.addElement(c);
    }
    return v;
  }

  void toRoom(int room, char command, String body)
  {
    Vector v = inRoom(room);
    for (int i = 0; i < v.size(); i++)
      ((Client) v.elementAt(i)).send(command, body);
  }

  /* one user in EntryCache.loadEntries form: icon, rank, name, '\0' */
  static String entry(Client c)
  {
    return new StringBuffer().append((char) 0).append((char) c.rank).append(c.name).append('\0').toString();
  }

  synchronized String login(Client c, String name, String digest, int room)
  {
    String[] account = (String[]) accounts.get(name);
    if (account == null)
      return String.valueOf(Commands.UNKNOWN_NAME);
    if (!account[0].equals(digest))
      return String.valueOf(Commands.WRONG_PASSWORD);
    for (int i = 0; i < clients.size(); i++)
    {
      Client o = (Client) clients.elementAt(i);
      if (o != c && name.equals(o.name) && o.room == room)
        return String.valueOf(Commands.NAME_TAKEN);
    }
    c.name = name;
    c.rank = Integer.parseInt(account[1]);
    c.room = room;
    return null;
  }

  class Client extends Thread
  {
    Socket socket;
    OutputStream out;
    String name;
    int rank;
    int room = -1;
    long since = System.currentTimeMillis();

    Client(Socket socket) throws IOException
    {
      this.socket = socket;
      out = socket.getOutputStream();
    }

    synchronized void send(int command, String body)
    {
      int size = body.length() + 3;
      byte[] b = new byte[size];
      b[0] = (byte) size;
      b[1] = (byte) (size >> 8);
      b[2] = (byte) command;
      StringUtils.copyToBytes(body, b, 3);
      try
      {
        out.write(b);
        out.flush();
      }
      catch (IOException e)
      {
      }
    }

    public void run()
    {
      synchronized (ChatServer.this)
      {
        clients.addElement(this);
      }
      try
      {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        while (true)
        {
          int size = in.readUnsignedByte() | in.readUnsignedByte() << 8;
          int command = in.readUnsignedByte();
          byte[] b = new byte[size - 3];
          in.readFully(b);
          handle(command, StringUtils.bytesToString(b, 0, b.length));
        }
      }
      catch (IOException e)
      {
      }
      leave();
    }

    void leave()
    {
      synchronized (ChatServer.this)
      {
        clients.removeElement(this);
      }
      if (name != null && room > 0)
      {
        toRoom(room, Commands.USERS_REMOVE, name + '\0');
        countChanged(room);
        if (quiz(room) != null)
          quiz(room).leave(this);
      }
      try
      {
        socket.close();
      }
      catch (IOException e)
      {
      }
    }

    void handle(int command, String body)
    {
      if (command == 'T')
      {
        send(Commands.PONG, "");
        return;
      }
      if (command == Commands.LOGIN)
      {
        String[] fields = StringUtils.splitString(body, '\0');
        int roomId = fields.length > 2 && fields[2].length() > 0 ? Integer.parseInt(fields[2]) : 0;
        String refused = login(this, fields[0], fields.length > 1 ? fields[1] : "", roomId);
        if (refused != null)
        {
          send(Commands.LOGIN_REFUSED, refused);
          return;
        }
        if (roomId == 0)
        {
          // the session: the first room to open
          send(Commands.LOGIN_OK, new StringBuffer().append((char) rank).append(1).append('\0').append(rooms.elementAt(0)).toString());
          send(Commands.ROOMS, roomList());
          return;
        }
        StringBuffer list = new StringBuffer();
        Vector v = inRoom(roomId);
        for (int i = 0; i < v.size(); i++)
          list.append(entry((Client) v.elementAt(i)));
        send(Commands.USERS_ADD, list.toString());
        for (int i = 0; i < v.size(); i++)
          if (v.elementAt(i) != this)
            ((Client) v.elementAt(i)).send(Commands.USERS_ADD, entry(this));
        countChanged(roomId);
        if (quiz(roomId) != null)
          quiz(roomId).join(this);
        if (held(roomId) != null)
          joinModerated(this);
        return;
      }
      if (name == null)
        return;
      if (quiz(room) != null && quiz(room).handle(this, command, body))
        return;
      if (moderate(this, command, body))
        return;
      if (command == 'J' && room > 0)
        toRoom(room, Commands.LINE, name + '\0' + body);
      else if (command == 6)
        whois(StringUtils.splitString(body, '\0')[0]);
      else if (command == 'V' && room > 0)
        toRoom(room, Commands.NOTE, body.substring(2, body.length() - 1));
    }

    /* the whois answer: name, address, seconds online */
    void whois(String who)
    {
      Client c = null;
      synchronized (ChatServer.this)
      {
        for (Enumeration e = clients.elements(); e.hasMoreElements();)
        {
          Client o = (Client) e.nextElement();
          if (who.equals(o.name))
            c = o;
        }
      }
      if (c != null)
        send(Commands.WHOIS, who + '\0' + c.socket.getInetAddress().getHostAddress() + '\0'
            + StringUtils.packIntToString((int) ((System.currentTimeMillis() - c.since) / 1000), 4));
    }
  }

  /* the quiz rooms (the setting chat.quiz, names split by ','; default Quiz): room id -> Quiz */
  Hashtable quizzes = new Hashtable();
  /* the players' ids on the boards: name -> Integer, given in order of first entry */
  Hashtable ids = new Hashtable();
  /* from this rank on, an account runs the quiz of the quiz rooms it enters */
  static final int QUIZ_MASTER_RANK = 5;

  /* whether a room is named in a list setting (chat.quiz, chat.moderated) */
  boolean listed(int room, String setting, String defaultNames)
  {
    if (room < 1 || room > rooms.size())
      return false;
    String[] names = StringUtils.splitString(System.getProperty(setting, defaultNames), ',');
    for (int i = 0; i < names.length; i++)
      if (names[i].equals(rooms.elementAt(room - 1)))
        return true;
    return false;
  }

  /* the quiz of a room, or null when it is no quiz room */
  synchronized Quiz quiz(int room)
  {
    Quiz q = (Quiz) quizzes.get(Integer.valueOf(room));
    if (q == null && listed(room, "chat.quiz", "Quiz"))
      quizzes.put(Integer.valueOf(room), q = new Quiz(room));
    return q;
  }

  synchronized int idOf(String name)
  {
    Integer id = (Integer) ids.get(name);
    if (id == null)
      ids.put(name, id = Integer.valueOf(ids.size() + 1));
    return id.intValue();
  }

  synchronized String nameOf(int id)
  {
    for (Enumeration e = ids.keys(); e.hasMoreElements();)
    {
      String name = (String) e.nextElement();
      if (((Integer) ids.get(name)).intValue() == id)
        return name;
    }
    return null;
  }

  /* a field of a quiz frame: its 2-byte length, then the value */
  static String field(String value)
  {
    return StringUtils.intToString(value.length()) + value;
  }

  /* a quiz room: who runs it, the open question's right answer, the answers given and the points.
     The master's frames go to the players' boards, the players' answers to the master. */
  class Quiz
  {
    int room;
    Client master;
    int roundKind = 1;                   // the kind of round: 1 for points, 0 for play
    int rightAnswer = -1;                // the open question's right answer; -1: none is open
    Hashtable answers = new Hashtable(); // name -> Integer, for the open question
    Hashtable points = new Hashtable();  // name -> Integer

    Quiz(int room)
    {
      this.room = room;
    }

    boolean runs(Client c)
    {
      return c.rank >= QUIZ_MASTER_RANK;
    }

    int score(String name)
    {
      Integer p = (Integer) points.get(name);
      return p == null ? 0 : p.intValue();
    }

    /* what a board is told of its user: his id, the kind of round he plays (the master: 2, none), whether he runs the quiz */
    String select(Client c)
    {
      return StringUtils.packIntToString(idOf(c.name), 4) + (char) (runs(c) ? 2 : roundKind) + (char) (runs(c) ? 1 : 0);
    }

    /* the players and their points, as ScoreboardPanel.loadEntries reads them: the name in 48 bytes, the id, the points */
    String ranking()
    {
      StringBuffer b = new StringBuffer();
      Vector v = inRoom(room);
      for (int i = 0; i < v.size(); i++)
      {
        Client c = (Client) v.elementAt(i);
        if (runs(c))
          continue;
        String n = c.name.length() > 47 ? c.name.substring(0, 47) : c.name;
        b.append(n);
        for (int k = n.length(); k < 48; k++)
          b.append('\0');
        b.append(StringUtils.packIntToString(idOf(c.name), 4)).append(StringUtils.packIntToString(score(c.name), 4));
      }
      return b.toString();
    }

    synchronized void join(Client c)
    {
      c.send(Commands.QUIZ_SELECT, select(c));
      c.send(Commands.QUIZ_RANKING, ranking());
      if (runs(c))
      {
        master = c;
        return;
      }
      // a player added (ScoreboardPanel.handlePacket 0): his id, his name, his points
      String added = '\0' + field(StringUtils.packIntToString(idOf(c.name), 4)) + field(c.name + '\0')
          + field(StringUtils.packIntToString(score(c.name), 4));
      Vector v = inRoom(room);
      for (int i = 0; i < v.size(); i++)
        if (v.elementAt(i) != c)
          ((Client) v.elementAt(i)).send(Commands.QUIZ_PACKET, added);
    }

    synchronized void leave(Client c)
    {
      if (c == master)
        master = null;
      else if (!runs(c))
        toRoom(room, Commands.QUIZ_PACKET, '\002' + StringUtils.packIntToString(idOf(c.name), 3));
    }

    /* a quiz frame of a user of the room; false for any other frame */
    synchronized boolean handle(Client c, int command, String body)
    {
      String id = StringUtils.packIntToString(idOf(c.name), 4);
      if (command == 'X' && !runs(c) && rightAnswer >= 0 && !answers.containsKey(c.name) && master != null)
      {
        // an answer (a 1-byte field; 255: none in time), judged with the right one
        int answer = body.charAt(2);
        answers.put(c.name, Integer.valueOf(answer));
        if (answer != 255)
          master.send(Commands.QUIZ_ANSWER, (char) answer + id + c.name + '\0');
        master.send(Commands.QUIZ_RESULT, id + (char) (answer == 255 ? 255 : answer == rightAnswer ? 1 : 0) + c.name + '\0');
      }
      else if (command == '_' && !runs(c) && master != null)
        master.send(Commands.QUIZ_ROUND, '\001' + id);
      else if (command == '^')
        c.send(Commands.QUIZ_RANKING, ranking());
      else if (command != 'X' && command != '_' && command != 'Y' && command != 'Z' && command != '\\' && command != '[')
        return false;
      else if (c == master)
        fromMaster(command, body);
      return true;
    }

    void fromMaster(int command, String body)
    {
      if (command == 'Y')
      {
        // fields: the kind of round (4), the stake (2), the right answer (1), the question for the boards
        Vector fields = new Vector();
        for (int off = 0; off + 2 <= body.length(); off += 2 + StringUtils.unpackInt(body, off, 2))
          fields.addElement(body.substring(off + 2, off + 2 + StringUtils.unpackInt(body, off, 2)));
        rightAnswer = ((String) fields.elementAt(2)).charAt(0);
        answers.clear();
        toRoom(room, Commands.QUIZ_MESSAGE, (String) fields.elementAt(3));
      }
      else if (command == '\\')
      {
        // the prompt before a round names its kind: the players' boards play it
        if (body.charAt(0) == 3)
        {
          roundKind = body.charAt(1);
          Vector v = inRoom(room);
          for (int i = 0; i < v.size(); i++)
            if (!runs((Client) v.elementAt(i)))
              ((Client) v.elementAt(i)).send(Commands.QUIZ_SELECT, select((Client) v.elementAt(i)));
        }
        toRoom(room, Commands.QUIZ_MESSAGE, body);
      }
      else if (command == 'Z' && rightAnswer >= 0)
      {
        master.send(Commands.QUIZ_SETTLE, String.valueOf((char) rightAnswer));
        rightAnswer = -1;
      }
      else if (command == '[')
      {
        // points for a player: kind 1, his id (4), the points (4); kept, then shown on the boards
        String name = nameOf(StringUtils.unpackInt(body, 3, 4));
        if (name != null)
          points.put(name, Integer.valueOf(score(name) + StringUtils.unpackInt(body, 9, 4)));
        toRoom(room, Commands.QUIZ_PACKET, body);
      }
    }
  }

  /* the moderated rooms (the setting chat.moderated, names split by ','; default Moderated):
     a user's line waits there, with a code, until a moderator approves it ('K' 0) or removes it ('K' 2) */
  Hashtable moderated = new Hashtable();  // room id -> Vector of Held, in code order
  Vector quiet = new Vector();            // moderators whose notify switch ('W') is off
  Vector history = new Vector();          // the lines said in the moderated rooms: name \1 text \2
  int lastCode = 0;
  /* from this rank on, an account moderates the moderated rooms it enters */
  static final int MODERATOR_RANK = 3;

  /* one line of a moderated room: 0 waiting, 1 approved, 2 removed */
  static class Held
  {
    int code, state;
    String name, text;

    Held(int code, String name, String text)
    {
      this.code = code;
      this.name = name;
      this.text = text;
    }

    /* a record of the moderation page, as app.ui.ChatWindow.run reads it: length 2, the history flag,
       the code 4, then '\2', the name up to '\0' and the text as shown */
    String record(boolean toHistory)
    {
      String shown = '\002' + name + '\0' + ": " + text;
      if (shown.length() > 493)
        shown = shown.substring(0, 493);
      return StringUtils.intToString(7 + shown.length()) + (char) (toHistory ? 1 : 0)
          + StringUtils.packIntToString(code, 4) + shown;
    }
  }

  /* the lines of a moderated room, or null when the room is not moderated */
  synchronized Vector held(int room)
  {
    Vector v = (Vector) moderated.get(Integer.valueOf(room));
    if (v == null && listed(room, "chat.moderated", "Moderated"))
      moderated.put(Integer.valueOf(room), v = new Vector());
    return v;
  }

  static boolean moderates(Client c)
  {
    return c.rank >= MODERATOR_RANK;
  }

  /* the codes of a room's lines in a state, 4 bytes each */
  synchronized String codes(int room, int state)
  {
    StringBuffer b = new StringBuffer();
    Vector v = held(room);
    for (int i = 0; i < v.size(); i++)
      if (((Held) v.elementAt(i)).state == state)
        b.append(StringUtils.packIntToString(((Held) v.elementAt(i)).code, 4));
    return b.toString();
  }

  /* the moderation page (moderation?room=n): every line of the room, in code order */
  synchronized String moderationPage(String query)
  {
    int room = query != null && query.startsWith("room=") ? Integer.parseInt(query.substring(5)) : 0;
    Vector v = held(room);
    if (v == null)
      return "";
    StringBuffer b = new StringBuffer();
    for (int i = 0; i < v.size(); i++)
      b.append(((Held) v.elementAt(i)).record(false));
    return b.toString();
  }

  /* the history page: the lines said in the moderated rooms, without their control codes */
  synchronized String historyPage()
  {
    StringBuffer b = new StringBuffer();
    for (int i = 0; i < history.size(); i++)
      b.append(history.elementAt(i));
    return b.toString();
  }

  /* a user enters a moderated room: the room's flag and page; a moderator gets the codes to load */
  void joinModerated(Client c)
  {
    c.send(Commands.MODERATED, "moderation?room=" + c.room);
    if (moderates(c))
    {
      c.send(Commands.CODES, '\0' + codes(c.room, 0));
      c.send(Commands.CODES, '\001' + codes(c.room, 1));
    }
  }

  /* a line goes to the room, and to the history */
  void say(int room, String name, String text)
  {
    toRoom(room, Commands.LINE, name + '\0' + text);
    // the codes taken out as MessageListPanel.drawControlCode reads them: some take the next char
    StringBuffer plain = new StringBuffer();
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i), next = i + 1 < text.length() ? text.charAt(i + 1) : '\uffff';
      if (c > 16)
        plain.append(c);
      else if (c == 1 && next < StringUtils.palette.length || c == 2 && "\1\2\4\5\16\17".indexOf(next) >= 0
          || c == 3 && next < StringUtils.fontNames.length || c == 6)
        i++;
    }
    synchronized (this)
    {
      history.addElement(name + '\001' + plain + '\002');
    }
  }

  /* the moderators of a room but one */
  Vector moderators(int room, Client except)
  {
    Vector m = new Vector();
    Vector v = inRoom(room);
    for (int i = 0; i < v.size(); i++)
      if (v.elementAt(i) != except && moderates((Client) v.elementAt(i)))
        m.addElement(v.elementAt(i));
    return m;
  }

  /* the connected user whose name leads the text (the longest), or null */
  synchronized Client leading(String text)
  {
    Client found = null;
    for (int i = 0; i < clients.size(); i++)
    {
      Client o = (Client) clients.elementAt(i);
      if (o.name != null && text.startsWith(o.name) && (found == null || o.name.length() > found.name.length()))
        found = o;
    }
    return found;
  }

  /* the frames of a moderated room; false for any other frame, or any other room */
  boolean moderate(Client c, int command, String body)
  {
    Vector v = held(c.room);
    if (v == null)
      return false;
    if (command == 'J' && !moderates(c))
    {
      // held for the moderators
      Held h;
      synchronized (this)
      {
        v.addElement(h = new Held(++lastCode, c.name, body));
      }
      Vector m = moderators(c.room, null);
      for (int i = 0; i < m.size(); i++)
        ((Client) m.elementAt(i)).send(Commands.HELD, h.record(quiet.contains(m.elementAt(i))));
      return true;
    }
    if (command == 'J')
      say(c.room, c.name, body);
    else if (command != 'K' && command != 'W' && command != 'I' && command != '@' && command != 'D')
      return false;
    else if (!moderates(c))
      return true;
    else if (command == 'K')
      judge(c, body.charAt(0), StringUtils.unpackInt(body, 1, 4), body.substring(5));
    else if (command == 'W' && body.charAt(0) == 1)
      quiet.removeElement(c);
    else if (command == 'W' && !quiet.contains(c))
      quiet.addElement(c);
    else if (command == 'I')
    {
      // the moderation starts over: the waiting lines are removed, the moderator gets the codes again
      for (int i = 0; i < v.size(); i++)
        if (((Held) v.elementAt(i)).state == 0)
          judge(c, '\002', ((Held) v.elementAt(i)).code, "");
      joinModerated(c);
    }
    else if (command == '@' || command == 'D')
      tell(c, command, body);
    return true;
  }

  /* a moderator's 'K': 0 approves a waiting line (to the room), 1 takes an approved one back, 2 removes a waiting one */
  void judge(Client c, char kind, int code, String text)
  {
    Held h = null;
    synchronized (this)
    {
      Vector v = held(c.room);
      for (int i = 0; i < v.size(); i++)
        if (((Held) v.elementAt(i)).code == code)
          h = (Held) v.elementAt(i);
      if (h == null || h.state != (kind == 1 ? 1 : 0))
        return;
      h.state = kind == 0 ? 1 : 2;
    }
    if (kind == 0)
      say(c.room, h.name, h.text);
    Vector m = moderators(c.room, c);
    for (int i = 0; i < m.size(); i++)
      ((Client) m.elementAt(i)).send(Commands.JUDGED, kind + StringUtils.packIntToString(code, 4) + text);
  }

  /* the popup's private message ('@': the user's name, then the text) and invitation
     ('D': the room's id 2, the user's name, then the text) */
  void tell(Client c, int command, String body)
  {
    int room = command == 'D' ? StringUtils.unpackInt(body, 0, 2) : c.room;
    String text = StringUtils.decodeUtf8(command == 'D' ? body.substring(2) : body);
    Client to = leading(text);
    if (to == null)
    {
      c.send(Commands.INFO, "nobody of that name is here");
      return;
    }
    Vector v = inRoom(command == 'D' ? 0 : c.room);
    for (int i = 0; i < v.size(); i++)
    {
      Client o = (Client) v.elementAt(i);
      if (!o.name.equals(to.name))
        continue;
      if (command == '@')
        o.send(Commands.LINE, c.name + '\0' + StringUtils.encodeUtf8(text.substring(to.name.length())));
      else
        o.send(Commands.INFO, c.name + " invites you to "
            + (room >= 1 && room <= rooms.size() ? rooms.elementAt(room - 1) : rooms.elementAt(c.room - 1)));
    }
  }
}
