package app.ui;

import java.awt.Color;
import java.awt.Image;

class ImageEntry {
    String path;
    String name;
    Image icon;
    Image sheet;
    Color[] palette;
}
