/*
 * Holds short codes for chat commands, each the index of its name in COMMANDS. It also declares
 * the callbacks an implementor supplies for text style options, actions from a component at a
 * point, and image loading.
 */
package app.sprite;

import java.awt.Component;
import java.awt.Image;

public abstract interface CommandTable
{
  public static final short WHEREIS = 0;
  public static final short RESERVED_1 = 1;
  public static final short PRIV = 2;
  public static final short KICK = 3;
  public static final short KICKIP = 4;
  public static final short RESERVED_5 = 5;
  public static final short BANIP = 6;
  public static final short BANTIME = 7;
  public static final short WHOIS = 8;
  public static final short INFO = 9;
  /**
   * Order matters, since each code above indexes this array. For example, KICK is 3 and
   * COMMANDS[3] is "kick". Entries 1, 5, 16 and 29 are empty and have no command name.
   */
  public static final String[] COMMANDS = { "whereis", "", "priv", "kick", "kickip", "", "banip", "bantime", "whois", "info", "topic", "motd", "ignored", "join", "unban", "unbanip", "", "blue", "blueall", "ignore", "privall", "moderate", "moderateoff", "guest", "unguest", "guestoff", "newguest", "save", "alive", "", "msg", "help", "ignoreoff", "debug", "errors", "moderatehidden", "moderated", "exit", "quiz", "scores", "quizoff", "delrank" };

  public abstract void setOptions(boolean bold, boolean italic, boolean underline, int face, int option);

  public abstract void handleAction(Component source, int action, String value, int x, int y);

  public abstract Image loadImage(String path, boolean cached);
}
