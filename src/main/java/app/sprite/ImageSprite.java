package app.sprite;

import java.awt.Graphics;
import java.awt.Image;

/**
 * Draws a banner behind the entries of a MessageListPanel, for the number
 * of frames its settings give, and makes it a link while it is shown.
 */
public class ImageSprite
{
    SpriteSettings settings;
    // Frames left to show; -1 when the banner has no end.
    int framesLeft;
    boolean shown = true;
    // Set when the banner changed since it was last painted.
    public boolean dirty = true;
    // Area of the last paint, named by the link (kind 2); null without a link.
    Region hotspot;
    boolean painted = false;

    public ImageSprite(SpriteSettings s)
    {
        settings = s;
        framesLeft = s.duration > 0 ? s.duration : -1;
        if (s.link != null && s.link.length() > 0) {
            hotspot = new Region(s.link, (short) 2, 0, 0, 0, 0);
        }
    }

    /**
     * Counts one frame; when the duration is over the banner goes.
     */
    public void advance()
    {
        if (framesLeft > 0) {
            framesLeft--;
            if (framesLeft == 0) {
                shown = false;
                dirty = true;
            }
        }
    }

    /**
     * Draws the banner in the w x h area of the view, placed as the
     * settings ask.
     */
    public void paint(Graphics g, int w, int h)
    {
        dirty = false;
        painted = false;
        Image img = settings.image;
        if (!shown || img == null) {
            return;
        }
        int iw = img.getWidth(null);
        int ih = img.getHeight(null);
        if (iw <= 0 || ih <= 0) {
            return;
        }

        if (settings.mode == 1) {
            g.drawImage(img, 0, 0, w, h, null);
            setHotspot(0, 0, w, h);
        } else if (settings.mode == 2) {
            for (int x = 0; x < w; x += iw) {
                for (int y = 0; y < h; y += ih) {
                    g.drawImage(img, x, y, null);
                }
            }
            setHotspot(0, 0, w, h);
        } else {
            int x = (w - iw) / 2;
            if (settings.align == WidgetBase.ALIGN_LEFT) {
                x = 2;
            } else if (settings.align == WidgetBase.ALIGN_RIGHT) {
                x = w - iw;
            }
            int y = (h - ih) / 2;
            g.drawImage(img, x, y, null);
            setHotspot(x, y, iw, ih);
        }
        painted = true;
    }

    private void setHotspot(int x, int y, int w, int h)
    {
        if (hotspot != null) {
            hotspot.setBounds(x, y, w, h);
        }
    }

    /**
     * The link region of the banner as last painted, or null when it is
     * not shown or has no link.
     */
    public Region activeHotspot()
    {
        if (!painted) {
            return null;
        }
        return hotspot;
    }
}
