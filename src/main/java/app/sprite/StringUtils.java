package app.sprite;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Vector;

// Shared helpers: fonts and text colours, 3D borders, and the wire forms
// of numbers and text (one char per byte, numbers little-endian).
public class StringUtils
{
  public static String fontNames[] = { "SansSerif", "Serif", "Monospaced", "Dialog" };
  public static int fontSizes[] = { 10, 12, 14, 16, 18 };

  // text colours, picked by the 0x01 n code
  public static Color palette[] = {
    Color.black, new Color(0, 0, 128), new Color(0, 128, 0), Color.red,
    new Color(128, 0, 0), new Color(128, 0, 128), new Color(255, 128, 0), new Color(128, 128, 0),
    new Color(0, 128, 128), Color.blue, new Color(255, 0, 255), Color.gray
  };

  public static boolean isLinux = osNameStarts("Linux");
  public static boolean isWindows = osNameStarts("Windows");

  // when set, the socket traces every packet with printBytes
  public static boolean unusedFlag;

  // the 2-char length that leads a 4-byte number field
  public static String defaultKey = intToString(4);

  private static Font fonts[][][];

  private static boolean osNameStarts(String prefix)
  {
    try {
      return System.getProperty("os.name", "").startsWith(prefix);
    } catch (SecurityException e) {
      return false;
    }
  }

  // face indexes fontNames, style is the Font style (0-3), size indexes fontSizes
  public static synchronized Font getFont(int face, int style, int size)
  {
    if (fonts == null)
      fonts = new Font[fontNames.length][4][fontSizes.length];
    Font f = fonts[face][style][size];
    if (f == null) {
      f = new Font(fontNames[face], style, fontSizes[size]);
      fonts[face][style][size] = f;
    }
    return f;
  }

  // two-pixel 3D edge along the inside of the rectangle
  public static void drawBevel(Graphics g, int x, int y, int w, int h, boolean raised)
  {
    edge(g, x, y, w, h, raised ? Color.lightGray : Color.gray, raised ? Color.black : Color.white);
    edge(g, x + 1, y + 1, w - 2, h - 2, raised ? Color.white : Color.black, raised ? Color.gray : Color.lightGray);
  }

  // one-pixel 3D edge with a plain dark line inside it
  public static void drawFrame(Graphics g, int x, int y, int w, int h, boolean raised)
  {
    edge(g, x, y, w, h, raised ? Color.white : Color.gray, raised ? Color.gray : Color.white);
    g.setColor(Color.darkGray);
    g.drawRect(x + 1, y + 1, w - 3, h - 3);
  }

  private static void edge(Graphics g, int x, int y, int w, int h, Color topLeft, Color bottomRight)
  {
    g.setColor(topLeft);
    g.drawLine(x, y, x + w - 1, y);
    g.drawLine(x, y, x, y + h - 1);
    g.setColor(bottomRight);
    g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
    g.drawLine(x + w - 1, y, x + w - 1, y + h - 1);
  }

  // reads an n-byte little-endian number at off
  public static int unpackInt(String s, int off, int n)
  {
    int v = 0;
    for (int i = 0; i < n; i++)
      v |= (s.charAt(off + i) & 0xff) << 8 * i;
    return v;
  }

  // writes v as n little-endian bytes
  public static String packIntToString(int v, int n)
  {
    StringBuffer b = new StringBuffer(n);
    for (int i = 0; i < n; i++)
      b.append((char) ((v >> 8 * i) & 0xff));
    return b.toString();
  }

  // the 2-byte form, used for lengths
  public static String intToString(int v)
  {
    return packIntToString(v, 2);
  }

