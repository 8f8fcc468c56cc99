package app.sprite;

/**
 * Text style while drawing a MessageListPanel entry, changed by the
 * control codes of the text.
 */
public class FlagState
{
    // Colour index into StringUtils.palette.
    public short group = 0;
    // Bold, italic and underline.
    public boolean locked = false;
    public boolean active = false;
    public boolean hidden = false;
    // Font face index into StringUtils.fontNames.
    public short level = 0;
    // Font style from bold and italic: 0 plain, 1 bold, 2 italic, 3 both.
    public int slot = 0;

    public void copyFrom(FlagState s)
    {
        group = s.group;
        locked = s.locked;
        active = s.active;
        hidden = s.hidden;
        level = s.level;
        slot = s.slot;
    }
}
