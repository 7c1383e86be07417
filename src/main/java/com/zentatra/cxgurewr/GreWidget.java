package com.zentatra.cxgurewr;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;
import android.widget.RemoteViews;

/**
 * GreWidget Widget
 */
public class GreWidget extends AppWidgetProvider {

	/**
	 * Broadcast action for the back and next buttons, handled in onReceive.
	 */
	private final static String ACTION_WIDGET_CONTROL = "com.zentatra.cxgurewr.WIDGET_CONTROL";
	/**
	 * Intents built here carry this scheme. onReceive uses it to tell its own alarm broadcasts
	 * from update requests sent by the system.
	 */
	public static final String URI_SCHEME = "GreWidget";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		final int N = appWidgetIds.length;

		SharedPreferences shared = context.getSharedPreferences(
				WidgetConfiguration.PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		// DataSize is stored as a string. A value that is not a number makes parseInt throw.
		int recordSize = Integer
				.parseInt(shared.getString(WidgetConfiguration.PREFS_DATA_SIZE, "20"));
		String checkHead = shared.getString(WidgetConfiguration.PREFS_CHECK_HEAD, "%") + "%";
		// Perform this loop procedure for each App Widget that belongs to this provider
		for (int i = 0; i < N; i++) {
			if (appWidgetIds[i] != 0) {
				MyDBHelper db = new MyDBHelper(context);
				String wordList = db.getWidgetData(checkHead, recordSize);
				// Each widget keeps its own word list and position. A fresh list always restarts
				// at index 0.
				editor.putString(String.format(WidgetConfiguration.PREFS_WIDGET_DATA, appWidgetIds[i]), wordList);
				editor.putInt(String.format(WidgetConfiguration.PREFS_CURRENT_INDEX, appWidgetIds[i]), 0);
				updateDisplay(context, appWidgetIds[i], getDataByKey(wordList, 0));
			}
		}
		editor.commit();
	}

	/**
	 * Update display for one widget
	 * @param context
	 * @param widgetId the id of widget
	 * @param playData the data to display
	 */
	public void updateDisplay(Context context, int widgetId, String[] playData) {
		RemoteViews remoteView = new RemoteViews(context.getPackageName(),
				R.layout.appwidget);
		remoteView.setTextViewText(R.id.widget_word, playData[0]);
		remoteView.setTextViewText(R.id.widget_meaning, playData[1]);

		remoteView.setOnClickPendingIntent(R.id.widget_back,
				makeControlPendingIntent(context, "back", widgetId));

		remoteView.setOnClickPendingIntent(R.id.widget_next,
				makeControlPendingIntent(context, "next", widgetId));

		AppWidgetManager gm = AppWidgetManager.getInstance(context);
		gm.updateAppWidget(widgetId, remoteView);
	}

