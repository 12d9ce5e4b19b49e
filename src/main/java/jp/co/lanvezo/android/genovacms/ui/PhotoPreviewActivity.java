/*
 * Shows one image from the "PATH" extra in a zoomable view with a back button. onCreate sizes the
 * header views from the screen metrics, then initData decodes the file on the main thread with the
 * options from Util.getBitmapSizeOption, and onDestroy recycles that bitmap.
 */
package jp.co.lanvezo.android.genovacms.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.lanvezo.android.genovacms.R;
import jp.co.lanvezo.android.genovacms.util.Util;
import jp.co.lanvezo.android.genovacms.views.ImageZoomView;

/**
 * navigationtitle and regularTypeface, used in onCreate, come from NetBaseActivity rather than
 * from this class.
 */
public class PhotoPreviewActivity extends NetBaseActivity {
    private ImageZoomView photo; 			   // サムネイルを表示するビュー
    private ImageView navigationbar;           // 上部ナビゲーションバー
    private ImageView backbtn;                 // 「戻る」ボトン

    private DisplayMetrics dm;                 // 端末の画面情報
    private int dmw ;                          // 端末画面の幅
    private int dmh ;                          // 端末画面の高さ

    private String PATH = "";                  // ファイルのパス
    private Bitmap mBitmapObject = null;       // 選択ファイルから「Bitmap」に変換

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
    	//端末の画面情報
    	dm=new DisplayMetrics();
    	this.getWindowManager().getDefaultDisplay().getMetrics(dm);
    	dmw=dm.widthPixels;
    	dmh=dm.heightPixels;
    	
	    setContentView(R.layout.photo_preview_activity);
	    
	    navigationbar = (ImageView)findViewById(R.id.navigationbar);
	    backbtn = (ImageView)findViewById(R.id.backbtn);
	    photo = (ImageZoomView)findViewById(R.id.photo);
	    
	    navigationtitle = (TextView)findViewById(R.id.navigationtitle);
	    navigationtitle.setTypeface(regularTypeface);
	    
	    /**画面サイズを変更**/
	    //navigationtitle
	    navigationtitle.setLayoutParams(
	    		Util.getLinearLayoutPararmWC(dmw,dmh,400));
	    //navigationbar
	    navigationbar.setLayoutParams(
	    		Util.getLinearLayoutPararmWH(dmw,dmh,640, 60));
	    //backbtn
	    backbtn.setLayoutParams(
	    		Util.getLinearLayoutPararmWHLT(dmw, dmh, 97, 58, 12,0));
	    // 前のIntentデータ「PATH」取得します
	    PATH = this.getIntent().getStringExtra("PATH");
	    
	    /**各種リスナーを登録**/
	    initListener();
	    /**データの初期化**/
	    initData();

	}

    /** データの初期化 **/
    private void initData() {

        // 選択したファイルから「Bitmap」に変換
        mBitmapObject = Util.readBitmap(PATH, Util.getBitmapSizeOption(PATH));
        // 選択した画像をセットします
        photo.setImageBitmap(mBitmapObject);

    }

    /** Viewかリスナーを装着します。 **/
    private void initListener() {

        //backbtn
        backbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Activityを閉じます
                PhotoPreviewActivity.this.finish();
            }
        });

    }

	/**
	 * The check skips a null bitmap from a failed decode and one that has already been recycled.
	 */
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    
	    // 読み込んだ「Bitmap」を解放します
        if (mBitmapObject != null && mBitmapObject.isRecycled() == false) {
            mBitmapObject.recycle();
        }
        
	}

}
