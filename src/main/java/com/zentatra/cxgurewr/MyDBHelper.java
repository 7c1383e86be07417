/*
 * Supplies word items for a dictionary quiz from a SQLite file that is copied out of the app
 * assets on first use. The constructor runs the copy before it opens that file through a version-1
 * helper, and all the methods share the one open database. The lookup, letter, choice and widget
 * methods each close that database before they return. Rows are read into WordItem objects, with
 * shuffled letters or four answer choices added for quiz use.
 */
package com.zentatra.cxgurewr;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MyDBHelper {
	private static final String DATABASE_ARG = "dictionary_arg.db";
	private static final String DATABASE_NAME = "dictionary.db";
	private SQLiteDatabase database;
	private Context context;

	/**
	 * The copy runs before the helper opens the file. If the file were missing,
	 * getWritableDatabase would create an empty database, because onCreate here builds no tables.
	 */
	public MyDBHelper(Context context) {
		this.context = context;
		copyDatabase();
		DBOpenHelper helper = new DBOpenHelper(this.context, DATABASE_ARG, null, 1);
		database = helper.getWritableDatabase();
	}

	/**
	 * search the word with key
	 */
	public List<WordItem> getWordsInfo(String head) {
		List<WordItem> arrItems = new ArrayList<WordItem>();
		
		// The head is a LIKE pattern, so callers supply any % or _ wildcards themselves. The query
		// is neither ordered nor limited.
		Cursor cursor = database.query("dictionary", new String[] {"_id","sname", "sdetail" }, "sname like ?",
			new String[] { head }, null, null, null);
		WordItem wordItem;
		
		if (cursor.moveToFirst()) {
			do {
				wordItem = new WordItem();
				wordItem.setWordId(cursor.getInt(0));
				wordItem.setWordName(cursor.getString(1));
				wordItem.setWordDetail(cursor.getString(2));
				arrItems.add(wordItem);
			} while (cursor.moveToNext());
		}
		if (!cursor.isClosed() && cursor != null) {
			cursor.close();
		}
		database.close();
		return arrItems;
	}

	/**
	 * get words with group the result,the item(words) can't have spaces char
	 */

	public List<WordItem> getRandomLetters(String head) {
		List<WordItem> arrItems = new ArrayList<WordItem>();
		
		// Names that contain a space are excluded. At most 20 matches are returned, in random
		// order.
		Cursor cursor = database.query("dictionary", new String[] { "_id",
				"sname", "sdetail" },
				"sname not like '% %' and sname like ?",
				new String[] { head }, null, null, "random()", "20");
		WordItem wordItem ;
		if (cursor.moveToFirst()) {
			do {
				wordItem = new WordItem();
				wordItem.setWordId(cursor.getInt(0));
				wordItem.setWordName(cursor.getString(1));
				// The question is the word's own letters in shuffled order, as built by
				// CommonFunc.shuffle.
				wordItem.setQuestions(CommonFunc.shuffle(cursor.getString(1).toCharArray()));
				wordItem.setWordDetail(cursor.getString(2));
				wordItem.setChoiceId(0);
				arrItems.add(wordItem);
			} while (cursor.moveToNext());
		}
		if (!cursor.isClosed() && cursor != null) {
			cursor.close();
		}
		database.close();
		return arrItems;
	}

	/**
	 * 
	 * @param head
	 * @return return 4 multi 20 choice words
	 */
	public List<WordItem> getRandomWords(String head) {
		List<WordItem> arrItems = new ArrayList<WordItem>();
		// Each of the letters j, k, q, u, x, y and z becomes a wildcard, so the head "ka%" turns
		// into "%a%".
		String strHead = head.replaceAll("[jkquxyz]", "%");
		Cursor cursor = database.query("dictionary", new String[] { "_id",
				"sname", "sdetail" }, "sname like ?", new String[] { strHead },
				null, null, "random()", "80");
		WordItem wordItem;
		if (cursor.moveToFirst()) {
			do {
				wordItem = new WordItem();
				wordItem.setWordId(cursor.getInt(0));
				wordItem.setWordName(cursor.getString(1));
				wordItem.setQuestions(CommonFunc.shuffle(cursor.getString(1).toCharArray()));
				wordItem.setWordDetail(cursor.getString(2));
				arrItems.add(wordItem);
			} while (cursor.moveToNext());
		}
		if (!cursor.isClosed() && cursor != null) {
			cursor.close();
		}
		database.close();
		
		List<WordItem>returnArr=new ArrayList<WordItem>();
		// Rows are taken four at a time as one question, so 80 rows give 20 questions and rows
		// left over after the last full four are dropped; rand picks which of the four is the answer.
		for (int i = 0; i + 4 <= arrItems.size(); i += 4) {
			wordItem = new WordItem();
			// A new Random is made for each question, and rand falls in 0 to 3.
			int rand = new Random().nextInt(4);
			String[] strArr = new String[4];
			for (int j = 0; j < 4; j++) {
				strArr[j] = arrItems.get(i + j).getWordName();
			}
			wordItem.setWordName(arrItems.get(i + rand).getWordName());
			wordItem.setWordDetail(arrItems.get(i + rand).getWordDetail());
			wordItem.setQuestions(strArr);
			wordItem.setRandom(rand);
			// The question takes the id, name and detail of the chosen row, while all four names
			// become the choices. For example, with rand 2 the answer is the third row of the
			// group.
			wordItem.setWordId(arrItems.get(i + rand).getWordId());
			returnArr.add(wordItem);
		}
		return returnArr;
	}

    /** copy the database file from the assets on first use */
	public void copyDatabase() {
		try {
			File dbfile = context.getDatabasePath(DATABASE_ARG);
			// The copy runs only when no file exists yet, so changes made by updateError survive
			// later starts.
			if (dbfile.exists() == false) {
				File dirDatabase = new File(dbfile.getParent());
				dirDatabase.mkdir();
				dbfile.createNewFile();
				InputStream myInput = context.getAssets().open(DATABASE_NAME);
				OutputStream myOutput = new FileOutputStream(dbfile.getAbsolutePath());
				byte[] buffer = new byte[1024];
				int length = 0;
				// read returns -1 at the end of the stream, which ends the loop.
				while ((length = myInput.read(buffer)) > 0) {
					myOutput.write(buffer, 0, length);
				}
				myOutput.flush();
				myOutput.close();
				myInput.close();
			}
		} catch (Exception e) {
			// A failed copy is removed and the error passed on, so no empty or partial file is
			// opened and the next use copies the file again.
			e.printStackTrace();
			context.getDatabasePath(DATABASE_ARG).delete();
			throw new RuntimeException(e);
		}
	}

	public String getWidgetData(String head, int size) {
		String returnStr = "";
		// size is joined into the SQL text as the LIMIT, while head is bound as a parameter.
		Cursor cursor = database.rawQuery(
				"select sname,sdetail" + " from dictionary where sname like ?"
						+ " order by random() limit " + size, new String[] { head });
		// Each row adds "name=detail|||" to the string.
		while (cursor.moveToNext()) {
			returnStr += cursor.getString(0) + "=" + cursor.getString(1)
					+ "|||";
		}
		if (!cursor.isClosed() && cursor != null) {
			cursor.close();
		}
		database.close();
		// Drops the final "|||", so "a=x|||b=y|||" becomes "a=x|||b=y"; no words give "".
		return returnStr.substring(0, Math.max(0, returnStr.length() - 3));
	}

	public void updateError(List<WordItem>failItems,int iswrong){
		// The id list starts with 0 so it is never empty. With ids 5 and 9 the string ends
		// "in(0,5,9,", and the final comma is cut to give "in(0,5,9)". An empty list gives
		// "in(0)".
		String updateSQL = "update dictionary set iswrong="+iswrong +",ttesttime=datetime('now') where _id in(0,";
		for(int i=0;i<failItems.size();i++){
			updateSQL+=failItems.get(i).getWordId()+",";
		}
		database.execSQL(updateSQL.substring(0,updateSQL.length()-1)+")");
	}
	
	public void close() {
		database.close();
	}

	/**
	 * The schema and data come from the copied asset file, so both hooks are left empty.
	 */
	private static class DBOpenHelper extends SQLiteOpenHelper {
		public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
	}
}
