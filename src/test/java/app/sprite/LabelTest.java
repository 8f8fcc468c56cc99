package app.sprite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class LabelTest {
  /* a label painted on white */
  static BufferedImage paint(WidgetBase label, int w, int h) {
    label.setBounds(0, 0, w, h);
    BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    image.getGraphics().fillRect(0, 0, w, h);
    label.paint(image.getGraphics());
    return image;
  }

  /* the first column that is not white */
  static int firstDark(BufferedImage image) {
    for (int x = 0; x < image.getWidth(); x++)
      for (int y = 0; y < image.getHeight(); y++)
        if ((image.getRGB(x, y) & 0xffffff) != 0xffffff)
          return x;
    return -1;
  }

  @Test
  void textAndImagesSitWhereTheirAlignmentSays() {
    int right = firstDark(paint(new UnderlinedLabel("text", WidgetBase.ALIGN_RIGHT), 200, 20));
    assertTrue(right > 150, "right " + right);
    int centre = firstDark(paint(new UnderlinedLabel("text", WidgetBase.ALIGN_CENTER), 200, 20));
    assertTrue(centre > 60 && centre < 120, "centre " + centre);

    BufferedImage black = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
    ImageLabel label = new ImageLabel();
    label.setImage(black);
    label.setImageAlign(WidgetBase.ALIGN_RIGHT);
    assertEquals(90, firstDark(paint(label, 100, 20)));
    label.setImageAlign(WidgetBase.ALIGN_CENTER);
    assertEquals(45, firstDark(paint(label, 100, 20)));
  }
}