	/**
	 * Build the pending intent sent when a control button is clicked
	 * @param context
	 * @param command the control command, back or next
	 * @param widgetId the id of widget
	 * @return the pending intent
	 */
	public PendingIntent makeControlPendingIntent(Context context,
			String command, int widgetId) {
		Intent intent = new Intent();

		intent.setAction(ACTION_WIDGET_CONTROL);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		Uri data = Uri.withAppendedPath(
				Uri.parse(URI_SCHEME + "://widget/id/#" + command), String
						.valueOf(widgetId));

		intent.setData(data);

		// A one-shot intent works for a single click. updateDisplay builds new ones after every
		// click.
		return (PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_ONE_SHOT));
	}

	/**
	 * Delete the widget data
	 */

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		SharedPreferences shared = context.getSharedPreferences(
				WidgetConfiguration.PREFS_NAME, Context.MODE_PRIVATE);

		for (int appWidgetId : appWidgetIds)

		{
			setAlarm(context, appWidgetId, -1);
			// "widgetid" lists registered ids joined by "___", e.g. "3___7___". Removing "7___"
			// unregisters widget 7 after its alarm is cancelled; a leading "___" keeps "17___" whole.
			shared.edit().remove(String.format(WidgetConfiguration.PREFS_WIDGET_DATA, appWidgetId)).remove(
					String.format(WidgetConfiguration.PREFS_CURRENT_INDEX, appWidgetId)).putString("widgetid",("___" + shared.getString("widgetid", "0___")).replaceAll("___" + appWidgetId + "___","___").substring(3)).commit();
		}

		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		Log.v("img", action + "---scheme:" + intent.getScheme());

		if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			final int appWidgetId = intent.getExtras().getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {

				this.onDeleted(context, new int[] { appWidgetId });
			}
		} else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
			SharedPreferences shared = context.getSharedPreferences(
					WidgetConfiguration.PREFS_NAME, Context.MODE_PRIVATE);
			int[] appWidgetIds = intent.getExtras().getIntArray(
					AppWidgetManager.EXTRA_APPWIDGET_IDS);

			int duration = Integer.parseInt(shared.getString(WidgetConfiguration.PREFS_UPDATE_RATE,
					WidgetConfiguration.PREFS_UPDATE_RATE_DEFAULT));
			// Read once, so a settings change restarts the alarm of every widget in the list.
			boolean isChanged = shared.getBoolean(WidgetConfiguration.PREFS_IS_CHANGED, false);
			for (int appWidgetId : appWidgetIds) {
				if (appWidgetId != 0) {
					// When the scheme is not ours, the update came from the system. The id is
					// registered once and its alarm started; an id already listed is skipped.
					if (!URI_SCHEME.equals(intent.getScheme())) {
						String appIds = shared.getString("widgetid", "");
						if (("___" + appIds).indexOf("___" + appWidgetId + "___") > -1)
							continue;
						shared.edit().putString("widgetid",
								shared.getString("widgetid", "")
										+ appWidgetId + "___").commit();
					}
					else if (!isChanged) continue;
					else{
						setAlarm(context, appWidgetId, -1);
						shared.edit().putBoolean(WidgetConfiguration.PREFS_IS_CHANGED, false)
								.commit();
					}
					setAlarm(context, appWidgetId, duration);
				}
			}

			// The base class passes every update, alarm ticks included, to onUpdate, which reloads
			// the word list.
			super.onReceive(context, intent);
		} else if (ACTION_WIDGET_CONTROL.equals(action)) {
			int appWidgetId = intent.getIntExtra(
					AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
			if (appWidgetId != 0) {
				String command = intent.getData().getFragment();

				SharedPreferences shared = context.getSharedPreferences(
						WidgetConfiguration.PREFS_NAME, Context.MODE_PRIVATE);
				int currentIdx = shared.getInt(String.format(WidgetConfiguration.PREFS_CURRENT_INDEX, appWidgetId), 0);
				String wordData = shared.getString(String.format(WidgetConfiguration.PREFS_WIDGET_DATA, appWidgetId), "");
				// The number of words this widget holds, which may be fewer than DataSize.
				int wordSize = wordData.split("\\|\\|\\|").length;
				// Wraps around: with 20 words, next from 19 goes to 0 and back from 0 goes to 19.
				if (command.equalsIgnoreCase("next")) {
					currentIdx = currentIdx + 1;
					if (currentIdx >= wordSize)
						currentIdx = 0;
				} else if (command.equalsIgnoreCase("back")) {
					currentIdx = currentIdx - 1;
					if (currentIdx < 0)
						currentIdx = wordSize - 1;
				}

				shared.edit().putInt(String.format(WidgetConfiguration.PREFS_CURRENT_INDEX, appWidgetId), currentIdx).commit();
				
				String[] wordStr = getDataByKey(wordData, currentIdx);
				updateDisplay(context, appWidgetId, wordStr);
			}
		} else {
			super.onReceive(context, intent);
		}
	}

	/**
	 * Set the update interval
	 * @param context
	 * @param widgetId the id of widget
	 * @param millis update interval, a negative value cancels the alarm
	 */
	private void setAlarm(Context context, int widgetId, int millis) {
		Intent intent = new Intent();
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
				new int[] { widgetId });
		Uri data = Uri.withAppendedPath(Uri.parse(URI_SCHEME + "://widget/id/"), String.valueOf(widgetId));
		intent.setData(data);

		PendingIntent newPending = PendingIntent.getBroadcast(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager alarms = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		// The first alarm fires immediately, then repeats every millis milliseconds.
		if (millis >= 0)
			alarms.setRepeating(AlarmManager.ELAPSED_REALTIME,
					SystemClock.elapsedRealtime(), millis, newPending);
		else
			alarms.cancel(newPending);
	}

	/**
	 * The data to display
	 * @param wordData the data sting
	 * @param idx the item to display
	 * @return the word to display
	 */
	private String[] getDataByKey(String wordData, int idx) {
		// Entries are separated by "|||" and each is "word=meaning", split at the first "=" only,
		// so meanings may contain "=". An entry without "=" yields two empty strings.
		String[] datas = wordData.split("\\|\\|\\|");
		if (idx < 0)
			idx = 0;
		if (idx >= datas.length)
			idx = datas.length - 1;
		String[] results = datas[idx].split("=", 2);
		if (results.length == 2)
			return results;
		else
			return new String[] { "", "" };
	}

}
