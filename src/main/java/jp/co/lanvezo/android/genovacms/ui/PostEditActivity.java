/*
 * Lists saved notes from the local database so the user can tick several and delete them together.
 * onCreate opens DataBaseAdapter and starts GetSavedNotesTask, whose callbacks fill
 * mObjectNoteList and toggle the mask and the empty-state image. Row taps flip each note's
 * check_status and refresh the delete counter, and the delete button removes every checked note
 * from the database before returning to PostActivity. The task and the delete path share one mDB
 * instance, which is closed in onDestroy. Cancel, delete and the back key each start PostActivity
 * and finish this screen.
 */
package jp.co.lanvezo.android.genovacms.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.lanvezo.android.genovacms.R;
import jp.co.lanvezo.android.genovacms.data.database.DataBaseAdapter;
import jp.co.lanvezo.android.genovacms.data.object.InsertEntryObject;
import jp.co.lanvezo.android.genovacms.task.AsyncTaskDelegate;
import jp.co.lanvezo.android.genovacms.task.GetSavedNotesTask;
import jp.co.lanvezo.android.genovacms.util.SharePre;
import jp.co.lanvezo.android.genovacms.util.Util;

@SuppressLint("ResourceAsColor")
public class PostEditActivity extends NetBaseActivity {
	
	private Context mContext;
	
	//データベース
	private DataBaseAdapter mDB;
	
	//ListView参照変数
	private ListView mListView;
	private ListViewAdapter mListViewAdapter;
	
	/**
	 * Backing list for the adapter; an entry is selected when its check_status is "CHECKED" and
	 * unselected for any other value, and only the task callbacks replace its contents.
	 */
	private List<InsertEntryObject> mObjectNoteList = new ArrayList<InsertEntryObject>();
	
	private DisplayMetrics dm;
	private int dmw,dmh;

	private ImageView navigationbar,cancelbtn,delBtn,noarticle;
	private TextView delcounttv;
	
	private LinearLayout bottomLayout,masklayout;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
 		dmw = dm.widthPixels;
 		dmh = dm.heightPixels;
 		
        mContext = this;
        setContentView(R.layout.post_edit_activity);
        
        mDB = new DataBaseAdapter(this);
        // The connection is opened before actionGetSavedNotesTask runs at the end of onCreate,
        // since the task and later deletes both use it.
        mDB.open();
       
        navigationbar = (ImageView) findViewById(R.id.navigationbar);
        cancelbtn = (ImageView) findViewById(R.id.cancelbtn);
        
        delBtn = (ImageView) findViewById(R.id.delBtn);
        delcounttv = (TextView) findViewById(R.id.delcounttv);
    	masklayout = (LinearLayout) findViewById(R.id.masklayout);
    	bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
    	
    	// The mask and the empty-state image start hidden; willStart shows the mask while notes
    	// load.
    	masklayout.setVisibility(View.INVISIBLE);
        
        noarticle = (ImageView) findViewById(R.id.noarticle);
        
        mListView = (ListView) findViewById(R.id.xListView);
        mListViewAdapter = new ListViewAdapter(mContext); 
        mListView.setOnItemClickListener(mListOnItemClick);
        mListView.setAdapter(mListViewAdapter);
        
        noarticle.setVisibility(View.INVISIBLE);
        
        navigationtitle = (TextView) findViewById(R.id.navigationtitle);
        navigationtitle.setTypeface(regularTypeface);
        navigationtitle.setLayoutParams(Util.getLinearLayoutPararmWC(dmw, dmh, 400));
        noarticle.setLayoutParams(Util.getLinearLayoutPararmWH(dmw, dmh, 399, 401));
        
        navigationbar.setLayoutParams(Util.getLinearLayoutPararmWH(dmw, dmh, 640, 60));
        cancelbtn.setLayoutParams(Util.getLinearLayoutPararmWHRT(dmw, dmh, 137, 58, 12, 0));
        delBtn.setLayoutParams(Util.getLinearLayoutPararmWHL(dmw, dmh, 104, 32, 12));
        delcounttv.setLayoutParams(Util.getLinearLayoutPararmWHL(dmw, dmh, 104, 32, 12));
        
        // The counter starts gray with its layout text, matching the zero-selection state that the
        // click handler restores.
        delcounttv.setTextColor(getResources().getColor(R.color.gray));
        bottomLayout.setLayoutParams(Util.getRelativeLayoutPararmH(dmw, dmh, 60));
        
        initListener();
        
