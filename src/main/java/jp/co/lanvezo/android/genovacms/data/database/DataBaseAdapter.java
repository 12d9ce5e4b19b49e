/*
 * Stores notes in two tables of one SQLite file, one for saved notes and one for uploaded notes,
 * with identical columns. open() builds a helper and a writable handle per table. Each query and
 * write method picks a handle by comparing its table name with TABLE_SAVED_NOTES. Rows are
 * filtered by author_id and, for single notes, notes_id. Exceptions are printed and swallowed, so
 * failures show only as null, zeros or an unchanged table.
 */
package jp.co.lanvezo.android.genovacms.data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import jp.co.lanvezo.android.genovacms.util.Util;

public class DataBaseAdapter {

	/**
	 * Both helpers get this same name and version, so the two tables share one database file.
	 */
	private static final int DB_VERSION = 1;
	private static final String DB_NAME = "Genom.db";
	/**
	 * Only TABLE_SAVED_NOTES is matched by value. Any other string selects the uploaded-notes
	 * handle, while the SQL still uses that string as the table name.
	 */
	public static final String TABLE_SAVED_NOTES = "SAVED_NOTES";
	public static final String TABLE_UPLODEDED_NOTES = "UPLODEDED_NOTES";

	private Context mContext = null;
	/**
	 * Set by open(); every query and write method reads them, so open() must run first.
	 */
	private SQLiteDatabase mSQLiteSavedTableNotes = null;
	private SQLiteDatabase mSQLiteUploadedTableNotes = null;

	private DataBaseHelper mSavedTableNotesDh = null;
	private DataBaseHelper mUploadedTableNotesDh = null;

	public final String author_id    = "author_id";

	/**
	 * Column names shared by both CREATE strings, by insertTableNotes and by cursor lookups. Each
	 * table gets the same 27 columns and no primary key or unique constraint, so rows with equal
	 * notes_id and author_id can coexist. blog_id, diary_blog_id and category_id are text, while
	 * notes_id, author_id, checked, entry_id and time are integers.
	 */
	public final String notes_id    = "notes_id";
	public final String title       = "title";
	public final String text        = "text";
	public final String position    = "position";
	public final String checked    = "checked";
	public final String website_name = "website_name";
	public final String diary_blog_id     = "diary_blog_id" ;
	public final String blog_id      = "blog_id" ;
	public final String category_name      = "category_name" ;
	public final String category_id      = "category_id" ;
	public final String url    = "url" ;
	public final String ymd    = "ymd" ;
	public final String hms    = "hms" ;
	public final String asset_datas_data_1    = "asset_datas_data_1" ;
	public final String asset_datas_name_1    = "asset_datas_name_1" ;
	public final String asset_datas_label_1    = "asset_datas_label_1" ;
	public final String asset_datas_data_2    = "asset_datas_data_2" ;
	public final String asset_datas_name_2    = "asset_datas_name_2" ;
	public final String asset_datas_label_2    = "asset_datas_label_2" ;
	public final String asset_datas_data_3    = "asset_datas_data_3" ;
	public final String asset_datas_name_3    = "asset_datas_name_3" ;
	public final String asset_datas_label_3    = "asset_datas_label_3" ;
	public final String entry_id = "entry_id";
	public final String entry_url = "entry_url" ;
	public final String time    = "time";
	public final String state    = "state";

	// テーブル作成クエリ
	//@formatter:off

	private final String CREATE_SAVED_TABLE_NOTES =
			"CREATE TABLE IF NOT EXISTS " + TABLE_SAVED_NOTES + " ("
			+ notes_id + " INTEGER, "
			+ author_id + " INTEGER, "
			+ website_name + " text, "
			+ diary_blog_id + " text, "
			+ blog_id + " text, "

			+ title + " text, "
			+ text + " text, "
			+ category_name + " text, "
			+ category_id + " text, "
			+ position + " text, "
			+ state + " text, "
			+ url + " text, "

			+ ymd + " text, "
			+ hms + " text, "
			+ asset_datas_data_1 + " text, "
			+ asset_datas_name_1 + " text, "
			+ asset_datas_label_1 + " text, "
			+ asset_datas_data_2 + " text, "
			+ asset_datas_name_2 + " text, "
			+ asset_datas_label_2 + " text, "
			+ asset_datas_data_3 + " text, "
			+ asset_datas_name_3 + " text, "
			+ asset_datas_label_3 + " text, "
			+ checked + " INTEGER "
			+ "," + entry_id + " INTEGER "
			+ "," + entry_url + " text, "

			+ time + " INTEGER"
		+ ");";

	//@formatter:on
	// テーブル作成クエリ
	//@formatter:off