  // text to the wire: chars above 0x7f become their UTF-8 bytes
  public static String encodeUtf8(String s)
  {
    StringBuffer b = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      int c = s.charAt(i);
      if (Character.isHighSurrogate((char) c) && i + 1 < s.length()
          && Character.isLowSurrogate(s.charAt(i + 1))) {
        c = Character.toCodePoint((char) c, s.charAt(++i));
      }
      if (c < 0x80) {
        b.append((char) c);
      } else if (c < 0x800) {
        b.append((char) (0xc0 | c >> 6));
        b.append((char) (0x80 | c & 0x3f));
      } else if (c < 0x10000) {
        b.append((char) (0xe0 | c >> 12));
        b.append((char) (0x80 | c >> 6 & 0x3f));
        b.append((char) (0x80 | c & 0x3f));
      } else {
        b.append((char) (0xf0 | c >> 18));
        b.append((char) (0x80 | c >> 12 & 0x3f));
        b.append((char) (0x80 | c >> 6 & 0x3f));
        b.append((char) (0x80 | c & 0x3f));
      }
    }
    return b.toString();
  }

  // wire to text: undoes encodeUtf8; bytes that are no UTF-8 sequence stay as they are
  public static String decodeUtf8(String s)
  {
    StringBuffer b = new StringBuffer(s.length());
    int len = s.length();
    for (int i = 0; i < len; i++) {
      char c = s.charAt(i);
      int n = 0;
      int min = 0;
      if (c >= 0xc2 && c <= 0xdf) {
        n = 1;
        min = 0x80;
      } else if (c >= 0xe0 && c <= 0xef) {
        n = 2;
        min = 0x800;
      } else if (c >= 0xf0 && c <= 0xf4) {
        n = 3;
        min = 0x10000;
      }
      int v = c & (0x3f >> n);
      int j = 1;
      for (; j <= n && i + j < len; j++) {
        char d = s.charAt(i + j);
        if (d < 0x80 || d > 0xbf)
          break;
        v = v << 6 | d & 0x3f;
      }
      if (n > 0 && j > n && v >= min && v <= 0x10ffff) {
        b.append(Character.toChars(v));
        i += n;
      } else {
        b.append(c);
      }
    }
    return b.toString();
  }

  // low byte of each char into buf from off
  public static void copyToBytes(String s, byte buf[], int off)
  {
    for (int i = 0; i < s.length(); i++)
      buf[off + i] = (byte) s.charAt(i);
  }

  // bytes from..to-1, one char per byte
  public static String bytesToStringRange(byte buf[], int from, int to)
  {
    char c[] = new char[to - from];
    for (int i = from; i < to; i++)
      c[i - from] = (char) (buf[i] & 0xff);
    return new String(c);
  }

  // len bytes from off, one char per byte
  public static String bytesToString(byte buf[], int off, int len)
  {
    return bytesToStringRange(buf, off, off + len);
  }

  // Each separator ends a field, so a trailing one opens no empty field;
  // empty fields between separators are kept and "" is one empty field.
  public static String[] splitString(String s, char c)
  {
    Vector parts = new Vector();
    int start = 0;
    int i;
    while ((i = s.indexOf(c, start)) >= 0) {
      parts.addElement(s.substring(start, i));
      start = i + 1;
    }
    if (start < s.length() || s.length() == 0)
      parts.addElement(s.substring(start));
    String result[] = new String[parts.size()];
    parts.copyInto(result);
    return result;
  }

  public static int measureChars(FontMetrics fm, char buf[], int from, int to)
  {
    if (to <= from)
      return 0;
    return fm.charsWidth(buf, from, to - from);
  }

  // first c in from..to-1, or -1
  public static int indexOfChar(char buf[], char c, int from, int to)
  {
    for (int i = from; i < to; i++)
      if (buf[i] == c)
        return i;
    return -1;
  }

  // last c at or before from, or -1
  public static int lastIndexOfChar(char buf[], char c, int from)
  {
    for (int i = from; i >= 0; i--)
      if (buf[i] == c)
        return i;
    return -1;
  }

  // Name order, ignoring ASCII case: positive when a comes before b,
  // negative when after (the lists insert before the first greater name).
  public static int compareKeys(String a, String b)
  {
    int n = Math.min(a.length(), b.length());
    for (int i = 0; i < n; i++) {
      int d = toLowerAscii(b.charAt(i)) - toLowerAscii(a.charAt(i));
      if (d != 0)
        return d;
    }
    return b.length() - a.length();
  }

  public static char toLowerAscii(char c)
  {
    if (c >= 'A' && c <= 'Z')
      return (char) (c + 32);
    return c;
  }

  // "a.b.c.d" as four chars; "" when it is no IPv4 address
  public static String encodeIpChars(String ip)
  {
    String parts[] = splitString(ip, '.');
    if (parts.length != 4)
      return "";
    StringBuffer b = new StringBuffer(4);
    try {
      for (int i = 0; i < 4; i++)
        b.append((char) (Integer.parseInt(parts[i]) & 0xff));
    } catch (NumberFormatException e) {
      return "";
    }
    return b.toString();
  }

  // a path relative to the code base: forward slashes, no leading slash
  public static String normalizePath(String s)
  {
    s = s.replace('\\', '/');
    int i = 0;
    while (i < s.length() && s.charAt(i) == '/')
      i++;
    return s.substring(i);
  }

  // the leading number of s (after blanks), 0 when there is none
  public static long parseLong(String s)
  {
    s = s.trim();
    int i = 0;
    if (i < s.length() && s.charAt(i) == '-')
      i++;
    while (i < s.length() && Character.isDigit(s.charAt(i)))
      i++;
    try {
      return Long.parseLong(s.substring(0, i));
    } catch (NumberFormatException e) {
      return 0L;
    }
  }

  public static char xorChars(char a, char b)
  {
    return (char) (a ^ b);
  }

  // debug trace: the label, then the char codes of text
  public static void printBytes(String label, String text)
  {
    StringBuffer b = new StringBuffer(label);
    if (text != null) {
      for (int i = 0; i < text.length(); i++)
        b.append(' ').append((int) text.charAt(i));
    }
    System.out.println(b.toString());
  }
}
