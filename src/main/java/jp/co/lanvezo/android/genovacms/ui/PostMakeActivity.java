/*
 * Runs a screen for composing a new blog post or editing a saved draft, with a title, a body, up
 * to three photos, an image position, a target website with categories, and a checkbox. onCreate
 * binds and sizes the views, wires the listeners, loads fields either from the saved-notes table
 * (MODE "EDIT") or from SharePre defaults, and then applies the launching intent. Other screens
 * send results back through onNewIntent, where handleIntent updates mPhotoList, POSITION or the
 * website and category fields. Posting runs checkError, a confirm dialog and then InsertEntryTask;
 * on success the entry is copied to the uploaded-notes table. Leaving with content offers to save
 * a draft to the saved-notes table.
 */
package jp.co.lanvezo.android.genovacms.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.co.lanvezo.android.genovacms.R;
import jp.co.lanvezo.android.genovacms.data.database.DataBaseAdapter;
import jp.co.lanvezo.android.genovacms.data.object.CategoryObject;
import jp.co.lanvezo.android.genovacms.data.object.ReturnEntryObject;
import jp.co.lanvezo.android.genovacms.task.AsyncTaskDelegate;
import jp.co.lanvezo.android.genovacms.task.InsertEntryTask;
import jp.co.lanvezo.android.genovacms.util.SharePre;
import jp.co.lanvezo.android.genovacms.util.Util;
import jp.co.lanvezo.android.genovacms.views.KeyboardLayout;

@SuppressLint("ResourceAsColor")
public class PostMakeActivity extends NetBaseActivity {
	
	private static final String TAG = "## PostMakeActivity ##";
	
	private RelativeLayout notecontentlayout;
	private ImageView navigationbar;
	private ImageView returnbtn;
	private LinearLayout photolayout01;
	private LinearLayout photolayout02;
	private LinearLayout photolayout03;
	private ImageView addphoto01;
	private ImageView addphoto02;
	private ImageView addphoto03;
	private ImageView arrow1;
	private ImageView arrow2;
	private ImageView postbtn;
	private ImageView naviokbtn;
	private ImageView navicancelbtn;
	private EditText edittext;
	private TextView position_name;
	private TextView website_name;
	private RelativeLayout positionlayout;
	private RelativeLayout resetlayout;
	private LinearLayout masklayout;
	private TextView posttext;
	private EditText contentedittext;
	/**
	 * Set to true just before the body watcher calls setText itself, so the onTextChanged that
	 * this setText triggers takes the else branch, skips the emoji check and clears the flag.
	 */
	private boolean contentedittext_resetText;
	/**
	 * Full body text captured before the latest user edit; the body watcher restores it when an
	 * inserted chunk contains emoji.
	 */
	private String contentedittext_tmp;
	/**
	 * Stays false until the title's first afterTextChanged, which comes from initData's setText in
	 * edit mode, so loaded text is never checked or snapshotted.
	 */
	private boolean title_init_data_end = false;
	private boolean content_init_data_end = false;
	private DisplayMetrics dm;
	/**
	 * Screen width and height in pixels, passed to each Util layout-param helper in onCreate and
	 * to the infoView resizes on keyboard changes.
	 */
	private int dmw;
	private int dmh;
	private LinearLayout posttextlayout;
	/**
	 * Title counterpart of contentedittext_resetText: marks the watcher's own restoring setText so
	 * it is not checked again.
	 */
	private boolean edittext_resetText;
	private String edittext_tmp;
	private LinearLayout titlelayout;
	private ScrollView scrollView;
	/**
	 * Camera output target built in showCameraPreview; file is kept in the saved instance state so
	 * onActivityResult can still pass its path after the activity is recreated.
	 */
	private Uri photoUri;
	private File file = null;
	private ImageView checkbox1;
	private TextView checkboxTxt;
	private LinearLayout photoaddlayout;
	private DataBaseAdapter mDB;
	private LinearLayout errorlayout;
	private TextView errorText1;
	private TextView errorText2;
	private ImageView erroricon;
	private LinearLayout categorylayout;
	private Context mContext;
	/**
	 * True from willStart until onSuccess or onFailed; while true, dispatchKeyEvent consumes Back
	 * without leaving.
	 */
	private boolean isUploading = false;
	
	/**
	 * Request code that onActivityResult matches to recognise the camera result.
	 */
	private int CAMERA                     =1;
	/**
	 * Row id of the draft in the saved-notes table; used in EDIT mode to load the draft and to
	 * replace or delete that row.
	 */
	private int NOTE_ID                  =0;
	/**
	 * 0 is shown as bottom and any other value as top by initPosition; it is also sent to
	 * InsertEntryTask as image_layout_flag and stored with each note.
	 */
	private int POSITION=0;
	/**
	 * Body text at the moment the body editor was opened; the cancel button asks for confirmation
	 * only when the edited text differs from it.
	 */
	private  String org_text	 = "";
	/**
	 * Slot number "1" to "3" of the photo being added, set in showSetPostImageDialog and forwarded
	 * to the album and camera flows, which send it back as imageId.
	 */
	private  String photoId = "";
	/**
	 * "EDIT" loads and replaces an existing draft; any other value, including a missing extra,
	 * takes the new-post path in initData.
	 */
	private  String MODE = "";
	private String ACTIVITY_NAME= "";
	/**
	 * Stored inverted in the notes tables: checked is saved as 0 and unchecked as 1, and initData
	 * reads it back the same way.
	 */
	private boolean isChecked;
	/**
	 * Category names joined with newlines; this string is stored with saved and uploaded notes.
	 */
	private String  categoryName = "";
	/**
	 * Parallel to categoryNames by index; initCategoryAndWebsite turns the pair into categoryList,
	 * which is the list sent with the post.
	 */
	private ArrayList <Integer> categoryIds = new ArrayList<Integer>();
	private ArrayList <String> categoryNames = new ArrayList<String>();
	private List<CategoryObject> categoryList = new ArrayList<CategoryObject>();
	/**
	 * Three path slots, with "" meaning empty; filled slots stay at the front because deleting a
	 * photo shifts the later ones left.
	 */
	private ArrayList<String> mPhotoList = new ArrayList<String>();
	private TextView infoText;
	private RelativeLayout infoView;
	private ImageView closeBtn;
	private int blog_id;
	private int diary_blog_id;
	private String blog_name;
	
