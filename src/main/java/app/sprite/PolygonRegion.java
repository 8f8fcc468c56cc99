package app.sprite;

import java.awt.Point;
import java.util.Vector;

/**
 * The region of one image, which may be drawn at several points in a pass.
 * Points of an older pass are dropped when the first point of a new pass
 * arrives.
 */
public class PolygonRegion extends Region
{
    // Top left corner of each place the image was drawn at.
    public Vector points = new Vector();
    // The draw pass the points belong to.
    public int generation;
    // Time of the last frame update of the image.
    public long stamp = 0L;

    public PolygonRegion(String name, int generation, int x, int y, int w, int h)
    {
        super(name, (short) 1, x, y, w, h);
        this.generation = generation;
        points.addElement(new Point(x, y));
    }

    public void addPoint(int generation, int x, int y)
    {
        if (generation != this.generation) {
            points.removeAllElements();
            this.generation = generation;
        }
        points.addElement(new Point(x, y));
    }

    public boolean contains(int generation, int px, int py)
    {
        if (generation != this.generation) {
            return false;
        }
        for (int i = 0; i < points.size(); i++) {
            Point p = (Point) points.elementAt(i);
            if (px >= p.x && px < p.x + width && py >= p.y && py < p.y + height) {
                return true;
            }
        }
        return false;
    }
}
