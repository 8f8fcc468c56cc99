package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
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
  ServerSocket socket;
  boolean open = true;

  public ChatServer(int port, String[] users, String roomList) throws IOException
  {
    for (int i = 0; i < users.length; i++)
    {
      String[] f = StringUtils.splitString(users[i], ':');
      accounts.put(f[0], new String[] {new Md5().hexDigest(f[1].getBytes()), f.length > 2 ? f[2] : "1"});
    }
    String[] r = StringUtils.splitString(roomList, ',');
    for (int i = 0; i < r.length; i++)
      rooms.addElement(r[i]);
    socket = new ServerSocket(port, 50, java.net.InetAddress.getByName("127.0.0.1"));
    new Thread(this, "chat").start();
  }

  public static void main(String[] args) throws IOException
  {
    ChatServer chat = new ChatServer(Integer.getInteger("chat.port", 4000).intValue(), args,
        System.getProperty("chat.rooms", "Lobby,Quiz,Moderated"));
    WebServer web = new WebServer(Integer.getInteger("web.port", 8080).intValue(), chat);
    System.out.println("chat stand-in on port " + chat.getPort() + ", web stand-in on http://127.0.0.1:" + web.getPort() + "/");
  }

  public int getPort()
  {
    return socket.getLocalPort();
  }

  public void stop() throws IOException
  {
    open = false;
    socket.close();
  }

  public void run()
  {
    try
    {
      while (true)
        new Client(socket.accept()).start();
    }
    catch (IOException e)
    {
    }
  }

  /* a page the web stand-in serves from this server's state, or null */
  String page(String path, String query)
  {
    return null;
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
    if (!open)
      return String.valueOf(Commands.SERVER_CLOSED);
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
    Socket s;
    OutputStream out;
    String name;
    int rank;
    int room = -1;
    long since = System.currentTimeMillis();

    Client(Socket s) throws IOException
    {
      this.s = s;
      out = s.getOutputStream();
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
        DataInputStream in = new DataInputStream(s.getInputStream());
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
        toRoom(room, Commands.USERS_REMOVE, name + '\0');
      try
      {
        s.close();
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
        String[] f = StringUtils.splitString(body, '\0');
        int r = f.length > 2 && f[2].length() > 0 ? Integer.parseInt(f[2]) : 0;
        String refused = login(this, f[0], f.length > 1 ? f[1] : "", r);
        if (refused != null)
        {
          send(Commands.LOGIN_REFUSED, refused);
          return;
        }
        if (r == 0)
        {
          // the session: the first room to open
          send(Commands.LOGIN_OK, new StringBuffer().append((char) rank).append(1).append('\0').append(rooms.elementAt(0)).toString());
          return;
        }
        StringBuffer list = new StringBuffer();
        Vector v = inRoom(r);
        for (int i = 0; i < v.size(); i++)
          list.append(entry((Client) v.elementAt(i)));
        send(Commands.USERS_ADD, list.toString());
        for (int i = 0; i < v.size(); i++)
          if (v.elementAt(i) != this)
            ((Client) v.elementAt(i)).send(Commands.USERS_ADD, entry(this));
        return;
      }
      if (name == null)
        return;
      if (command == 'J' && room > 0)
        toRoom(room, Commands.LINE, name + '\0' + body);
      else if (command == 6)
        whois(StringUtils.splitString(body, '\0')[0]);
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
        send(Commands.WHOIS, who + '\0' + c.s.getInetAddress().getHostAddress() + '\0'
            + StringUtils.packIntToString((int) ((System.currentTimeMillis() - c.since) / 1000), 4));
    }
  }
}
