package app.sprite;

/**
 * A clickable area of a MessageListPanel. The kind is the action handed to
 * CommandTable.handleAction with the name: 0 a sender name, 1 an image, 2 a link.
 */
public class Region
{
    public String name;
    public short kind;
    public int x;
    public int y;
    public int width;
    public int height;

    public Region(String name, short kind, int x, int y, int w, int h)
    {
        this.name = name;
        this.kind = kind;
        setBounds(x, y, w, h);
    }

    /**
     * A plain region lives only in the draw pass that listed it, so the
     * generation is not checked here.
     */
    public boolean contains(int generation, int px, int py)
    {
        return px >= x && px < x + width && py >= y && py < y + height;
    }

    public void moveTo(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public void setBounds(int x, int y, int w, int h)
    {
        this.x = x;
        this.y = y;
        width = w;
        height = h;
    }
}
