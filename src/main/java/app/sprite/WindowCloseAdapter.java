package app.sprite;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class WindowCloseAdapter extends WindowAdapter {
  public WindowCloseAdapter(CloseHandler closeHandler) {
    handler = closeHandler;
  }

  CloseHandler handler;

  public void windowClosing(WindowEvent event) {
    handler.onClose(event.getWindow().getName());
  }
}