	private final String CREATE_UPLODEDTABLE_NOTES =
			"CREATE TABLE IF NOT EXISTS " + TABLE_UPLODEDED_NOTES + " ("
			+ notes_id + " INTEGER, "
			+ author_id + " INTEGER, "
			+ website_name + " text, "
			+ diary_blog_id + " text, "
			+ blog_id + " text, "

			+ title + " text, "
			+ text + " text, "
			+ category_name + " text, "
			+ category_id + " text, "
			+ position + " text, "
			+ state + " text, "
			+ url + " text, "

			+ ymd + " text, "
			+ hms + " text, "
			+ asset_datas_data_1 + " text, "
			+ asset_datas_name_1 + " text, "
			+ asset_datas_label_1 + " text, "
			+ asset_datas_data_2 + " text, "
			+ asset_datas_name_2 + " text, "
			+ asset_datas_label_2 + " text, "
			+ asset_datas_data_3 + " text, "
			+ asset_datas_name_3 + " text, "
			+ asset_datas_label_3 + " text, "
			+ checked + " INTEGER "
			+ "," + entry_id + " INTEGER "
			+ "," + entry_url + " text, "

			+ time + " INTEGER"
		+ ");";

	//@formatter:on
	public DataBaseAdapter(Context context)
	{
		mContext = context;
	}

	/**
	 * Each table gets its own helper and writable handle on the same file. The create strings use
	 * IF NOT EXISTS, so running them where a table already exists keeps its rows.
	 */
	public void open()
	{

		mSavedTableNotesDh = new DataBaseHelper(mContext ,DB_NAME, null, DB_VERSION,CREATE_SAVED_TABLE_NOTES ,TABLE_SAVED_NOTES);  //データベースを作り
		mSQLiteSavedTableNotes = mSavedTableNotesDh.getWritableDatabase();  //書き込む用に　
		mSavedTableNotesDh.onCreate(mSQLiteSavedTableNotes);  //テーブルがなければ作成する

		mUploadedTableNotesDh = new DataBaseHelper(mContext ,DB_NAME, null, DB_VERSION,CREATE_UPLODEDTABLE_NOTES ,TABLE_UPLODEDED_NOTES);  //データベースを作り
		mSQLiteUploadedTableNotes = mUploadedTableNotesDh.getWritableDatabase();  //書き込む用に　
		mUploadedTableNotesDh.onCreate(mSQLiteUploadedTableNotes);  //テーブルがなければ作成する

	}

	/**
	 * Requires a prior open(), since both helper fields are null until then.
	 */
	public void close(){   //接続を閉じる
		mSavedTableNotesDh.close();
		mUploadedTableNotesDh.close();
	}


