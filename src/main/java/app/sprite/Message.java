package app.sprite;

/**
 * Control codes of the chat text.
 */
public class Message
{
    // Bold on and bold off.
    public static final String TOKEN_PAIR_S = "\2\1";
    public static final String TOKEN_PAIR_T = "\2\2";
}
