/*
 * Shows the user's websites in a list and, when the screen was opened for posting, lets them pick
 * one to go on to category selection. onCreate reads the "ACTIVITY_NAME" and "MODE" extras, builds
 * the views and adapter, then calls onRefresh. onRefresh empties mWebsiteList and starts
 * GetUsersWebsiteTask if the network is up. The task's callbacks either fill mWebsiteList, which
 * the inner adapter reads directly, or switch the screen to an error panel that reruns onRefresh
 * when tapped. A broadcast receiver, registered in onCreate and unregistered in onDestroy, closes
 * the screen on Util.CLOSE_WEBSITE_ACTION.
 */
package jp.co.lanvezo.android.genovacms.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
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
import jp.co.lanvezo.android.genovacms.data.object.UsersWebsiteObject;
import jp.co.lanvezo.android.genovacms.task.AsyncTaskDelegate;
import jp.co.lanvezo.android.genovacms.task.GetUsersWebsiteTask;
import jp.co.lanvezo.android.genovacms.util.Util;

public class WebSiteOptionActivity extends NetBaseActivity {
    private static final String TAG = "## WebSiteOptionActivity ##";
    
    private Context mContext;
       
    private CommonReceiver mCommonReceiver;
    /**
     * Backing list read by the adapter and the row click handler; it is cleared on every refresh
     * and only filled by the task's success callback.
     */
    private List<UsersWebsiteObject> mWebsiteList = new ArrayList<UsersWebsiteObject>();
    /**
     * Screen size in pixels, handed to the Util layout helpers that size the views here and in
     * each list row.
     */
    private DisplayMetrics dm;
    private int dmw;
    private int dmh;
    /**
     * Font loaded from assets and used for the title only in the no-website and failure states;
     * the success and offline states use regularTypeface.
     */
    private Typeface typeface;
    
    private ImageView navigationbar, returnbtn, sorry_iv,noticeIcon;
    private LinearLayout masklayout, errorlayout,noticeLayout;
    private TextView noticetv;
    
    /* List View */ 
    private ListView mListView;
    private ListViewAdapter mListViewAdapter;
    /**
     * Copied from the launching Intent. ACTIVITY_NAME decides whether a row tap opens
     * CategoryOptionActivity, and both values are passed on to it.
     */
    private String ACTIVITY_NAME = "",MODE="";
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        /* dm */
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        dmw = dm.widthPixels;
        dmh = dm.heightPixels;
                
        /* this */
        mContext = this;
        
        /* layout */
        setContentView (R.layout.website_option_activity);
        
        /* intent */    
        ACTIVITY_NAME = getIntent().getStringExtra("ACTIVITY_NAME");
        MODE = getIntent().getStringExtra("MODE");
                
        /* receiver */
        mCommonReceiver = new CommonReceiver();
        // Registered here and unregistered in onDestroy, so the close broadcast works the whole
        // time the screen exists.
        mCommonReceiver.register();
        
        /* font */
        typeface =  Typeface.createFromAsset(getAssets(), "font/ocraextended.ttf");  
                        
        /* view */
        navigationbar = (ImageView) findViewById(R.id.navigationbar);
        returnbtn = (ImageView) findViewById(R.id.returnbtn);
        
        masklayout = (LinearLayout) findViewById(R.id.masklayout);
        // Stays hidden until the task's willStart shows it.
        masklayout.setVisibility(View.INVISIBLE);
      
        sorry_iv =  (ImageView) findViewById(R.id.sorry_iv);
        errorlayout = (LinearLayout) findViewById(R.id.errorlayout); 
        errorlayout.setVisibility(View.INVISIBLE); 
        
        noticetv = (TextView) findViewById(R.id.noticetv);
        noticeIcon =  (ImageView) findViewById(R.id.noticeIcon);
        noticeLayout = (LinearLayout) findViewById(R.id.noticeLayout);
        
        /* listview */
        mListView = (ListView) findViewById(R.id.xListView);
        mListViewAdapter = new ListViewAdapter(mContext);
        mListView.setAdapter(mListViewAdapter);
        
        /* actionbar */
        navigationtitle = (TextView) findViewById(R.id.navigationtitle);
        // The title starts empty and is set once the fetch ends or the network check fails.
        navigationtitle.setText ("");
        // smaller title text on narrow screens
        if (256000/dmw > 220.0F * dm.density) {
            // Integer division makes the left side grow as the width shrinks. For example, width
            // 480 at density 1.5 gives 256000/480 = 533 against 220 × 1.5 = 330, so the text drops
            // to 18. Width 1080 at density 3.0 gives 237 against 660, so the size is left alone.
            navigationtitle.setTextSize(18.0F);
        }               
        
