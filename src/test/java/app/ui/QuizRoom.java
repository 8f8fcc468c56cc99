package app.ui;

import app.scoreboard.ChatWindow;
import app.scoreboard.ScoreboardPanel;

/* For the quiz test (app.scoreboard): a user who enters the quiz room, and what his room holds. */
public class QuizRoom {
  public static AccountHost enter(String name, String password) throws Exception {
    AccountHost host = ChatTest.loggedIn(name, password);
    host.openPage("Quiz", 2, 0, false);
    ChatTest.waitFor(() -> host.findWindow(null, 2, 0).board != null);
    return host;
  }

  public static ScoreboardPanel board(AccountHost host) {
    return host.findWindow(null, 2, 0).board;
  }

  public static ChatWindow master(AccountHost host) {
    return host.findWindow(null, 2, 0).master;
  }
}
