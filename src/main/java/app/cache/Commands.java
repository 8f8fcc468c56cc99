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

    /* what the client sends: log-in (name, '\0', password digest, '\0', room id) */
    public static final char LOGIN = 'L';
    /* the answer to the 'T' ping */
    public static final int PONG = 155;

    /* log-in refusals, as LoginPanel.handleKey takes them */
    public static final char WRONG_PASSWORD = '\b';
    public static final char UNKNOWN_NAME = 1;
    public static final char NAME_TAKEN = 2;
    public static final char SERVER_CLOSED = 3;
}
