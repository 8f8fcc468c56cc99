/*
 * Shows a login form with a name field, a masked password field and a submit button, and paints a
 * two-line status message taken from a table chosen by the current state. Pressing submit disables
 * the button, sets the state to 1 and passes the server, port, name and password to the host's
 * login method. The host then reports the outcome through handleKey with a code, which picks a new
 * state, re-enables the button and shows the panel again. setConnection or openFor must set the
 * server details before a submit is useful.
 */
package app.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;

import unnamed.INTChat;
import app.sprite.BufferedPanel;
import app.sprite.StringUtils;
import app.sprite.LimitedTextField;
import app.sprite.SegmentedButton;

class LoginPanel extends BufferedPanel {

    public LoginPanel(AccountHost applet) {
        this.client = applet;

        buildLayout();
    }

    @Override
    public void paint(Graphics g) {
        // When this flag is set, each colour chosen from INTChat.colors below is replaced at once
        // by the matching palette colour, so the result is the same as the themed branch.
        boolean performNullCheck = ImageLoader.byPass;
        StringUtils.drawBevel(g,0, 0, width, height, true);
        if(!client.themed) {
            g.setColor(INTChat.colors[1]);
            if(performNullCheck)
                g.setColor(ImageLoader.palette[16]);
        } else {
            g.setColor(ImageLoader.palette[16]);
        }
        // Fills the 70-pixel band at the top that holds both status lines and the server line.
        g.fillRect(2, 2, width - 4, 70);
        if(!client.themed)
            {
                g.setColor(INTChat.colors[2]);
                if(performNullCheck)
                    g.setColor(ImageLoader.palette[17]);

            } else
            {
                g.setColor(ImageLoader.palette[17]);
            }
        g.drawRect(5, 5, width - 10, height - 18);
        g.drawRect(5, 45, width - 10, 25);
        g.setFont(ImageLoader.fonts[2]);
        FontMetrics fontmetrics = g.getFontMetrics();
        if(!client.themed) {
            g.setColor(INTChat.colors[4]);
            if(performNullCheck)
                g.setColor(ImageLoader.palette[19]);

        } else {
            g.setColor(ImageLoader.palette[19]);
        }
        // Centres each status line; for example, a width of 330 and a text width of 100 give x =
        // 115. The state must stay within 0 to 11, the rows of labels.
        g.drawString(labels[state][0], (width - fontmetrics.stringWidth(labels[state][0])) / 2, 21);
        g.drawString(labels[state][1], (width - fontmetrics.stringWidth(labels[state][1])) / 2, 38);
        String s = decodeString(""); 
        // Right-aligns the field captions so they end at x = 100, to the left of the fields that
        // start at x = 135.
        g.drawString(s, 100 - fontmetrics.stringWidth(s), 98);
        s = decodeString("");
        g.drawString(s, 100 - fontmetrics.stringWidth(s), 126);
        g.drawString((new StringBuffer()).append(decodeString("")).append(serverName).append(decodeString("")).append(number).toString(), 15, 62);
        // Runs last so the child fields and button are drawn over the painted background.
        super.paint(g);
    }

    @Override
    public void setVisible(boolean flag) {
        super.setVisible(flag);
        // Clears the password each time the panel is shown or hidden, so it never survives between
        // uses.
        passwordField.setText("");
        if(flag)
            nameField.requestFocus();
    }

    @Override
    public void registerChild(Component component) {
        // The component argument is ignored. An empty name or an already disabled button ends the
        // call, so repeated presses send only one login until the button is enabled again.
        if(nameField.getText().length() <= 0 || !submitButton.isEnabled())
            return;
        submitButton.setEnabled(false);
        state = 1;
        repaint();
        ready = true;
        // Spaces in the name become underscores before sending; for example, "a b" is sent as
        // "a_b".
        String s = nameField.getText().replace(' ', '_');
        client.login(serverName, port, s, passwordField.getText());
    }

    void resetTheme()
    {
        setBackground(ImageLoader.palette[16]);
        submitButton.setImages(ImageLoader.registerButtons);
        submitButton.setTextColor(ImageLoader.palette[27]);
        repaint();
    }

