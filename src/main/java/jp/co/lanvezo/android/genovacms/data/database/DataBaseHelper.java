/*
 * Opens a SQLite database by name and version and runs the single create statement given to the
 * constructor when the file is first created.
 */
package jp.co.lanvezo.android.genovacms.data.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 1テーブル分のヘルパー：渡された作成SQLでテーブルを作ります
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	private final String createSql;

	public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
			String createSql, String tableName) {
		super(context, name, factory, version);
		this.createSql = createSql;
	}

	/**
	 * SQLiteOpenHelper calls this only for a database with no version yet, so a changed createSql
	 * never reaches an existing file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
