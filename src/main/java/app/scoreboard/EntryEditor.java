/*
 * Provides a window for creating or editing one record entry: four answer fields with radio
 * buttons to mark the right one, a note area, a marked flag, a number field, a type choice and an
 * optional image preview. loadEntry fills the controls from an existing entry or clears them for a
 * new one, then shows the window. Pressing OK gathers the controls into the entry held in current,
 * or into a new entry appended to the owner's message list, and updates the owner's question
 * counter. Typing in the note or answer fields repaints the character counts that paint draws
 * beside them.
 */
package app.scoreboard;

import app.sprite.FrameWindow;
import app.sprite.ImageLabel;
import app.sprite.LimitedTextField;
import app.sprite.PositionedToggleButton;
import app.sprite.SegmentedButton;
import app.sprite.Selection;
import app.sprite.ToggleButton;
import app.sprite.UnderlinedLabel;
import app.ui.ImageLoader;

import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

class EntryEditor extends FrameWindow implements TextListener
{
	/**
	 * Window that supplies the message list, the question counter, image loading and the chat link
	 * used by the handlers.
	 */
	ChatWindow owner;
	SegmentedButton okButton, cancelButton, imageButton;
	Choice typeChoice;
	TextArea noteText;
	TextField[] fields;
	LimitedTextField numberField;
	PositionedToggleButton[] radioButtons;
	ToggleButton flagBox;
	UnderlinedLabel titleLabel, flagLabel, noteLabel, typeLabel;
	/**
	 * Name of the image shown in the preview; setImage keeps it null whenever no image is shown,
	 * and OK stores it in the entry.
	 */
	String imageName = null;
	ImageLabel preview;
	/**
	 * Entry being edited; null means OK creates a new entry, and every close path sets it back to
	 * null.
	 */
	RecordEntry current = null;
	
	/**
	 * Index 0 is the title for a new entry and index 1 the title for editing, as loadEntry uses
	 * them.
	 */
	static String[] labels = {
			xorString(""),
			xorString("")
	};
	
	/**
	 * imageButton label: index 0 while no image is shown, index 1 once one is.
	 */
	static String[] imageLabels = {
			xorString(""),
			xorString("")
	};
	
	public EntryEditor(ChatWindow owner)
	{
		super(labels[0], false);
		this.owner = owner;
		
		setFrameBounds(50, 100, 380, 320);

		initComponents();
		styleComponents();
	}
	
	/**
	 * The two filled rectangles blank the old counts before new ones are drawn; textValueChanged
	 * repaints exactly these areas.
	 */
	public void paint(Graphics g)
	{
		ImageLoader.drawFrame(g, ImageLoader.frameIcons, 0, 0, width, height);
		
		g.setColor(ImageLoader.palette[1]);
		g.fillRect(12, 25, 45, 15);
		
		g.fillRect(235, 100, 40, 112);
		g.setColor(ImageLoader.palette[24]);
		g.drawString(noteText.getText().length() + xorString(""), 12, 40);
		// Each count sits on its field's row, 28 pixels apart, so four rows span 4 × 28 = 112
		// pixels, the height of the second rectangle.
		for(int f = 0; f < 4; f++)
			g.drawString(fields[f].getText().length() + xorString(""), 235, 117 + 28*f);

		super.paint(g);
	}
	
	public void reset()
	{
		current = null;
		super.reset();
	}
	