    private void buildLayout() {
        setFont(ImageLoader.fonts[3]);
        setBackground(INTChat.colors[1]);

        nameField = new LimitedTextField(false);
        nameField.setBounds(135, 82, 170, 25);
        nameField.requestFocus();
        
        passwordField = new LimitedTextField(true);
        passwordField.setBounds(135, 110, 170, 23);

        add(passwordField);
        add(nameField);

        add(submitButton = new SegmentedButton(decodeString("")));
        submitButton.setBounds(130, 144, 70, 24);
        submitButton.setImages(ImageLoader.buttonTiles);
    }

    void setConnection(String host, int port, int num) {
        serverName = host;
        this.port = port;
        number = num;
        // State 0 selects the first row of labels, and enabling the button makes a new submit
        // possible.
        state = 0;
        submitButton.setEnabled(true);
    }

    void openFor(String host, int port, int num) {
        setConnection(host, port, num);
        setVisible(true);
        repaint();
    }

     /**
      * Maps a result code from the host to a label row. Code 0 while ready is set retries the
      * login with the host's saved name and returns early, leaving the button disabled. Unlisted
      * codes keep the current state but still re-enable the button and show the panel.
      */
     void handleKey(char s) {
        boolean performNullCheck = ImageLoader.byPass;
        // while the flag is set, each case falls through into the ones below it
        switch(s) {
        case 0: // '\0'
            if(ready) {
                ready = false;
                client.login(serverName, port, client.savedName, passwordField.getText());
                return;
            }
            state = 2;
            if(!performNullCheck)
                break;

        case 1: // '\001'
            state = 3;
            if(!performNullCheck)
                break;

        case 2: // '\002'
            state = 3;
            if(!performNullCheck)
                break;

        case 3: // '\003'
            state = 6;
            if(!performNullCheck)
                break;

        case 4: // '\004'
            state = 9;
            if(!performNullCheck)
                break;

        case 33: // '!'
            state = 7;
            if(!performNullCheck)
                break;

        case 32: // ' '
            state = 8;
            if(!performNullCheck)
                break;

        case 8: // '\b'
            // Either path gives state 4 and a cleared password when the flag is set. Otherwise an
            // empty password gives state 5. Automatic login is then turned off in every case.
            if(passwordField.getText().length() == 0) {
                state = 5;
                if(performNullCheck) {
                    state = 4;
                    passwordField.setText("");
                }
            } else {
                state = 4;
                passwordField.setText("");
            }
            client.autoLogin = false;
            if(!performNullCheck)
                break;

        case 9: // '\t'
            state = 3;
            if(!performNullCheck)
                break;

        case 11: // '\013'
            state = 9;
            if(!performNullCheck)
                break;

        case 10: // '\n'
            state = 10;
            if(!performNullCheck)
                break;

        case 36: // '$'
            state = 11;
            break;

        default:
            break;
        }
        submitButton.setEnabled(true);
        setVisible(true);
        repaint();
    }

    /**
     * XORs each character with the five-character key, repeating the key every five characters, so
     * applying it twice gives back the input.
     */
    private static String decodeString(String s)
        {
            char ac[] = s.toCharArray();
            for(int i = 0; i < ac.length; i++)
                ac[i] = (char)(ac[i] ^ "\030h6^O".charAt(i % 5));

            return new String(ac);
        }

    AccountHost client;
    LimitedTextField passwordField;
    LimitedTextField nameField;
    SegmentedButton submitButton;
    String serverName;
    int number;
    int port;
    /**
     * Twelve rows of two lines each, indexed by state, with the first line drawn above the second.
     */
    static final String labels[][] = {
        {
            decodeString(""), decodeString("")
        }, {
            decodeString(""), decodeString("")
        }, {
            decodeString(""), decodeString("")
        }, {
            decodeString(""), decodeString("")
        }, {
            decodeString(""), decodeString("")
        }, {
            decodeString(""), decodeString("")
        }, {
            decodeString(""), decodeString("")
        }, {
            decodeString(""), decodeString("")
        }, {
            decodeString(""), decodeString("")
        }, {
            decodeString(""), decodeString("")
        }, {
            decodeString(""), decodeString("")
        }, {
            decodeString(""), decodeString("")
        }
    };
    int state;
    boolean ready;
    static final Color colors[] = {
        new Color(97, 199, 239), new Color(0, 130, 194), new Color(97, 196, 244), new Color(243, 174, 32)
    };

    {
        // A new panel starts at the first label row, with ready set so that code 0 retries the
        // login.
        state = 0;
        ready = true;
    }
}
