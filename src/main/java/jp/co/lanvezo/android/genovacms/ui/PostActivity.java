/*
 * Shows two lists of notes read from a local database, saved drafts and uploaded posts, and
 * switches between them by rotating the content area. onCreate sizes views from the screen metrics
 * through Util, opens the database, registers a broadcast receiver and loads the drafts. The
 * uploaded list loads only when the rotation towards it ends. The fields viewId, enableRefresh and
 * isOver coordinate each rotation: showPosted or showPost set them, and the interpolated-time
 * listener swaps the visible layout at the midpoint and calls setbtn at the end. A sliding
 * settings menu behind a mask layer offers logout, and a notice bar shown in POST_FINISHED mode
 * opens the entry that was just posted.
 */
package jp.co.lanvezo.android.genovacms.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.co.lanvezo.android.genovacms.R;
import jp.co.lanvezo.android.genovacms.data.database.DataBaseAdapter;
import jp.co.lanvezo.android.genovacms.data.object.InsertEntryObject;
import jp.co.lanvezo.android.genovacms.task.AsyncTaskDelegate;
import jp.co.lanvezo.android.genovacms.task.GetSavedNotesTask;
import jp.co.lanvezo.android.genovacms.util.RotateAnimation;
import jp.co.lanvezo.android.genovacms.util.SharePre;
import jp.co.lanvezo.android.genovacms.util.Util;
import jp.co.lanvezo.android.genovacms.views.SlidingLayout;

public class PostActivity extends NetBaseActivity{

	/**
	 * Registered in onCreate and unregistered in onDestroy; it finishes this activity when the
	 * category-update broadcast arrives.
	 */
	private CommonReceiver mCommonReceiver;
	
	private ListView mListView;
	/**
	 * xListView shows the saved drafts and mListView shows the uploaded notes; each load task
	 * fills only its own list view.
	 */
	private ListView xListView;
	private ImageView noarticle;
	private ImageView nopostedarticle;
	private ImageView noticeIcon;
	private ImageView navigationbar;
	private ImageView newpost;
	private ImageView view;
	private ImageView close;
	private ImageView settingbtn;
	private ImageView editbtn;
	private ImageView postlist;
	private ImageView postedlist;
	private LinearLayout noticeLayout;
	private LinearLayout settingTitleLayout;
	private LinearLayout postedListLayout;
	private LinearLayout postListLayout;
	private RelativeLayout errorLayout;
	private RelativeLayout navigationLayout;
	private RelativeLayout versionLayout;
	private RelativeLayout logoutLayout;
	private RelativeLayout content;
	private LinearLayout settingLayout;
	private TextView versionValue;
	private ImageView logoutImg;
	private TextView logoutText;
	private LinearLayout edittitlebg;
	/**
	 * masklayout covers the content while the settings menu is open and closes the menu when
	 * tapped; masklayout1 is shown while a list task runs.
	 */
	private LinearLayout masklayout;
	private LinearLayout masklayout1;
	private SlidingLayout slidingLayout; 

	private DataBaseAdapter mDB;
	/**
	 * Declared as ArrayList so it can be stored as a Serializable in onSaveInstanceState;
	 * mPostListOnItemClick indexes it by row position.
	 */
	private ArrayList<InsertEntryObject> mPostObjectNoteList = new ArrayList<InsertEntryObject>();
	private List<InsertEntryObject> mPostedObjectNoteList = new ArrayList<InsertEntryObject>();
	/**
	 * One adapter field shared by both lists, replaced by whichever load finished last.
	 */
	private ListViewAdapter mListViewAdapter = null;

	private DisplayMetrics dm;
	/**
	 * Screen width and height in pixels, passed with design sizes to every Util layout helper.
	 */
	private int dmw;
	private int dmh;
	
