/*
 * Runs a spelling quiz. A worker thread loads WordItem entries from MyDBHelper, and every screen
 * change goes through one handler message that clamps the current index and rebuilds the tile
 * area. For the current word the player taps letter tiles. Each tap appends the letter to the
 * item's answer and sets that tile's bit in the item's choice mask, so the same state is redrawn
 * when the player moves away and comes back. Reset clears one word and the arrows move the index.
 * A confirmed submit sets a flag that makes the next refresh grade the words reached so far, store
 * the results and list the misses.
 */
package com.zentatra.cxgurewr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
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

/**
 * -------------------------------------------------------------------
 * @Fuction Spelling quiz: pick letter tiles to build each word, then grade on submit
 * -------------------------------------------------------------------
 */
public class SpellWord extends Activity {
	/**
	 * The only message the handler acts on. The loader, reset, submit and the arrow taps all send
	 * it.
	 */
	private final int MSG_REFRESH_UI=1000;
	private TextView answerTV;
	private TextView resultTV;
	private LinearLayout buttonLL;
	/**
	 * Words filled by loadData, with index pointing into this list. It is written on the worker
	 * thread and read by the UI after the refresh message arrives.
	 */
	private ArrayList<WordItem> arrItems;
	/**
	 * Rebuilt by showResults before the results adapter is attached; the adapter reads this field
	 * for every row.
	 */
	private ArrayList<WordItem> failItems;
	/**
	 * Tiles of the word currently drawn. The tap listener indexes it by view id, so it has to
	 * match the tiles on screen.
	 */
	private String[] letters;
	private int index=0;
	/**
	 * Number of words graded on submit, starting at 1. It grows by one on a forward step onto a
	 * word not reached before, so it is one past the furthest index shown.
	 */
	private int recordNum=1;
	private int length;
	private ProgressDialog dialog;
	/**
	 * Only ever set to true, by the submit dialog. After that, every refresh shows results instead
	 * of a word.
	 */
	private boolean isSubmit=false;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.spellwordview);
		
		ImageView action_reset = findViewById(R.id.action_reset);		
		action_reset.setVisibility(View.VISIBLE);		
		action_reset.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty answer and a mask of 0 make the next refresh draw every tile of this
				// word again.
				arrItems.get(index).setAnswerStr("");
				arrItems.get(index).setChoiceId(0);
				mHandler.sendEmptyMessage(MSG_REFRESH_UI);
			}
		});		
		
		ImageView action_submit = findViewById(R.id.action_submit);
		action_submit.setVisibility(View.VISIBLE);		
		action_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(SpellWord.this)   
					.setTitle("提交试卷")   
					.setMessage("是否确定提交试卷?")   
					.setCancelable(false)  
					.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {   
						@Override   
						public void onClick(DialogInterface dialog, int which) {
							// The flag alone changes nothing on screen; the refresh message that
							// follows runs showResults on the UI thread.
							isSubmit=true;
							mHandler.sendEmptyMessage(MSG_REFRESH_UI);
						}
					})  
					.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {   
						@Override   
						public void onClick(DialogInterface dialog, int which) {   
							dialog.cancel();   
						}   
					})   
					.show(); 
			}
		});		
					
		answerTV = findViewById(R.id.answerTxt);
		resultTV = findViewById(R.id.resultTxt);
		buttonLL = findViewById(R.id.buttons);
	
		// Database work runs off the UI thread. loadData ends by posting the refresh that fills
		// the screen and closes the dialog.
		Thread temp_thread = new Thread() {			
			@Override
			public void run() {
				loadData();
			}
		};		
		
		temp_thread.start();
		//Show loading dialog
        displayLoadingDlg();		
	}
	
    public void displayLoadingDlg() {    	
    	dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.waiting));
        dialog.setIndeterminate(true);
        // Not cancelable, so nothing on the screen can be used before the words are loaded.
        dialog.setCancelable(false);
        dialog.show();
    }
	
	public void loadData() {
		MyDBHelper db = new MyDBHelper(this);
		arrItems = new ArrayList<WordItem>();
		SharedPreferences settings = getSharedPreferences(
			WidgetConfiguration.PREFS_NAME, MODE_PRIVATE);
		// The stored first-letter setting gets a trailing "%" before it is passed to the query, so
		// the default "%" becomes "%%".
		String checkHead=settings.getString(
	    WidgetConfiguration.PREFS_CHECK_HEAD, "%")+"%";

		arrItems.addAll(db.getRandomLetters(checkHead));
		// Views are not touched here because this runs on the worker thread; the handler does the
		// drawing.
		mHandler.sendEmptyMessage(MSG_REFRESH_UI);
	}
	
	public void initUI(){
		resultTV.setText("词义:"+arrItems.get(index).getWordDetail());
			
		answerTV.setText(arrItems.get(index).getAnswerStr());

    	// Tiles are drawn only while the answer's length differs from the word's, so a word
    	// answered to full length shows no tiles until it is reset.
    	if(arrItems.get(index).getAnswerStr().length() 
    	!= arrItems.get(index).getWordName().length()){
    		letters=arrItems.get(index).getQuestions();
			length=letters.length;
			
			LinearLayout ll = null;
			// Fixed 95 by 95 pixel tiles, not scaled by screen density.
			LayoutParams lp = new LayoutParams(95,95);

			for(int i=0; i<length; i++){			
				// A new row starts at every fourth tile. With 6 letters, tiles 0 to 3 form one row
				// and tiles 4 and 5 form a second row.
				if((i%4)==0){
					ll = new LinearLayout(this);
					ll.setOrientation(LinearLayout.HORIZONTAL);
					ll.setGravity(Gravity.CENTER_HORIZONTAL);
				}	
				
				ImageView ib = new ImageView(this);			
				// Only the first character of each question string picks the tile image.
				ib.setImageResource(CommonFunc.findImgByChar(letters[i].charAt(0)));
				// The view id is the tile's index in letters. The tap listener uses it both as
				// the bit position in the choice mask and to look up the letter.
				ib.setId(i);
				int curChoiceId= arrItems.get(index).getChoiceId();
				// Tiles already used for this word stay in the layout but are invisible, so the
				// other tiles keep their places. The int mask gives each tile its own bit only for
				// indexes 0 to 30.
				if((curChoiceId & (1<<i)) >0){										
					ib.setVisibility(View.INVISIBLE);
				}
				ib.setOnClickListener(listener);			
				ll.addView(ib,lp);
								
				// A row is added when it is full or when the last tile is placed, so a short final
				// row is still shown.
				if(((i%4)==3)||(i+1)==length){					
					buttonLL.addView(ll);										
				}
			}
    	}
		
		// The arrow listeners are set again on every draw, and the handler sets the arrows'
		// visibility before this runs.
		ImageView previous = findViewById(R.id.previous);
		previous.setOnClickListener(btnListener);
		
		ImageView next = findViewById(R.id.nextone);
		next.setOnClickListener(btnListener);	
	}
	
	private void showResults(){
		findViewById(R.id.action_submit).setVisibility(View.GONE);
		findViewById(R.id.action_reset).setVisibility(View.GONE);
		
		// Only the first recordNum words are graded. A mismatch counts as a failure, using exact,
		// case-sensitive comparison, and an empty answer counts as one too.
		failItems = new ArrayList<WordItem>();
		for(int i=0; i<recordNum; i++){
			if(!(arrItems.get(i).getWordName().equals(arrItems.get(i).getAnswerStr()))){
				failItems.add(arrItems.get(i));
			}
		}
		
		MyDBHelper db = new MyDBHelper(this);
		// The whole list is sent with 0 before the failures are sent with 1, so for a failed word
		// the call with 1 comes last.
		db.updateError(arrItems,0);	
    	db.updateError(failItems,1);
    	db.close();
		
    	// Example: 9 graded words with 2 failures show 7/9, and 7*100/9 gives 77 because integer
    	// division drops the fraction.
    	int correctNum = recordNum-failItems.size();
    	answerTV.setText("成绩:("+correctNum+"/"+recordNum+")");
    	resultTV.setText("正确率:"+correctNum*100/recordNum);
    	
    	// The failed words are listed in the tile area, which the handler emptied just before
    	// calling this.
    	ExpandableListView ev = new ExpandableListView(this);
    	ev.setCacheColorHint(Color.TRANSPARENT);
    	ev.setAdapter(new ExpandableAdapter(this));
    
    	buttonLL.addView(ev);	
    	
    	LinearLayout ll = findViewById(R.id.foot);
    	ll.setVisibility(View.GONE);
	}
			
	/**
	 * Created as a field initializer on the UI thread, so it handles messages on the main looper
	 * even when the worker thread sends them.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MSG_REFRESH_UI){
				ImageView previous = findViewById(R.id.previous);
				previous.setVisibility(View.VISIBLE);
				ImageView next = findViewById(R.id.nextone);
				next.setVisibility(View.VISIBLE);
				
				// Clamps index and hides the arrow that would move past either end. An empty list
				// leaves index at -1, and then no word is drawn.
				if(index<=0){
					index=0;
					previous.setVisibility(View.INVISIBLE);
				}
				if(index>=(arrItems.size()-1)){	
					index=arrItems.size()-1;	
					next.setVisibility(View.INVISIBLE);
				}
				// Old tiles or lists are removed before each draw; otherwise rows would pile up on
				// every refresh.
				buttonLL.removeAllViews();
				
				if(isSubmit){
					showResults();
				}else{
					// With no words there is nothing to spell, reset or submit.
					if(arrItems.isEmpty()){
						findViewById(R.id.action_submit).setVisibility(View.GONE);
						findViewById(R.id.action_reset).setVisibility(View.GONE);
					}else{
						initUI();
					}
					// The first refresh, posted by loadData, is the one that closes the loading
					// dialog.
					if(dialog != null){  
						dialog.cancel();  
					}
				}
			}
		}
	};	
	
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Adding 1<<id acts as setting the bit because the tile is hidden right after, so it
			// can't add its bit twice in one draw. Example: picking tiles 0 and 2 gives 1 + 4 = 5.
			arrItems.get(index).setChoiceId((arrItems.get(index).getChoiceId())+(1<<v.getId()));
			// The answer is built from the text view, so it matches what the player sees. It is
			// stored on the item so that moving between words keeps it.
			answerTV.setText(answerTV.getText()+letters[v.getId()]);
			
			arrItems.get(index).setAnswerStr(answerTV.getText().toString());
			v.setVisibility(View.INVISIBLE);
		}
	};
	
	private View.OnClickListener btnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each arrow's tag is its step, parsed as an int. Tag "1" moves forward and also
			// raises recordNum, up to arrItems.size(), when it reaches a word not shown before.
			if(v.getTag().toString().equals("1") 
			 && recordNum < arrItems.size() && recordNum == index + 1){
				// Example: from index 0 with recordNum 1, moving forward gives recordNum 2.
				// Stepping back and then forward again leaves it at 2, because index + 1 is then
				// 1.
				recordNum++;
			}
			// Any other tag is added to index as parsed. A result past either end is clamped by
			// the handler.
			index+=Integer.parseInt(v.getTag().toString());
			mHandler.sendEmptyMessage(MSG_REFRESH_UI);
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
         * Each group is one failed word in failItems, with a single child holding its meaning.
         */
        public Object getChild(int groupPosition, int childPosition) {
        	return failItems.get(groupPosition).getWordDetail();
        }
        
        public long getChildId(int groupPosition, int childPosition) {
        	return childPosition;
        }
                
		/**
		 * The child shows the meaning followed by the player's answer, and leaves the answer out
		 * when nothing was entered.
		 */
		public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
			String answerStr="";
			if(failItems.get(
			groupPosition).getAnswerStr().length()>0){
				answerStr = "作答:" +
				failItems.get(groupPosition).getAnswerStr();
			}
			return getGenericView(failItems.get(
					groupPosition).getWordDetail()+answerStr);
		}
			
        public int getChildrenCount(int groupPosition) {
        	return 1;
        }
        
        public Object getGroup(int groupPosition) {
        	return failItems.get(groupPosition).getWordName();
        }
        
        public int getGroupCount() {
        	return failItems.size();
        }
        
        public long getGroupId(int groupPosition) {
        	return groupPosition;
        }
		
		public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
			return getGenericView(failItems.get(
				groupPosition).getWordName());
		}
		
        public boolean hasStableIds() {
        	return false;
        }
        
        public boolean isChildSelectable(int groupPosition, int childPosition) {
        	return false;
        }
        
    	/**
    	 * Builds a new view on every call, 64 pixels high with a 50 pixel indent, not scaled by
    	 * density.
    	 */
    	private TextView getGenericView(String sText) {
	    	AbsListView.LayoutParams lp = new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, 64);
	    	TextView textView = new TextView(activity);
	    	textView.setLayoutParams(lp);
	    	textView.setTextSize(18);
	    	textView.setTextColor(Color.BLACK);
	    	textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
	    	textView.setPadding(50, 0, 0, 0);
	    	textView.setText(sText);
	    	return textView;
    	}         
    }
}