	/**
	 * Rolls the title back to its pre-edit snapshot whenever an edit inserts emoji, and shows
	 * errorText1.
	 */
	TextWatcher mTitleWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		    if (!edittext_resetText) {
			    // title_init_data_end becomes true only after the first afterTextChanged. The text
			    // loaded by initData is therefore not checked, and no snapshot is taken for it.
			    if (count > 0 && title_init_data_end) {
					try {
					    // The inserted text is the count characters from where the edit starts.
					    CharSequence cs = s.subSequence(start, start + count);
					    if (Util.checkEmoji(cs.toString())) {
					        // The flag must be set before setText, because setText re-enters this
					        // watcher synchronously and the nested onTextChanged has to skip the
					        // check.
					        edittext_resetText = true;
					        edittext.setText(edittext_tmp);
					        edittext.invalidate();
					        edittext.setSelection(edittext_tmp.length());
					        
					        // When the restored text is already at MAX_TITLE_LENGTH, the emoji is
					        // still removed but no error is shown.
					        if( edittext_tmp.length() < Util.MAX_TITLE_LENGTH ) {
					        	// This runs after setText returns, so the nested
					        	// beforeTextChanged, which hides the error views, has already run
					        	// and does not undo this.
					        	errorlayout.setVisibility(View.VISIBLE);
					        	errorText1.setVisibility(View.VISIBLE);
					        	errorText2.setVisibility(View.GONE);
					        }
					    }
					}catch(Exception e){
					    e.printStackTrace();
					}
			    }
			} else {
			    // This is the nested call made by the restoring setText; clearing the flag here
			    // re-arms the check for the next user edit.
			    edittext_resetText = false;
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Each edit hides the error, so a message lasts only until the next change.
			errorlayout.setVisibility(View.GONE);
			errorText1.setVisibility(View.GONE);
			errorText2.setVisibility(View.GONE);
		    if (!edittext_resetText && title_init_data_end) {
			    // Saves the full text before each edit, so an emoji insert can be undone by
			    // restoring this snapshot.
			    edittext_tmp = s.toString();
			}
		}
		@Override
		public void afterTextChanged(Editable s) {
		    // The first change after the watcher is attached only arms the check; from then on
		    // each edit is snapshotted and tested.
		    if (!title_init_data_end) title_init_data_end = true;
		}
	};
		
	TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// This is the same emoji guard as the title field, applied to the body field with its
			// 2000-character limit.
			if (!contentedittext_resetText) {
			    if (count > 0 && content_init_data_end) {
					try {
					    CharSequence cs = s.subSequence(start, start + count);
					    if (Util.checkEmoji(cs.toString())) {
					        // Same re-entry guard as the title: the nested onTextChanged from this
					        // setText clears the flag instead of checking.
					        contentedittext_resetText = true;
					        contentedittext.setText(contentedittext_tmp);
					        contentedittext.invalidate();
					        contentedittext.setSelection(contentedittext_tmp.length());
					        // The emoji error for the body uses errorText2 and is skipped when the
					        // snapshot already has MAX_CONTENT_LENGTH characters.
					        if( contentedittext_tmp.length() < Util.MAX_CONTENT_LENGTH ) {
					        	errorlayout.setVisibility(View.VISIBLE);
					        	errorText1.setVisibility(View.GONE);
					        	errorText2.setVisibility(View.VISIBLE);
					        }
					    }
					}catch(Exception e){
					    e.printStackTrace();
					}
			    }
			} else {
			    contentedittext_resetText = false;
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			errorlayout.setVisibility(View.GONE);
			errorText1.setVisibility(View.GONE);
			errorText2.setVisibility(View.GONE);
		    if (!contentedittext_resetText && content_init_data_end) {
			    // This snapshot is what an emoji insert rolls back to.
			    contentedittext_tmp = s.toString();
			}
		}
		@Override
		public void afterTextChanged(Editable s) {
		    if (!content_init_data_end) content_init_data_end = true;
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		dmw = dm.widthPixels;
		dmh = dm.heightPixels;
		mContext = this;
		setContentView(R.layout.post_make_activity);
		// Either extra may be absent; MODE and ACTIVITY_NAME are then null and are compared with
		// "X".equals(...) in initData and handleIntent.
		MODE = getIntent().getStringExtra("MODE");
		NOTE_ID = getIntent().getIntExtra("NOTE_ID", 0);
		ACTIVITY_NAME = getIntent().getStringExtra("ACTIVITY_NAME");
		
		// Opened here and closed in onDestroy; initData and both insert methods need it open.
		mDB = new DataBaseAdapter(this);
        mDB.open();
		
		navigationbar = (ImageView) findViewById(R.id.navigationbar);
		returnbtn = (ImageView) findViewById(R.id.returnbtn);
		photolayout01 = (LinearLayout) findViewById(R.id.photolayout01);
		photolayout02 = (LinearLayout) findViewById(R.id.photolayout02);
		photolayout03 = (LinearLayout) findViewById(R.id.photolayout03);
		addphoto01 = (ImageView) findViewById(R.id.addphoto01);
		addphoto02 = (ImageView) findViewById(R.id.addphoto02);
		addphoto03 = (ImageView) findViewById(R.id.addphoto03);
		imagedelete01 = (ImageView) findViewById(R.id.imagedelete01);
		imagedelete02 = (ImageView) findViewById(R.id.imagedelete02);
		imagedelete03 = (ImageView) findViewById(R.id.imagedelete03);
		arrow1 = (ImageView) findViewById(R.id.arrow1);
		arrow2 = (ImageView) findViewById(R.id.arrow2);
		postbtn = (ImageView) findViewById(R.id.postbtn);
		navicancelbtn = (ImageView) findViewById(R.id.navicancelbtn);
		naviokbtn = (ImageView) findViewById(R.id.naviokbtn);
		navigationtitle = (TextView) findViewById(R.id.navigationtitle);
		posttext = (TextView) findViewById(R.id.posttext);
		edittext = (EditText) findViewById(R.id.edittext);
		contentedittext = (EditText) findViewById(R.id.contentedittext);
		position_name = (TextView) findViewById(R.id.position_name);
		website_name = (TextView) findViewById(R.id.website_name);
		masklayout = (LinearLayout) findViewById(R.id.masklayout);
		posttextlayout = (LinearLayout) findViewById(R.id.posttextlayout);
		positionlayout = (RelativeLayout) findViewById(R.id.positionlayout);
		resetlayout = (RelativeLayout) findViewById(R.id.resetlayout);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		titlelayout = (LinearLayout) findViewById(R.id.titlelayout);
		checkbox1 = (ImageView) findViewById(R.id.checkbox1);
		checkboxTxt = (TextView) findViewById(R.id.checkboxTxt);
		
		errorlayout = (LinearLayout) findViewById(R.id.errorlayout);
		errorText1 = (TextView) findViewById(R.id.errorText1);
		errorText2 = (TextView) findViewById(R.id.errorText2);
		notetitlelayout = (LinearLayout) findViewById(R.id.notetitlelayout);
		notecontentlayout = (RelativeLayout) findViewById(R.id.notecontentlayout);
		photoaddlayout = (LinearLayout) findViewById(R.id.photoaddlayout);
		erroricon = (ImageView) findViewById(R.id.erroricon);
		categorylayout = (LinearLayout) findViewById(R.id.categorylayout);
		
		// Start state: error hidden, upload mask hidden, body editor hidden until posttextlayout
		// is tapped, and the editor's OK and cancel buttons hidden.
		errorlayout.setVisibility(View.GONE);
		errorText1.setVisibility(View.GONE);
		errorText2.setVisibility(View.GONE);
		masklayout.setVisibility(View.INVISIBLE);
		contentedittext.setVisibility(View.INVISIBLE);
		naviokbtn.setVisibility(View.INVISIBLE);
		navicancelbtn.setVisibility(View.INVISIBLE);
		infoText = (TextView)findViewById(R.id.info_text);
		infoView = (RelativeLayout)findViewById(R.id.info_view);
		closeBtn = (ImageView)findViewById(R.id.closeBtn);	
		
		// A height of 0 hides the character-counter bar; the keyboard listener resizes it when the
		// keyboard opens or closes.
		infoView.setLayoutParams(Util.getRelativeLayoutPararmH(dmw, dmh, 0));
		navigationtitle.setTypeface(regularTypeface);
		navigationtitle.setLayoutParams(Util.getLinearLayoutPararmWC(dmw, dmh, 400));
		navigationbar.setLayoutParams(Util.getLinearLayoutPararmWH(dmw, dmh,640, 60));
		returnbtn.setLayoutParams(Util.getLinearLayoutPararmWHLT(dmw, dmh, 137, 58,12, 0));
		postbtn.setLayoutParams(Util.getLinearLayoutPararmWHRT(dmw, dmh, 92, 58,12, 0));
		navicancelbtn.setLayoutParams(Util.getLinearLayoutPararmWHLT(dmw, dmh, 137, 58,12, 0));
		naviokbtn.setLayoutParams(Util.getLinearLayoutPararmWHRT(dmw, dmh, 82, 58,12, 0));

		positionlayout.setLayoutParams(Util.getLinearLayoutPararmHTB(dmw, dmh, 45, 0, 0));
		resetlayout.setLayoutParams(Util.getLinearLayoutPararmHTB(dmw, dmh, 45, 25, 25));
		notetitlelayout.setLayoutParams(Util.getLinearLayoutPararmHTB(dmw, dmh, 45, 0, 0));
		notecontentlayout.setLayoutParams(Util.getLinearLayoutPararmHTB(dmw, dmh, 180, 0, 0));
		
		photoaddlayout.setLayoutParams(Util.getLinearLayoutPararmHTB(dmw, dmh, 110,25,0));
		posttextlayout.setLayoutParams(Util.getLinearLayoutPararmWH(dmw, dmh, 450, 120));
		// The photo tiles get layout params twice; the calls from params1 onward are applied last,
		// so their sizes are the ones in effect.
		photolayout01.setLayoutParams(Util.getLinearLayoutPararmWH(dmw, 90));
		photolayout02.setLayoutParams(Util.getLinearLayoutPararmWH(dmw, dmh, 0, 0));
		photolayout03.setLayoutParams(Util.getLinearLayoutPararmWH(dmw, dmh, 0, 0));
		addphoto01.setLayoutParams(Util.getLinearLayoutPararmWH(dmw, dmh, 90, 90));
		addphoto02.setLayoutParams(Util.getLinearLayoutPararmWH(dmw, dmh, 0, 0));
		addphoto03.setLayoutParams(Util.getLinearLayoutPararmWH(dmw, dmh, 0, 0));
		imagedelete01.setLayoutParams(Util.getLinearLayoutPararmWH(dmw, dmh, 0, 0));
		imagedelete02.setLayoutParams(Util.getLinearLayoutPararmWH(dmw, dmh, 0, 0));
		imagedelete03.setLayoutParams(Util.getLinearLayoutPararmWH(dmw, dmh, 0, 0));
		arrow1.setLayoutParams(Util.getRelativeLayoutPararmWHR(dmw, dmh, 27, 27, 12));
		arrow2.setLayoutParams(Util.getRelativeLayoutPararmWHR(dmw, dmh, 27, 27, 12));
							
		erroricon.setLayoutParams(Util.getLinearLayoutPararmWHT(dmw, dmh, 34, 34, 0));		
		
		// A single params object is shared by the three photo rows, giving them the same height.
		LinearLayout.LayoutParams params1 = Util.getLinearLayoutPararmWH(dmw, 104);
		photolayout01.setLayoutParams(params1);
		photolayout02.setLayoutParams(params1);
		photolayout03.setLayoutParams(params1);
		addphoto01.setLayoutParams(Util.getLinearLayoutPararmWHLT(dmw, 82, 11, 11));
		imagedelete01.setLayoutParams(Util.getLinearLayoutPararmWH(dmw, 36));
		addphoto02.setLayoutParams(Util.getLinearLayoutPararmWHLT(dmw, 82, 11, 11));
		imagedelete02.setLayoutParams(Util.getLinearLayoutPararmWH(dmw, 36));
		addphoto03.setLayoutParams(Util.getLinearLayoutPararmWHLT(dmw, 82, 11, 11));
		imagedelete03.setLayoutParams(Util.getLinearLayoutPararmWH(dmw,36));
		
		checkbox1.setLayoutParams(Util.getLinearLayoutPararmWHLT(dmw, dmh, 32, 32, 0, 0));
		checkboxTxt.setLayoutParams(Util.getLinearLayoutPararmT(dmw, dmh, 0));
		
		// Listeners are attached before initData so the title watcher sees initData's setText and
		// arms itself; handleIntent runs last so intent values override loaded ones.
		initListener();
		initData();
		handleIntent(getIntent());
	}
	
	/**
	 * Applies results from other screens, chosen by intent action: a picked photo, a new position,
	 * or a new website and category choice.
	 */
	public void handleIntent(Intent intent)
	{
		if (intent.getAction() != null)
		{
			if (intent.getAction().equals(Util.ADD_POST_PICTURE_ACTION))
			{
				String imagePath = intent.getStringExtra("imagePath");
				String imageId = intent.getStringExtra("imageId");
				if (imagePath != null && !imagePath.equals(""))
				{
					// imageId "1" to "3" maps to slot index 0 to 2; a non-numeric id throws
					// NumberFormatException.
					mPhotoList.set(Integer.parseInt(imageId) - 1, imagePath);
					
					setPhotoIcon();
				}
				
			}
			if (intent.getAction().equals(Util.UPDATE_POSITION_ACTION))
			{
				POSITION = intent.getIntExtra("POSITION", 0);
				initPosition();
			}
			if (intent.getAction().equals(Util.UPDATE_CATEGORY_ACTION))
			{
				// In EDIT mode the website and categories come from the intent extras; otherwise
				// they are reloaded from SharePre, as initData does for a new post.
				if ("EDIT".equals(MODE)) {
					blog_id = intent.getIntExtra("BLOG_ID", -1);
					diary_blog_id = intent.getIntExtra("diary_blog_id", -1);
					blog_name = intent.getStringExtra("BLOG_NAME");
					categoryIds  = intent.getIntegerArrayListExtra("CATEGORY_IDS");
					categoryNames  = intent.getStringArrayListExtra("CATEGORY_NAMES");
				} else {
					ArrayList<String> websit = SharePre.loadWebSite(this);
					try {
						// The saved website list holds the blog id at index 2, the diary blog id
						// at index 4 and the name at index 0; a parse failure sets both ids to 0.
						blog_id = Integer.parseInt(websit.get(2));
						diary_blog_id = Integer.parseInt(websit.get(4));
					} catch (Exception e) {
						blog_id = 0;
						diary_blog_id = 0;
					}
					blog_name = websit.get(0);
					categoryIds = new ArrayList <Integer>();
					categoryNames  = new ArrayList <String>();
					ArrayList <CategoryObject> cgList = SharePre.loadCategoryList(this);
					if (cgList != null && cgList.size() > 0) {
						// Copying from index 1 and then inserting element 0 at the front keeps
						// cgList's order: [A,B,C] becomes [B,C] after the loop and [A,B,C] after
						// the insert.
						for (int i = 1; i < cgList.size(); i++) {
							categoryIds.add(cgList.get(i).category_id);
							categoryNames.add(cgList.get(i).category_name);
						}
						// 先頭に持ってくる
						categoryIds.add(0, cgList.get(0).category_id);
						categoryNames.add(0, cgList.get(0).category_name);
					}
				}
				initCategoryAndWebsite();
			}
		}
	}
	
    @Override
    protected void onNewIntent(Intent intent) {
        // handleIntent runs before super; setIntent is not called, so getIntent() still returns
        // the intent that started the activity.
        handleIntent(intent);
        super.onNewIntent(intent);
    }
   
    
	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initData()
	{
		// Both branches below put exactly three entries back into the list.
		mPhotoList.clear();
		
		// 編集モード
		if ("EDIT".equals(MODE)) {
			Cursor acursor = mDB.selectFromTableNotesById(DataBaseAdapter.TABLE_SAVED_NOTES, NOTE_ID, SharePre.getAuthorID(this));
			String temp = acursor.getString(acursor.getColumnIndex("website_name"));
			// set website_name
			website_name.setText(temp);
			// set title
			edittext.setText(acursor.getString(acursor.getColumnIndex("title")));
			// set text
			posttext.setText(acursor.getString(acursor.getColumnIndex("text")));
			// set 画像
			String data1 = acursor.getString(acursor.getColumnIndex("asset_datas_data_1"));
			String data_2 = acursor.getString(acursor.getColumnIndex("asset_datas_data_2"));
			String data_3 = acursor.getString(acursor.getColumnIndex("asset_datas_data_3"));
			// Null asset paths become "" so that every slot test can use equals("").
			mPhotoList.add(data1 == null ? "" : data1);
			mPhotoList.add(data_2 == null ? "" : data_2);
			mPhotoList.add(data_3 == null ? "" : data_3);
			// 位置
			POSITION = Integer.parseInt(acursor.getString(acursor.getColumnIndex("position")));
			// blog_id
			blog_id = Integer.parseInt(acursor.getString(acursor.getColumnIndex("blog_id")));
			diary_blog_id = Integer.parseInt(acursor.getString(acursor.getColumnIndex("diary_blog_id")));
			// チェックボタン
			int checkValue = acursor.getInt(acursor.getColumnIndex("checked"));
			// The stored value 0 means checked.
			if (checkValue == 0) {
				isChecked = true;
				checkbox1.setImageResource(R.drawable.checkbox_ed);
			} else {
				isChecked = false;
				checkbox1.setImageResource(R.drawable.checkbox_un);
			}
			String idsString = acursor.getString(acursor.getColumnIndex("category_id"));
			// Stored ids are comma-separated; empty parts are skipped and the first id goes to the
			// front, e.g. "5,,7" splits to ["5","","7"], the loop adds 7, and 5 is then inserted
			// to give [5,7].
			String [] ids = idsString.split(",");
			// Categories loaded from a draft get empty names, and categoryNames is not filled in
			// this branch.
			categoryList = new ArrayList <CategoryObject>();
			if (ids.length > 0) {
				for (int i = 1; i < ids.length; i++) {
					if (!"".equals(ids[i])) {
						categoryIds.add(Integer.parseInt(ids[i]));
						categoryList.add(new CategoryObject(Integer.parseInt(ids[i]),""));
					}
				}
				if (!"".equals(ids[0])) {
					categoryIds.add(0, Integer.parseInt(ids[0]));
					categoryList.add(0, new CategoryObject(Integer.parseInt(ids[0]),""));
				}
			}
			categoryName = "";
			categorylayout.removeAllViews();
			
			String namesString = acursor.getString(acursor.getColumnIndex("category_name"));
			// The stored names are newline-separated, e.g. "A\nB" gives two category labels.
			String [] names = namesString.split("\n");
			if (names.length > 0) {
				if (!"".equals(names[0])) {
					categoryName = names[0];
					addTextView(names[0]);
				}
				for (int i = 1; i < names.length; i++) {
					if (!"".equals(names[i])) {
						categoryName = categoryName + "\n" +names[i];
						addTextView(names[i]);
					}
				}
			}else{
				addTextView(getString(R.string.txt_post_no_category));
				categoryName = getString(R.string.txt_post_no_category);
				
			}
			
			website_name.setText(acursor.getString(acursor.getColumnIndex("website_name")));
			// categoryName is overwritten with the raw stored column, so the value saved later is
			// the stored string itself.
			categoryName = acursor.getString(acursor.getColumnIndex("category_name"));
			acursor.close();
			
			initPosition();
			
		} else { // 新規モード
			// ポジション
			POSITION = SharePre.getPhotoDisplayMode(this);
			// チェックボタン
			// 記事投稿からかどうか
			if ("POST_NOTE".equals(ACTIVITY_NAME)) {
				isChecked = true;
				checkbox1.setImageResource(R.drawable.checkbox_ed);
			}else{
				isChecked = false;
				checkbox1.setImageResource(R.drawable.checkbox_un);
			}
			
			ArrayList<String> websit = SharePre.loadWebSite(this);
			try {
				blog_id = Integer.parseInt(websit.get(2));
				diary_blog_id = Integer.parseInt(websit.get(4));
			} catch (Exception e) {
				blog_id = 0;
				diary_blog_id = 0;
			}
			blog_name = websit.get(0);
			
			ArrayList <CategoryObject> cgList = SharePre.loadCategoryList(this);
			if (cgList != null && cgList.size() > 0) {
				for (int i = 1; i < cgList.size(); i++) {
					categoryIds.add(cgList.get(i).category_id);
					categoryNames.add(cgList.get(i).category_name);
				}
				// 先頭に持ってくる
				categoryIds.add(0, cgList.get(0).category_id);
				categoryNames.add(0, cgList.get(0).category_name);
			}
			initPosition();
			initCategoryAndWebsite();
			// Three empty slots, so setPhotoIcon shows a single add tile.
			mPhotoList.add("");
			mPhotoList.add("");
			mPhotoList.add("");
		}
		setPhotoIcon();
	}
	
	private void initListener()
	{
		edittext.addTextChangedListener(mTitleWatcher);
		contentedittext.addTextChangedListener(mTextWatcher);
		postbtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The keyboard is hidden before validation, so the error dialog is not covered.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
				if (checkError())
				{
					showPostConfirmDialog();	
				}
			}
		});
		
		returnbtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// With no title, no body and no photo, the screen goes straight back to
				// PostActivity; checking slot 0 is enough because filled slots stay at the front.
				if (edittext.getText().toString().trim().equals("") && posttext.getText().toString().trim().equals("") && mPhotoList.get(0).equals("")) {
					Intent intent = new Intent(PostMakeActivity.this, PostActivity.class);
					startActivity(intent);
					finish();
				}else{
					showSaveConfirmDialog();
				}
			}
		});
		
		resetlayout.setOnClickListener(new RelativeLayout.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Intent intent = new Intent(PostMakeActivity.this, WebSiteOptionActivity.class);
				// MODE is passed on so that the website screen's reply can be handled by the
				// matching branch of handleIntent.
				intent.putExtra("ACTIVITY_NAME", "POST_MAKE");
				intent.putExtra("MODE", MODE);
				startActivity(intent);
			}
		});
		
		positionlayout.setOnClickListener(new RelativeLayout.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(PostMakeActivity.this, PositionOptionActivity.class);
				intent.putExtra("ACTIVITY_NAME", "POST_MAKE");
				intent.putExtra("POSITION", POSITION);
				intent.putExtra("MODE", MODE);
				startActivity(intent);
			}
		});
		
		posttextlayout.setOnClickListener(new LinearLayout.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The body is edited in the overlay contentedittext, while posttext keeps the
				// committed text; org_text records the text being edited.
				org_text = posttext.getText().toString();
				contentedittext.setText(posttext.getText().toString());
				contentedittext.setSelection(contentedittext.length());
				contentedittext.setVisibility(View.VISIBLE);
				returnbtn.setVisibility(View.INVISIBLE);
				contentedittext.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(contentedittext, 0);
				naviokbtn.setVisibility(View.VISIBLE);
				postbtn.setVisibility(View.INVISIBLE);
				navicancelbtn.setVisibility(View.VISIBLE);
				navigationtitle.setVisibility(View.INVISIBLE);
			}
		});
		
		naviokbtn.setOnClickListener(new ImageView.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
				// OK copies the overlay text into posttext, which is the text that gets posted and
				// saved.
				posttext.setText(contentedittext.getText().toString());
				contentedittext.setVisibility(View.INVISIBLE);
				returnbtn.setVisibility(View.VISIBLE);
				naviokbtn.setVisibility(View.INVISIBLE);
				postbtn.setVisibility(View.VISIBLE);
				navicancelbtn.setVisibility(View.INVISIBLE);
				navigationtitle.setVisibility(View.VISIBLE);
			}
		});
		
		navicancelbtn.setOnClickListener(new ImageView.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
				// Confirmation is needed only when the overlay is non-empty and changed; otherwise
				// cancel just closes it without touching posttext.
				if (!contentedittext.getText().toString().equals("") && !org_text.equals(contentedittext.getText().toString()) ) {
					showEditTextContextCancelConfirmDialog();
				}else {
					contentedittext.setVisibility(View.INVISIBLE);
					returnbtn.setVisibility(View.VISIBLE);
					naviokbtn.setVisibility(View.INVISIBLE);
					postbtn.setVisibility(View.VISIBLE);
					navicancelbtn.setVisibility(View.INVISIBLE);
					navigationtitle.setVisibility(View.VISIBLE);
				}
				
			}
		});
		
		edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    public void onFocusChange(View v, boolean hasFocus) {
		    	// The counter shows the current length against the maximum, e.g. "12/" followed by
		    	// MAX_TITLE_LENGTH.
		    	infoText.setText(edittext.getText().toString().length() + "/" + Util.MAX_TITLE_LENGTH);
		    	edittext.setSelection(edittext.getText().toString().length());
		    }
		});
		edittext.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
		   	{
		   		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
				// Returning true consumes the editor action, so the IME action only hides the
				// keyboard.
				return true;
		    }
		});
		
		contentedittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    public void onFocusChange(View v, boolean hasFocus) {
		    	infoText.setText(contentedittext.getText().toString().length() + "/" + Util.MAX_CONTENT_LENGTH);
		    	contentedittext.setSelection(contentedittext.getText().toString().length());
		    }
		});
		
		addphoto01.setOnClickListener(new ImageView.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				
				if (!mPhotoList.get(0).equals("")) {
					Intent intent = new Intent(PostMakeActivity.this, PhotoPreviewActivity.class);
					intent.putExtra("PATH", mPhotoList.get(0));
					startActivity(intent);
				}else{
					showSetPostImageDialog("1");
				}
				
			}
		});
		
		addphoto02.setOnClickListener(new ImageView.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!mPhotoList.get(1).equals("")) {
					Intent intent = new Intent(PostMakeActivity.this, PhotoPreviewActivity.class);
					intent.putExtra("PATH", mPhotoList.get(1));
					startActivity(intent);
				}else{
					showSetPostImageDialog("2");
				}
				
			}
		});
		
		addphoto03.setOnClickListener(new ImageView.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!mPhotoList.get(2).equals("")) {
					Intent intent = new Intent(PostMakeActivity.this, PhotoPreviewActivity.class);
					intent.putExtra("PATH", mPhotoList.get(2));
					startActivity(intent);
				}else{
					showSetPostImageDialog("3");
				}
				
			}
		});
		
		// swallows clicks while uploading
		masklayout.setOnClickListener(new LinearLayout.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				
			}
		});
		
		// Hard length limit: once an edit grows the text past MAX_TITLE_LENGTH, exactly the
		// inserted span is deleted, e.g. pasting 5 characters at position 3 records num 3 and
		// count 5, and afterTextChanged deletes 3 to 8.
		edittext.addTextChangedListener(new TextWatcher(){
			int num = 0;
			int tempLength = 0;
			int count=0;
		 public void afterTextChanged(Editable s) {
			 if (s.length() > tempLength && s.length() > Util.MAX_TITLE_LENGTH) {
				 // The delete re-enters this watcher, but the text is now shorter than the
				 // recorded tempLength, so no second delete follows.
				 s.delete(num, num + count);
			 }
		  }

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			 	tempLength = s.length();
				   
				 num = start;
				 this.count = after;
			}
			
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				infoText.setText(s.length() + "/" + Util.MAX_TITLE_LENGTH);
			}
		  });
		
		// Same insert-undo limit for the body editor, using MAX_CONTENT_LENGTH.
		contentedittext.addTextChangedListener(new TextWatcher(){
			int num = 0;
			int tempLength = 0;
			int count=0;
		 public void afterTextChanged(Editable s) {
			 if (s.length() > tempLength && s.length() > Util.MAX_CONTENT_LENGTH) {
				 s.delete(num, num + count);
			 }
		  }

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			 	tempLength = s.length();
				   
				 num = start;
				 this.count = after;
			}
			
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				infoText.setText(s.length() + "/" + Util.MAX_CONTENT_LENGTH);
			}
		  });
		
		
		// キーボード関連処理
		KeyboardLayout mainView = (KeyboardLayout) findViewById(R.id.keyboardLayout);
		mainView.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
		    public void onKeyBoardStateChange(int state) {
		        switch(state) {
		        case -3: // keyboard shown
		        	if (edittext.isFocused()) {
		        		infoText.setText(edittext.getText().toString().length() + "/" + Util.MAX_TITLE_LENGTH);
		        		// Scrolls the title row to the top so the field stays visible above the
		        		// keyboard.
		        		scrollView.smoothScrollTo(0, titlelayout.getTop());
		        	}else if(contentedittext.isFocused()){
		        		infoText.setText(contentedittext.getText().toString().length() + "/" + Util.MAX_CONTENT_LENGTH);
		        	}
		        	// The resize is posted rather than applied at once, so it runs after the
		        	// current keyboard callback has returned.
		        	infoView.post(new Runnable() {
			        	public void run() {
							infoView.setLayoutParams(Util.getRelativeLayoutPararmH(dmw, dmh, 60));
			            }
			        });
		            break;
		        case -2: // keyboard hidden
		        	infoView.post(new Runnable() {
			        	public void run() {
			        		infoView.setLayoutParams(Util.getRelativeLayoutPararmH(dmw, dmh, 0));
			            }
			        });
		            break;
		        }
		    }
		});


		closeBtn.setOnClickListener(new ImageView.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				closeKeyboard();
			}
		});

		
		// The image and the label next to it toggle the same isChecked state and icon.
		checkbox1.setOnClickListener(new ImageView.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(isChecked){
					isChecked = false;
					checkbox1.setImageResource(R.drawable.checkbox_un);
				}else{
					isChecked = true;
					checkbox1.setImageResource(R.drawable.checkbox_ed);
				}
			}
		});
		
		checkboxTxt.setOnClickListener(new TextView.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(isChecked){
					isChecked = false;
					checkbox1.setImageResource(R.drawable.checkbox_un);
				}else{
					isChecked = true;
					checkbox1.setImageResource(R.drawable.checkbox_ed);
				}
			}
		});
		
	}
	
	private void actionInsertEntryTask(String title, String text, List<CategoryObject> category_ids, List<String> asset_datas, int image_layout_flag, int blog_id, int diary_blog_id)
	{
		InsertEntryTask listTask = new InsertEntryTask(new AsyncTaskDelegate<ReturnEntryObject>(){
		
			@Override
			public void willStart(AsyncTask<?, ?, ?> asyncTask)
			{
				// The mask covers the screen and swallows clicks until the task reports back.
				masklayout.setVisibility(View.VISIBLE);
				isUploading = true;
			}

			@Override
			public void onSuccess(
					AsyncTask<?, ?, ?> asyncTask,
					ReturnEntryObject e)
			{
				isUploading = false;
				
				// When the result is null, nothing is recorded and no result screen opens, but the
				// activity still finishes.
				if (e != null) {
					SharePre.setIsCheck(PostMakeActivity.this, isChecked);
					// Unchecking drops the saved website and category list, so the next new post
					// starts without them.
					if (!isChecked) {
						SharePre.removeWebSite(PostMakeActivity.this);
						SharePre.removeCategoryList(PostMakeActivity.this);
					}
					// Stored so that initData starts the next new post with this position.
					SharePre.setPhotoDisplayMode(PostMakeActivity.this, POSITION);
					
					// The uploaded-notes row is written before leaving, and in EDIT mode the draft
					// is deleted there as well.
					insertToUplodedNote(e.entry_id, e.entry_url);
					Intent intent = new Intent(PostMakeActivity.this, PostActivity.class);
					intent.putExtra("MODE", "POST_FINISHED");
					intent.putExtra("ENTRY_ID", e.entry_id);
					intent.putExtra("ENTRY_URL", e.entry_url);
					intent.putExtra("TITLE", edittext.getText().toString());
					startActivity(intent);
				}
				masklayout.setVisibility(View.INVISIBLE);
				finish();
			}

			@Override
			public void onFailed(AsyncTask<?, ?, ?> asyncTask, Throwable t, String errMsg)
			{
				masklayout.setVisibility(View.INVISIBLE);
				isUploading = false;
				// Known error codes are matched as strings; -100 uses the untitled dialog, and any
				// other code falls back to the generic failure message.
				if("-100".equals(errMsg)) {
					showErrorDialog2(getString(R.string.txt_post_failed_error3));
				}else if("-200".equals(errMsg)) {
					showErrorDialog1(getString(R.string.txt_post_failed_error1));
				}else if("-300".equals(errMsg)) {
					showErrorDialog1(getString(R.string.txt_post_failed_error2));
				}else{
					showErrorDialog1(getString(R.string.txt_post_failed_error));
				}
			}
			
		});
		// When offline, the task is not started, willStart never runs, and the mask stays hidden.
		if (Util.getNetWorkStatus()) {
			listTask.start(title, text, category_ids, asset_datas, image_layout_flag, blog_id, diary_blog_id);
		} else {
			showErrorDialog(getString(R.string.txt_netstatus_post_error));
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden and the database closed when the screen is destroyed; mDB is
		// null-checked before close.
		imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
		if(mDB != null){
			mDB.close();		
		}
	}

	/**
	 * Generic notice with the confirm title; used for the offline and missing-title messages.
	 */
	public void showErrorDialog(String message) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	    builder.setIcon(android.R.drawable.ic_dialog_info);
	    builder.setTitle(getString(R.string.txt_dialog_title_confirm));
	    builder.setMessage(message);
	    builder.setPositiveButton(getString(R.string.txt_confirm), new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            dialog.dismiss();
	        }
	    });
	
	    AlertDialog alert = builder.create(); 
	    alert.show();
	}
	
	/**
	 * Same dialog with the post-failure title, used for most upload errors.
	 */
	public void showErrorDialog1(String message) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	    builder.setIcon(android.R.drawable.ic_dialog_info);
	    builder.setTitle(getString(R.string.txt_post_failed_error_title));
	    builder.setMessage(message);
	    builder.setPositiveButton(getString(R.string.txt_confirm), new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            dialog.dismiss();
	        }
	    });
	
	    AlertDialog alert = builder.create(); 
	    alert.show();
	}
	
	/**
	 * Bare message dialog with no title or icon, used only for error code -100.
	 */
	public void showErrorDialog2(String message) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	    builder.setMessage(message);
	    builder.setPositiveButton(getString(R.string.txt_confirm), new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            dialog.dismiss();
	        }
	    });
	
	    AlertDialog alert = builder.create(); 
	    alert.show();
	}
	
	public void showPostConfirmDialog() {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setIcon(android.R.drawable.ic_dialog_info);
	    builder.setTitle(getString(R.string.txt_dialog_title_confirm));
	    builder.setMessage(getString(R.string.txt_post_dialog_post_confirm_message));
	    builder.setPositiveButton(getString(R.string.txt_post_dialog_ok_button), new DialogInterface.OnClickListener(){
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        	String edittextStr = edittext.getText().toString();
	        	String posttextStr = posttext.getText().toString();
		    	// Only the uploaded body goes through Util.formatPostTextContent; saved notes
		    	// store posttext unchanged, and categoryList, not categoryIds, is what the task
		    	// receives.
		    	actionInsertEntryTask(edittextStr, Util.formatPostTextContent(posttextStr), categoryList, mPhotoList, POSITION, blog_id, diary_blog_id);
                dialog.dismiss();
            }
	    });
	    builder.setNegativeButton(getString(R.string.txt_post_dialog_no_button), new DialogInterface.OnClickListener(){
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            }
	    });
	    AlertDialog alert = builder.create(); 
	    alert.show();
	}
	
	public void showSaveConfirmDialog() {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setIcon(android.R.drawable.ic_dialog_info);
	    builder.setTitle(getString(R.string.txt_post_dialog_save_confirm_message));
	    final CharSequence [] items = {
	    getString(R.string.txt_post_dialog_ok_button), getString(R.string.txt_post_dialog_no_button) };
		    builder.setItems(items, new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		            // Only the first item saves a draft; both items then return to PostActivity
		            // and finish, while the negative button keeps the user on this screen.
		            switch (which) {
		            case 0:
		            	insertToSaveNote();
		            	break;
		            }
		            Intent intent = new Intent(PostMakeActivity.this, PostActivity.class);
					startActivity(intent);
            		dialog.dismiss();
            		finish();
		        }
		    });
		    builder.setNegativeButton(getString(R.string.txt_post_dialog_cancel_button), new DialogInterface.OnClickListener(){
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
	            dialog.dismiss();
	            }
		    });
    	AlertDialog alert = builder.create(); 
    	alert.show();
	}
	
	public void showEditTextContextCancelConfirmDialog() {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setIcon(android.R.drawable.ic_dialog_info);
	    builder.setTitle(getString(R.string.txt_dialog_title_confirm));
	    builder.setMessage(getString(R.string.txt_post_dialog_cancel_input_confirm_message));
	    builder.setPositiveButton(getString(R.string.txt_post_dialog_ok_button), new DialogInterface.OnClickListener(){
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            // Confirming discards the overlay edit; posttext still holds the last committed
	            // body.
	            contentedittext.setVisibility(View.INVISIBLE);
				returnbtn.setVisibility(View.VISIBLE);
				naviokbtn.setVisibility(View.INVISIBLE);
				postbtn.setVisibility(View.VISIBLE);
				navicancelbtn.setVisibility(View.INVISIBLE);
				navigationtitle.setVisibility(View.VISIBLE);
                dialog.dismiss();
            }
	    });
	    builder.setNegativeButton(getString(R.string.txt_post_dialog_no_button), new DialogInterface.OnClickListener(){
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        dialog.dismiss();
	        }
	    });
	    
	    AlertDialog alert = builder.create(); 
	    alert.show();
	}
	
	public void showDeletePostImageConfirmDialog(final int i) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setIcon(android.R.drawable.ic_dialog_info);
	    builder.setTitle(getString(R.string.txt_dialog_title_confirm));
	    builder.setMessage(getString(R.string.txt_post_dialog_dialog_confirm));
	    builder.setPositiveButton(getString(R.string.txt_post_dialog_ok_button), new DialogInterface.OnClickListener(){
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	    		
	        	// Removing the slot and appending "" keeps three entries and shifts later photos
	        	// left, e.g. deleting 2 from [a,b,c] gives [a,c,""].
	        	mPhotoList.remove(i-1);
	        	mPhotoList.add("");
	        	setPhotoIcon();
	        	
	        	dialog.dismiss();
            }
	    });
	    builder.setNegativeButton(getString(R.string.txt_post_dialog_no_button), new DialogInterface.OnClickListener(){
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            }
	    });
	    
		AlertDialog alert = builder.create(); 
	    alert.show();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean result;
		// Back is consumed for both down and up events, and is acted on only for the down event.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			if (event.getAction() == KeyEvent.ACTION_DOWN)
			{
				if (contentedittext.getVisibility() == View.VISIBLE ) {
					// Unlike the cancel button, Back asks for confirmation whenever the overlay is
					// non-empty, even when the text is unchanged.
					if(!contentedittext.getText().toString().equals("")){
						showEditTextContextCancelConfirmDialog();
					} else {
						contentedittext.setVisibility(View.INVISIBLE);
						returnbtn.setVisibility(View.VISIBLE);
						naviokbtn.setVisibility(View.INVISIBLE);
						postbtn.setVisibility(View.VISIBLE);
						navicancelbtn.setVisibility(View.INVISIBLE);
						navigationtitle.setVisibility(View.VISIBLE);
					}
				}else{
				
				if (isUploading)
				{
					// While an upload runs, Back does nothing.
					return true;
				}
				if (edittext.getText().toString().trim().equals("") && posttext.getText().toString().trim().equals("") && mPhotoList.get(0).equals("")) {
					Intent intent = new Intent(this, PostActivity.class);
					startActivity(intent);
					finish();
				}else{
					showSaveConfirmDialog();
				}
				}
			}
			result = true;
		} else
		{
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}
	
	private ImageView imagedelete01;
	private ImageView imagedelete02;
	private ImageView imagedelete03; 
	private LinearLayout notetitlelayout;
	/**
	 * Counts the filled slots and shows that many photo tiles plus one add tile, up to three
	 * tiles; the small button on a filled tile asks to delete it, and the one on the add tile
	 * opens the picker.
	 */
	private void setPhotoIcon ()
	{
		int photo_count = 0;
		for (int i = 0; i < mPhotoList.size(); i++) {
			// Slots are read by position below, which relies on filled slots staying at the front
			// of the list.
			if (!mPhotoList.get(i).trim().equals("")) photo_count++;
		}
		if (photo_count == 0) {
			addphoto01.setImageResource(R.drawable.add_photo);
			imagedelete01.setImageResource(R.drawable.icon_photo_add_btn);

			photolayout01.setVisibility(View.VISIBLE);
			photolayout02.setVisibility(View.GONE);
			photolayout03.setVisibility(View.GONE);
			imagedelete01.setOnClickListener(new ImageView.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					
					if (!mPhotoList.get(0).equals("")) {
						Intent intent = new Intent(PostMakeActivity.this, PhotoPreviewActivity.class);
						intent.putExtra("PATH", mPhotoList.get(0));
						startActivity(intent);
					}else{
						showSetPostImageDialog("1");
					}
					
				}
			});
		}else if(photo_count == 1){
			// The first tile shows the photo at slot 0, decoded by Util.readBitmap with the
			// argument 4.
			addphoto01.setImageBitmap(Util.readBitmap(mPhotoList.get(0), 4));
			imagedelete01.setImageResource(R.drawable.icon_photo_delete_btn);
			addphoto02.setImageResource(R.drawable.add_photo);
			imagedelete02.setImageResource(R.drawable.icon_photo_add_btn);

			photolayout01.setVisibility(View.VISIBLE);
			photolayout02.setVisibility(View.VISIBLE);
			photolayout03.setVisibility(View.GONE);
			
			imagedelete01.setOnClickListener(new ImageView.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showDeletePostImageConfirmDialog(1);
				}
			});
			
			imagedelete02.setOnClickListener(new ImageView.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (!mPhotoList.get(1).equals("")) {
						Intent intent = new Intent(PostMakeActivity.this, PhotoPreviewActivity.class);
						intent.putExtra("PATH", mPhotoList.get(1));
						startActivity(intent);
					}else{
						showSetPostImageDialog("2");
					}
				}
			});
		}else if(photo_count == 2){
			addphoto01.setImageBitmap(Util.readBitmap(mPhotoList.get(0), 4));
			imagedelete01.setImageResource(R.drawable.icon_photo_delete_btn);
			addphoto02.setImageBitmap(Util.readBitmap(mPhotoList.get(1), 4));
			imagedelete02.setImageResource(R.drawable.icon_photo_delete_btn);
			addphoto03.setImageResource(R.drawable.add_photo);
			imagedelete03.setImageResource(R.drawable.icon_photo_add_btn);

			photolayout01.setVisibility(View.VISIBLE);
			photolayout02.setVisibility(View.VISIBLE);
			photolayout03.setVisibility(View.VISIBLE);
			
			imagedelete01.setOnClickListener(new ImageView.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showDeletePostImageConfirmDialog(1);
				}
			});
			
			imagedelete02.setOnClickListener(new ImageView.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showDeletePostImageConfirmDialog(2);
				}
			});
			
			imagedelete03.setOnClickListener(new ImageView.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (!mPhotoList.get(2).equals("")) {
						Intent intent = new Intent(PostMakeActivity.this, PhotoPreviewActivity.class);
						intent.putExtra("PATH", mPhotoList.get(2));
						startActivity(intent);
					}else{
						showSetPostImageDialog("3");
					}
				}
			});
		
		}else if(photo_count == 3){
			
			// With all three slots full, no add tile remains and each small button opens the
			// delete dialog for its own slot.
			addphoto01.setImageBitmap(Util.readBitmap(mPhotoList.get(0), 4));
			imagedelete01.setImageResource(R.drawable.icon_photo_delete_btn);
			addphoto02.setImageBitmap(Util.readBitmap(mPhotoList.get(1), 4));
			imagedelete02.setImageResource(R.drawable.icon_photo_delete_btn);
			addphoto03.setImageBitmap(Util.readBitmap(mPhotoList.get(2), 4));
			imagedelete03.setImageResource(R.drawable.icon_photo_delete_btn);
			
			photolayout01.setVisibility(View.VISIBLE);
			photolayout02.setVisibility(View.VISIBLE);
			photolayout03.setVisibility(View.VISIBLE);
			
			imagedelete01.setOnClickListener(new ImageView.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showDeletePostImageConfirmDialog(1);
				}
			});
			
			imagedelete02.setOnClickListener(new ImageView.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showDeletePostImageConfirmDialog(2);
				}
			});
			
			imagedelete03.setOnClickListener(new ImageView.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showDeletePostImageConfirmDialog(3);
				}
			});
		
		}
	}

	@Override
	public void showCameraPreview()
	{
		// The file name is the author name followed by the current time in milliseconds and
		// ".jpg"; the folder is created first so the camera can write the file.
		String filename = SharePre.getAuthorName(this)+ System.currentTimeMillis() + ".jpg";
		file = new File(Util.SD_CARD, Util.POST_BK_IMAGE_PATH + filename);
		new File(Util.SD_CARD, Util.FOLDER_NAME).mkdirs();
		photoUri = Uri.fromFile(file);
		Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		camera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		// The camera writes its output to file, and onActivityResult passes that path on.
		startActivityForResult(camera, CAMERA);
		
	}

	@Override
	public void showImagesPreview()
	{
		Intent intent = new Intent(this, PhotoSelectActivity.class);
		// The slot number goes to the album screen so the chosen image can come back for the same
		// slot.
		intent.putExtra("ID", photoId);
		intent.putExtra("ACTION", "POST");
		startActivity(intent);
		
	}

	public void showSetPostImageDialog(String photo_id)
	{
		// photoId is set before the dialog appears because both the album and the camera paths
		// forward it.
		photoId = photo_id;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(getString(R.string.txt_post_dialog_photo_option_title));
		final CharSequence[] items = { getString(R.string.txt_userinfo_dialog_album), getString(R.string.txt_userinfo_dialog_camera) };
		builder.setItems(items, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
				case 0:
					showStorage();
					break;
				case 1:
					showCamera();
					break;
				}
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(getString(R.string.txt_post_dialog_cancel_button), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any other request code or a cancelled capture is ignored; file may have been restored
		// from saved state if the activity was recreated while the camera was open.
		if (requestCode==CAMERA && resultCode==RESULT_OK)
		{
			Intent intent = new Intent(this, PhotoMoveAndScaleActivity.class);
			intent.putExtra("MODE", MODE);
			intent.putExtra("ID", photoId);
			intent.putExtra("ACTION", "POST");
			intent.putExtra("PATH", file.getPath());
			startActivity(intent);
		}
	}
	
	private boolean checkError() 
	{
		// Returns true when posting may go ahead; a blank or whitespace-only title shows a dialog
		// and returns false.
		boolean err = true;
		
		if (edittext.getText().toString().trim().equals("")) {
			showErrorDialog(getString(R.string.txt_post_dialog_notitle_message));
			err = false;
		}
		return err;
	}
	private void closeKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
	}
	
	
	
	public void initPosition()
	{
		if (POSITION == 0)
		{
			position_name.setText(R.string.txt_position_bottom);
		}else{
			position_name.setText(R.string.txt_position_top);
		}
	}
	
	/**
	 * Rebuilds categoryList, the website label, categoryName and the category labels from
	 * categoryIds, categoryNames and blog_name; categoryNames must have at least as many entries
	 * as categoryIds.
	 */
	public void initCategoryAndWebsite()
	{
		categoryList = new ArrayList <CategoryObject>();
		
		if (categoryIds != null && categoryIds.size() > 0) {
			// Same copy-then-insert-first pattern as handleIntent, which keeps the order of the
			// two lists.
			for (int i = 1; i < categoryIds.size(); i++) {
				categoryList.add(new CategoryObject(categoryIds.get(i), categoryNames.get(i)));
			}
			// 先頭に持ってくる
			categoryList.add(0, new CategoryObject(categoryIds.get(0), categoryNames.get(0)));
		}
		
		website_name.setText(blog_name);
		
		categoryName = "";
		categorylayout.removeAllViews();
		if (categoryNames != null && categoryNames.size() > 0) {
			categoryName = categoryNames.get(0);
			addTextView(categoryNames.get(0));
			for (int i = 1; i < categoryNames.size(); i++) {
				// Names are joined with newlines, e.g. ["A","B"] gives "A\nB", which initData
				// later splits on "\n".
				categoryName = categoryName + "\n" +categoryNames.get(i);
				addTextView(categoryNames.get(i));
			}
		}else{
			addTextView(getString(R.string.txt_post_no_category));
			categoryName = getString(R.string.txt_post_no_category);
		}
	}
	
	public void insertToSaveNote()
	{
        Time time=new Time();
        time.setToNow();
        // Time.month is zero-based, hence the +1 before formatting.
        String ymd = Util.unitFormat00(time.month+1) + "/" + Util.unitFormat00(time.monthDay);
        String hms = Util.unitFormat00(time.hour) + ":" + Util.unitFormat00(time.minute);
		int authorID = SharePre.getAuthorID(this);
		
		// 最大IDと最古IDを取得
		int [] values = mDB.getMaxAndOldestNotesId(DataBaseAdapter.TABLE_SAVED_NOTES, authorID);
		// 保存数を取得
		int count = mDB.getTableNotesCount(DataBaseAdapter.TABLE_SAVED_NOTES, authorID);
		
		int insertNotesId = 0;
		Boolean isdeleteImg=false;
		// In EDIT mode the draft's own row is deleted and its id reused, so the draft is replaced
		// rather than duplicated.
		if (MODE.equals("EDIT")){
			mDB.deleteTableNotesByNotesId(DataBaseAdapter.TABLE_SAVED_NOTES, NOTE_ID, authorID, isdeleteImg);
			insertNotesId=NOTE_ID;
		}else{
			// With 10 or more drafts, the oldest id is overwritten and its images deleted;
			// otherwise the next id is used, e.g. a maximum id of 7 gives 8.
			if (count >= 10) {
				insertNotesId = values[1];
				isdeleteImg=true;
			}else{
				insertNotesId = values[0]+1;
			}
			// The target id is cleared before the insert, so a recycled id never ends up as two
			// rows.
			mDB.deleteTableNotesByNotesId(DataBaseAdapter.TABLE_SAVED_NOTES, insertNotesId, authorID, isdeleteImg);
		}
		
		int checkValue;
		if (isChecked) {
			checkValue = 0;
		}else{
			checkValue = 1;
		}
		String category_id = "";

		// Ids are joined with commas, e.g. [5,7] gives "5,7", which initData splits back into the
		// list.
		if (categoryIds.size() > 0) {
			category_id = category_id + String.valueOf(categoryIds.get(0));
			for (int i = 1; i < categoryIds.size(); i++) {
				category_id = category_id + "," + String.valueOf(categoryIds.get(i));
			}
		}
		// Drafts are stored with entry id 0 and an empty entry URL; the three photo paths go in
		// the slot-1 to slot-3 asset columns.
		mDB.insertTableNotes(DataBaseAdapter.TABLE_SAVED_NOTES, insertNotesId, authorID, website_name.getText().toString(), blog_id + "", diary_blog_id + "", edittext.getText().toString(),
				posttext.getText().toString(),categoryName, category_id, POSITION + "", "", "", ymd, hms, mPhotoList.get(0), "", "",
				mPhotoList.get(1), "", "", mPhotoList.get(2), "", "",checkValue, 0,"",System.currentTimeMillis());
	}
	
	public void insertToUplodedNote(int entry_id, String entry_url)
	{
        Time time=new Time();
        time.setToNow();
        String ymd = Util.unitFormat00(time.month+1) + "/" + Util.unitFormat00(time.monthDay);
        String hms = Util.unitFormat00(time.hour) + ":" + Util.unitFormat00(time.minute);
        Boolean isdeleteImg=false;
        
        int authorID = SharePre.getAuthorID(this);
        int count = mDB.getTableNotesCount(DataBaseAdapter.TABLE_UPLODEDED_NOTES, authorID);
		int [] values = mDB.getMaxAndOldestNotesId(DataBaseAdapter.TABLE_UPLODEDED_NOTES, authorID);
		
    	int insertNotesId = 0;
		// The uploaded table is capped the same way as drafts, but at 50 rows: the oldest id is
		// reused and its images deleted.
		if (count >= 50){
			isdeleteImg=true;
    		insertNotesId = values[1];
    	}else {
    		insertNotesId = values[0]+1;
    	}
		// When an edited draft is posted, the draft is also removed from SAVED_NOTES.
		if (MODE.equals("EDIT")){
			mDB.deleteTableNotesByNotesId(DataBaseAdapter.TABLE_SAVED_NOTES, NOTE_ID, authorID, false);
		}
		mDB.deleteTableNotesByNotesId(DataBaseAdapter.TABLE_UPLODEDED_NOTES, insertNotesId, authorID, isdeleteImg);
		int checkValue;
		if (isChecked) {
			checkValue = 0;
		}else{
			checkValue = 1;
		}
		String category_id = "";
		if (categoryIds.size() > 0) {
			category_id =  category_id + String.valueOf(categoryIds.get(0));
			for (int i = 1; i < categoryIds.size(); i++) {
				category_id = category_id + "," + String.valueOf(categoryIds.get(i));
			}
		}
        // Same row layout as a draft, plus the entry id and URL returned by the server.
        mDB.insertTableNotes(DataBaseAdapter.TABLE_UPLODEDED_NOTES, insertNotesId, authorID, website_name.getText().toString(), blog_id + "", diary_blog_id + "", edittext.getText().toString(),
        		posttext.getText().toString(),categoryName, category_id, POSITION + "", "", "", ymd, hms, mPhotoList.get(0), "", "", mPhotoList.get(1), "", "", mPhotoList.get(2), "", "",checkValue, entry_id,entry_url,System.currentTimeMillis());
	}
	
	public void addTextView(String name){
		
		// Adds one category label, limited to two lines and ellipsized at the end.
		TextView txt =  new TextView(this);
		txt.setMaxLines(2);
		txt.setEllipsize(TextUtils.TruncateAt.END);
		txt.setTextColor(getResources().getColor(R.color.make_txt1));
		txt.setTextSize(10);
		txt.setText(name);
		categorylayout.addView(txt);
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The checkbox state, camera file, pending slot and photo list are kept across activity
		// recreation; the other fields are reloaded by onCreate.
		outState.putBoolean("ischecked", isChecked);
		if (file != null) { 
			outState.putSerializable("CAMERA_FILE", file);
		}
		if (photoId != null && !"".equals(photoId)) { 
			outState.putString("photoId", photoId);
		}
		if (mPhotoList != null) {
			outState.putSerializable("mPhotoList", mPhotoList);
		}
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// This runs after onCreate has called initData, so the restored values replace the ones
		// loaded there.
		if (savedInstanceState.getBoolean("ischecked")) {
			isChecked = true;
			checkbox1.setImageResource(R.drawable.checkbox_ed);
		} else {
			isChecked = false;
			checkbox1.setImageResource(R.drawable.checkbox_un);
		}

		// The file and photoId are taken from the bundle only when they are still unset.
		if(file == null) {
			Serializable serialCm = savedInstanceState.getSerializable("CAMERA_FILE");
			if(serialCm != null) file = (File)serialCm;
		}
		if(photoId == null || "".equals(photoId)) {
			String phID = savedInstanceState.getString("photoId");
			if(phID != null && !"".equals(phID)) photoId = phID;
		}
		Serializable serialPhotoList = savedInstanceState.getSerializable("mPhotoList");
		if(serialPhotoList != null) {
			
			// The restored list replaces the three slots from initData, and the tiles are redrawn
			// to match.
			mPhotoList = (ArrayList<String>)serialPhotoList;
			setPhotoIcon();
		}
		super.onRestoreInstanceState(savedInstanceState);
	}
}
