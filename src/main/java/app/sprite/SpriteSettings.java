package app.sprite;

import java.awt.Image;

/**
 * The banner of the applet page, shown by an ImageSprite over the chat view.
 */
public class SpriteSettings
{
    public Image image;
    // The link a click on the banner opens.
    public String link;
    // Placement at its own size: WidgetBase.ALIGN_LEFT, ALIGN_CENTER or ALIGN_RIGHT.
    public int align;
    // 1 = stretched over the view, 2 = tiled, otherwise drawn at its own size.
    public int mode;
    // Frames the banner stays; 0 or less keeps it.
    public int duration;
}