	/**
	 * Returns one author's notes, newest time first, with the cursor on its first row. The caller
	 * owns the cursor and must close it. Null means no rows or a failed query.
	 */
	public Cursor selectFromTableItem(String TableName,int a_author_id)
	{
		Cursor mCursor = null;
		SQLiteDatabase mSQLiteDatabase = null;
		if(TABLE_SAVED_NOTES.equals(TableName))
		{
			mSQLiteDatabase = mSQLiteSavedTableNotes;
		}else
		{
			mSQLiteDatabase = mSQLiteUploadedTableNotes;
		}
		try
		{
			String sql = "SELECT * FROM " + TableName + " WHERE author_id = " + a_author_id + "  ORDER BY time DESC "    ;
			Cursor cs = mSQLiteDatabase.rawQuery(sql, null);

			// An empty cursor is closed and null is returned.
			if (cs.getCount() != 0) //行がある場合だけ返す
			{
				cs.moveToFirst();
				mCursor = cs;
			}else
			{
				cs.close();
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return mCursor;
	}

	/**
	 * Because the table has no key, several rows may match. The cursor starts on the first one
	 * SQLite returns and must be closed by the caller. Null means no match or a failed query.
	 */
	public Cursor selectFromTableNotesById(String TableName,int a_notes_id,int a_author_id)
	{
		Cursor mCursor = null;
		SQLiteDatabase mSQLiteDatabase = null;
		if(TABLE_SAVED_NOTES.equals(TableName))
		{
			mSQLiteDatabase = mSQLiteSavedTableNotes;
		}else
		{
			mSQLiteDatabase = mSQLiteUploadedTableNotes;
		}
		try
		{
			String sql = "SELECT * FROM " + TableName + " WHERE notes_id = " + a_notes_id + " AND author_id="+ a_author_id;
			Cursor cs = mSQLiteDatabase.rawQuery(sql, null);

			if (cs.getCount() != 0) //行がある場合だけ返す
			{
				cs.moveToFirst();
				mCursor = cs;
			}else
			{
				cs.close();
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return mCursor;
	}

	/**
	 * Returns {notes_id of the latest-time row, notes_id of the earliest-time row} for one author,
	 * or {0, 0} when there are no rows or the query fails.
	 */
	public int[] getMaxAndOldestNotesId(String TableName,int a_author_id)
	{
		int[] result = {0,0};
		SQLiteDatabase mSQLiteDatabase = null;
		if(TABLE_SAVED_NOTES.equals(TableName))
		{
			mSQLiteDatabase = mSQLiteSavedTableNotes;
		}else
		{
			mSQLiteDatabase = mSQLiteUploadedTableNotes;
		}
		Cursor mCursor = null;
		try
		{
			String sql = "SELECT * FROM " + TableName + " WHERE author_id = " + a_author_id + "  ORDER BY time DESC "    ;
			mCursor = mSQLiteDatabase.rawQuery(sql, null);
			if (mCursor.getCount() != 0)
			{
				mCursor.moveToFirst();
				// Example: rows (id 7, time 300), (4, 200), (2, 100) sort as 7, 4, 2, giving {7,
				// 2}. With one row, both entries hold its id.
				result[0] = mCursor.getInt(mCursor.getColumnIndex(notes_id));

				mCursor.moveToLast();
				result[1] = mCursor.getInt(mCursor.getColumnIndex(notes_id));
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}finally{  //必ず実行する
			if( mCursor != null )
			{
				mCursor.close();
			}
		}
		return result;
	}

	/**
	 * Sorts ascending by time and takes the first row's notes_id, or 0 when there are no rows; a
	 * real notes_id of 0 looks the same.
	 */
	public int getOldestNotesId(String TableName,int a_author_id)
	{
		int result = 0;
		SQLiteDatabase mSQLiteDatabase = null;
		if(TABLE_SAVED_NOTES.equals(TableName))
		{
			mSQLiteDatabase = mSQLiteSavedTableNotes;
		}else
		{
			mSQLiteDatabase = mSQLiteUploadedTableNotes;
		}
		Cursor mCursor = null;
		try
		{
			String sql = "SELECT * FROM " + TableName + " WHERE author_id = " + a_author_id + "  ORDER BY time ASC "    ;
			mCursor = mSQLiteDatabase.rawQuery(sql, null);
			if (mCursor.getCount() != 0)
			{
				mCursor.moveToFirst();

				result = mCursor.getInt(mCursor.getColumnIndex(notes_id));
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}finally{  //必ず実行する
			if( mCursor != null )
			{
				mCursor.close();
			}
		}
		return result;
	}

	/**
	 * Counts by loading the author's rows and reading getCount; 0 covers both no rows and a failed
	 * query.
	 */
	public int getTableNotesCount(String TableName,int a_author_id)
	{
		int result = 0;
		SQLiteDatabase mSQLiteDatabase;
		if(TABLE_SAVED_NOTES.equals(TableName))
		{
			mSQLiteDatabase = mSQLiteSavedTableNotes;
		}else
		{
			mSQLiteDatabase = mSQLiteUploadedTableNotes;
		}
		Cursor mCursor = null;
		try
		{
			String sql = "SELECT * FROM " + TableName + " WHERE author_id = " + a_author_id;
			mCursor =  mSQLiteDatabase.rawQuery(sql, null);
			if (mCursor == null || mCursor.getCount() == 0)
			{
				// Returning inside try still runs finally, so the empty cursor is closed too.
				return result;
			}
			mCursor.moveToFirst();
			result = mCursor.getCount() ;
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}finally{  //必ず実行する
			if( mCursor != null )
			{
				mCursor.close();
			}
		}
		return result;
	}

	/**
	 * Always appends a new row; an existing notes_id gets a second row. The three asset data
	 * values are later treated as file paths by deleteTableNotesByNotesId.
	 */
	public void insertTableNotes(	String TableName
			,final int a_notes_id
			,final int a_author_id
			,final String a_website_name
			,final String a_blog_id
			,final String a_diary_blog_id
			,final String a_title
			,final String a_text
			,final String a_category_name
			,final String a_category_id
			,final String a_position
			,final String a_state
			,final String a_url
			,final String a_ymd
			,final String a_hms
			,final String a_asset_datas_data_1
			,final String a_asset_datas_name_1
			,final String a_asset_datas_label_1
			,final String a_asset_datas_data_2
			,final String a_asset_datas_name_2
			,final String a_asset_datas_label_2
			,final String a_asset_datas_data_3
			,final String a_asset_datas_name_3
			,final String a_asset_datas_label_3
			,final int a_checked
			,final int a_entry_id
			,final String a_entry_url
			,final long a_time
	)
	{
		SQLiteDatabase mSQLiteDatabase;
		if(TABLE_SAVED_NOTES.equals(TableName))
		{
			mSQLiteDatabase = mSQLiteSavedTableNotes;
		}else
		{
			mSQLiteDatabase = mSQLiteUploadedTableNotes;
		}
		try
		{
			ContentValues cv = new ContentValues();
			cv.put(notes_id      ,a_notes_id);
			cv.put(author_id     ,a_author_id);

			cv.put(website_name            ,a_website_name);
			cv.put(diary_blog_id             ,a_diary_blog_id );
			cv.put(blog_id              ,a_blog_id );

			cv.put(title            ,a_title);
			cv.put(text             ,a_text);
			cv.put(category_name    ,a_category_name);
			cv.put(category_id      ,a_category_id);
			cv.put(position         ,a_position);
			cv.put(state			,a_state);
			cv.put(url         ,a_url );

			cv.put(ymd    ,a_ymd );
			cv.put(hms    ,a_hms );
			cv.put(asset_datas_data_1    ,a_asset_datas_data_1 );
			cv.put(asset_datas_name_1    ,a_asset_datas_name_1 );
			cv.put(asset_datas_label_1    ,a_asset_datas_label_1 );
			cv.put(asset_datas_data_2    ,a_asset_datas_data_2 );
			cv.put(asset_datas_name_2    ,a_asset_datas_name_2 );
			cv.put(asset_datas_label_2    ,a_asset_datas_label_2 );
			cv.put(asset_datas_data_3    ,a_asset_datas_data_3 );
			cv.put(asset_datas_name_3    ,a_asset_datas_name_3 );
			cv.put(asset_datas_label_3   ,a_asset_datas_label_3);
			cv.put(checked             ,a_checked );
			cv.put(entry_id             ,a_entry_id );
			cv.put(entry_url             ,a_entry_url );

			cv.put(time             ,a_time);

			String fields = null;
			// SQLiteDatabase.insert signals a failed insert by returning -1 rather than throwing;
			// the returned row id is not used here.
			mSQLiteDatabase.insert(TableName, fields, cv);
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Deletes every row matching notesid and author. When isdeleteImg is true, it first passes the
	 * files named in the first matching row's three asset data columns to Util.deleteFiles.
	 */
	public void deleteTableNotesByNotesId(String TableName  ,final int notesid,final int a_author_id,Boolean isdeleteImg)
	{
		SQLiteDatabase mSQLiteDatabase;
		if(TABLE_SAVED_NOTES.equals(TableName))
		{
			mSQLiteDatabase = mSQLiteSavedTableNotes;
		}else
		{
			mSQLiteDatabase = mSQLiteUploadedTableNotes;
		}
		// Files go first, because their paths are read from the row about to be removed.
		if( isdeleteImg )
		{
			Cursor acursor = selectFromTableNotesById(TableName, notesid,a_author_id);
			if( acursor != null )
			{
				String data1 = acursor.getString(acursor.getColumnIndex(asset_datas_data_1));
				String data2 = acursor.getString(acursor.getColumnIndex(asset_datas_data_2));
				String data3 = acursor.getString(acursor.getColumnIndex(asset_datas_data_3));
				// Null or empty slots mean no image there and are skipped.
				if( data1 != null
						&& ! "".equals(data1) )
				{
					Util.deleteFiles(new File(data1));
				}
				if( data2 != null
						&& ! "".equals(data2) )
				{
					Util.deleteFiles(new File(data2));
				}
				if( data3 != null
						&& ! "".equals(data3) )
				{
					Util.deleteFiles(new File(data3));
				}
				// Closed here because selectFromTableNotesById hands the cursor to its caller.
				acursor.close();
			}
		}
		try
		{
			// Matching both ids leaves a note with the same notes_id under another author in
			// place.
			mSQLiteDatabase.delete(TableName, notes_id+ " = " + notesid +" AND " + author_id +" = "+a_author_id, null);
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	/**
	 * Removes all of one author's notes from the chosen table without touching image files.
	 */
	public void deleteTableNotes(String TableName,final int a_author_id)
	{
		SQLiteDatabase mSQLiteDatabase;
		if(TABLE_SAVED_NOTES.equals(TableName))
		{
			mSQLiteDatabase = mSQLiteSavedTableNotes;
		}else
		{
			mSQLiteDatabase = mSQLiteUploadedTableNotes;
		}
		try
		{
			mSQLiteDatabase.delete(TableName, "author_id = " + a_author_id, null);
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

}
