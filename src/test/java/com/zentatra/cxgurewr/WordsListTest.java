/*
 * Opens the word list from the home screen and checks its filtering, expanding and speech. The
 * head letter comes from the stored setting or from the letter panel, whose image index picks a
 * letter from CommonFunc. Tapping a word expands it to its meaning. The word is spoken only when
 * the engine offers US English and the voice setting is on. Each test waits for the list's adapter
 * because the words load off the main thread.
 */
package com.zentatra.cxgurewr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class WordsListTest {

	private WordsList list;

	private ExpandableListView words() {
		return (ExpandableListView) list.findViewById(R.id.expand);
	}

	private void open() throws Exception {
		list = (WordsList) Launch.open(R.id.home_item_word_list);
		Launch.waitFor(() -> words().getExpandableListAdapter() != null);
	}

	private String[] shownWords() {
		ExpandableListAdapter adapter = words().getExpandableListAdapter();
		String[] names = new String[adapter.getGroupCount()];
		for (int i = 0; i < names.length; i++) {
			names[i] = (String) adapter.getGroup(i);
		}
		return names;
	}

	/** Taps the word at group position, as the list's row does. */
	private void tapWord(int position) {
		// performItemClick needs the flat position, which counts expanded children, so the group
		// is packed and converted rather than passed as is.
		words().performItemClick(null, words().getFlatListPosition(
				ExpandableListView.getPackedPositionForGroup(position)), position);
	}

	private void tapPanel(int imageId) {
		// Panel images are found with their index as view id, the same index that picks the
		// letter.
		list.findViewById(R.id.gallery).findViewById(imageId).performClick();
		Launch.idle();
	}

	private TextToSpeech engineReady() {
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// Delivers a successful init to the listener the list gave the engine, so the list treats
		// the engine as ready.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return tts;
	}

	@Test
	public void listsTheChosenLetterAndShowsMeanings() throws Exception {
		Launch.setting(WidgetConfiguration.PREFS_CHECK_HEAD, "b");
		open();
		assertEquals(Arrays.asList("banal", "belie", "benign", "bolster"),
				Arrays.asList(shownWords()));

		tapWord(1);
		assertTrue(words().isGroupExpanded(1));
		// Flat position 2 is group 1's meaning row: group 0 comes first, then group 1, then its
		// child.
		TextView meaning = (TextView) words().getAdapter().getView(2, null, words());
		assertEquals("掩饰", meaning.getText().toString());
	}

	@Test
	public void letterPanelFiltersTheList() throws Exception {
		open();
		// 104 is the full word count under the all setting.
		assertEquals(104, shownWords().length);
		View gallery = list.findViewById(R.id.gallery);
		View showPanel = list.findViewById(R.id.showPanel);
		assertEquals(View.GONE, gallery.getVisibility());

		showPanel.performClick();
		assertEquals(View.VISIBLE, gallery.getVisibility());
		assertEquals(View.GONE, showPanel.getVisibility());

		// Index 3 is c, because index 0 stands for all.
		tapPanel(3);
		assertEquals(Arrays.asList("cajole", "candor", "censure", "cogent"),
				Arrays.asList(shownWords()));
		assertEquals(View.GONE, gallery.getVisibility());
		assertEquals(View.VISIBLE, showPanel.getVisibility());

		showPanel.performClick();
		// Index 26 is z.
		tapPanel(26);
		assertEquals("zeal", shownWords()[0]);
		showPanel.performClick();
		// Index 0 loads %, which matches every word.
		tapPanel(0);
		assertEquals(104, shownWords().length);

		showPanel.performClick();
		// The last image only closes the panel, so the list keeps all 104 words.
		tapPanel(CommonFunc.letterImages.length - 1);
		assertEquals(104, shownWords().length);
		assertEquals(View.GONE, gallery.getVisibility());
	}

	@Test
	public void wordFileIsCopiedAgainAfterAFailedCopy() throws Exception {
		// The first copy of the word file fails on asset reading. The list opened afterwards must
		// still load every word, which shows the copy is made again.
		Context unreadable = new ContextWrapper(Launch.context()) {
			@Override
			public AssetManager getAssets() {
				throw new IllegalStateException("read error");
			}
		};
		assertThrows(RuntimeException.class, () -> new MyDBHelper(unreadable));
		open();
		assertEquals(104, shownWords().length);
	}

	@Test
	public void tappingAWordSpeaksIt() throws Exception {
		// Making US English available lets the engine's language check pass.
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		open();
		TextToSpeech tts = engineReady();

		tapWord(2);
		// With the all setting, group 2 is abhor.
		assertEquals("abhor", shadowOf(tts).getLastSpokenText());
	}

	@Test
	public void engineWithoutUsEnglishSpeaksNothing() throws Exception {
		open();
		TextToSpeech tts = engineReady();

		tapWord(2);
		assertNull(shadowOf(tts).getLastSpokenText());
		// Without US English nothing is spoken, yet the tap still expands the word.
		assertTrue(words().isGroupExpanded(2));
	}

	@Test
	public void voiceSettingOffSpeaksNothing() throws Exception {
		Launch.context().getSharedPreferences(WidgetConfiguration.PREFS_NAME, 0).edit()
				.putBoolean("isVoice", false).commit();
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		open();
		TextToSpeech tts = engineReady();

		tapWord(0);
		// With isVoice off the tap speaks nothing, even though the engine is ready and offers US
		// English.
		assertNull(shadowOf(tts).getLastSpokenText());
	}
}
