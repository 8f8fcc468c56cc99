package app.scoreboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.ui.ImageLoader;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class RecordEntryTest
{
	@Test
	void questionSentByTheMasterIsReadBackByThePlayersBoard()
	{
		// the look a board needs before it is built
		ImageLoader.palette = new Color[32];
		Arrays.fill(ImageLoader.palette, Color.gray);
		ImageLoader.answerButtonIcons = new Image[5];
		Image picture = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
		ImageLoader.imageTable.put("danube.gif", picture);

		// as EntryEditor stores it; long enough to need both length bytes
		String title = "Which river flows through Vienna (o\u00f9)? ".repeat(10);
		String[] values = { "Rhine", "Danube", "Elbe", "" };
		RecordEntry entry = new RecordEntry();
		entry.populate(title, values, 1, "danube.gif", false, 7, 0);

		// as ChatWindow.run wraps it: 'Y', then the bet code (mode, rank, stake, bet)
		String payload = "Y" + (char)0 + (char)3 + (char)5 + (char)2 + entry.toBinaryFormat();

		ScoreboardPanel board = new ScoreboardPanel("", null, null);
		board.handleMessage(payload);

		assertEquals(title, board.infoArea.getText());
		assertSame(picture, board.imagePanel.getImage());
		for (int i = 0; i < 3; i++)
		{
			assertEquals(values[i], board.ltitles[i].getText());
			assertTrue(board.lbuttons[i].isVisible());
		}
		assertFalse(board.lbuttons[3].isVisible());
		assertEquals(3, board.rank);
	}
}
