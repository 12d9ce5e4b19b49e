/*
 * Shows a fixed two-row choice between a top and a bottom position and sends the choice back to
 * PostMakeActivity. The caller passes the current value in the POSITION extra and a MODE extra.
 * The adapter highlights the row whose tag matches POSITION. The item click handler reads that
 * tag, saves it through SharePre in one mode, brings PostMakeActivity forward with
 * UPDATE_POSITION_ACTION and then closes this screen.
 */
package jp.co.lanvezo.android.genovacms.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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

import jp.co.lanvezo.android.genovacms.R;
import jp.co.lanvezo.android.genovacms.util.SharePre;
import jp.co.lanvezo.android.genovacms.util.Util;

@SuppressLint("ResourceAsColor")
public class PositionOptionActivity extends NetBaseActivity {
	
	private static final String TAG = "## PositionOptionActivity ##";

    private Context mContext;
	private String ACTIVITY_NAME = "";
	
	private DisplayMetrics dm;
	private int dmw,dmh;
	
	private ImageView navigationbar,returnbtn;
	
	private ListView mListView;
	private ListViewAdapter mListViewAdapter;
	
	/**
	 * Current position from the caller, defaulting to 0 when the extra is absent; 1 matches the
	 * top row and 0 the bottom row, following the tags set in getView.
	 */
	int POSITION;
	
	/**
	 * Only the exact value "NEW" makes a selection persist to SharePre; null or any other mode
	 * skips the save.
	 */
	private String MOD = "";
			
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        dm = new DisplayMetrics();
        // Screen size in pixels is read before any layout params are built, because every Util
        // sizing call below and in the adapter takes dmw and dmh.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
 		dmw = dm.widthPixels;
 		dmh = dm.heightPixels;
 		
        mContext = this;
        setContentView(R.layout.position_option_activity);
         
        ACTIVITY_NAME = getIntent().getStringExtra("ACTIVITY_NAME");
        POSITION = getIntent().getIntExtra("POSITION", 0);
        MOD = getIntent().getStringExtra("MODE");
        
		navigationbar = (ImageView) findViewById(R.id.navigationbar);
		returnbtn = (ImageView) findViewById(R.id.returnbtn);
		
		mListView = (ListView) findViewById(R.id.xListView);
		mListViewAdapter = new ListViewAdapter(mContext);
		mListView.setAdapter(mListViewAdapter);
		
		navigationtitle = (TextView) findViewById(R.id.navigationtitle);
		navigationtitle.setTypeface(regularTypeface);
		navigationtitle.setLayoutParams(Util.getLinearLayoutPararmWC(dmw, dmh, 400));
		navigationbar.setLayoutParams(Util.getLinearLayoutPararmWH(dmw, dmh, 640, 60));
		returnbtn.setLayoutParams(Util.getLinearLayoutPararmWHLT(dmw, dmh, 97, 58, 12, 0));
		
		// Listeners are attached only after returnbtn and mListView have been looked up, since
		// initListener dereferences both.
		initListener();
		
		returnbtn.setVisibility(View.VISIBLE);
		
	}
    
    private void initListener(){
    	returnbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	
    	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				
				// The value comes from the row's itembglayout tag rather than arg2, so the top row
				// yields 1 and the bottom row yields 0 even though the top row sits at list index
				// 0.
				View v = arg1.findViewById(R.id.itembglayout);
				int position = Integer.parseInt(""+v.getTag());
				if("NEW".equals(MOD)){
					SharePre.setPhotoDisplayMode(PositionOptionActivity.this, position);
				}
				Intent restoreMakeIntent = new Intent(PositionOptionActivity.this, PostMakeActivity.class);
				// REORDER_TO_FRONT brings an existing PostMakeActivity instance forward instead of
				// stacking a new one, and the action and POSITION extra carry the chosen value to
				// it.
				restoreMakeIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				restoreMakeIntent.setAction(Util.UPDATE_POSITION_ACTION);
				restoreMakeIntent.putExtra("POSITION", position);
		    	startActivity(restoreMakeIntent);
		    	finish();
			}
    		
    	});
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    public final class ListData {
    	public ImageView arrow;
    	public TextView positiontitle;
    	public LinearLayout itembglayout;
    }
    
    public class ListViewAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		
		public ListViewAdapter(Context context){
			this.mInflater = LayoutInflater.from(context);		
		}
		
		/**
		 * The list always has exactly two rows: index 0 is top and index 1 is bottom.
		 */
		public int getCount(){
			return 2;
		}
		
		public Object getItem(int arg0) {
			return arg0;
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ListData holder = null;
			
			if(convertView == null){
				holder = new ListData();
				convertView = mInflater.inflate(R.layout.position_option_list_item, null);
				holder.positiontitle = (TextView) convertView.findViewById(R.id.positiontitle);
				
				holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
				holder.itembglayout = (LinearLayout) convertView.findViewById(R.id.itembglayout);
				
				// Sizing happens only when a row is first inflated; recycled rows keep these
				// params.
				holder.arrow.setLayoutParams(Util.getLinearLayoutPararmWH(dmw, dmh, 68, 77));
				
				convertView.setTag(holder);
			}else{
				holder = (ListData) convertView.getTag();
			}
			
			try{
				
				if(position == 0){
					holder.positiontitle.setText(R.string.txt_position_top);
					// The tag is stored as a String and parsed back with Integer.parseInt in the
					// click handler, so it must stay numeric text.
					holder.itembglayout.setTag("1");
					holder.arrow.setImageResource(R.drawable.position_up);
					// Example: POSITION 1 paints this top row with edit_item_bg and the bottom row
					// white, POSITION 0 does the reverse, and any other value leaves both rows
					// white.
					if(POSITION==1){
						holder.itembglayout.setBackgroundResource(R.color.edit_item_bg);
					}else{
						holder.itembglayout.setBackgroundResource(R.color.white);
					}
				}else if(position == 1){
					holder.positiontitle.setText(R.string.txt_position_bottom);
					holder.itembglayout.setTag("0");
					holder.arrow.setImageResource(R.drawable.position_down);
					if(POSITION==0){
						holder.itembglayout.setBackgroundResource(R.color.edit_item_bg);
					}else{
						holder.itembglayout.setBackgroundResource(R.color.white);
					}
				}
				
			}catch(Exception e){
				e.printStackTrace();
			}
			return convertView;
		}
		
	}
    
}
