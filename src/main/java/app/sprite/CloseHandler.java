package app.sprite;

public interface CloseHandler {
  void onClose(String name);
}
