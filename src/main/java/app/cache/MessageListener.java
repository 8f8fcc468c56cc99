package app.cache;

/* receives the events and messages of a SocketConnection */
public interface MessageListener
{
    /* a connection event: ' ' cannot connect, '!' lost, '#' a late ping */
    public void onKey(char key);

    public void onMessage(int command, String text, SocketConnection connection);

    /* the raw body, when the connection is set to compressed */
    public void onData(int command, byte[] data, int length, SocketConnection connection);
}
