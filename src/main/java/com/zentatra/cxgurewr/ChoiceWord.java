package com.zentatra.cxgurewr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Used for choice quiz of words
 *
 */
public class ChoiceWord extends Activity {
	
	/**
	 * Sent both after the background load and after every navigation or submit, so one handler
	 * path rebuilds the whole screen.
	 */
	private final int MSG_REFRESH_UI = 1000;
	private TextView wordTV,meaningTV;
	private LinearLayout choiceLL;
	/**
	 * index is the word on screen. recordNum counts how many words have been reached with the next
	 * button, starting at 1, so it is one past the furthest index shown, and only that many words
	 * are graded in showResult.
	 */
	private int index = 0,recordNum = 1;
	private List<WordItem> arrItems,failItems;
	private boolean isSubmit = false;
	private ProgressDialog dialog;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,	WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.choiceview);	
		
		ImageView action_submit = findViewById(R.id.action_submit);
		action_submit.setVisibility(View.VISIBLE);
		action_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(ChoiceWord.this)
		        .setTitle("提交试卷")
		        .setMessage("是否确定提交试卷?")
		        .setCancelable(false)
		        .setPositiveButton("确定", new DialogInterface.OnClickListener(){
		            public void onClick(DialogInterface dialog, int whichButton){
		            	// Once set, every later refresh shows the result view instead of the
		            	// question.
		            	isSubmit = true;
		            	mHandler.sendEmptyMessage(MSG_REFRESH_UI);
		            }
		         })
		         .setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
		        .show();				
			}
		});
		
		// The word query runs off the main thread; the screen is only touched after the handler
		// receives the refresh message.
		Thread thread = new Thread(){
			public void run(){
				loadData();
			}
		};
		thread.start();	
		
        //display the waiting dialog
		displayLoadingDlg();
	}
	
	/*
	 * display the loading dialog
	 */
	public void displayLoadingDlg(){
    	dialog = new ProgressDialog(this);
    	dialog.setMessage(getString(R.string.waiting));
    	dialog.setIndeterminate(true);
    	// Not cancelable, so nothing on the screen can be used before the words are loaded.
    	dialog.setCancelable(false);
    	dialog.show();
    }
	
	// Load data and refresh the UI	 
	public void loadData(){
		MyDBHelper db = new MyDBHelper(this);
		wordTV = findViewById(R.id.wordtv);
		meaningTV = findViewById(R.id.meaning);
		choiceLL = findViewById(R.id.choiclist);

		arrItems = new ArrayList<WordItem>();
		// This preferences file is shared with GreWidget. The stored prefix gets a trailing "%"
		// before it reaches the word query, so with no stored value the pattern is "%%".
		SharedPreferences shared = getSharedPreferences(WidgetConfiguration.PREFS_NAME, MODE_PRIVATE);
		String checkHead = shared.getString(WidgetConfiguration.PREFS_CHECK_HEAD, "%") + "%";
		//Get random words from the database		
		arrItems.addAll(db.getRandomWords(checkHead));
		mHandler.sendEmptyMessage(MSG_REFRESH_UI);
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if ( msg.what == MSG_REFRESH_UI ) {
				ImageView previousIV = findViewById( R.id.previous );
				previousIV.setVisibility(View.VISIBLE);
				ImageView nextIV = findViewById( R.id.nextone );	
				nextIV.setVisibility(View.VISIBLE);
				
				// Keeps index within 0 to size-1 and hides the arrow that would step past either
				// end. With no words index ends at -1, and no question is drawn.
				if( index <= 0 ){ 
					index = 0; 
					previousIV.setVisibility(View.INVISIBLE);
				}
				
				if( index >= arrItems.size()-1 ) {
					index = arrItems.size()-1;
					nextIV.setVisibility(View.INVISIBLE);
				}
				
				// Both branches add a fresh list to choiceLL, so the old one is removed first.
				choiceLL.removeAllViews();
				if( isSubmit ) showResult();
				else {
					// With no words there is no question to show or submit.
					if( arrItems.isEmpty() ) findViewById(R.id.action_submit).setVisibility(View.GONE);
					else initUI();
					// The first refresh after loading closes the loading dialog.
					if( dialog != null ) dialog.cancel();	//cancel the loading dialog
				}
			}
		}
	};

	/*
	 * Initiate the UI
	 */
	public void initUI(){
		wordTV.setText("词义:");
		meaningTV.setText(arrItems.get(index).getWordDetail());
		
		ListView choiceLV = new ListView(this);
		// A new list and adapter are built for each word, so the checked option comes only from
		// the word's stored choiceId.
		choiceLV.setAdapter(new ChoiceItemAdapter(this, R.layout.choice_item, arrItems.get(index)));
		choiceLV.setCacheColorHint(Color.TRANSPARENT);
		choiceLV.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		choiceLV.setOnItemClickListener(listener);
		
		choiceLL.addView(choiceLV,new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		ImageView previousIV = findViewById( R.id.previous );	
		ImageView nextIV = findViewById( R.id.nextone );	
		
		previousIV.setOnClickListener( btnListener );
		nextIV.setOnClickListener( btnListener );		
	}
	
	/*
	 * Display the result of the quiz
	 */
	public void showResult(){
		findViewById(R.id.action_submit).setVisibility(View.GONE);
		//find out the wrong list			
		failItems = new ArrayList<WordItem>();
		// Only words the user reached are graded. For example, with 20 words and 4 presses of
		// next, recordNum is 5 and words 0 to 4 are checked.
		for( int i=0; i<recordNum ; i++){
			WordItem item = arrItems.get(i);
			// A word counts as correct only when the chosen option index equals getRandom(). A
			// choiceId of -1 means no answer, and the word is listed as unanswered.
			if( item.getRandom() != item.getChoiceId()){
				String answerStr = "无作答";
				if( item.getChoiceId() > -1 )
					answerStr = item.getQuestions()[item.getChoiceId()];
				item.setAnswerStr(answerStr);
				failItems.add(item);
			}
		}
		
		//refresh database
		MyDBHelper db = new MyDBHelper(this);
		// All loaded words are written with 0 first, then the failed ones with 1, so the failed
		// words are written last.
		db.updateError(arrItems, 0);
		db.updateError(failItems, 1);
		db.close();
		
		int correct = recordNum - failItems.size();
		wordTV.setText("成绩:"+correct+"/"+recordNum);
		// Integer division truncates the percentage: 3 correct of 7 gives 300/7 = 42%. recordNum
		// is at least 1, so it never divides by zero.
		meaningTV.setText("正确率:"+(100*correct/recordNum)+"%");
		ExpandableListView detailLV = new ExpandableListView(this);
		detailLV.setAdapter(new ExpandableAdapter(ChoiceWord.this));
		detailLV.setCacheColorHint(Color.TRANSPARENT);
		
		choiceLL.addView(detailLV, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		// The previous/next footer is hidden because the result view has nothing to step through.
		LinearLayout linear = findViewById(R.id.foot);
		linear.setVisibility(View.GONE);
	}

	
	/*
	 * Adapter for the expandable list of wrong answers
	 */
	public class ExpandableAdapter extends BaseExpandableListAdapter{
		private Activity activity;
		
		public ExpandableAdapter(Activity act) {
			activity = act;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return failItems.get(groupPosition).getWordDetail();
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			return getGenericView(failItems.get(groupPosition).getWordDetail()+failItems.get(groupPosition).getAnswerStr());

		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return failItems.get(groupPosition).getWordName();
		}

		@Override
		public int getGroupCount() {
			return failItems.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
				ViewGroup parent) {
			return getGenericView(failItems.get(groupPosition).getWordName());
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
		private TextView getGenericView(String str){
			// Every row gets a fixed height of 64 pixels.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 64);
			TextView text = new TextView(activity);
			text.setLayoutParams(params);
			text.setTextSize(18);
			text.setTextColor(Color.BLACK);
			// Center the text vertically
			text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			// Set the text starting position
			text.setPadding(50, 0, 0, 0);
			text.setText(str);
			return text;
		}
	}
	
	/*
	 * Adapter of the options of one word
	 */
	public class ChoiceItemAdapter extends ArrayAdapter<String>{
		private WordItem item;
		private int resourceId;
		private LayoutInflater li;
		/**
		 * Position of the radio button currently checked, so it can be unchecked when another
		 * option is picked; -1 means none yet.
		 */
		private int checkedId = -1;

		
		private class ViewHolder {
			TextView  txtWord;
			RadioButton  radioButton;
 		}
		
		public ChoiceItemAdapter(Context context, int layoutResId, WordItem item) {
			super(context,layoutResId, item.getQuestions());
			this.item = item;
			resourceId = layoutResId;
			li = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			if (convertView == null) {
				convertView = li.inflate(resourceId, null);
				holder = new ViewHolder();
				holder.txtWord = convertView
						.findViewById(R.id.choice_word);
				holder.radioButton = convertView.findViewById(R.id.choice_check);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			if(item.getQuestions()[position].length() > 0) {
				holder.txtWord.setText(item.getQuestions()[position]);
			}	
			
			boolean isSelected = false;
			if( item.getChoiceId() == position ){
				isSelected = true;
				// Records the stored choice so a later click can uncheck this button.
				checkedId = position;
			}
			holder.radioButton.setChecked(isSelected);	
			holder.radioButton.setTag(position);
			// The view id is set to the position so that findViewById(checkedId) can find the
			// previously checked button.
			holder.radioButton.setId(position);
			holder.radioButton.setOnClickListener(listener);
			
			return convertView;
		}
		
		/*
		 * Click listener of radio button of each item(options)
		 */
		private OnClickListener listener = new OnClickListener(){
			@Override
			public void onClick(View v) {
				int pos = (Integer)v.getTag();
				// A new choice is stored, the previous button is unchecked and this one is
				// remembered. Clicking the current choice just keeps it checked.
				if( item.getChoiceId() != pos ){
					item.setChoiceId( pos );
					if( checkedId != -1 )
						((RadioButton)findViewById(checkedId)).setChecked(false);
					checkedId = v.getId();
				}
				else
					((RadioButton)v).setChecked(true);
			}
		};
	}

	/*
	 * Listener of the selected record
	 */
	public OnItemClickListener listener = new OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position,
				long id) {
			// Tapping a row, not only its radio button, records the choice for the word on screen.
			arrItems.get(index).setChoiceId(position);
		}		
	};
	
	/*
	 * Listener of the buttons, back and next
	 */
	public OnClickListener btnListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			// The tag holds the step added to index. A tag of "1" also raises recordNum when it
			// steps onto a word not reached before, up to the word count; going back never lowers it.
			if(v.getTag().toString().equals("1") && (recordNum < arrItems.size()) && recordNum == index + 1) recordNum++;
			index += Integer.parseInt(v.getTag().toString());
			mHandler.sendEmptyMessage(MSG_REFRESH_UI);
		}		
	};
	
	
}
