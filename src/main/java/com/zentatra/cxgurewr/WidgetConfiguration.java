/*
 * Preference screen for the quiz and widget settings, built from R.xml.sharp. On create it starts
 * listening for preference changes and fills the summaries of three list preferences, and each
 * later change refreshes the summary for its key. On destroy it stops listening, commits an
 * IsChanged flag and reads the stored widget ids. It then returns those ids as the activity result
 * and broadcasts a widget update for them.
 */
package com.zentatra.cxgurewr;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;

/**
 * -------------------------------------------------------------------
 * @Fuction Store the settings of this application
 * -------------------------------------------------------------------
 * @Class library <code>SharedPreferences</code> class  
 */
public class WidgetConfiguration extends PreferenceActivity 
implements OnSharedPreferenceChangeListener {
	private SharedPreferences shared;
	/**
	 * Name of the preference file that the quiz and list screens open to read these settings.
	 */
	public static final String PREFS_NAME = "com.zentatra.cxgurewr_preferences";
	public static final String PREFS_CHECK_HEAD="CheckHead";
	public static final String PREFS_UPDATE_RATE="UpdateRate";
	/**
	 * In milliseconds: 3600000 is one hour.
	 */
	public static final String PREFS_UPDATE_RATE_DEFAULT = "3600000";
	public static final String PREFS_DATA_SIZE="DataSize";
	/**
	 * Format patterns in which %d is filled with a widget id to make a key for each widget.
	 */
	public static final String PREFS_WIDGET_DATA = "WidgetData-%d";
	public static final String PREFS_IS_CHANGED = "IsChanged";
	public static final String PREFS_CURRENT_INDEX = "CurrentIndex-%d";
	
    @Override   
    public void onCreate(Bundle savedInstanceState) {
    	// Window features have to be requested before content is set, which PreferenceActivity
    	// does inside super.onCreate.
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    	    
        super.onCreate(savedInstanceState);   
        addPreferencesFromResource(R.xml.sharp);
        getListView().setCacheColorHint(Color.TRANSPARENT);
        shared = PreferenceManager.getDefaultSharedPreferences(this);

        // Registered here and unregistered in onDestroy. The summary calls that follow show the
        // stored values before any change is made.
        shared.registerOnSharedPreferenceChangeListener(this);
        setSummaryValue(PREFS_CHECK_HEAD);
        setSummaryValue(PREFS_UPDATE_RATE);
        setSummaryValue(PREFS_DATA_SIZE);
        
        getWindow().setBackgroundDrawableResource(R.drawable.spell_bg);
    }
    
    @Override
	protected void onDestroy() {
    	shared.unregisterOnSharedPreferenceChangeListener(this);
    	SharedPreferences prefSettings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE); 
    	SharedPreferences.Editor editor = prefSettings.edit();
    	// Falls back to "0" when no id is stored, which gives {0}.
    	int[] widgetIds = getWidgetIdsByConfig(prefSettings.getString("widgetid", "0")); 
    	
		// commit writes the flag synchronously before the broadcast below, so a receiver reading
		// it sees true.
		editor.putBoolean(PREFS_IS_CHANGED, true);
		editor.commit();
		
		Intent resultValue = new Intent();
	    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
	    setResult(RESULT_OK, resultValue);
	    
	    // Ask the widgets to refresh with the new settings
        Intent updateIntent = new Intent(); 
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE); 
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,widgetIds); 
        // The data URI carries the first id. getWidgetIdsByConfig returns at least one entry, so
        // index 0 exists.
        updateIntent.setData(Uri.withAppendedPath(Uri.parse(GreWidget.URI_SCHEME + "://widget/id/"), "" + widgetIds[0])); 
        sendBroadcast(updateIntent); 
        
		super.onDestroy();
	}
    
    /**
     * Parses ids joined by "___": "3___7" gives {3, 7}. A string with no ids, empty once the last
     * widget is deleted or made only of separators, yields {0}. An empty part between ids or a
     * non-numeric part throws NumberFormatException.
     */
    private int[] getWidgetIdsByConfig(String value) {
    	String[] idStrArr=value.split("___");
    	int[] idsArr;
    	
    	if(idStrArr.length>=1 && idStrArr[0].length()>0){
    		idsArr = new int[idStrArr.length];
    		for (int i = 0; i < idStrArr.length; i++) {
    			idsArr[i] = Integer.parseInt(idStrArr[i]);
    		}
    	}else{
    		idsArr = new int[1];
    	}
    	
		return idsArr;
	}	
		
	@Override
    public void onSharedPreferenceChanged( SharedPreferences prefs, String key) {
        setSummaryValue(key); 
    }
    
    private void setSummaryValue(String key) {
        // Each branch handles one key, and keys that match none of them leave the summaries
        // unchanged. A "%" in the stored value is shown as all, upper-cased: "%" gives "ALL" and
        // "a" gives "A".
        if(key.equals(PREFS_CHECK_HEAD)) {
	        ListPreference lp = (ListPreference) findPreference(PREFS_CHECK_HEAD);
	        String headValue=shared.getString(key, "All");
	        String headStr=headValue.replace("%", "all").toUpperCase();
	        lp.setSummary("首字母为"+headStr); 
        }
        
        if(key.equals(PREFS_UPDATE_RATE)){	        
	        ListPreference lp = (ListPreference) findPreference(PREFS_UPDATE_RATE);
	        // The stored milliseconds divided by 3600000 give whole hours: "7200000" gives 2, and
	        // anything under an hour gives 0.
	        int updateHours=Integer.parseInt(shared.getString(key, 
        		PREFS_UPDATE_RATE_DEFAULT))/(1000*3600);
	        lp.setSummary(updateHours+"小时" );       
        }
        
        if(key.equals(PREFS_DATA_SIZE)) {
	        ListPreference lp = (ListPreference) findPreference(PREFS_DATA_SIZE);
	        // Shows 20 when no size is stored.
	        lp.setSummary("显示"+shared.getString(key, "20")+"条数据" );
        }
    }       
}
