package app.ui;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageObserver;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class ImageLoaderTest {
  @Test
  void theWaitForTheLooksImagesEndsWhenAllAreReady() throws Exception {
    ChatTest.client();
    BufferedImage ready = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(ready, "png", png);
    // an image decoded in the background, whose data ends half a second late
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    Image late = toolkit.createImage(new FilteredImageSource(toolkit.createImage(png.toByteArray()).getSource(), new ImageFilter() {
      public void imageComplete(int status) {
        try {
          Thread.sleep(500);
        } catch (InterruptedException e) {
        }
        super.imageComplete(status);
      }
    }));
    ImageLoader.imageList.addElement(ready);
    ImageLoader.imageList.addElement(late);
    ImageLoader.prepareImages();
    assertTrue((toolkit.checkImage(late, -1, -1, null) & ImageObserver.ALLBITS) != 0);
  }

  @Test
  void anImageThatFailsToLoadLeavesTheLoaderWorking() throws Exception {
    ChatTest.client();
    assertNull(ImageLoader.loadImage("missing\0", true));
    // queued: the next queued image still arrives
    ImageLoader.loadImage("gone\0", false);
    int[] repaints = {0};
    Component c = new Component() {
      public void repaint() {
        repaints[0]++;
      }
    };
    ImageLoader.loadDynamicImage(c, "after", false);
    ChatTest.waitFor(() -> repaints[0] == 1);
  }
}