	/**
	 * ENTRY_URL and TITLE come from the intent in POST_FINISHED mode, are sent on by the view
	 * button, and are cleared by the view and close buttons.
	 */
	private String ENTRY_URL = "";
	private String TITLE = "";
	private String MODE = "";
	/**
	 * While true, onResume and showPostList leave the notice bar visible; it is cleared by any
	 * action that leaves or dismisses the notice.
	 */
	private boolean isShowErrorLayout = false;
	
	private RotateAnimation rotateAnim;
	/**
	 * Id of the last toggle that started a rotation; R.id.listbtn means the target is the uploaded
	 * list, anything else means the draft list.
	 */
	private int viewId;
	/**
	 * enableRefresh makes the layout swap run once per rotation; isOver is false while a rotation
	 * runs, and during that time the back key is consumed without effect.
	 */
	private boolean enableRefresh = false;
	private boolean isOver = true;
	
	/**
	 * Rotation centre, computed in showPosted from the content size and reused by showPost.
	 */
	float cX;
	float cY;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Metrics are read before any layout params are built, because every size below depends on
		// dmw and dmh.
		dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        dmw = dm.widthPixels;
        dmh = dm.heightPixels;
        
        setContentView(R.layout.post_activity);
        
        mCommonReceiver = new CommonReceiver();
        mCommonReceiver.register();
        mDB = new DataBaseAdapter(this);
		// The database stays open for the activity's lifetime, since both list tasks read from it;
		// onDestroy closes it.
		mDB.open();
		
		// MODE may be absent, which gives null; the comparison further down puts the literal
		// first, so null simply means no notice bar.
		MODE = getIntent().getStringExtra("MODE");
		
		navigationbar = (ImageView) findViewById(R.id.navigationbar);
		newpost = (ImageView) findViewById(R.id.newpost);
		noarticle = (ImageView) findViewById(R.id.noarticle);
		editbtn = (ImageView) findViewById(R.id.editbtn);
		edittitlebg = (LinearLayout) findViewById(R.id.edittitlebg);
		masklayout = (LinearLayout) findViewById(R.id.masklayout);
		masklayout.setVisibility(View.INVISIBLE);
		masklayout1 = (LinearLayout) findViewById(R.id.masklayout1);
		masklayout1.setVisibility(View.INVISIBLE);
		postlist = (ImageView) findViewById(R.id.postlist);
		noticeLayout = (LinearLayout) findViewById(R.id.noticeLayout);
		postedListLayout = (LinearLayout) findViewById(R.id.postedListLayout);
		postListLayout = (LinearLayout) findViewById(R.id.postListLayout); 
		noticeIcon = (ImageView) findViewById(R.id.noticeIcon);
		nopostedarticle = (ImageView) findViewById(R.id.nopostedarticle);
		navigationLayout = (RelativeLayout) findViewById(R.id.navigationLayout);
		postedlist = (ImageView) findViewById(R.id.listbtn);
		settingbtn = (ImageView) findViewById(R.id.settingbtn);
		
		//設定
		slidingLayout = (SlidingLayout) findViewById(R.id.slidingLayout);
		content = (RelativeLayout) findViewById(R.id.content);		
		versionLayout = (RelativeLayout) findViewById(R.id.versionLayout);
		logoutLayout = (RelativeLayout) findViewById(R.id.logoutLayout);
		settingLayout = (LinearLayout) findViewById(R.id.settingLayout);
		settingTitleLayout = (LinearLayout) findViewById(R.id.settingTitleLayout);
		versionValue = (TextView) findViewById(R.id.versionValue);
		logoutImg = (ImageView) findViewById(R.id.logoutImg);
		logoutText = (TextView) findViewById(R.id.logoutText);
		
		errorLayout = (RelativeLayout) findViewById(R.id.errorLayout);
		view = (ImageView) findViewById(R.id.view);
		close = (ImageView) findViewById(R.id.close);
        
		mListView = (ListView) findViewById(R.id.mListView);
		xListView = (ListView) findViewById(R.id.xListView);
	
