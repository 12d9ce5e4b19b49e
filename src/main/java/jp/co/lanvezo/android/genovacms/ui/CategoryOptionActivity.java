/*
 * Shows a blog's categories, fetched with GetCategoryTask, and lets the user mark one of them as
 * main and others as checked. onCreate reads the intent extras, sizes the views from the screen
 * metrics, wires the listeners and calls onRefresh, whose task delegate fills mCategoryList and
 * refreshes the adapter. Row taps go through setCategoryState, which rewrites each item's state
 * string and the mainPositions history; the adapter then draws a star from that string. The next
 * button turns the selection into intent extras (EDIT mode) or stored preferences, then either
 * starts PostMakeActivity or broadcasts, and finishes.
 */
package jp.co.lanvezo.android.genovacms.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.lanvezo.android.genovacms.R;
import jp.co.lanvezo.android.genovacms.data.object.CategoryObject;
import jp.co.lanvezo.android.genovacms.task.AsyncTaskDelegate;
import jp.co.lanvezo.android.genovacms.task.GetCategoryTask;
import jp.co.lanvezo.android.genovacms.util.SharePre;
import jp.co.lanvezo.android.genovacms.util.Util;

public class CategoryOptionActivity extends NetBaseActivity {
	private int dmw;
	private int dmh;
	private DisplayMetrics dm;

	private ImageView navigationbar;
	private ImageView returnbtn;
	private ImageView nextbtn;
	private ImageView sorry_iv;
	private ImageView noticeIcon;

	private LinearLayout errorlayout;
	private LinearLayout noticeLayout;
	private LinearLayout masklayout;

	private ListViewAdapter mListViewAdapter;
	private ListView mListView;

	private int blog_id;
	private int diary_blog_id;
	private String blog_name;
	private List<CategoryObject> mCategoryList = new ArrayList<CategoryObject>();