        actionGetSavedNotesTask();
        
	}
    
    private void initListener() {
    	cancelbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(PostEditActivity.this, PostActivity.class);
				startActivity(intent);
				finish();
			}
    		
    	});
    	delBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing checked, deleteCheckedNotes returns false and the tap does nothing;
				// the list is not refreshed here because the screen is replaced by PostActivity.
				if(deleteCheckedNotes()){
					Intent intent = new Intent(PostEditActivity.this, PostActivity.class);
					startActivity(intent);
					finish();
				}
				
			}
			
		});
    	// An empty listener makes the mask clickable, so while it is visible, taps land on it
    	// instead of on the list beneath.
    	masklayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			}
    		
    	});
    }
    
    //選択されているメモの数を取得する
	private int getCheckedCount(){
		int count = 0;
		for(int i=0;i<mObjectNoteList.size();i++){
			// Example: three notes with statuses "CHECKED", "" and "CHECKED" give a count of 2.
			if(mObjectNoteList.get(i).check_status.equals("CHECKED")){
				count++;
			}
		}
		return count;
	}
    
	//選択されたメモを削除する
	private boolean deleteCheckedNotes(){
		boolean isDeleted = false;
		for(int i=0;i<mObjectNoteList.size();i++){
			if(mObjectNoteList.get(i).check_status.equals("CHECKED")){
				// Each checked note is deleted by its notes_id from TABLE_SAVED_NOTES, together
				// with the author ID read from SharePre.
				mDB.deleteTableNotesByNotesId(DataBaseAdapter.TABLE_SAVED_NOTES, mObjectNoteList.get(i).notes_id, SharePre.getAuthorID(this),true);
				// isDeleted becomes true at the first checked note and stays true for the rest of
				// the loop.
				isDeleted = true;
			}
		}
		return isDeleted;
	}
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    	// The null guard keeps teardown from throwing when mDB is null.
    	if( mDB != null ) mDB.close();
    }
    
    AdapterView.OnItemClickListener mListOnItemClick = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// position indexes mObjectNoteList directly, which assumes the list has no header
			// rows, so list index equals data index.
			InsertEntryObject obj = mObjectNoteList.get(position);
			ImageView icon_check = (ImageView) view.findViewById(R.id.icon_check);
			RelativeLayout edit_item_bg = (RelativeLayout) view.findViewById(R.id.edit_item_bg);
			// The tapped row is repainted in place instead of calling notifyDataSetChanged;
			// getView paints from the same check_status, so recycled rows stay consistent.
			if(obj.check_status.equals("CHECKED")){
				mObjectNoteList.get(position).check_status = "";
				icon_check.setImageResource(R.drawable.icon_article_check);
				edit_item_bg.setBackgroundResource(R.color.white);
			}else{
				mObjectNoteList.get(position).check_status = "CHECKED";
				icon_check.setImageResource(R.drawable.icon_check_ok01);
				edit_item_bg.setBackgroundResource(R.color.edit_item_bg);
			}
			
			// The count is recomputed over the whole list on each tap rather than kept as a
			// running total.
			int delCount = getCheckedCount();
			if(delCount > 0){
				delcounttv.setTextColor(getResources().getColor(R.color.white));
				// Example: with two notes checked, the label joins txt_delete, txt_mark_02_l, "2"
				// and txt_mark_02_r in that order, shown in white.
				delcounttv.setText(getString(R.string.txt_delete)+ getString(R.string.txt_mark_02_l) +delCount+ getString(R.string.txt_mark_02_r));
			}else{
				delcounttv.setTextColor(getResources().getColor(R.color.gray));
				delcounttv.setText(getString(R.string.txt_delete));
			}
		}
	};
    
    public class ListViewAdapter extends BaseAdapter {
    	
		private LayoutInflater mInflater;
		
		public ListViewAdapter(Context context){
			this.mInflater = LayoutInflater.from(context);		
		}
		
		public int getCount() {
			return mObjectNoteList.size();
		}

		public Object getItem(int arg0) {
			return mObjectNoteList.get(arg0);
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ListData holder = null;
			
			if(convertView == null){
				holder = new ListData();
				convertView = mInflater.inflate(R.layout.post_edit_list_item, null);
				holder.edit_item_bg = (RelativeLayout) convertView.findViewById(R.id.edit_item_bg);
				
				holder.noteimg = (ImageView) convertView.findViewById(R.id.noteimg);
				holder.icon_check = (ImageView) convertView.findViewById(R.id.icon_check);
				
				holder.ymd = (TextView) convertView.findViewById(R.id.ymd);
				holder.hms = (TextView) convertView.findViewById(R.id.hms);
				
				holder.notestitle = (TextView) convertView.findViewById(R.id.notestitle);
				holder.notescontent = (TextView) convertView.findViewById(R.id.notescontent);
				
				holder.timeLayout = (LinearLayout) convertView.findViewById(R.id.timeLayout);
				
				holder.icon_check.setLayoutParams(Util.getLinearLayoutPararmWH(dmw, dmh, 30, 28));
				holder.timeLayout.setLayoutParams(Util.getLinearLayoutPararmW(dmw, dmh, 80));
				holder.noteimg.setLayoutParams(Util.getSquareLinearLayoutPararmWH(dmw, dmh, 80, 80));
				
				convertView.setTag(holder);
			}else{
				holder = (ListData) convertView.getTag();
			}
			
			try{
				
				InsertEntryObject obj = mObjectNoteList.get(position);
				
				// A Util.getDate result of 0 selects the today string, 1 selects the yesterday
				// string, and any other value falls back to the stored ymd text.
				if(Util.getDate(obj.time)==0){
					holder.ymd.setText(R.string.txt_today);
				}else if(Util.getDate(obj.time)==1){
					holder.ymd.setText(R.string.txt_yestody);
				}else{
					holder.ymd.setText(obj.ymd);
				}
				
				holder.hms.setText(obj.hms);
				
				if(obj.check_status.equals("CHECKED")){
					holder.icon_check.setImageResource(R.drawable.icon_check_ok01);
					holder.edit_item_bg.setBackgroundResource(R.color.edit_item_bg);
				}else{
					holder.icon_check.setImageResource(R.drawable.icon_article_check);
					holder.edit_item_bg.setBackgroundResource(R.color.white);
				}
				
				// A null or empty title displays the literal "(no title)".
				if(obj.title != null && !obj.title.equals("")){
					holder.notestitle.setText(obj.title);
				}else{
					holder.notestitle.setText("(no title)");
				}
				holder.notescontent.setText(obj.text);
				
				// A non-empty asset path loads a bitmap using options from
				// Util.getBitmapSizeOptionS; an empty path shows the nocolor drawable, so a
				// recycled row does not keep a previous note's image.
				if(!obj.asset_datas_data_1.equals("")){
					holder.noteimg.setImageBitmap(Util.readBitmap(obj.asset_datas_data_1, 
							  Util.getBitmapSizeOptionS(obj.asset_datas_data_1)));
				}else{
					holder.noteimg.setImageResource(R.drawable.nocolor);
				}
				
			}catch(Exception e){
				// Any exception while binding is printed, and the row is returned with whatever
				// was set before the failure.
				e.printStackTrace();
			}
			return convertView;
		}
		
	}
    
    public final class ListData {
    	public TextView ymd,hms;
    	public ImageView noteimg,icon_check;
    	public TextView notestitle,notescontent;
    	public LinearLayout timeLayout;
    	public RelativeLayout edit_item_bg;
    }
    
    private void actionGetSavedNotesTask(){
		GetSavedNotesTask listTask = new GetSavedNotesTask(new AsyncTaskDelegate<List<InsertEntryObject>>() {
				@Override
				public void willStart(AsyncTask<?,?,?> asyncTask) {
					masklayout.setVisibility(View.VISIBLE);
					noarticle.setVisibility(View.INVISIBLE);
				}
				
				@Override
				public void onSuccess(AsyncTask<?,?,?> asyncTask, List<InsertEntryObject> e) {
					// A null or empty result leaves mObjectNoteList and the adapter untouched and
					// only shows the noarticle image.
					if(e != null && e.size()!=0){
						mObjectNoteList.clear();
						mObjectNoteList.addAll(e);
						noarticle.setVisibility(View.INVISIBLE);
						mListViewAdapter.notifyDataSetChanged();
					}else{
						//保存されたメモがない場合
						noarticle.setVisibility(View.VISIBLE);
					}
					masklayout.setVisibility(View.INVISIBLE);
				}					

				@Override
				public void onFailed(AsyncTask<?,?,?> asyncTask, Throwable t, String errMsg) {
					// Failure clears the list and refreshes the adapter, so no stale rows remain
					// under the empty-state image.
					mObjectNoteList.clear();
					mListViewAdapter.notifyDataSetChanged();
					//保存されたメモがない場合
					noarticle.setVisibility(View.VISIBLE);
					// The mask is hidden on both success and failure, so taps reach the list again
					// once loading ends.
					masklayout.setVisibility(View.INVISIBLE);
				}					
			});
			listTask.start(mDB,DataBaseAdapter.TABLE_SAVED_NOTES);
		
    }
    
    @Override public boolean dispatchKeyEvent (KeyEvent event) {
    	// Back is consumed on both press and release, so the default back handling never runs;
    	// only ACTION_DOWN navigates, so one press starts PostActivity once.
    	if (event.getKeyCode () == KeyEvent.KEYCODE_BACK) { 
    		boolean isHandled = false; 
    		if (event.getAction () == KeyEvent.ACTION_DOWN) { 
    			Intent intent = new Intent(PostEditActivity.this, PostActivity.class);
    			startActivity(intent);
    			finish();
    		} isHandled = true; 
    		return isHandled; 
    	} 
    	return super.dispatchKeyEvent (event);
    }
    
}