		//レイアウトパーセント
		navigationtitle = (TextView) findViewById(R.id.navigationtitle);
		navigationtitle.setTypeface(regularTypeface);
		navigationtitle.setLayoutParams(Util.getLinearLayoutPararmWC(dmw, dmh, 400));
		navigationbar.setLayoutParams(Util.getLinearLayoutPararmWH(dmw, dmh, 640, 60));
		noarticle.setLayoutParams(Util.getLinearLayoutPararmWHLB(dmw, dmh, 399, 401, 0, 100));
		nopostedarticle.setLayoutParams(Util.getLinearLayoutPararmWHB(dmw, dmh, 399, 401, 90));
		noticeIcon.setLayoutParams(Util.getLinearLayoutPararmWH(dmw, dmh, 12, 12));
		edittitlebg.setLayoutParams(Util.getLinearLayoutPararmWH(dmw, dmh, 640, 60));
		editbtn.setLayoutParams(Util.getLinearLayoutPararmWHR(dmw, dmh, 77, 58, 12));
		newpost.setLayoutParams(Util.getLinearLayoutPararmWHTB(dmw, dmh, 400, 80, 40, 40));
		errorLayout.setLayoutParams(Util.getLinearLayoutPararmWHTB(dmw, dmh, 400, 52, 40, -20));
		navigationLayout.setLayoutParams(Util.getLinearLayoutPararmWHLRTBG(dmw, dmh, 640, 60, -1, -1, -1, -1, -1));
		postedlist.setLayoutParams(Util.getLinearLayoutPararmWHLRTBG(dmw, dmh, 77, 58, 0, 12, 0, 0, 16));
		settingbtn.setLayoutParams(Util.getLinearLayoutPararmWHLRTBG(dmw, dmh, 77, 58, 12, 0, 0, 0, 16));
		postlist.setLayoutParams(Util.getLinearLayoutPararmWHLRTBG(dmw, dmh, 77, 58, 0, 12, -1, -1, 16));
	
		settingLayout.setLayoutParams(Util.getRelativeLayoutPararmW(dmw, dmh, 260));
		settingTitleLayout.setLayoutParams(Util.getLinearLayoutPararmWH(dmw, dmh, 260, 60));
		versionLayout.setLayoutParams(Util.getLinearLayoutPararmWH(dmw, dmh, 260, 60));
		logoutLayout.setLayoutParams(Util.getLinearLayoutPararmWH(dmw, dmh, 260, 60));
		logoutImg.setLayoutParams(Util.getLinearLayoutPararmWH(dmw, dmh, 14, 20));
		
		// 設定
		settingLayout.setVisibility(View.INVISIBLE);
		
		// The view and close icons sit inside the RelativeLayout errorLayout, so they get relative
		// params pinned to the left and right edges, vertically centred, with 5 px side margins.
		RelativeLayout.LayoutParams viewParams = Util.getRelativeLayoutPararmWH(dmw, dmh, 36, 36);
		viewParams.leftMargin = 5;
		viewParams.rightMargin = 5;
		viewParams.addRule(RelativeLayout.CENTER_VERTICAL);
		viewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        
        RelativeLayout.LayoutParams closeParams = Util.getRelativeLayoutPararmWH(dmw, dmh, 36, 36);
        closeParams.leftMargin = 5;
        closeParams.rightMargin = 5;
		closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        
        view.setLayoutParams(viewParams);
        close.setLayoutParams(closeParams);
        errorLayout.setVisibility(View.GONE);
		
