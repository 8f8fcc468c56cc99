package app.scoreboard;

import app.sprite.Message;
import app.sprite.StringUtils;
import app.sprite.Track;

/**
 * A quiz question in the master's list: the question, its four answers,
 * the right one, an image name, the played mark, its number
 * and the kind of bet it is played for (typeIndex in ChatWindow.betNames).
 */
class RecordEntry extends Track
{
	String title;
	String[] values;
	int rightAnswer;
	String imageName;
	boolean marked;
	int index;
	int typeIndex;

	RecordEntry()
	{
		super();
	}

	RecordEntry(String title, String[] values, int rightAnswer, String imageName, boolean marked, int index, int typeIndex)
	{
		super();
		populate(title, values, rightAnswer, imageName, marked, index, typeIndex);
	}

	void populate(String title, String[] values, int rightAnswer, String imageName, boolean marked, int index, int typeIndex)
	{
		this.title = title;
		this.values = values;
		this.rightAnswer = rightAnswer;
		this.imageName = imageName;
		this.marked = marked;
		this.index = index;
		this.typeIndex = typeIndex;
		code = index;
		write();
	}

	void setMarked(boolean marked)
	{
		this.marked = marked;
		write();
	}

	/**
	 * Rebuilds the drawn text: the number and the question in bold, one line
	 * per answer with the right one in bold, the image name and the bet.
	 * A played question starts with 0x08, which the list draws highlighted.
	 */
	void write()
	{
		StringBuffer b = new StringBuffer();
		if (marked)
			b.append('\b');
		b.append(Message.BOLD_ON).append(index).append('.').append(' ')
				.append(title).append(Message.BOLD_OFF);
		for (int i = 0; i < values.length; i++)
		{
			b.append('\n');
			if (i == rightAnswer)
				b.append(Message.BOLD_ON);
			b.append((char)('A' + i)).append(':').append(' ').append(values[i]);
			if (i == rightAnswer)
				b.append(Message.BOLD_OFF);
		}
		if (imageName != null && imageName.length() > 0)
			b.append('\n').append(imageName);
		if (typeIndex >= 0 && typeIndex < ChatWindow.betNames.length)
			b.append('\n').append(ChatWindow.betNames[typeIndex]);
		text = b.toString();
		dirty = true;
	}

	/**
	 * The question as the players' boards read it after 'Y' and the bet code
	 * (ScoreboardPanel.applyUpdate): the question, the image name, the count
	 * of answers and each answer, every text led by its 2-char length and
	 * followed by a 0. The right answer is not in it.
	 */
	String toBinaryFormat()
	{
		StringBuffer b = new StringBuffer();
		appendField(b, StringUtils.encodeUtf8(title));
		appendField(b, imageName == null ? "" : imageName);
		b.append((char)values.length);
		for (int i = 0; i < values.length; i++)
			appendField(b, StringUtils.encodeUtf8(values[i]));
		return b.toString();
	}

	private static void appendField(StringBuffer b, String s)
	{
		b.append(StringUtils.intToString(s.length())).append(s).append('\0');
	}

	/**
	 * Index of a bet name in ChatWindow.betNames; the last one (the editor's
	 * default) when the name is not there.
	 */
	static int indexOfName(String name)
	{
		for (int i = 0; i < ChatWindow.betNames.length; i++)
		{
			if (ChatWindow.betNames[i].equals(name))
				return i;
		}
		return ChatWindow.betNames.length - 1;
	}
}
