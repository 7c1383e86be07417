/*
 * Checks the settings screen and the home screen widget, which meet in one shared preferences
 * file. The settings screen stores the head letter, update rate, data size and voice switch.
 * Leaving the screen sends a widget update broadcast. Widgets are added by registering the
 * receiver with the manifest's filters and creating one through the widget manager shadow. Each
 * widget then keeps its words in a preference keyed by its id, its id in a shared list, and an
 * alarm whose interval is the update rate.
 */
package com.zentatra.cxgurewr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class SettingsWidgetTest {

	private final Context context = Launch.context();
	private final SharedPreferences settings = context.getSharedPreferences(
			WidgetConfiguration.PREFS_NAME, 0);

	/** The summary as the settings list shows it. */
	private String summary(WidgetConfiguration screen, String key) {
		// getView without a convertView builds the row the list would show, so the summary is read
		// as displayed after the preference changed it.
		return ((TextView) screen.findPreference(key).getView(null, screen.getListView())
				.findViewById(android.R.id.summary)).getText().toString();
	}

	/** Changes settings on the settings screen, then leaves it. */
	private Intent changeSettings(String head, String rate) throws Exception {
		// Launch.screen keeps the controller, so the screen can be taken through pause, stop and
		// destroy below.
		ActivityController<? extends Activity> controller = Launch.screen(R.id.home_item_controll);
		WidgetConfiguration screen = (WidgetConfiguration) controller.get();
		((ListPreference) screen.findPreference("CheckHead")).setValue(head);
		((ListPreference) screen.findPreference("UpdateRate")).setValue(rate);
		assertEquals("首字母为" + head.toUpperCase(), summary(screen, "CheckHead"));
		// Destroying the screen sends the widget update; idle delivers it to any receiver that
		// addWidget registered.
		controller.pause().stop().destroy();
		Launch.idle();
		List<Intent> sent = shadowOf(Launch.context()).getBroadcastIntents();
		// Only the last broadcast is returned; earlier ones from addWidget stay in the recorded
		// list.
		return sent.get(sent.size() - 1);
	}

	@Test
	public void settingsShowTheirValuesAndGovernTheWordList() throws Exception {
		WidgetConfiguration screen = (WidgetConfiguration) Launch.open(R.id.home_item_controll);
		// These are the defaults before any setting is stored: all letters, voice on, one hour and
		// 20 rows.
		assertEquals("首字母为ALL", summary(screen, "CheckHead"));
		assertEquals(context.getString(R.string.configure_isvoice_summaryon), summary(screen, "isVoice"));
		assertEquals("1小时", summary(screen, "UpdateRate"));
		assertEquals("显示20条数据", summary(screen, "DataSize"));

		((ListPreference) screen.findPreference("DataSize")).setValue("10");
		((CheckBoxPreference) screen.findPreference("isVoice")).setChecked(false);
		assertEquals("显示10条数据", summary(screen, "DataSize"));
		assertEquals(context.getString(R.string.configure_isvoice_summaryoff), summary(screen, "isVoice"));
		// The checkbox writes straight into the preferences file the test reads.
		assertFalse(settings.getBoolean("isVoice", true));

		Intent update = changeSettings("d", "7200000");
		// With no widget added the changed flag stays set. The widget test shows it cleared once a
		// widget has handled the update.
		assertTrue(settings.getBoolean(WidgetConfiguration.PREFS_IS_CHANGED, false));
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
		// Even with no widget, the update goes out for id 0, both in its data and in its id list.
		assertEquals("GreWidget://widget/id/0", update.getDataString());
		assertArrayEquals(new int[] { 0 }, update.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));

		WordsList list = (WordsList) Launch.open(R.id.home_item_word_list);
		ExpandableListView words = (ExpandableListView) list.findViewById(R.id.expand);
		Launch.waitFor(() -> words.getExpandableListAdapter() != null);
		// The word list follows the d setting, which gives four words with daunt first.
		assertEquals(4, words.getExpandableListAdapter().getGroupCount());
		assertEquals("daunt", words.getExpandableListAdapter().getGroup(0));
	}

	// Widget

	private final AppWidgetManager widgets = AppWidgetManager.getInstance(context);
	private final AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

	/** Adds a widget to the home screen as the device does, with the manifest's filters. */
	private int addWidget() {
		// The filter carries the widget's URI scheme, so only intents whose data uses that scheme
		// match it.
		IntentFilter ours = new IntentFilter(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		ours.addAction("com.zentatra.cxgurewr.WIDGET_CONTROL");
		ours.addDataScheme(GreWidget.URI_SCHEME);
		context.registerReceiver(new GreWidget(), ours, Context.RECEIVER_EXPORTED);
		int id = shadowOf(widgets).createWidget(GreWidget.class, R.layout.appwidget);
		// Sends the plain update with the new id, as the system does after a widget is added; idle
		// then lets the widget load and draw.
		context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));
		Launch.idle();
		return id;
	}

	private String shown(int id, int view) {
		return ((TextView) shadowOf(widgets).getViewFor(id).findViewById(view)).getText().toString();
	}

	private void tap(int id, int button) {
		shadowOf(widgets).getViewFor(id).findViewById(button).performClick();
		Launch.idle();
	}

	private String[] words(int id) {
		// Entries are joined by three bars. split takes a regular expression, so each bar is
		// escaped. Each entry reads name=meaning, as the checks below compare.
		return settings.getString("WidgetData-" + id, null).split("\\|\\|\\|");
	}

	private ScheduledAlarm onlyAlarm() {
		List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
		assertEquals(1, scheduled.size());
		return scheduled.get(0);
	}

	@Test
	public void widgetCyclesWordsAndReloadsOnEachTick() throws Exception {
		int id = addWidget();
		// Each id in the shared list ends with three underscores; id 5 gives 5___.
		assertEquals(id + "___", settings.getString("widgetid", null));
		assertEquals(3600000, onlyAlarm().interval);
		String[] loaded = words(id);
		assertEquals(20, loaded.length);
		// The widget starts at entry 0, shown as word and meaning split around =.
		assertEquals(loaded[0], shown(id, R.id.widget_word) + "=" + shown(id, R.id.widget_meaning));

		tap(id, R.id.widget_next);
		assertEquals(loaded[1], shown(id, R.id.widget_word) + "=" + shown(id, R.id.widget_meaning));
		tap(id, R.id.widget_back);
		// Going back twice from entry 1 wraps past 0 to the last entry, 19 of 20.
		tap(id, R.id.widget_back);
		assertEquals(loaded[19], shown(id, R.id.widget_word) + "=" + shown(id, R.id.widget_meaning));
		// Next from entry 19 wraps round to 0.
		tap(id, R.id.widget_next);
		assertEquals(loaded[0].split("=")[0], shown(id, R.id.widget_word));

		// Firing the alarm stands for one tick. It must reload the word set and show the new first
		// word, while keeping a single alarm at the same interval.
		onlyAlarm().operation.send();
		Launch.idle();
		// The arrays are compared as joined strings because arrays compare by identity; a reload
		// is expected to pick a different set.
		assertNotEquals(String.join("|||", loaded), String.join("|||", words(id)));
		assertEquals(words(id)[0].split("=")[0], shown(id, R.id.widget_word));
		assertEquals(3600000, onlyAlarm().interval);
	}

	@Test
	public void widgetFollowsTheSettingsAndStopsWhenDeleted() throws Exception {
		int id = addWidget();
		changeSettings("q", "7200000");
		// Changing the letter and rate with a widget present re-arms its alarm at two hours,
		// reloads its four q words and clears the changed flag.
		assertEquals(7200000, onlyAlarm().interval);
		assertEquals(4, words(id).length);
		assertTrue(shown(id, R.id.widget_word).startsWith("q"));
		assertFalse(settings.getBoolean(WidgetConfiguration.PREFS_IS_CHANGED, true));

		// The deletion goes straight to the provider component with the widget's id, as the system
		// sends it.
		context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.setComponent(new ComponentName(context, GreWidget.class))
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		Launch.idle();
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
		// Deleting the widget cancels its alarm and removes its stored words.
		assertNull(settings.getString("WidgetData-" + id, null));
		Intent update = changeSettings("b", "3600000");
		// The deleted id is not carried into the next update, which again names only id 0.
		assertArrayEquals(new int[] { 0 }, update.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
	}

	@Test
	public void everyWidgetTakesTheNewRate() throws Exception {
		int first = addWidget();
		int second = addWidget();
		// Ids build up in the shared list in the order the widgets were added.
		assertEquals(first + "___" + second + "___", settings.getString("widgetid", null));
		changeSettings("q", "7200000");
		// Each widget has its own alarm, and the new rate reaches both of them.
		assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
		for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			assertEquals(7200000, alarm.interval);
		}
	}

	@Test
	public void widgetOnALetterWithNoWordsShowsNone() throws Exception {
		Launch.changeWords("delete from dictionary where sname like ?", "q%");
		Launch.setting(WidgetConfiguration.PREFS_CHECK_HEAD, "q");
		int id = addWidget();
		// With no q words the stored data is an empty string rather than missing, and the word
		// text is empty too.
		assertEquals("", settings.getString("WidgetData-" + id, null));
		assertEquals("", shown(id, R.id.widget_word));
	}
}