	/**
	 * Handles presses from the three buttons by comparing identity.
	 */
	public void registerChild(Component component)
	{
		if(component == okButton)
		{
			String[] values = new String[4];
			// Stays 0 unless a radio button is selected; if several report selected, the last one
			// wins.
			int rightAnswer = 0;
			for(int f = 0; f < 4; f++){
				values[f] = fields[f].getText();
				if(radioButtons[f].isSelected())
					rightAnswer = f;
			}
			
			int number = 0;
			// Empty or non-numeric text leaves number at 0, which takes the automatic numbering
			// branch.
			try{ number = Integer.parseInt(numberField.getText()); }catch(Exception ignored){}
			if(number == 0)
				number = ++owner.questionNumber;
			// Keeps the counter above every number used; for example, typing 9 while the counter
			// is 5 makes the counter 10.
			if(owner.questionNumber <= number)
				owner.questionNumber = number + 1;
			
			int typeIndex = typeChoice.getSelectedIndex();
			if(current == null){
				current = new RecordEntry();
				current.populate(noteText.getText(), values, rightAnswer, imageName, flagBox.isSelected(), number, typeIndex);
				owner.messageList.appendEntry(current);
			}
			else
				current.populate(noteText.getText(), values, rightAnswer, imageName, flagBox.isSelected(), number, typeIndex);
			
			owner.messageList.repaint();
			// The owner's handler runs only when the edited entry is its selected item.
			if(current == owner.selectedItem())
				owner.handleAction(null, 0, null, 0, 0);
			
			current = null;
			setFrameVisible(false);
		}
		else if(component == cancelButton)
		{
			setFrameVisible(false);
			current = null;
		}
		else if(component == imageButton){
			// Acts as a toggle: with no image the owner's chat is asked through jsFunction,
			// otherwise the image is removed.
			if(preview.getImage() == null)
				owner.chat.jsFunction(xorString(""), null);
			
			else
				setImage(null, null);
		}
	}
	
	void styleComponents()
	{
		setBackground(ImageLoader.palette[1]);
		
		okButton.setImages(ImageLoader.helpButtons);
		cancelButton.setImages(ImageLoader.helpButtons);
		imageButton.setImages(ImageLoader.homeIcons);
	
		titleLabel.setTextColor(ImageLoader.palette[24]);
		flagLabel.setTextColor(ImageLoader.palette[24]);
		noteLabel.setTextColor(ImageLoader.palette[24]);
		flagBox.setTextColor(ImageLoader.palette[24]);
		typeLabel.setTextColor(ImageLoader.palette[24]);
		
		flagBox.setImages(ImageLoader.radioIcons);
		for(int f = 0; f < 4; f++)
			radioButtons[f].setImages(ImageLoader.homeIcons[0], ImageLoader.homeIcons[1]);
	}
	
	/**
	 * A null argument prepares a blank new entry; otherwise the controls mirror the given entry.
	 */
	void loadEntry(RecordEntry val)
	{
		current = val;
		
		if(current != null)
		{
			setTitle(labels[1]);
			noteText.setText(current.title);
			
			// An out-of-range answer index leaves the radio buttons as they were instead of
			// throwing.
			if(current.rightAnswer < radioButtons.length)
				radioButtons[current.rightAnswer].setSelected(true);
			
			for(int f = 0; f < 4; f++)
				fields[f].setText(current.values[f]);
			
			flagBox.setSelected(current.marked);
			numberField.setText(String.valueOf(current.index));
			typeChoice.select(current.typeIndex);
			
			if(val.imageName != null)
				setImage(owner.loadImage(val.imageName, true), val.imageName);
			
			else
				setImage(null, null);
			
			setFrameVisible(true);
			return;
		}
		else if(owner.messageList.getEntryCount() == 0)
			owner.questionNumber = 0;
		
		setTitle(labels[0]);
		noteText.setText("");
		
		for(int f = 0; f < 4; f++)
			fields[f].setText("");
		
		radioButtons[0].setSelected(true);
		flagBox.setSelected(false);
		numberField.setText(String.valueOf(owner.questionNumber));
		
		setImage(null, null);
		
		setFrameVisible(true);
	}
	
	void setImage(Image image, String path)
	{
		// A path passed with a null image is dropped, so imageName and the preview never disagree.
		imageName = (image == null) ? null : path;
		preview.setImage(image);
		
		imageButton.setText(imageLabels[(image == null) ? 0 : 1]);
	}
	
