package server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the web server the chat reads its pages and images from.
 * Pages: the look list (looks.txt) and those the chat server answers from its
 * own state (see ChatServer.page). Any other path is art: a blank placeholder
 * PNG, white but for the look's 4x10 colour block, where ImageLoader.loadPalette
 * reads the palette.
 */
public class WebServer implements HttpHandler
{
  /* the colours of the plain look, as ImageLoader.palette indexes them */
  public static final int[] PALETTE = {
    0xe8f4fb, 0xd0e8f5, 0x0082c2, 0x000000, 0x61c7ef, 0x0082c2, 0xf3ae20, 0xffffff,
    0x000000, 0x404040, 0x808080, 0xc0c0c0, 0xffffff, 0x000000, 0x0060a0, 0xf3ae20,
    0x0082c2, 0x61c7e9, 0x004a70, 0xffffff, 0x61c7ef, 0x0082c2, 0xffffff, 0x000000,
    0xe8f4fb, 0x0082c2, 0x61c7ef, 0x000000, 0xffffff, 0x000000, 0x808080, 0xc0c0c0,
    0xffffff, 0x000000, 0x0082c2, 0x61c7ef, 0xf3ae20, 0xffffff, 0x000000, 0x808080
  };

  HttpServer http;
  ChatServer chat;
  byte[] art;

  public WebServer(int port, ChatServer chat) throws IOException
  {
    this.chat = chat;
    art = placeholder();
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    http.createContext("/", this);
    http.start();
  }

  public int getPort()
  {
    return http.getAddress().getPort();
  }

  static byte[] placeholder() throws IOException
  {
    BufferedImage img = new BufferedImage(720, 200, BufferedImage.TYPE_INT_RGB);
    for (int y = 0; y < 200; y++)
      for (int x = 0; x < 720; x++)
        img.setRGB(x, y, 0xffffff);
    for (int i = 0; i < PALETTE.length; i++)
      img.setRGB(69 + i % 4, 56 + i / 4, PALETTE[i]);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(img, "png", out);
    return out.toByteArray();
  }

  public void handle(HttpExchange ex) throws IOException
  {
    String path = ex.getRequestURI().getPath();
    String query = ex.getRequestURI().getQuery();
    byte[] body;
    if (path.endsWith("/looks.txt"))
      body = "look/plain;Plain;".getBytes("ISO-8859-1");
    else if (chat != null && path.equals("/") && "no-cache".equals(ex.getRequestHeaders().getFirst("Pragma")))
      // the moderation window's history: its address is the web base itself (the name is blank),
      // and it alone asks it uncached (INTChat.getHTMLPage with useCaches false)
      body = chat.historyPage().getBytes("ISO-8859-1");
    else
    {
      String page = chat == null ? null : chat.page(path, query);
      body = page != null ? page.getBytes("ISO-8859-1") : art;
    }
    ex.getResponseHeaders().set("Content-Type", body == art ? "image/png" : "text/plain");
    ex.sendResponseHeaders(200, body.length);
    OutputStream out = ex.getResponseBody();
    out.write(body);
    out.close();
  }
}
