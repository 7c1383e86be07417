/*
 * Drives both quizzes from the home screen against the app's copy of the word file. In the choice
 * quiz each question shows a meaning and four word options. In the spelling quiz each word comes
 * as tiles, one per letter. Helpers open a quiz and wait for its background load, step between
 * questions, and submit through the confirm dialog. They then read the graded results list and the
 * iswrong and test-time columns of the dictionary table. The quiz field holds the activity under
 * test and every helper reads views from it, so open must run before any of them.
 */
package com.zentatra.cxgurewr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {

	private Activity quiz;

	/** Opens a quiz from the home screen; its loading dialog closes once the words are shown. */
	private void open(int homeItem, int shownText) throws Exception {
		quiz = Launch.open(homeItem);
		// The latest dialog right after opening is taken as the loading dialog, so no other dialog
		// may appear in between.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof ProgressDialog);
		// Both conditions are needed. Text appearing alone could pass while the dialog still
		// shows, and the dialog closing alone does not prove the first question was filled in.
		Launch.waitFor(() -> text(shownText).length() > 0 && !loading.isShowing());
	}

	private String text(int id) {
		return ((TextView) quiz.findViewById(id)).getText().toString();
	}

	private boolean shown(int id) {
		return quiz.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private void step(int arrow) {
		quiz.findViewById(arrow).performClick();
		Launch.idle();
	}

	private void submit() {
		quiz.findViewById(R.id.action_submit).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否确定提交试卷?", shadowOf(confirm).getMessage());
		// The positive button accepts the submit; idle then runs what the click posted to the main
		// thread, before any result is read.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Launch.idle();
	}

	private static String meaningOf(String word) {
		// Takes the first row getWordsInfo returns for the word, and uses its detail to match
		// option words against the shown meaning.
		return new MyDBHelper(Launch.context()).getWordsInfo(word).get(0).getWordDetail();
	}

	/** Failed words as shown after submit: each word, then its child row. */
	private List<String> results(ExpandableListView view) {
		ExpandableListAdapter adapter = view.getExpandableListAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			rows.add((String) adapter.getGroup(i));
			// Each failed group has one child row, built fresh because no convertView is passed.
			// Its text joins the meaning with the answer given.
			rows.add(((TextView) adapter.getChildView(i, 0, true, null, view)).getText().toString());
		}
		return rows;
	}

	private static String record(String word) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(Launch.context()
				.getDatabasePath("dictionary_arg.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		// The second column is 1 whenever ttesttime holds a value, so the result reads
		// iswrong,tested; for example, "1,1" is a word that was tested and marked wrong.
		Cursor c = db.rawQuery("select iswrong, ttesttime is not null from dictionary where sname = ?",
				new String[] { word });
		// The word must exist in the table; with no row the cursor is empty and reading it fails.
		c.moveToFirst();
		String flags = c.getInt(0) + "," + c.getInt(1);
		c.close();
		db.close();
		return flags;
	}

	// Choice quiz

	private ListView options() {
		// The options list is the first child of the choice container. After submit the same
		// container holds the results list instead.
		return (ListView) ((ViewGroup) quiz.findViewById(R.id.choiclist)).getChildAt(0);
	}

	private View optionRow(int position) {
		ListView options = options();
		// A ListView has no child rows until it is laid out, so measure and a fixed 480 by 800
		// layout create the rows that getChildAt returns.
		options.measure(0, 0);
		options.layout(0, 0, 480, 800);
		return options.getChildAt(position);
	}

	/** The option's radio button, which the adapter gives the option's position as its id. */
	private RadioButton radio(int position) {
		return (RadioButton) optionRow(position).findViewById(position);
	}

	/** The one option whose radio button is checked, or -1. */
	private int checkedOption() {
		int checked = -1;
		for (int i = 0; i < 4; i++) {
			if (radio(i).isChecked()) {
				// A second checked radio fails here, which proves the quiz keeps the choice single
				// as well as showing which option is chosen.
				assertEquals(-1, checked);
				checked = i;
			}
		}
		return checked;
	}

	private String option(int position) {
		return (String) options().getAdapter().getItem(position);
	}

	private int rightOption() {
		String meaning = text(R.id.meaning);
		// Exactly one option's meaning should equal the shown meaning. The first match is
		// returned, and when none matches the test fails with the meaning as its message.
		for (int i = 0; i < 4; i++) {
			if (meaningOf(option(i)).equals(meaning)) {
				return i;
			}
		}
		throw new AssertionError(meaning);
	}

	private int questionCount() {
		// Starts at 1 for the question shown on open and adds one per step until the next arrow
		// hides on the last question; 20 questions take 19 steps.
		int count = 1;
		while (shown(R.id.nextone)) {
			step(R.id.nextone);
			count++;
		}
		return count;
	}

	@Test
	public void choiceQuizGradesTheQuestionsReached() throws Exception {
		open(R.id.home_item_choice, R.id.meaning);
		assertFalse(shown(R.id.previous));
		assertTrue(shown(R.id.nextone));
		assertEquals(4, options().getAdapter().getCount());

		int right = rightOption();
		String first = option(right);
		// The first question is answered right by clicking its radio button directly.
		radio(right).performClick();
		step(R.id.nextone);
		int answer = rightOption();
		// Picks the option after the right one, wrapping at four; an answer at 3 gives 0.
		int wrong = (answer + 1) % 4;
		String second = option(answer);
		String given = option(wrong);
		// This answer goes through the list's item click rather than the radio, so both ways of
		// choosing are covered.
		options().performItemClick(optionRow(wrong), wrong, wrong);
		step(R.id.nextone);
		String third = option(rightOption());
		// The third question is left unanswered, so no radio button is checked.
		assertEquals(-1, checkedOption());
		step(R.id.previous);
		// Stepping back restores each earlier choice, whichever way it was made.
		assertEquals(wrong, checkedOption());
		step(R.id.previous);
		assertFalse(shown(R.id.previous));
		assertEquals(right, checkedOption());
		// Going forward again reaches no new question.
		step(R.id.nextone);

		submit();
		// Only the first of the three reached questions was right, so the score is 1 of 3 and the
		// rate 33.
		assertEquals("成绩:1/3", text(R.id.wordtv));
		assertEquals("正确率:33%", text(R.id.meaning));
		assertEquals(View.GONE, quiz.findViewById(R.id.foot).getVisibility());
		ExpandableListView failed = (ExpandableListView) ((ViewGroup) quiz
				.findViewById(R.id.choiclist)).getChildAt(0);
		List<String> expected = new ArrayList<String>();
		expected.add(second);
		// Each failed row joins the word's meaning with the option given. An unanswered question
		// gets the fixed no-answer text instead.
		expected.add(meaningOf(second) + given);
		expected.add(third);
		expected.add(meaningOf(third) + "无作答");
		assertEquals(expected, results(failed));
		// The right word is tested but not marked wrong. Both others are marked wrong, including
		// the unanswered one.
		assertEquals("0,1", record(first));
		assertEquals("1,1", record(second));
		assertEquals("1,1", record(third));
	}

	@Test
	public void choiceQuizAsksTwentyQuestionsOrWhatTheLetterHas() throws Exception {
		open(R.id.home_item_choice, R.id.meaning);
		// With no letter setting stored, the quiz asks 20 questions.
		assertEquals(20, questionCount());

		Launch.setting(WidgetConfiguration.PREFS_CHECK_HEAD, "b");
		open(R.id.home_item_choice, R.id.meaning);
		// The b words are the four the word list test shows, and four words fill exactly one
		// question of four options.
		assertEquals(1, questionCount());
		assertFalse(shown(R.id.previous));
		// The options come only from the chosen letter.
		assertTrue(option(0).startsWith("b"));

		// A fifth word is one too few for a second question.
		Launch.changeWords("insert into dictionary (sname, sdetail) values (?, ?)", "bane", "祸根");
		open(R.id.home_item_choice, R.id.meaning);
		// Opening again re-reads the changed table, yet five words still make one question.
		assertEquals(1, questionCount());

		// j is one of the letters that the choice quiz widens to every word.
		Launch.setting(WidgetConfiguration.PREFS_CHECK_HEAD, "j");
		open(R.id.home_item_choice, R.id.meaning);
		assertEquals(20, questionCount());
	}

	@Test
	public void quizzesOnALetterWithNoWordsAskAndGradeNothing() throws Exception {
		// The pattern b% matches each name starting with b, so the chosen letter is left with no
		// words.
		Launch.changeWords("delete from dictionary where sname like ?", "b%");
		Launch.setting(WidgetConfiguration.PREFS_CHECK_HEAD, "b");
		for (int item : new int[] { R.id.home_item_choice, R.id.home_item_spell }) {
			quiz = Launch.open(item);
			Dialog loading = ShadowDialog.getLatestDialog();
			// Only the dialog closing is awaited here, since no question text ever appears.
			Launch.waitFor(() -> !loading.isShowing());
			assertFalse(shown(R.id.nextone));
			assertFalse(shown(R.id.action_submit));
		}
		// Reset exists only on the spelling quiz, which is the quiz held after the loop's last
		// pass.
		assertFalse(shown(R.id.action_reset));
	}

	// Spelling quiz

	private String wordShown() {
		// Strips the fixed label in front of the meaning, then scans every word, since % matches
		// all, for the one whose meaning is shown.
		String meaning = text(R.id.resultTxt).substring("词义:".length());
		for (WordItem word : new MyDBHelper(Launch.context()).getWordsInfo("%")) {
			if (word.getWordDetail().equals(meaning)) {
				return word.getWordName();
			}
		}
		throw new AssertionError(meaning);
	}

	private List<ImageView> tiles() {
		List<ImageView> tiles = new ArrayList<ImageView>();
		// Tiles sit in rows inside the buttons container; the result flattens them in row order.
		ViewGroup rows = (ViewGroup) quiz.findViewById(R.id.buttons);
		for (int r = 0; r < rows.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) rows.getChildAt(r);
			for (int i = 0; i < row.getChildCount(); i++) {
				tiles.add((ImageView) row.getChildAt(i));
			}
		}
		return tiles;
	}

	/** Taps a shown tile of each letter, as a person reads the letters on the tiles. */
	private void spell(String letters) {
		for (char letter : letters.toCharArray()) {
			for (ImageView tile : tiles()) {
				// A tile's letter is known only from the drawable it was made from, compared here
				// with the tile id CommonFunc gives for the letter.
				if (tile.getVisibility() == View.VISIBLE && shadowOf(tile.getDrawable())
						.getCreatedFromResId() == CommonFunc.findImgByChar(letter)) {
					tile.performClick();
					// A used tile turns invisible rather than leaving its row, so the count of
					// shown tiles drops by one per letter.
					assertEquals(View.INVISIBLE, tile.getVisibility());
					// The break uses one tile per letter, so a repeated letter taps a second tile
					// on its next turn.
					break;
				}
			}
		}
	}

	private int shownTiles() {
		int count = 0;
		for (ImageView tile : tiles()) {
			count += tile.getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return count;
	}

	@Test
	public void spellingQuizGradesTheWordsReached() throws Exception {
		open(R.id.home_item_spell, R.id.resultTxt);
		String first = wordShown();
		// The tile count equals the word's length, one tile per letter.
		assertEquals(first.length(), tiles().size());
		assertFalse(shown(R.id.previous));
		spell(first);
		assertEquals(first, text(R.id.answerTxt));

		step(R.id.nextone);
		String second = wordShown();
		spell(second.substring(0, 2));
		assertEquals(second.substring(0, 2), text(R.id.answerTxt));
		// For example, a five-letter word with two letters spelled leaves three tiles shown.
		assertEquals(second.length() - 2, shownTiles());
		quiz.findViewById(R.id.action_reset).performClick();
		Launch.idle();
		// Reset clears the answer and shows every tile again.
		assertEquals("", text(R.id.answerTxt));
		assertEquals(second.length(), shownTiles());
		// After reset only the word's second letter is given, which makes this word wrong on
		// submit.
		spell(second.substring(1, 2));

		step(R.id.nextone);
		String third = wordShown();
		step(R.id.previous);
		// Going back restores both the partial answer and the tiles it hid.
		assertEquals(second.substring(1, 2), text(R.id.answerTxt));
		assertEquals(second.length() - 1, shownTiles());
		step(R.id.previous);
		assertEquals(first, text(R.id.answerTxt));
		// The fully spelled first word shows no tiles at all when it is revisited.
		assertEquals(0, tiles().size());
		// Going forward again reaches no new word.
		step(R.id.nextone);

		submit();
		// The score is 1 of 3: the first word was spelled in full, the second got one letter, and
		// the third was not touched.
		assertEquals("成绩:(1/3)", text(R.id.answerTxt));
		assertEquals("正确率:33", text(R.id.resultTxt));
		assertFalse(shown(R.id.action_reset));
		List<String> expected = new ArrayList<String>();
		expected.add(second);
		// A failed row with an answer appends the label and the letters given; the unanswered
		// third word shows only its meaning.
		expected.add(meaningOf(second) + "作答:" + second.charAt(1));
		expected.add(third);
		expected.add(meaningOf(third));
		assertEquals(expected, results((ExpandableListView) ((ViewGroup) quiz
				.findViewById(R.id.buttons)).getChildAt(0)));
		assertEquals("0,1", record(first));
		assertEquals("1,1", record(second));
		assertEquals("1,1", record(third));
	}
}
