package app.scoreboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

import app.sprite.StringUtils;
import app.sprite.WidgetBase;
import app.ui.AccountHost;
import app.ui.QuizRoom;
import unnamed.BehindCheck;

class QuizTest
{
	// the master's run waits 4 s after the image and 6 s after the prompt
	static void waitFor(BooleanSupplier condition) throws Exception
	{
		for (int i = 0; i < 600 && !condition.getAsBoolean(); i++)
			Thread.sleep(25);
		assertTrue(condition.getAsBoolean());
	}

	static void click(WidgetBase b)
	{
		b.mousePressed(new MouseEvent(b, MouseEvent.MOUSE_PRESSED, 0, 0, 2, 2, 1, false));
		b.mouseReleased(new MouseEvent(b, MouseEvent.MOUSE_RELEASED, 0, 0, 2, 2, 1, false));
	}

	static String ranking(ScoreboardPanel board)
	{
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < board.itemCount; i++)
			s.append(board.allItems[i].text).append(' ').append(board.allItems[i].total).append(',');
		return s.toString();
	}

	@Test
	void aQuestionOfTheMasterReachesThePlayersAndTheirAnswersChangeTheRanking() throws Exception
	{
		AccountHost quizzer = QuizRoom.enter("quizzer", "pw9");
		waitFor(() -> QuizRoom.master(quizzer) != null);
		ChatWindow master = QuizRoom.master(quizzer);
		AccountHost piaHost = QuizRoom.enter("pia", "pw10");
		ScoreboardPanel piaBoard = QuizRoom.board(piaHost);
		ScoreboardPanel peteBoard = QuizRoom.board(QuizRoom.enter("pete", "pw11"));
		assertNull(QuizRoom.master(piaHost));
		// equal points: the one who came first first
		waitFor(() -> ranking(peteBoard).contains("pia 0,pete 0,") && ranking(master.handler).contains("pia 0,pete 0,"));

		// the master writes a question with an image over the first of his list
		click(master.enableToggle);
		click(master.loadButton);
		EntryEditor editor = master.preview;
		editor.noteText.setText("Which river flows through Vienna?");
		String[] answers = { "Rhine", "Danube", "Elbe", "" };
		for (int i = 0; i < 4; i++)
			editor.fields[i].setText(answers[i]);
		editor.radioButtons[1].setSelected(true);
		editor.typeChoice.select(8); // the kind played for the round's bet (+5/-2)
		quizzer.insertQuiz("danube.png");
		assertEquals("danube.png", editor.imageName);
		click(editor.okButton);
		RecordEntry question = master.selectedItem();
		assertEquals("Which river flows through Vienna?", question.title);
		assertEquals(1, question.rightAnswer);
		// loaded and saved unchanged while the choice shows another kind, it keeps its own
		editor.typeChoice.select(3);
		click(master.loadButton);
		click(editor.okButton);
		assertEquals(8, question.typeIndex);

		// run: the image, the prompt, then the question on the players' boards
		click(master.runButton);
		// counting is set when a board has read the whole question
		waitFor(() -> piaBoard.counting && peteBoard.counting);
		assertEquals("Which river flows through Vienna?", piaBoard.infoArea.getText());
		assertEquals("Danube", piaBoard.ltitles[1].getText());
		assertTrue(piaBoard.lbuttons[1].isEnabled());
		assertFalse(piaBoard.lbuttons[3].isVisible());
		assertNotNull(piaBoard.imagePanel.getImage());

		// pia answers A (wrong), pete B (right); the master gets both
		click(piaBoard.lbuttons[0]);
		click(peteBoard.lbuttons[1]);
		waitFor(() -> master.bets.size() == 1 && master.sideBets.size() == 1);
		assertEquals("pete", ((Counter) master.bets.elementAt(0)).text);

		// stop: the master settles the round, the server keeps the points, pete goes up
		click(master.stopButton);
		waitFor(() -> ranking(piaBoard).startsWith("pete 5,") && ranking(piaBoard).endsWith("pia -2,"));
		waitFor(() -> ranking(master.handler).startsWith("pete 5,"));
	}

	@Test
	void aNewQuestionsCountEndsTheOneBefore() throws Exception
	{
		BehindCheck.build(BehindCheck.open(BehindCheck.serve(), 780, 560));
		ScoreboardPanel board = new ScoreboardPanel("", null, null);
		// a question to count down, without text, image or answers
		String question = "\0\1\1\0\0" + StringUtils.intToString(0) + "\0" + StringUtils.intToString(0) + "\0\0";
		board.applyUpdate(question);
		Thread first = board.ticker;
		Thread.sleep(500);
		board.applyUpdate(question);
		first.join(1000);
		assertFalse(first.isAlive());
		assertEquals(20, board.counter);
	}
}
