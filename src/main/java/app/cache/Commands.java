package app.cache;

/* The command byte of each message the chat server sends; the server stand-in uses the same table. */
public interface Commands
{
    /* log-in accepted: access level char, room id, '\0', room name */
    public static final char LOGIN_OK = 'A';
    /* log-in refused: the LoginPanel key of the reason */
    public static final char LOGIN_REFUSED = 'B';
    /* a room line: sender, '\0', text */
    public static final char LINE = 'C';
    /* users in the room, in EntryCache.loadEntries form */
    public static final char USERS_ADD = 'E';
    /* users gone, NUL-terminated names */
    public static final char USERS_REMOVE = 'F';
    /* whois answer, in EntryCache.parseEntry form */
    public static final char WHOIS = 'G';
    /* a text for the status bar */
    public static final char INFO = 'H';
    /* the room list, in PagePanel.setPage form */
    public static final char ROOMS = 'M';
    /* a room's count of users: id, '|', count, '|', server time in seconds */
    public static final char ROOM_COUNT = 'N';
    /* a text added with the input dialog, for the room's chat log */
    public static final char NOTE = 'O';

    /* what the client sends: log-in (name, '\0', password digest, '\0', room id) */
    public static final char LOGIN = 'L';
    /* the answer to the 'T' ping */
    public static final int PONG = 155;

    /* log-in refusals, as LoginPanel.handleKey takes them */
    public static final char WRONG_PASSWORD = '\b';
    public static final char UNKNOWN_NAME = 1;
    public static final char NAME_TAKEN = 2;

    /* the quiz of a quiz room (app.scoreboard) */
    /* to every user of a quiz room: own id (4 bytes), the kind of round his board plays
       (ScoreboardPanel.select), 1 when he runs the quiz (then the master's window opens) else 0 */
    public static final char QUIZ_SELECT = 'q';
    /* for ScoreboardPanel.handleMessage: a question 'Y', a round result 4, a prompt 3, an image 2 */
    public static final char QUIZ_MESSAGE = 'r';
    /* for ScoreboardPanel.handlePacket: a player added 0, points added 1, a player removed 2 */
    public static final char QUIZ_PACKET = 's';
    /* the ranking, for ScoreboardPanel.loadEntries: 56 bytes a player */
    public static final char QUIZ_RANKING = 't';
    /* to the master: a player's answer, in ScoreboardPanel.buildInfo form (answer, id, name, 0) */
    public static final char QUIZ_ANSWER = 'u';
    /* to the master: a player's result, for ChatWindow.addResult (id, 1 right 0 wrong 255 none, name, 0) */
    public static final char QUIZ_RESULT = 'v';
    /* to the master: a player takes part in the round, for ChatWindow.onRoundMessage (1, id) */
    public static final char QUIZ_ROUND = 'w';
    /* to the master: the round is stopped, for ChatWindow.settle (the right answer) */
    public static final char QUIZ_SETTLE = 'x';

    /* a moderated room (app.ui.ChatWindow, the moderation window) */
    /* to every user entering a moderated room: the address of its moderation page, under the web base */
    public static final char MODERATED = 'm';
    /* to a moderator: one line held for approval, as a record of the moderation page
       (length 2, 1 when it goes to the history, code 4, then '\2', name, '\0', the shown text) */
    public static final char HELD = 'n';
    /* to the other moderators: a moderator's 'K' (0 approved, 1 taken from the room, 2 removed), code 4, text */
    public static final char JUDGED = 'o';
    /* to a moderator: 0 and the codes (4 bytes each) of the held lines, or 1 and those of the approved ones */
    public static final char CODES = 'p';
}