	/**
	 * OK and Cancel are placed here, 33 pixels above the bottom edge, so they follow the window
	 * height; initComponents gives them no bounds.
	 */
	public void setBounds(int ax, int ay, int aw, int ah)
	{
		super.setBounds(ax, ay, aw, ah);
		
		okButton.setBounds(95, ah - 33, 100, 24);
		cancelButton.setBounds(200, ah - 33, 100, 24);
	}
	
	void initComponents()
	{
		add(noteText = new TextArea("", 1, 1, 1));
		noteText.setBounds(60, 12, 300, 55);
		noteText.addTextListener(this);
		
		add(flagBox = new ToggleButton(null, false));
			flagBox.setText(xorString(""));
			flagBox.setBounds(90, 73, 100, 20);
			flagBox.setOffset(5, 5);
		
		add(titleLabel = new UnderlinedLabel(xorString("")));
			titleLabel.setBounds(10, 10, 70, 20);
		add(noteLabel = new UnderlinedLabel(xorString("")));
			noteLabel.setBounds(10, 45, 70, 20);
		add(flagLabel = new UnderlinedLabel(xorString("")));
			flagLabel.setBounds(10, 73, 70, 20);
		add(numberField = new LimitedTextField(false));
			// Restricts the entry number to digits, matching the Integer.parseInt call on OK.
			numberField.digitsOnly = true;
			numberField.setBounds(28, 45, 25, 22);
		
		fields = new TextField[4];
		radioButtons = new PositionedToggleButton[4];
		Selection group = new Selection();
		for(int f = 0; f < 4; f++){
			add(fields[f] = new TextField());
				fields[f].addTextListener(this);
				fields[f].setBounds(60, 100 + 28*f, 170, 22);
			add(radioButtons[f] = new PositionedToggleButton(group, false));
				radioButtons[f].setText("" + (char)('A' + f));
				radioButtons[f].setBounds(20, 100 + 28*f, 30, 22);
		}
		
		add(typeLabel = new UnderlinedLabel(xorString("")));
			typeLabel.setBounds(10, 215, 65, 20);
		add(typeChoice = new Choice());
			typeChoice.setBounds(75, 215, 155, 24);
			// Adds every type name, then selects the last one as the default.
			for(int f = 0; ; f++){
				if(f >= ChatWindow.betNames.length){
					typeChoice.select(ChatWindow.betNames.length - 1);
					break;
				}
				else
					typeChoice.add(ChatWindow.betNames[f]);
			}
		
		add(preview = new ImageLabel());
			preview.setBounds(270, 100, 80, 100);
			preview.setBackgroundColor(Color.lightGray);
			preview.setText(xorString(""));
		
		add(imageButton = new SegmentedButton(xorString("")));
			imageButton.setBounds(260, 70, 100, 24);
		
		add(okButton = new SegmentedButton(xorString("")));
		add(cancelButton = new SegmentedButton(xorString("")));
	}

	/**
	 * Repaints only the count area for the field that changed: the note count or the answer
	 * counts.
	 */
	public void textValueChanged(TextEvent e)
	{
		if(e.getSource() == noteText)
			repaint(12, 25, 45, 15);
		
		else
			repaint(235, 100, 40, 112);
	}
	
// Decodes an obfuscated string with a repeating five-value XOR key.
private static String xorString(String plainString) {
	  // Each character is XORed with the key at position i % 5; since XOR undoes itself, passing a
	  // result through again restores the input.
	  char[] plainChars = plainString.toCharArray();

	  for (int i = 0, l = plainChars.length; i < l; i++) {

	     plainChars[i] ^=  getKeyByByte( i%5);

	  }

	  plainString = new String(plainChars);

	  return plainString;

	}

/**
 * Only positions 0 to 4 arrive from xorString; 4 and any other value fall to the default case.
 */
private static int getKeyByByte(int charkey){


	int key;


	switch (charkey) {
		case 0:  key = Integer.parseInt("78",16); break;
		case 1:  key = 0x48; break;
		case 2:  key = 0x43; break;
		case 3:  key = 0x75; break;
		default:  key = 0x6f;
	}


	return key;
	}
}
