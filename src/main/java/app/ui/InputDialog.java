/*
 * A small panel collects one line of text and, when confirmed, either sends it over a socket
 * connection or only appends it to the chat log, depending on the mode. setMode picks the mode,
 * labels the header and OK button, shows the panel and focuses the field. registerChild then
 * handles the button press. It takes a connection from the owner's chat or, while that chat is
 * moderating, from the first connected window. Every path through registerChild ends by hiding the
 * panel.
 */
package app.ui;

import java.awt.Component;
import app.cache.SocketConnection;
import app.sprite.BufferedPanel;
import app.sprite.LimitedTextField;
import app.sprite.SegmentedButton;
import app.sprite.StringUtils;
import app.sprite.UnderlinedLabel;
import app.sprite.WidgetBase;

class InputDialog extends BufferedPanel {

	AppFrame owner;
	SegmentedButton okButton;
	SegmentedButton cancelButton;
	LimitedTextField textField;
	UnderlinedLabel captionLabel;
	UnderlinedLabel headerLabel;
	
	static final int MODE_ADD = 0;
	static final int MODE_EDIT = 1;
	/**
	 * Stays MODE_ADD until setMode is called.
	 */
	int mode = MODE_ADD;

    public InputDialog(AppFrame owner) {
        this.owner = owner;
        buildControls();
    }

    /**
     * The cancel button only hides the panel; any other component submits the text field's
     * content.
     */
    public void registerChild(Component component) {
        if (component == cancelButton) {
            setVisible(false);
            return;
        }

        String text = textField.getText();
        SocketConnection connection = null;

        // Outside moderation the chat's own connection is used. Otherwise the first window with a
        // connected connection ends the search, and it supplies that connection only if it is not
        // moderating itself, so connection can stay null.
        if (owner.chat.state != InputWindow.MODERATING) {
            connection = owner.chat.connection;
        } else {
            for (int i = 0; i < owner.windows.size(); i++) {
                InputWindow window = (InputWindow) owner.windows.elementAt(i);
                if (window.connection.isConnected()) {
                    if (window.state != InputWindow.MODERATING)
                        connection = window.connection;
                    // Pushing i past the size ends the loop after the first connected window.
                    i = owner.windows.size() + 1;
                }
            }
        }

        // With no usable connection a connect request is made and the typed text is dropped.
        if (connection == null) {
            owner.chat.requestConnect();
            setVisible(false);
            return;
        }

        // Empty text sends nothing; the panel just closes.
        if (text.length() > 0) {
            // A sessionState of 0 starts a connect on the owner instead of sending, and the text
            // is not kept.
            if (owner.client.sessionState == 0) {
                owner.connect();
                setVisible(false);
                return;
            }

            // For a 5-character text the 'V' message carries the encoded count 6, then the UTF-8
            // encoded text, then a NUL terminator.
            if (mode == MODE_ADD) {
                // Send the text prefixed with its encoded length
                connection.sendMessage('V',
                    StringUtils.intToString(text.length() + 1)
                    + StringUtils.encodeUtf8(text) + '\0');
                // The sent line is echoed into the chat log only when ImageLoader.byPass is set.
                if (ImageLoader.byPass)
                    owner.chat.appendLine(text);
            } else {
                // Edit mode: just display in chat log
                owner.chat.appendLine(text);
            }
        }
        setVisible(false);
    }

    void applyTheme() {
        setBackground(ImageLoader.palette[16]);
        okButton.setImages(ImageLoader.registerButtons);
        okButton.setTextColor(ImageLoader.palette[27]);
        cancelButton.setImages(ImageLoader.registerButtons);
        cancelButton.setTextColor(ImageLoader.palette[27]);
        captionLabel.setTextColor(ImageLoader.palette[19]);
        headerLabel.setTextColor(ImageLoader.palette[19]);
    }

    /**
     * OK and cancel sit side by side at y 57, the field and caption at y 29 to 30, and the centred
     * header across the top.
     */
    void buildControls() {
        setPaintMode(true);

        add(okButton = new SegmentedButton());
        okButton.setBounds(25, 57, 75, 24);

        add(cancelButton = new SegmentedButton(decode("")));
        cancelButton.setBounds(100, 57, 75, 24);

        add(textField = new LimitedTextField(false));
        textField.setBounds(55, 29, 135, 22);

            add(captionLabel = new UnderlinedLabel(decode("")));
            captionLabel.setBounds(10, 30, 60, 22);
            captionLabel.setFont(ImageLoader.fonts[2]);

        add(headerLabel = new UnderlinedLabel(WidgetBase.ALIGN_CENTER));
        headerLabel.setBounds(10, 3, 180, 22);
        headerLabel.setFont(ImageLoader.fonts[2]);
    }

    void setMode(int mode) {
        this.mode = mode;
        headerLabel.setText(this.mode == MODE_ADD ? decode("") : decode(""));
        okButton.setText(this.mode == MODE_ADD ? decode("") : decode(""));
        setVisible(true);
        // Focus is requested after the panel is made visible so the field can take it.
        textField.requestFocus();
    }

    /**
     * Applies a character-wise XOR with a key that repeats every five positions. Running it twice
     * returns the input.
     */
    private static String decode(String input) {
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= switch (i % 5) {
                case 0  -> 21;
                case 1  -> 56;
                case 2  -> 96;
                case 3  -> 36;
                default -> 84;
            };
        }
        return new String(chars);
    }
}
