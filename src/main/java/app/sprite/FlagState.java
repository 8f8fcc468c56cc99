package app.sprite;

/**
 * Text style while drawing a MessageListPanel entry, changed by the
 * control codes of the text.
 */
public class FlagState
{
    // Colour index into StringUtils.palette.
    public short color = 0;
    // Bold, italic and underline.
    public boolean bold = false;
    public boolean italic = false;
    public boolean underline = false;
    // Font face index into StringUtils.fontNames.
    public short face = 0;
    // Font style from bold and italic: 0 plain, 1 bold, 2 italic, 3 both.
    public int fontStyle = 0;

    public void copyFrom(FlagState s)
    {
        color = s.color;
        bold = s.bold;
        italic = s.italic;
        underline = s.underline;
        face = s.face;
        fontStyle = s.fontStyle;
    }
}
