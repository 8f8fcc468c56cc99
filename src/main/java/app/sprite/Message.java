package app.sprite;

/**
 * Control codes of the chat text.
 */
public class Message
{
    // Bold on and bold off.
    public static final String BOLD_ON = "\2\1";
    public static final String BOLD_OFF = "\2\2";
}