        sorry_iv.setLayoutParams(Util.getLinearLayoutPararmWHT(dmw,dmh,399,388,0));
        navigationbar.setLayoutParams(Util.getLinearLayoutPararmWH(dmw,dmh,640,60));
        returnbtn.setLayoutParams(Util.getLinearLayoutPararmWHLT(dmw,dmh,97,58,12,0));      
        errorlayout.setLayoutParams(Util.getRelativeLayoutPararmT(dmw,dmh,60));
        noticeIcon.setLayoutParams(Util.getLinearLayoutPararmWH(dmw,dmh,12,12));
        noticetv.setText(R.string.txt_website_notice);
        
        /* init event */
        initListener();

        // Both panels start hidden; onRefresh and the task callbacks decide which one to show.
        errorlayout.setVisibility(View.INVISIBLE);
        noticeLayout.setVisibility(View.INVISIBLE);
        
        onRefresh();
        
    }
  
    private void initListener () {
        returnbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }       
        });
        
        // An empty handler makes the mask clickable, so taps on it while it is visible during
        // loading do nothing.
        masklayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }       
        });
        
        // Tapping the error panel retries the whole load.
        errorlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }       
        });
        
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                View v_item = arg1; 
                View v = v_item.findViewById(R.id.itembglayout);
                
                // The row index comes from the string tag that getView puts on itembglayout (for
                // example "3" parses to 3), and it indexes mWebsiteList; arg2 is not used.
                int position = Integer.parseInt(""+v.getTag());
                                
                // Only these two callers lead on to category choice, carrying the picked site's
                // name and ids. For any other ACTIVITY_NAME a tap does nothing.
                if (ACTIVITY_NAME.equals("POST_NOTE") || ACTIVITY_NAME.equals("POST_MAKE") ) {
                    Intent intent = new Intent(WebSiteOptionActivity.this, CategoryOptionActivity.class);
                    intent.putExtra("ACTIVITY_NAME",ACTIVITY_NAME);
                    intent.putExtra("MODE",MODE);
                    intent.putExtra("BLOG_NAME",mWebsiteList.get(position).blog_name);
                    intent.putExtra("BLOG_ID",mWebsiteList.get(position).blog_id);
                    intent.putExtra("diary_blog_id",mWebsiteList.get(position).diary_blog_id);
                    startActivity(intent);
                }
                               
            }
            
        });
        
    }
    
    // 下拉刷新
    public void onRefresh() {
      // Emptying the list and setting the adapter again redraws the ListView with no rows before
      // the new fetch, so old sites are not shown or tapped in the meantime.
      mWebsiteList.clear();
      mListView.setAdapter(mListViewAdapter);

      actionGetUsersWebsiteTask();
    }
    // 上拉
    public void onLoadMore() {
        
    }    



    
    /**
     * destroy
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches register() in onCreate; the receiver has to be removed before the activity goes
        // away.
        mCommonReceiver.unRegister(); 
    }
    
    /**
     * 
     * Class CommonReceiver定义
     *
     */
    private class CommonReceiver extends BroadcastReceiver {

        public void register() {
            final IntentFilter filter = new IntentFilter();

            // This is the only action the filter accepts; onReceive still checks it before
            // finishing.
            filter.addAction(Util.CLOSE_WEBSITE_ACTION);

            registerReceiver(this, filter);
        }

        public void unRegister() {
            unregisterReceiver(this);
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
        	
            if (intent.getAction().equals(Util.CLOSE_WEBSITE_ACTION)) {
            	finish ();
            }
        }
    }
    
    /**
     * ユーザーのウェブサイト一覧取得用
     */
    private void actionGetUsersWebsiteTask () {
        // willStart shows the loading mask, and both onSuccess and onFailed end with it hidden.
        GetUsersWebsiteTask listTask = new GetUsersWebsiteTask(new AsyncTaskDelegate<List<UsersWebsiteObject>>() {

            @Override
            public void willStart(AsyncTask<?, ?, ?> task) {
                masklayout.setVisibility(View.VISIBLE);   
            }

            @Override
            public void onSuccess(AsyncTask<?, ?, ?> task, List<UsersWebsiteObject> result) {
                                
                // Taken for a non-null, non-empty result. A null or empty result goes to the else
                // branch and is treated the same as having no websites.
                if (result != null && (result == null || result.size() != 0)) {
                    navigationtitle.setText(R.string.txt_website_title);
                    navigationtitle.setTypeface(regularTypeface);                
                    
                    noticeLayout.setVisibility(View.VISIBLE);
                    noticetv.setText(R.string.txt_website_notice);

                    if (result != null && result.size() != 0) {
                        // Appends rather than replaces; onRefresh has already cleared the list, so
                        // after one fetch it holds just this result.
                        mWebsiteList.addAll(result);
                    } 
                    if (mWebsiteList != null && mWebsiteList.size() != 0) {
                        mListViewAdapter.notifyDataSetChanged();
                    }        
 
                } else {
                    // This is the no-website state: special title font, no notice, and the error
                    // panel with the sorry image, which retries when tapped.
                    navigationtitle.setText(R.string.txt_no_website_title);   
                    navigationtitle.setTypeface(typeface);
                    
                    noticeLayout.setVisibility(View.GONE);
                    
                    masklayout.setVisibility(View.INVISIBLE);   
                    sorry_iv.setImageResource(R.drawable.sorry);
                    errorlayout.setVisibility(View.VISIBLE); 
                    mWebsiteList.clear ();
                }
                // Runs after either branch, so the mask is always hidden once a success arrives.
                masklayout.setVisibility(View.INVISIBLE);   
            }

            @Override
            public void onFailed(AsyncTask<?, ?, ?> task, Throwable exception, String result_code) {
                // A "-100" code also shows a dialog; every failure then shows the same error panel
                // as an empty result.
                if("-100".equals(result_code)) {
                    showErrorDialog(getString(R.string.txt_post_failed_error3));
                } 
                
                navigationtitle.setText(R.string.txt_no_website_title);   
                navigationtitle.setTypeface(typeface);
                
                noticeLayout.setVisibility(View.GONE);
                masklayout.setVisibility(View.INVISIBLE);   
                sorry_iv.setImageResource(R.drawable.sorry);
                errorlayout.setVisibility(View.VISIBLE); 
                mWebsiteList.clear ();
            }

        });
        
        // When offline, the task is never started. The title keeps its normal text, the sorry1
        // image is used instead of sorry, and the emptied list is redrawn; tapping the panel
        // checks again.
        if(Util.getNetWorkStatus()){
            errorlayout.setVisibility(View.INVISIBLE); 
            listTask.start();
        } else {            
            navigationtitle.setText(R.string.txt_website_title);
            navigationtitle.setTypeface(regularTypeface);            
            sorry_iv.setImageResource(R.drawable.sorry1);
            masklayout.setVisibility(View.INVISIBLE);
            noticeLayout.setVisibility(View.INVISIBLE);

            errorlayout.setVisibility(View.VISIBLE);
            mWebsiteList.clear ();
            mListViewAdapter.notifyDataSetChanged();
        }
        
    }
    
    /**
     * error dialog
     */
    public void showErrorDialog(String message) {
        // A dialog with a single button that only dismisses it.
        new AlertDialog.Builder (this).setMessage(message).setPositiveButton(getString(R.string.txt_confirm), new DialogInterface.OnClickListener () {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();          
            }
        }).create().show();
    }
    
    //-----------------------------------------------------
    // ListView 
    //----------------------------------------------------- 
    
    public class ListViewAdapter extends BaseAdapter {  

        private LayoutInflater mInflater;  

        public ListViewAdapter(Context context) {  
            this.mInflater = LayoutInflater.from(context);  
        }  

        @Override  
        public int getCount() {  
            // Reads the activity's mWebsiteList directly, so the rows only change when
            // notifyDataSetChanged is called after that list changes.
            return mWebsiteList.size();  
        }  

        @Override  
        public Object getItem(int position) {  
            return mWebsiteList.get(position);  
        }  

        @Override  
        public long getItemId(int position) {  
            // The row position doubles as its id.
            return position;  
        }  
        

        @Override  
        public View getView(int position, View convertView, ViewGroup parent) {  
            ListData holder = null;  
          // Rows are inflated once and then reused. The ListData holder in the row's tag saves
          // repeated findViewById calls, and the arrow is sized only at inflation because reused
          // rows keep that size.
          if (convertView == null) {  
                   
                holder = new ListData();    
                convertView = mInflater.inflate(R.layout.website_option_list_item, null);  
                holder.websitetitle = (TextView) convertView.findViewById(R.id.websitetitle);
                holder.arrow =  (ImageView)convertView.findViewById(R.id.arrow);
                holder.itembglayout = (LinearLayout) convertView.findViewById(R.id.itembglayout);    
                
                holder.arrow.setLayoutParams(Util.getSquareLinearLayoutPararmWH(dmw,dmh,33,33));               
                convertView.setTag(holder);                 
            } else {  
                holder = (ListData) convertView.getTag();  
            }  
            
            try {
                holder.websitetitle.setText (mWebsiteList.get(position).blog_name);
                // Stores the position as a string on itembglayout for the row click handler to
                // parse. It is set again on every bind because reused rows move to new positions.
                holder.itembglayout.setTag(position+""); 
                
            } catch (Exception e) {
                // A failed bind is only logged, and the row is returned showing whatever it held
                // before.
                e.printStackTrace(); 
            }     
            return convertView;  
        }  
    }  

    /**
     * Holds one row's child views; getView keeps it in the row's tag.
     */
    public final class ListData {  
        public TextView websitetitle;  
        public ImageView arrow; 
        public LinearLayout itembglayout;  
    } 

}