	/**
	 * Indexes into mCategoryList of items made main, newest at index 0; element 0 is the current
	 * main, and older entries are the fallback order used when the current main is tapped off.
	 */
	private ArrayList<Integer> mainPositions = new ArrayList<Integer>();
	private String ACTIVITY_NAME = "";
	private String MODE  = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm); //화면사이즈 정보를 얻기.
		// Pixel width and height are handed to the Util layout helpers below and to the adapter
		// when it sizes each row's star.
		dmw = dm.widthPixels;
		dmh = dm.heightPixels;
		setContentView(R.layout.category_option_activity);
		
		this.ACTIVITY_NAME = getIntent().getStringExtra("ACTIVITY_NAME");
		this.MODE = getIntent().getStringExtra("MODE");
		// Both ids default to -1 when the extra is absent and are passed unchanged to the fetch
		// task and the results.
		this.blog_id = getIntent().getIntExtra("BLOG_ID", -1);
		this.diary_blog_id = getIntent().getIntExtra("diary_blog_id", -1);
		this.blog_name = getIntent().getStringExtra("BLOG_NAME");
		
		navigationbar = (ImageView) findViewById(R.id.navigationbar);
		returnbtn = (ImageView) findViewById(R.id.returnbtn);
		nextbtn = (ImageView) findViewById(R.id.nextbtn);
		masklayout = (LinearLayout) findViewById(R.id.masklayout);
		// Hidden until the fetch task's willStart shows it as a loading cover.
		masklayout.setVisibility(View.INVISIBLE);
		sorry_iv = (ImageView) findViewById(R.id.sorry_iv);
		errorlayout = (LinearLayout) findViewById(R.id.errorlayout);
		noticeLayout = (LinearLayout) findViewById(R.id.noticeLayout);
		noticeIcon = (ImageView) findViewById(R.id.noticeIcon);
		
		this.mListView = (ListView) findViewById(R.id.xListView);
		this.mListViewAdapter = null;
		this.mListViewAdapter = new ListViewAdapter(this);
		this.mListView.setAdapter(this.mListViewAdapter);
		navigationtitle = (TextView) findViewById(R.id.navigationtitle);
		navigationtitle.setTypeface(regularTypeface);

		navigationtitle.setLayoutParams(Util.getLinearLayoutPararmWC(this.dmw, this.dmh, 400));
		sorry_iv.setLayoutParams(Util.getLinearLayoutPararmWHT(this.dmw, this.dmh, 399, 388, 0)	);
		navigationbar.setLayoutParams(Util.getLinearLayoutPararmWH(this.dmw, this.dmh, 640, 60));
		returnbtn.setLayoutParams(Util.getLinearLayoutPararmWHLT(this.dmw, this.dmh, 97, 58, 12, 0));
		nextbtn.setLayoutParams(Util.getLinearLayoutPararmWHRT(this.dmw, this.dmh, 96, 58, 12, 0));
		noticeIcon.setLayoutParams(Util.getLinearLayoutPararmWH(this.dmw, this.dmh, 12, 12));	
		errorlayout.setLayoutParams(Util.getRelativeLayoutPararmT(this.dmw, this.dmh, 60));

		// Listeners are attached before onRefresh, so a failed first fetch can already be retried
		// by tapping the error layout.
		initListener();
		this.errorlayout.setVisibility(View.INVISIBLE);
		this.noticeLayout.setVisibility(View.INVISIBLE);
		onRefresh();
	};

	private void initListener() {
		returnbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		nextbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Created in both modes, but only EDIT mode adds the blog and category extras to
				// it.
				Intent mIntent = new Intent(Util.UPDATE_CATEGORY_ACTION);
				if("EDIT".equals(CategoryOptionActivity.this.MODE)){
					ArrayList<Integer> list=new ArrayList<Integer>() ;
					ArrayList<String> namelist=new ArrayList<String>() ;
					
					  CategoryObject mainitem = null;
					  // Checked items are collected in list order and the main item goes to index
					  // 0, so receivers always see the main category first; e.g. ids 5 checked, 7
					  // main, 9 unchecked, 11 checked give [7, 5, 11].
					  for (CategoryObject item:CategoryOptionActivity.this.mCategoryList) {
						  if("checked".equals(item.state)){
							  list.add(item.category_id);
							  namelist.add(item.category_name);
						  }else if("main".equals(item.state)){
							  mainitem = item;
						  }
					  }
					  if(mainitem!=null){
						  list.add(0, mainitem.category_id);
						  namelist.add(0, mainitem.category_name);
					  }
					mIntent.putExtra("BLOG_ID",CategoryOptionActivity.this.blog_id);
					mIntent.putExtra("diary_blog_id",CategoryOptionActivity.this.diary_blog_id);
					
					mIntent.putExtra("BLOG_NAME",CategoryOptionActivity.this.blog_name);
					mIntent.putIntegerArrayListExtra("CATEGORY_IDS", list);
					mIntent.putStringArrayListExtra("CATEGORY_NAMES", namelist);

				}else{
					// Outside EDIT mode the blog is stored through SharePre, and the ordered
					// selection (main first) is saved, or the stored list is removed when nothing
					// is selected.
					SharePre.saveWebSite(CategoryOptionActivity.this, CategoryOptionActivity.this.blog_name, "", CategoryOptionActivity.this.blog_id, 0,CategoryOptionActivity.this.diary_blog_id);
					 ArrayList<CategoryObject> newList=new ArrayList<CategoryObject>() ;
					  CategoryObject mainitem = null;
					  for (CategoryObject item:CategoryOptionActivity.this.mCategoryList) {
						  if("checked".equals(item.state)){
							  newList.add(item);
						  }else if("main".equals(item.state)){
							  mainitem = item;
						  }
					  }
					  if(mainitem!=null){
						  newList.add(0, mainitem);
					  }
					  
					  if (newList.size() == 0) {
							SharePre.removeCategoryList(CategoryOptionActivity.this);
						} else {

							SharePre.saveCategoryList(CategoryOptionActivity.this, newList);
						}
					
				}
				
				// From POST_NOTE a fresh PostMakeActivity is opened in NEW mode; since this name
				// is not POST_MAKE, mIntent is also broadcast below.
				if (ACTIVITY_NAME.equals("POST_NOTE")) {
					Intent intent1 = new Intent(CategoryOptionActivity.this, PostMakeActivity.class);
					intent1.putExtra("ACTIVITY_NAME", "CATEGORY_OPTION");
					intent1.putExtra("MODE", "NEW");
					startActivity(intent1);

				}
				if (ACTIVITY_NAME.equals("POST_MAKE")) {
					// REORDER_TO_FRONT brings an existing PostMakeActivity forward with mIntent
					// instead of broadcasting it.
					mIntent.setClass(CategoryOptionActivity.this, PostMakeActivity.class);
					mIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(mIntent);
				}else{
					sendBroadcast(mIntent);
				}

				// Sent on every confirm, whatever the calling screen or mode.
				Intent mIntent1 = new Intent(Util.CLOSE_WEBSITE_ACTION);
				sendBroadcast(mIntent1);

				masklayout.setVisibility(View.INVISIBLE);
				finish();
			}
		});

		// An empty listener makes the mask clickable, so taps that land on it are consumed while a
		// fetch is running.
		masklayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});

		// Tapping the error area retries the fetch.
		errorlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onRefresh();

			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
				// The list index comes from the tag that getView put on itembglayout, and it is
				// used to index mCategoryList.
				view = view.findViewById(R.id.itembglayout);
				
				int id = Integer.parseInt(view.getTag() + "");
				setCategoryState(id);
			}
		});
	}

	public void onRefresh() {
		// Fetches with the ids from the intent; on success the results are appended to
		// mCategoryList.
		actionGetCategoryTask(blog_id, diary_blog_id);
	}

	public void onLoadMore() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
	/** 카테고리 조회 */
	private void actionGetCategoryTask(int blog_id, int diary_blog_id) {
		// willStart shows the mask; every outcome below hides it again.
		GetCategoryTask listTask = new GetCategoryTask(new AsyncTaskDelegate<List<CategoryObject>>() {
			@Override
			public void willStart(AsyncTask<?, ?, ?> theTask) {
				masklayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(AsyncTask<?, ?, ?> theTask, List<CategoryObject> newCategories) {
				masklayout.setVisibility(View.INVISIBLE);
				noticeLayout.setVisibility(View.VISIBLE);
				// A non-null empty result shows the no_cat image; coming from WEBSITE_OPTION the
				// screen is skipped, opening PostMakeActivity in NEW mode and closing. A null
				// result takes the else branch and leaves the list as it was.
				if (newCategories != null && newCategories.size() == 0) {
					sorry_iv.setImageResource(R.drawable.no_cat);
					errorlayout.setVisibility(View.VISIBLE);					
					noticeLayout.setVisibility(View.INVISIBLE);									
					mCategoryList.clear();
					if(ACTIVITY_NAME.equals("WEBSITE_OPTION")){
						Intent intent2 = new Intent(CategoryOptionActivity.this, PostMakeActivity.class);
						intent2.putExtra("ACTIVITY_NAME", "CATEGORY_OPTION");
						intent2.putExtra("MODE", "NEW");
						startActivity(intent2);
						finish();
					}
					
				} else {
					if (newCategories != null && newCategories.size() != 0) {
						mCategoryList.addAll(newCategories);
					}
					noticeLayout.setVisibility(View.VISIBLE);
					
					if(mCategoryList==null||mCategoryList.size()==0){
						
					}else{
						mListViewAdapter.notifyDataSetChanged();
					}
				}

			}

			@Override
			public void onFailed(AsyncTask<?, ?, ?> theTask, Throwable t, String msg) {
				// Only the "-100" message adds an error dialog; every failure clears the list and
				// shows the no_cat error view.
				if ("-100".equals(msg)) {
					showErrorDialog(getString(R.string.txt_post_failed_error3));
				}
				noticeLayout.setVisibility(View.VISIBLE);
				mCategoryList.clear();
				
				noticeLayout.setVisibility(View.INVISIBLE);
				mListViewAdapter.notifyDataSetChanged();
				sorry_iv.setImageResource(R.drawable.no_cat);
				errorlayout.setVisibility(View.VISIBLE);
				masklayout.setVisibility(View.INVISIBLE);
			}
		});

		// With no network the task is never started, and the sorry1 image is shown over an emptied
		// list.
		if (Util.getNetWorkStatus()) {
			errorlayout.setVisibility(View.INVISIBLE);
			listTask.start(blog_id,diary_blog_id);
		} else {
			sorry_iv.setImageResource(R.drawable.sorry1);
			masklayout.setVisibility(View.INVISIBLE);
			errorlayout.setVisibility(View.VISIBLE);
			mCategoryList.clear();
			mListViewAdapter.notifyDataSetChanged();
		}

	}

	
	/**
	 * Items cycle through "unchecked", "checked" and "main". With no main history, the tapped item
	 * becomes main whatever its state. Tapping the current main unchecks it and restores the
	 * previous history entry, or else the first checked item, as main. Tapping a checked item
	 * demotes the current main to checked and makes it main; tapping an unchecked one checks it.
	 * E.g. tap 1 gives 1 main with history [1]; tapping 2 twice gives 2 main, 1 checked, history
	 * [2,1]; tapping 2 again gives 2 unchecked, 1 main, history [1].
	 */
	public void setCategoryState(int id){
		  if(this.mainPositions!=null&&this.mainPositions.size()!=0){
			  
			  int mainposition=this.mainPositions.get(0);
			  if(id==mainposition){
				  this.mCategoryList.get(id).state="unchecked";
				   for(int i=0;i<this.mainPositions.size();i++){
					   int j=this.mainPositions.get(i);
					   if(id==j){
						   // Every occurrence of id is removed; i-- makes the loop look again at
						   // the element that shifted into slot i.
						   this.mainPositions.remove(i);
						   i--;
					   }
				   }
				   if(this.mainPositions.size()==0){
					   // Reached only when the history is empty: the first checked item in list
					   // order is promoted, and none is if nothing is checked.
					   for(int i=0;i<this.mCategoryList.size() ;i++){
						  CategoryObject item=this.mCategoryList.get(i);
						  if("checked".equals(item.state)){
							  this.mCategoryList.get(i).state="main";
							  this.mainPositions.add(0, i);
							  break;
						  }
					  } 
				   }else{
					   this.mCategoryList.get(this.mainPositions.get(0)).state="main"; 
				   }
			  }else{
				  if("checked".equals(this.mCategoryList.get(id).state)){
					  for(int i=0;i<this.mCategoryList.size() ;i++){
						  CategoryObject item=this.mCategoryList.get(i);
						  if("main".equals(item.state)){
							  this.mCategoryList.get(i).state="checked";
							  break;
						   }
					   }
					  this.mCategoryList.get(id).state="main";
					  this.mainPositions.add(0, id);  
					  
				  }else{
					  this.mCategoryList.get(id).state="checked";
				  }
			  }
		  }else{
			  this.mCategoryList.get(id).state="main";
			  this.mainPositions.add(0, id);
		  }
		 this.mListViewAdapter.notifyDataSetChanged();
	}
	
	
	
	
	/**
	 * Reads the activity's mCategoryList directly, so callers must call notifyDataSetChanged after
	 * changing that list or any state.
	 */
	public class ListViewAdapter extends BaseAdapter {
		private LayoutInflater mInflater; // 지정한 XML을 객체화 시킬 수 있는 클래스

		public ListViewAdapter(Context context) {
			super();
			mInflater = LayoutInflater.from(context); // context 안에 있는
			// LayoutInflater 객체를 생성한다.
		}

		public int getCount() {
			return mCategoryList.size(); // 리스트에 넣어줄 데이터의 갯수를 반환
		}

		public Object getItem(int position) {
			return mCategoryList.get(position); // position 위치의 아이템을 반환
		}

		public long getItemId(int position) {
			// The row id is just the position, matching the tag used by the click listener.
			return position; // position값을 반환
		}

		public View getView(int position, View convertView, ViewGroup parent) {// convertView
			// 화면에
			// 출력될
			// 뷰
			ListData holder;
			// Views are looked up and the star is sized only when a row is first inflated;
			// recycled rows reuse the ListData holder kept in the tag.
			if (convertView == null) {

				holder = new ListData();
				convertView = mInflater.inflate(R.layout.category_option_list_item, null);
				holder.websitetitle = (TextView) convertView.findViewById(R.id.websitetitle);
				holder.star = (ImageView) convertView.findViewById(R.id.star);
				holder.itembglayout = (LinearLayout) convertView.findViewById(R.id.itembglayout);
	

				holder.star.setLayoutParams(Util.getSquareLinearLayoutPararmWH(dmw, dmh, 47, 47));
			
				convertView.setTag(holder);
			} else {
				holder = (ListData) convertView.getTag();
			}
			try{
				holder.websitetitle.setText(mCategoryList.get(position).category_name);
				
				// "unchecked" hides the star, "main" shows it yellow, and any other state shows it
				// blue.
				if("unchecked".equals(mCategoryList.get(position).state)){
					holder.star.setVisibility(View.INVISIBLE);
				}else if("main".equals(mCategoryList.get(position).state)){
					holder.star.setVisibility(View.VISIBLE);
					holder.star.setImageResource(R.drawable.star_yellow);
				}else{
					holder.star.setVisibility(View.VISIBLE);
					holder.star.setImageResource(R.drawable.star_blue);
				}
				// Positions are stored as strings because the item click listener reads them back
				// with Integer.parseInt.
				holder.star.setTag(position + "");
				holder.itembglayout.setTag(position + "");
			}catch(Exception ex){
				ex.printStackTrace();
			}
			return convertView;
		}

		
	}

	

	/**
	 * Holder kept in a row's tag so getView can skip findViewById on recycled rows.
	 */
	public final class ListData {
		public LinearLayout itembglayout;
		public TextView websitetitle;
		public ImageView star;
		
		
	}
	
	
	/** 오류 알림창 */
	public void showErrorDialog(String aMsg) {
		// A message dialog whose single confirm button only dismisses it.
		AlertDialog.Builder aBuilder = new AlertDialog.Builder(CategoryOptionActivity.this);
		aBuilder.setMessage(aMsg);

		aBuilder.setPositiveButton(getString(R.string.txt_confirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface aDialog, int aWhich) {
				aDialog.dismiss();
			}
		});

		aBuilder.create().show();
	}
}
