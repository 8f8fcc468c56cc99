package app.sprite;

/**
 * One entry of a MessageListPanel: the text to draw with its control codes,
 * and the rows it was wrapped into at the last layout.
 */
public class Track
{
    // The drawn text with its control codes; a sender name leads it in bold.
    public String text;
    // The entry's code (message id, or 0 / -1 when it has none).
    public int code;
    // Total height in pixels and the y of the entry in the last draw pass.
    public int height = 0;
    public int top = 0;
    // Set when the text changed: the panel lays it out again before drawing.
    public boolean dirty = false;
    // Hit region on the sender name (kind 0), or null when there is none.
    public Region hotspot;
    // For each row: [end offset in text, row height].
    public int[][] rows;
    public int rowCount = 0;

    protected Track()
    {
        this(null, "", 0);
    }

    public Track(String sender, String text, int code)
    {
        this.text = text;
        this.code = code;
        if (sender != null) {
            hotspot = new Region(sender, (short) 0, 0, 0, 0, 0);
        }
        rows = new int[1][2];
    }

    /**
     * Keeps the first count rows of a layout pass. The array passed in is
     * the panel's scratch buffer, so the values are copied.
     */
    public void setRows(int[][] from, short count)
    {
        if (rows.length < count) {
            rows = new int[count][2];
        }
        for (int i = 0; i < count; i++) {
            rows[i][0] = from[i][0];
            rows[i][1] = from[i][1];
        }
        rowCount = count;
    }
}
