/*
 * Lists words and their meanings in an expandable list, filtered by a first-letter choice, and
 * speaks a word aloud when its row is tapped. A worker thread fills arrItems from MyDBHelper and
 * posts a refresh, which rebuilds a letter picker and attaches a new adapter. Tapping a letter
 * hides the picker and reloads the list with that letter, and the panel button shows the picker
 * again. Speech works only once the TextToSpeech engine reports success with US English available
 * and the stored isVoice setting allows it.
 */
package com.zentatra.cxgurewr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * -------------------------------------------------------------------
 * @Fuction Show words by first letter in an expandable list;click a word to show its WordDetail
 * -------------------------------------------------------------------
 */
public class WordsList extends Activity implements OnInitListener{	
	private final int MSG_REFRESH_UI=1000;
	private final int MSG_LOAD_DATA=1001;
	private ArrayList<WordItem> arrItems;
	// TTS
    private TextToSpeech mTts;
    /**
     * Stays false until onInit succeeds, so taps before then are silent.
     */
    private boolean isWouldSpeech = false;   
	private ProgressDialog dialog; 
	/**
	 * Screen density scale, used to turn dp sizes into pixels for paddings and indents.
	 */
	private float fDensity;
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.wordsview);
					
		// The engine reports back later through onInit; until then speech stays off.
		mTts = new TextToSpeech(this, this);

		SharedPreferences settings = getSharedPreferences(
				   WidgetConfiguration.PREFS_NAME, MODE_PRIVATE);
		// Read once for the first load; later loads use the tapped letter instead.
		final String head=settings.getString(
				WidgetConfiguration.PREFS_CHECK_HEAD, "%");
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		fDensity = outMetrics.density; 

		Thread temp_thread = new Thread() {			
			@Override
			public void run() {
				loadData(head);
			}
		};		
		
		temp_thread.start();
		//Show loading dialog
        displayLoadingDlg();
	}
	
	@Override
	public void onInit(int status) {
        // When the language data is missing or unsupported, the speech flag stays false.
        if (status == TextToSpeech.SUCCESS) {
            int result = mTts.setLanguage(Locale.US);

            if (result == TextToSpeech.LANG_MISSING_DATA
               || result == TextToSpeech.LANG_NOT_SUPPORTED) {
            } else {						
				SharedPreferences settings = getSharedPreferences(
					WidgetConfiguration.PREFS_NAME, MODE_PRIVATE);
				isWouldSpeech=settings.getBoolean("isVoice",true);				
			}
        }		
	}
    @Override
    protected void onDestroy() {
        // Don't forget to shutdown!
        if (mTts != null) {
            mTts.stop();
            mTts.shutdown();
        }

        super.onDestroy();
    }
    
    private void sayWord(final String msg) {    	
    	if(isWouldSpeech){
    		// QUEUE_FLUSH drops any word still being spoken, so the latest tap is the one heard.
    		mTts.speak(msg, TextToSpeech.QUEUE_FLUSH, null);		    	
	    }	    	
    }
    
    public void displayLoadingDlg() {    	
    	dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.waiting));
        dialog.setIndeterminate(true);
        dialog.show();
    }

	private void loadData(String head) {
		MyDBHelper db = new MyDBHelper(this);
		// The adapter reads the arrItems field on every call, so it picks up the new list once the
		// refresh attaches a new adapter.
		if(arrItems != null){
			arrItems.clear();			
		}
		arrItems = new ArrayList<WordItem>();
		// The first letter, or "%" for all, gets a trailing "%" before it is passed to
		// getWordsInfo. When a letter tap calls this, it runs on the UI thread.
		arrItems.addAll(db.getWordsInfo(head+"%"));
		mHandler.sendEmptyMessage(MSG_REFRESH_UI);
	}
	
	private void initUI(){
		final LinearLayout gallery = findViewById(R.id.gallery);	
		gallery.removeAllViews();
		// Example: at density 2.0 these give 6 and 20 pixels.
		int padding_three = (int)(3*fDensity);
    	int padding_ten = (int)(10*fDensity);
		int[] imgArr=CommonFunc.letterImages;
		LinearLayout ll;
		// Three rows of up to ten images, with image j*10+i going into row j. Only indexes below
		// imgArr.length are drawn, and image 0 is placed first in the third row.
		for(int j=0; j<3; j++){
			ll = new LinearLayout(this);			
			LayoutParams lp1 = new LayoutParams(
					LayoutParams.WRAP_CONTENT, 
					LayoutParams.WRAP_CONTENT);
			ll.setGravity(Gravity.CENTER_HORIZONTAL);
			
			for(int i=1; i<=10; i++){
				if((j*10+i)<imgArr.length){
					if(i==1 && j==2){
		    			ImageView allIV = new ImageView(this);
		    			// Id 0 selects CommonFunc.letters[0] in the listener.
		    			allIV.setId(0);
		    			allIV.setImageResource(imgArr[0]);
		    			allIV.setLayoutParams(lp1);
		    			allIV.setPadding(padding_three, padding_ten, 
		    				padding_three, padding_ten);				
				    	allIV.setOnClickListener(listener);
				    	ll.addView(allIV);
					}
					
					ImageView ib = new ImageView(this);			
					// The id is the image's index, which the listener also uses to pick the letter
					// from CommonFunc.letters.
					ib.setId((j*10)+i);
					ib.setImageResource(imgArr[j*10+i]);	
					ib.setLayoutParams(lp1);
					ib.setPadding(padding_three, padding_ten, 
						padding_three, padding_ten);				
			    	ib.setOnClickListener(listener);
			    	ll.addView(ib);
				}
			}			
			gallery.addView(ll);
		}	
		
    	ImageView showPanel = findViewById(R.id.showPanel);
    	showPanel.setOnClickListener(listener);
    	
    	ExpandableListView ev = findViewById(R.id.expand);
    	
    	ev.setAdapter(new ExpandableAdapter(this));
    	
    	// Returning false keeps the default expand and collapse, so one tap both speaks the word
    	// and toggles its meaning.
    	ev.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				sayWord(arrItems.get(groupPosition).getWordName());
				return false;
			}
    	});		
	} 
	
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The panel button is checked first. Any other view reaching here is a letter image
			// whose id is its index.
			if(v.getId()==R.id.showPanel){
				final LinearLayout gallery=findViewById(R.id.gallery);
	    		gallery.setVisibility(View.VISIBLE);
	    		ImageView showPanel = findViewById(R.id.showPanel);
	    		showPanel.setVisibility(View.GONE);			
			}else{
				final LinearLayout gallery=findViewById(R.id.gallery);
	    		gallery.setVisibility(View.GONE);
	    		ImageView showPanel = findViewById(R.id.showPanel);
	    		showPanel.setVisibility(View.VISIBLE);
	    		
	    		// The image at the last index of letterImages only hides the picker and does not
	    		// reload.
	    		if(v.getId()!=CommonFunc.letterImages.length-1){
	    			// The letter at the tapped index becomes the new head, so letters and
	    			// letterImages must line up by index.
	    			loadData(String.valueOf(CommonFunc.letters[v.getId()]));
	    		}
			}
		}
	};
		
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MSG_REFRESH_UI){
				// Each refresh rebuilds the picker and attaches a new adapter over the current
				// arrItems.
				initUI();  
				// Closes the dialog opened in onCreate once the first load has arrived.
				if(dialog != null){  
					dialog.cancel();  
				}
			}
			
			if(msg.what == MSG_LOAD_DATA){
				displayLoadingDlg();
			}
		}
	};
	
	 /** --------------------------------------------------------------
     * @Implements BaseExpandableListAdapter class 
     * -------------------------------------------------------------*/
    public class ExpandableAdapter extends BaseExpandableListAdapter {
    	private Activity activity;
    	
        public ExpandableAdapter(Activity activity) {
            this.activity = activity;        
        }

        /**
         * Each group is one word in arrItems, with a single child holding its meaning.
         */
        public Object getChild(int groupPosition, int childPosition) {
        	return arrItems.get(groupPosition).getWordDetail();
        }
        
        public long getChildId(int groupPosition, int childPosition) {
        	return childPosition;
        }
        
		public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
			return getGenericView(arrItems.get(
					groupPosition).getWordDetail());
		} 	
		
        public int getChildrenCount(int groupPosition) {
        	return 1;
        }
        
        public Object getGroup(int groupPosition) {
        	return arrItems.get(groupPosition).getWordName();
        }
        
        public int getGroupCount() {
        	return arrItems.size();
        }
        
        public long getGroupId(int groupPosition) {
        	return groupPosition;
        }
		
		public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
			return getGenericView(arrItems.get(
					groupPosition).getWordName());		
		}
		
        public boolean hasStableIds() {
        	return false;
        }
        
        public boolean isChildSelectable(int groupPosition, int childPosition) {
        	return false;
        }
          
    	/**
    	 * Builds a new view on every call. The indent is 50 dp, which is 100 pixels at density
    	 * 2.0, while the height stays 64 pixels.
    	 */
    	private TextView getGenericView(String sText) {
	    	AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
	    		LayoutParams.FILL_PARENT, 64);

	    	TextView textView = new TextView(activity);
	    	textView.setLayoutParams(lp);
	    	textView.setTextColor(Color.BLACK);
	    	textView.setTextSize(18);
	    	textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
	    	textView.setPadding((int)(50*fDensity), 0, 0, 0);
	    	textView.setText(sText);
	    	return textView;
    	}       	    
    }
}