        // The settings menu shows the installed version name; if the package lookup fails, the
        // stack trace is printed and the text stays as inflated.
        try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
			versionValue.setText(info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        
        initListener();
		
		// Start on the draft list page: the draft layout is visible, the uploaded layout is gone,
		// and the toggle back to drafts is hidden.
		postlist.setVisibility(View.INVISIBLE);
        
		noarticle.setVisibility(View.INVISIBLE);
		nopostedarticle.setVisibility(View.INVISIBLE);
		errorLayout.setVisibility(View.GONE);
		postedListLayout.setVisibility(View.GONE);
		postListLayout.setVisibility(View.VISIBLE);
        // init data
		actionGetSavedNotesTask();
       
		// Only after a finished post does the notice bar appear, holding the new entry's URL and
		// title for the view button.
		if("POST_FINISHED".equals(MODE)){
			ENTRY_URL = getIntent().getStringExtra("ENTRY_URL");
			TITLE = getIntent().getStringExtra("TITLE");
			errorLayout.setVisibility(View.VISIBLE);
			isShowErrorLayout = true;
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Hides the notice bar again when returning from another screen, unless it is still meant
		// to be shown.
		if(!isShowErrorLayout){
			errorLayout.setVisibility(View.GONE);
		}
	}
	
	private void initListener(){
		
		// 設定メニューを開く
		settingbtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The mask is shown before the menu slides in, so a tap on the covered content
				// closes the menu.
				masklayout.setVisibility(View.VISIBLE);
				slidingLayout.scrollToLeftLayout();
			}
		});
		
		masklayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				slidingLayout.scrollToRightLayout();
				masklayout.setVisibility(View.INVISIBLE);
			}
		});
		
		// 新規投稿画面
		newpost.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				isShowErrorLayout = false;
				// If the website check flag is off or no website is stored, the website option
				// screen opens and this activity stays. Otherwise the new-post editor opens and
				// this activity finishes.
				if(!SharePre.getIsCheck(PostActivity.this) ||
					SharePre.loadWebSite(PostActivity.this)==null){
					Intent intent = new Intent(PostActivity.this,WebSiteOptionActivity.class);
					intent.putExtra("ACTIVITY_NAME", "POST_NOTE");
					intent.putExtra("MODE", "NEW");
					startActivity(intent);
					return;
				}
				
				Intent intent = new Intent(PostActivity.this,PostMakeActivity.class);
				intent.putExtra("ACTIVITY_NAME", "POST_NOTE");
				intent.putExtra("MODE", "NEW");
				startActivity(intent);
				
				PostActivity.this.finish();
			}
		});
		
		// 編集画面
		editbtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				isShowErrorLayout = false;
				// Opens the editor and finishes this activity, so back from the editor does not
				// return to this instance.
				Intent intent = new Intent(PostActivity.this,PostEditActivity.class);
				intent.putExtra("ACTIVITY_NAME", "POST_NOTE");
				startActivity(intent);
				PostActivity.this.finish();
			}
		});
		
		//投稿済み一覧
		postedlist.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The clicked id is stored first, because setHint and setbtn read it when the
				// rotation reaches its midpoint and its end.
				viewId = v.getId();
				showPosted();
			}
		});
		
		//投稿一覧
		postlist.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				viewId = v.getId();
				showPost();
			}
		});
		
		// ログアウト処理
		logoutLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				logout();
			}
		});
		
		// ログアウト処理
		logoutImg.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				logout();
			}
		});
		
		// ログアウト処理
		logoutText.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				logout();
			}
		});
		
		// 投稿した記事を表示
		view.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Opens the posted entry in the web view, then clears the stored URL and title and
				// the flag, so onResume hides the notice bar on return.
				Intent intent = new Intent(PostActivity.this, WebViewActivity.class);
				intent.putExtra("ACTIVITY_NAME", "POST_NOTE");
				intent.putExtra("MODE", "VIEW");
				intent.putExtra("TITLE", TITLE);
				intent.putExtra("ENTRY_URL", ENTRY_URL);
				startActivity(intent);
				ENTRY_URL = "";
				TITLE = "";
				isShowErrorLayout = false;
			}
		});
		
		// Noticeクローズ
		close.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Dismisses the notice: drops the entry data, hides the bar and clears the flag so
				// it stays hidden on resume.
				ENTRY_URL = "";
				TITLE = "";
				errorLayout.setVisibility(View.GONE);
				isShowErrorLayout = false;
			}
		});
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Pairs with register() in onCreate. The database is closed only if it was created.
		mCommonReceiver.unRegister();
		
		if (mDB != null) {
			mDB.close();
		}
	}

	/**
	 * Loads TABLE_SAVED_NOTES into xListView. willStart shows masklayout1 as a loading cover, and
	 * both onSuccess and onFailed hide it. A null, empty or failed result shows the noarticle
	 * image instead of the list.
	 */
	private void actionGetSavedNotesTask() {
		GetSavedNotesTask listTask = new GetSavedNotesTask(new AsyncTaskDelegate<List<InsertEntryObject>>() {

			public void willStart(AsyncTask<?, ?, ?> task) {
				masklayout1.setVisibility(View.VISIBLE);
			}

			public void onSuccess(AsyncTask<?, ?, ?> task, List<InsertEntryObject> notes) {
				if (notes == null || notes.size() == 0) {
					mPostObjectNoteList.clear();
					// In the empty case the adapter wraps the cleared field list and no item click
					// listener is set.
					mListViewAdapter = new ListViewAdapter(mPostObjectNoteList);
					xListView.setAdapter(mListViewAdapter);
					xListView.setVisibility(View.INVISIBLE);
					noarticle.setVisibility(View.VISIBLE);
				} else {
					mPostObjectNoteList.clear();
					// The field list gets a copy of the same elements the adapter shows, so the
					// click listener's position lookup matches the tapped row.
					mPostObjectNoteList.addAll(notes);
					mListViewAdapter = new ListViewAdapter(notes);
					xListView.setOnItemClickListener(mPostListOnItemClick);
					xListView.setAdapter(mListViewAdapter);
					xListView.setVisibility(View.VISIBLE);
					noarticle.setVisibility(View.INVISIBLE);
				}
				masklayout1.setVisibility(View.INVISIBLE);
			}

			public void onFailed(AsyncTask<?, ?, ?> task, Throwable throwable, String message) {
				mPostObjectNoteList.clear();
				mListViewAdapter = new ListViewAdapter(mPostObjectNoteList);
				xListView.setAdapter(mListViewAdapter);
				xListView.setVisibility(View.INVISIBLE);
				noarticle.setVisibility(View.VISIBLE);
				masklayout1.setVisibility(View.INVISIBLE);
			}
			
		});
		listTask.start(mDB, DataBaseAdapter.TABLE_SAVED_NOTES);
	}
	
	/**
	 * Same pattern for TABLE_UPLODEDED_NOTES into mListView, and noticeLayout is shown only when
	 * uploaded notes exist. It is called from setbtn each time a rotation to the uploaded list
	 * ends, so that list reloads on every visit.
	 */
	private void actionGetUplodedNotesTask() {
		GetSavedNotesTask listTask = new GetSavedNotesTask(new AsyncTaskDelegate<List<InsertEntryObject>>() {

			public void willStart(AsyncTask<?, ?, ?> task) {
				masklayout1.setVisibility(View.VISIBLE);
			}

			public void onSuccess(AsyncTask<?, ?, ?> task, List<InsertEntryObject> notes) {
				mPostedObjectNoteList.clear();
				if (notes == null || notes.size() == 0) {
					mListViewAdapter = new ListViewAdapter(mPostedObjectNoteList);
					mListView.setAdapter(mListViewAdapter);
					mListView.setVisibility(View.INVISIBLE);
					nopostedarticle.setVisibility(View.VISIBLE);
					noticeLayout.setVisibility(View.INVISIBLE);
				} else {
					mPostedObjectNoteList.addAll(notes);
					mListViewAdapter = new ListViewAdapter(notes);
					mListView.setOnItemClickListener(mPostedListOnItemClick);
					mListView.setAdapter(mListViewAdapter);
					mListView.setVisibility(View.VISIBLE);
					nopostedarticle.setVisibility(View.INVISIBLE);
					noticeLayout.setVisibility(View.VISIBLE);
				}
				masklayout1.setVisibility(View.INVISIBLE);
			}

			public void onFailed(AsyncTask<?, ?, ?> task, Throwable throwable, String message) {
				masklayout1.setVisibility(View.INVISIBLE);
				mPostedObjectNoteList.clear();
				mListViewAdapter.notifyDataSetChanged();
				mListView.setVisibility(View.INVISIBLE);
				nopostedarticle.setVisibility(View.VISIBLE);
			}
		});
		listTask.start(mDB, DataBaseAdapter.TABLE_UPLODEDED_NOTES);
	}
	
	// ログアウト処理
	public void logout() {
		//AUTHOR_ID AUTHOR_NAME
		SharePre.removeAuthorID(PostActivity.this);
		// Removes the author id and name, then the encrypted and plain passwords, and resets the
		// author id through Util to -1.
		SharePre.removeAuthorName(PostActivity.this);
		//PASSWORD
		SharePre.removePasswordCripted(PostActivity.this);
		SharePre.removePassword(PostActivity.this); 
		
		//DataBaseの情報を初期化
		Util.updateSpDataAuthorId(-1);
		
		// Opens login and finishes, so back from the login screen does not reach this list.
		Intent intent = new Intent(PostActivity.this,AppLoginActivity.class);
		startActivity(intent);
		
		PostActivity.this.finish();
 
	}
	
	
	// [投稿一覧画面] 項目タップで編集
	AdapterView.OnItemClickListener mPostListOnItemClick = new AdapterView.OnItemClickListener() {
		// Opens the draft in the editor in EDIT mode using its notes_id, looked up by position in
		// the field list that mirrors the adapter; this activity finishes.
		public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
			Intent intent = new Intent(PostActivity.this, PostMakeActivity.class);
			intent.putExtra("MODE", "EDIT");
			intent.putExtra("NOTE_ID", mPostObjectNoteList.get(position).notes_id);
			startActivity(intent);
			PostActivity.this.finish();
		}
	};
	
	// [投稿済一覧画面] 項目タップで表示
	AdapterView.OnItemClickListener mPostedListOnItemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
			// Opens the uploaded entry in the web view by title and URL, and this activity stays
			// underneath.
			Intent intent = new Intent(PostActivity.this, WebViewActivity.class);
			intent.putExtra("ACTIVITY_NAME", "POSTED_LIST");
			intent.putExtra("MODE", "VIEW");
			intent.putExtra("TITLE", mPostedObjectNoteList.get(position).title);
			intent.putExtra("ENTRY_URL", mPostedObjectNoteList.get(position).entry_url);
			startActivity(intent);
		}
	};
	
	//投稿一覧を見せる
	public void showPostList(){
		// Keeps the notice bar if it is flagged, then shows the draft page and swaps the visible
		// toggle to the uploaded-list button.
		if(!isShowErrorLayout){
			errorLayout.setVisibility(View.GONE);
		}
		postlist.setVisibility(View.GONE);
		postedlist.setVisibility(View.VISIBLE);
		postedListLayout.setVisibility(View.GONE);
		postListLayout.setVisibility(View.VISIBLE);
	}
	
	//投稿済み一覧を見せる
	public void showPostedList(){
		// Mirror of showPostList: the uploaded page and the button back to drafts become visible.
		postlist.setVisibility(View.VISIBLE);
		postedlist.setVisibility(View.GONE);
		postedListLayout.setVisibility(View.VISIBLE);
		postListLayout.setVisibility(View.GONE);
	}
	
	public void setHint(){
		// Called at the rotation midpoint; listbtn means the rotation heads to the uploaded list.
		if(viewId == R.id.listbtn){
			showPostedList();
		}else{
			showPostList();
		}
	}
	
	public void setbtn() { 
		// Called when the rotation ends, and makes clickable the toggle that just became visible.
		// Arriving at the uploaded list also starts its load.
		if(viewId == R.id.listbtn){
			postlist.setClickable(true); 
			actionGetUplodedNotesTask(); 
		} else{
			postedlist.setClickable(true); 
		}
	}

	/**
	 * For back key-down the event is consumed. An open menu is closed. While a rotation runs,
	 * nothing happens. On the uploaded list, back rotates to the drafts. On the draft list, the
	 * author id, name and encrypted password are cleared and the process exits.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean isHandled = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
           
			if(masklayout.getVisibility() == View.VISIBLE){
				slidingLayout.scrollToRightLayout();
				masklayout.setVisibility(View.INVISIBLE);
			} else {
				if(isOver){
					if(viewId == R.id.listbtn){
						// viewId is set to the draft list so setHint and setbtn take the draft
						// branch, while showPosted supplies the rotation.
						viewId = R.id.postlist;
						showPosted();
					} else{
						SharePre.removeAuthorID(this);
						SharePre.removeAuthorName(this);
						//PASSWORD
						SharePre.removePasswordCripted(this);
						System.exit(0);
						isHandled = super.dispatchKeyEvent(event);
					} 
				}
			}

		} else {
			// Other keys, and back key-up events, get the default handling.
			isHandled = super.dispatchKeyEvent(event);
		}
		return isHandled;
	}
	
	/**
	 * Computes the rotation centre from the content size; for example, 720 by 1000 px gives 360,
	 * 500. It then arms enableRefresh, marks the rotation as running and disables the tapped
	 * toggle to block repeated taps. With fill-after, the content keeps the animation's final
	 * state.
	 */
	public void showPosted() {
		isShowErrorLayout = false;
		enableRefresh = true;
		isOver = false;
		postedlist.setClickable(false);
		cX = content.getWidth() / 2.0f;
		cY = content.getHeight() / 2.0f;

		rotateAnim = new RotateAnimation(cX, cY, true);
		rotateAnim.setInterpolatedTimeListener(mInterpolatedTimeListener);
		rotateAnim.setFillAfter(true);
		content.startAnimation(rotateAnim);

	}

	public void showPost() {
		isShowErrorLayout = false;
		enableRefresh = true;
		isOver = false;
		postlist.setClickable(false);
		// Reuses cX and cY; postlist becomes visible only through showPostedList, which runs after
		// showPosted has set them.
		rotateAnim = new RotateAnimation(cX, cY, false);
		rotateAnim.setInterpolatedTimeListener(mInterpolatedTimeListener);
		rotateAnim.setFillAfter(true);
		content.startAnimation(rotateAnim);
	}

	/**
	 * Stores the list reference passed in and reads rows straight from it; the item id is the row
	 * position.
	 */
	public class ListViewAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<InsertEntryObject> mObjectNoteList = null;

		public ListViewAdapter(List<InsertEntryObject> mObjectNoteList) {
			mInflater = LayoutInflater.from(PostActivity.this);
			this.mObjectNoteList = mObjectNoteList;
		}

		public int getCount() {
			return mObjectNoteList.size();
		}

		public Object getItem(int position) {
			return mObjectNoteList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, final ViewGroup parent) {
			ListData holder;

			// New rows inflate post_list_item, size the time column, image and arrow once, and
			// keep their views in a ListData tag; recycled rows take the holder from the tag.
			if (convertView == null) {
				holder = new ListData();
				convertView = mInflater.inflate(R.layout.post_list_item, null);
				holder.noteimg = (ImageView) convertView.findViewById(R.id.noteimg);
				holder.ymd = (TextView) convertView.findViewById(R.id.ymd);
				holder.hms = (TextView) convertView.findViewById(R.id.hms);
				holder.notestitle = (TextView) convertView.findViewById(R.id.notestitle);
				holder.notescontent = (TextView) convertView.findViewById(R.id.notescontent);
				holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
				holder.timeLayout = (LinearLayout) convertView.findViewById(R.id.timeLayout);
				
				holder.timeLayout.setLayoutParams(Util.getLinearLayoutPararmW(dmw, dmh, 80));
				holder.noteimg.setLayoutParams(Util.getSquareLinearLayoutPararmWH(dmw, dmh, 80, 80));
				holder.arrow.setLayoutParams(Util.getSquareLinearLayoutPararmWH(dmw, dmh, 33, 33));
				
				
				convertView.setTag(holder);
			} else {
				holder = (ListData) convertView.getTag();
			}
			// Any exception while binding a row is printed, and the row is still returned.
			try {
				InsertEntryObject obj = mObjectNoteList.get(position);
				
				// 日付
				if(Util.getDate(obj.time) == 0){
					holder.ymd.setText(R.string.txt_today);
				}else if(Util.getDate(obj.time) == 1){
					holder.ymd.setText(R.string.txt_yestody);
				}else{
					holder.ymd.setText(obj.ymd);
				}
				
				// 時間
				holder.hms.setText(obj.hms);
				
				// A null or empty title is shown as "(no title)".
				if(obj.title != null && !obj.title.equals("")){
					holder.notestitle.setText(obj.title);
				}else{
					holder.notestitle.setText("(no title)");
				}
				
				holder.notescontent.setText(obj.text);

				// A non-empty first asset path is decoded through Util.readBitmap with argument 4;
				// an empty path shows the nocolor drawable.
				if (!obj.asset_datas_data_1.equals("")) { 
					holder.noteimg.setImageBitmap(Util.readBitmap(obj.asset_datas_data_1, 4));
				} else {
					holder.noteimg.setImageResource(R.drawable.nocolor);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
		
	}
	
	/**
	 * Receives the rotation's progress from 0 to 1. The first value above 0.5 swaps the layouts
	 * once, and the first value of 1 or more ends the rotation once. For frames 0.3, 0.55, 0.8 and
	 * 1.0, setHint runs at 0.55 and setbtn at 1.0.
	 */
	RotateAnimation.InterpolatedTimeListener mInterpolatedTimeListener = new RotateAnimation.InterpolatedTimeListener() {

		public void interpolatedTime(float interpolatedTime) {
			if(enableRefresh&&interpolatedTime>0.5f){
				setHint();
				enableRefresh = false;
			}
			if(!isOver && interpolatedTime >= 1){
				isOver = true;
				setbtn();
			}
		}
	};
	
	private class CommonReceiver extends BroadcastReceiver {
		public void register() {
			// Only the category-update action is subscribed.
			IntentFilter inf = new IntentFilter();
			inf.addAction(Util.UPDATE_CATEGORY_ACTION);
			registerReceiver(this, inf);
		}

		public void unRegister() {
			unregisterReceiver(this);
		}

		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Util.UPDATE_CATEGORY_ACTION)) {
				PostActivity.this.finish();
			}
		}
	}
	
	/**
	 * When a new intent reaches this existing instance, the draft page is shown directly without
	 * rotation, and the toggles' clickable state is reset to match.
	 */
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		viewId = R.id.postlist;
		postedlist.setClickable(true); 
        postlist.setClickable(false);
		postlist.setVisibility(View.GONE);
		postedlist.setVisibility(View.VISIBLE);
		postedListLayout.setVisibility(View.GONE);
		postListLayout.setVisibility(View.VISIBLE);
	};
	
	/**
	 * Saves the draft list under a fixed key; the uploaded list is not saved.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		if(mPostObjectNoteList != null) {
			outState.putSerializable("mPostObjectNoteList", mPostObjectNoteList);
		}
	}
	
	@SuppressWarnings("unchecked")
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Replaces the draft list only when a saved value exists and the current list is
		// non-empty.
		Serializable serialPhotoList = savedInstanceState.getSerializable("mPostObjectNoteList");
		if(serialPhotoList != null && mPostObjectNoteList.size() > 0) {
			mPostObjectNoteList = (ArrayList<InsertEntryObject>)serialPhotoList;
		}
	}

	/**
	 * View holder kept in each row's tag, so getView skips findViewById on recycled rows.
	 */
	public final class ListData {
		public ImageView noteimg;
		public TextView ymd;
		public TextView hms;
		public TextView notestitle;
		public TextView notescontent;
		public ImageView arrow;
		public LinearLayout timeLayout;
	}
}
