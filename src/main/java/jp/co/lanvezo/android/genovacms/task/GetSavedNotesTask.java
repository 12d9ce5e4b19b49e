/*
 * Loads the current author's saved notes from a local database table on a background thread and
 * delivers them as InsertEntryObject items to an AsyncTaskDelegate. start receives the
 * DataBaseAdapter and the table name, then executes the task. doInBackground queries the rows for
 * the author id stored in SharePre, builds one object per row from its named columns, and closes
 * the cursor. onPostExecute passes the list to onSuccess or the failure to onFailed.
 */
package jp.co.lanvezo.android.genovacms.task;

import android.database.Cursor;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import jp.co.lanvezo.android.genovacms.data.database.DataBaseAdapter;
import jp.co.lanvezo.android.genovacms.data.object.InsertEntryObject;
import jp.co.lanvezo.android.genovacms.ui.UIApplication;
import jp.co.lanvezo.android.genovacms.util.SharePre;

public class GetSavedNotesTask extends
		AsyncTask<String, Void, AsyncTaskResult<List<InsertEntryObject>>> {

	private AsyncTaskDelegate<List<InsertEntryObject>> mDelegate;

	private String tableName;
	private DataBaseAdapter mDB;

	/**
	 * Cleared at the start of each run and returned as the success content. It is replaced by null
	 * when reading fails.
	 */
	private List<InsertEntryObject> mNoteList = new ArrayList<InsertEntryObject>();

	public GetSavedNotesTask(
			AsyncTaskDelegate<List<InsertEntryObject>> delegate) {
		mDelegate = delegate;
	}

	@Override
	protected void onPreExecute() {
		mDelegate.willStart(this);
	}

	/**
	 * The adapter and the table come in here because doInBackground ignores its varargs. This task
	 * only queries the adapter and never closes it.
	 */
	public void start(DataBaseAdapter mdata, String tableName) {
		this.mDB = mdata;
		this.tableName = tableName;
		this.execute();
	}

	@Override
	protected AsyncTaskResult<List<InsertEntryObject>> doInBackground(
			String... arg0) {
		String errText = null;
		mNoteList.clear();
		Cursor cur = null;
		try {

			// Rows are filtered by the author id saved at login. A null or empty cursor yields an
			// empty list and still counts as success.
			cur = mDB.selectFromTableItem(tableName, SharePre
					.getAuthorID(UIApplication.getInstance()));
			if (cur != null && cur.getCount() > 0) {
				for (int i = 0; i < cur.getCount(); i++) {
					// Arguments follow the InsertEntryObject constructor order and are mostly read
					// as strings by column name. The argument after entry_url is always "", and
					// time is read as a long.
					InsertEntryObject item = new InsertEntryObject(cur.getInt(cur
							.getColumnIndex("notes_id")),
							cur.getString(cur.getColumnIndex(
									"website_name")),
							cur.getString(cur.getColumnIndex(
									"diary_blog_id")),
							cur.getString(cur.getColumnIndex(
									"title")),
							cur.getString(cur
									.getColumnIndex("text")),
							cur.getString(cur.getColumnIndex(
									"category_name")),
							cur.getString(cur.getColumnIndex(
									"category_id")),
							cur.getString(cur.getColumnIndex(
									"position")),
							cur.getString(cur.getColumnIndex(
									"state")),
							cur.getString(cur.getColumnIndex("url")),
							cur.getString(cur.getColumnIndex("ymd")),
							cur.getString(cur.getColumnIndex("hms")),
							cur.getString(cur.getColumnIndex(
									"asset_datas_data_1")),
							cur.getString(cur.getColumnIndex(
									"asset_datas_name_1")),
							cur.getString(cur.getColumnIndex(
									"asset_datas_label_1")),
							cur.getString(cur.getColumnIndex(
									"asset_datas_data_2")),
							cur.getString(cur.getColumnIndex(
									"asset_datas_name_2")),
							cur.getString(cur.getColumnIndex(
									"asset_datas_label_2")),
							cur.getString(cur.getColumnIndex(
									"asset_datas_data_3")),
							cur.getString(cur.getColumnIndex(
									"asset_datas_name_3")),
							cur.getString(cur.getColumnIndex(
									"asset_datas_label_3")),
							cur.getInt(cur.getColumnIndex(
									"checked")),
							cur.getInt(cur.getColumnIndex(
									"entry_id")),
							cur.getString(cur.getColumnIndex(
									"entry_url")), "", cur
									.getLong(cur.getColumnIndex(
											"time")));
					mNoteList.add(item);
					// Moving after each row is built keeps the loop index and the cursor position
					// in step.
					cur.moveToNext();
				}
				cur.close();
			}
			// Reached for both an empty and a filled table, so only an exception turns the result
			// into an error.
			errText = "OK";

		} catch (Exception e) {
			// On any exception the list is nulled and the cursor closed. errText stays null, so
			// the delegate gets onFailed with a null message.
			e.printStackTrace();
			mNoteList = null;
			if (cur != null) {
				cur.close();
			}
		}
		AsyncTaskResult<List<InsertEntryObject>> result = null;
		if (errText != null) {
			result = AsyncTaskResult.createNormalResult(mNoteList);
		} else {
			result = AsyncTaskResult.createErrorResult(errText, null);
		}
		return result;
	}

	@Override
	protected void onPostExecute(AsyncTaskResult<List<InsertEntryObject>> result) {
		if (result.isError()) {
			mDelegate
					.onFailed(this, result.getThrowable(), result.getErrorMsg());
		} else {
			mDelegate.onSuccess(this, result.getContent());
		}
	}

}
