/*
 * A splash screen that shows an image sized to the display. After 900 ms it loads the saved
 * credentials and stores them in SharePre, picks the RPC server from the user name, and opens
 * either the login screen or the post screen. The delayed step runs in an anonymous Handler on the
 * main thread. The Back key is swallowed, so the splash cannot be left early.
 */
package jp.co.lanvezo.android.genovacms.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.ImageView;

import java.util.List;

import jp.co.lanvezo.android.genovacms.R;
import jp.co.lanvezo.android.genovacms.util.SharePre;
import jp.co.lanvezo.android.genovacms.util.Util;

@SuppressLint("HandlerLeak")
public class AppFlashActivity extends Activity {
	
	private ImageView AppFlashImage ;

    private  DisplayMetrics dm ;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		 // The metrics are read first because the image layout below is sized from the screen
		 // width and height.
		 dm = new DisplayMetrics();
	     getWindowManager().getDefaultDisplay().getMetrics(dm);//画面サイズを取得
		 super.onCreate(savedInstanceState);
	     setContentView(R.layout.app_flash);

		 //画像表示
 		 AppFlashImage = (ImageView) findViewById(R.id.appflashimage);
 		 AppFlashImage.setLayoutParams(Util.getLinearLayoutPararmWHTC( dm.widthPixels , dm.heightPixels , 399 ,355,0 ));
		 //一定時間後に次の画面へ遷移
         new Handler() {
             @Override
             public void handleMessage(Message msg) {
                 switch(msg.what) {
                     case 2:

                     	/*パラメータの読み込み*/
                     	List<String>spwlist  =  Util.loadSpData();

						//Username
                     	String mUsername  =spwlist.get(0);
						SharePre.setUserName(AppFlashActivity.this, mUsername);

						//PasswordCripted
						SharePre.setPasswordCripted(
								AppFlashActivity.this,spwlist.get(1));

						//Password (only its encrypted copy is saved)
						String mPassword  =spwlist.get(1);

						//authorID
						int authorID = -1;
						try {
							// A missing or non-numeric id stores -1, which later sends the user to
							// the login screen.
							authorID = Integer.parseInt(spwlist.get(3));
							SharePre.setAuthorID(AppFlashActivity.this, authorID);
						} catch (NumberFormatException nfe) {
							SharePre.setAuthorID(AppFlashActivity.this, -1);
						}
						//サーバー
						String tmpAuthorName =mUsername;
						String tmpServerRpcUrl ="";

						
           				// A suffix picks the server and is stripped from the author name, e.g.
           				// "taro@#stg#" gives the author "taro" and the staging URL; names without
           				// a suffix are kept whole and use the default URL.
           				if(mUsername.endsWith("@#dev#")){

           					tmpServerRpcUrl = "https://dev.rpc-server.example/cgi-bin/gc/plugins/GCRPC/Server.cgi";
           					int location = mUsername.lastIndexOf("@#dev#");
           					tmpAuthorName = mUsername.substring(0, location);

           				}else if(mUsername.endsWith("@#stg#")){

           					tmpServerRpcUrl = "https://stg.rpc-server.example/cgi-bin/gc/plugins/GCRPC/Server.cgi";
           					int location = mUsername.lastIndexOf("@#stg#");
           					tmpAuthorName = mUsername.substring(0, location);

           				}else{
           					tmpServerRpcUrl ="https://rpc-server.example/cgi-bin/gc/plugins/GCRPC/Server.cgi";
           				}
						
   						//ServerRpcUrlを設定
   						SharePre.setServerRpcUrl(AppFlashActivity.this ,tmpServerRpcUrl);
   						
   						//AuthorNameを設定
       					SharePre.setAuthorName(AppFlashActivity.this ,tmpAuthorName);

                		Intent intent  = null;
               			// Login is required when the id is -1, the stripped name is empty (e.g. a
               			// user name of just "@#dev#"), or the password is empty.
               			if(authorID == -1 || tmpAuthorName.equals("") || mPassword.equals("")) {
                			//ログイン画面へ
                			intent = new Intent(AppFlashActivity.this, AppLoginActivity.class);
                		}else{
                			//投稿画面へ
                			intent = new Intent(AppFlashActivity.this, PostActivity.class);
                    	}
                		startActivityForResult(intent, 0);
                		finish();

                		// Build.VERSION.SDK is a string, so it is parsed here; the custom
                		// transition is applied only above API level 5.
                		if (Integer.valueOf(Build.VERSION.SDK) > 5) {
                			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                		}
                		finish();
                        break;
                }
                super.handleMessage(msg);
            }
        }.sendEmptyMessageDelayed(2, 900);

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Returns true for every Back event, down or up, so the Activity never receives it and the
	 * splash cannot be dismissed; all other keys pass through.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Backキー押下時に反応
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// 必要であればキー押下時のイベント（必要なければこれもelseに記述しても問題なし）
			if (event.getAction() == KeyEvent.ACTION_DOWN) {

			}
			// すべてのイベントで、Activityにイベントを渡さず、ここで処理を終わらせる
			return true;
		}
		// Backキー以外は通常どおりActivityにイベントを渡す
		return super.dispatchKeyEvent(event);
	}
}
