/*
 * Launches the home screen through the manifest's launcher intent and checks what each of its
 * items does when tapped. Four items start other screens. The about item only shows a dialog and
 * starts nothing. The more item sends a view intent.
 */
package com.zentatra.cxgurewr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	@Test
	public void itemsStartTheirScreens() throws Exception {
		// The two arrays pair by index: tapping items[i] must start screens[i]. An item added to
		// one array needs its screen at the same place in the other.
		int[] items = { R.id.home_item_word_list, R.id.home_item_choice, R.id.home_item_spell,
				R.id.home_item_controll };
		Class<?>[] screens = { WordsList.class, ChoiceWord.class, SpellWord.class,
				WidgetConfiguration.class };
		greHomeController home = Launch.home();
		for (int i = 0; i < items.length; i++) {
			home.findViewById(items[i]).performClick();
			// getNextStartedActivity takes the recorded intent off the queue, so each pass of the
			// loop reads only the start caused by its own tap.
			Intent started = shadowOf(home).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
	}

	@Test
	public void aboutShowsTheAboutText() throws Exception {
		greHomeController home = Launch.home();
		home.findViewById(R.id.home_item_about).performClick();

		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(about.isShowing());
		assertEquals(home.getString(R.string.about), shadowOf(about).getTitle());
		TextView info = (TextView) shadowOf(about).getView().findViewById(R.id.about_info);
		assertEquals(home.getString(R.string.about_info_infomation), info.getText().toString());
		assertEquals(home.getString(R.string.ok),
				about.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// A null here proves that the about tap opened the dialog and started no screen.
		assertEquals(null, shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void moreOpensTheStore() throws Exception {
		greHomeController home = Launch.home();
		home.findViewById(R.id.home_item_more).performClick();

		Intent store = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://search?q=pub:SamplePub", store.getDataString());
	}
}
