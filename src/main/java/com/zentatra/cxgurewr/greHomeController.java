/*
 * Home screen activity that goes fullscreen without a title bar, shows the main layout and routes
 * taps on six image items through one shared click listener. The listener picks an action by the
 * tapped view's id: it starts one of four in-app screens, opens a market search link, or shows an
 * about dialog. The screen size is logged once at creation.
 */
package com.zentatra.cxgurewr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

public class greHomeController extends Activity {

	/**
	 * A single listener serves every home item, so each id handled here must match a view
	 * registered in onCreate.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		public void onClick(View v) {
			// Start the required activity by the clicked object's id
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.home_item_word_list: {
				intent.setClass(greHomeController.this, WordsList.class);
				break;
			}
			case R.id.home_item_choice: {
				intent.setClass(greHomeController.this, ChoiceWord.class);
				break;
			}
			case R.id.home_item_spell: {
				intent.setClass(greHomeController.this, SpellWord.class);
				break;
			}
			case R.id.home_item_more: {
				// The market: URI is resolved by whichever installed app handles that scheme.
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://search?q=pub:SamplePub"));
				break;
			}
			case R.id.home_item_about: {
				// Setting the intent to null marks that no activity should start; the dialog is
				// shown instead, and the null check below skips startActivity.
				intent = null;
				View aboutInfo = LayoutInflater.from(greHomeController.this)
						.inflate(R.layout.about, null);
				TextView tv = aboutInfo.findViewById(R.id.about_info);
				// Without this movement method, links in the about text would not respond to taps.
				tv.setMovementMethod(LinkMovementMethod.getInstance());
				
				AlertDialog.Builder dlg = new AlertDialog.Builder(
						greHomeController.this);
				dlg.setTitle(getString(R.string.about)).setView(aboutInfo)
						.setPositiveButton(getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// The result only matters if a caller started this
										// activity for a result; the activity itself stays open.
										greHomeController.this.setResult(
												RESULT_OK, null);
									}
								}).show();
				
				break;
			}
			case R.id.home_item_controll: {
				intent.setClass(greHomeController.this,
						WidgetConfiguration.class);
				break;
			}
			default: {
				break;
			}
			}

			// Only the about case leaves the intent null here.
			if (intent != null) {
				startActivity(intent);
			}
		}

	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);

		ImageView wordList = findViewById(R.id.home_item_word_list);
		wordList.setOnClickListener(listener);
		
		ImageView controll = findViewById(R.id.home_item_controll);
		controll.setOnClickListener(listener);
		
		ImageView choice = findViewById(R.id.home_item_choice);
		choice.setOnClickListener(listener);

		ImageView spell = findViewById(R.id.home_item_spell);
		spell.setOnClickListener(listener);

		ImageView about = findViewById(R.id.home_item_about);
		about.setOnClickListener(listener);

		ImageView more = findViewById(R.id.home_item_more);
		more.setOnClickListener(listener);
		
		// Log the screen size
		DisplayMetrics dm = new DisplayMetrics();
		// The metrics are read from the default display.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Log.v("img", "width:" + dm.widthPixels + "---height:" + dm.heightPixels);
	}

}
