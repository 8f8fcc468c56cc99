package server;

import java.io.IOException;

/**
 * Stand-in for the chat server (a game's server, not rebuilt here): keeps
 * accounts, rooms and who is in them, and answers the client's frames.
 * Also starts the web stand-in. Ports: the settings chat.port and web.port.
 */
public class ChatServer
{
  public static void main(String[] args) throws IOException
  {
    ChatServer chat = new ChatServer();
    WebServer web = new WebServer(Integer.getInteger("web.port", 8080).intValue(), chat);
    System.out.println("web stand-in on http://127.0.0.1:" + web.getPort() + "/");
  }

  /* a page the web stand-in serves from this server's state, or null */
  String page(String path, String query)
  {
    return null;
  }
}
