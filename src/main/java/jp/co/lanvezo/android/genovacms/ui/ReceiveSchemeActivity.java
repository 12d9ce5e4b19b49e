package jp.co.lanvezo.android.genovacms.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import jp.co.lanvezo.android.genovacms.util.SharePre;

/*
 * スキームで起動できる
 * genom://login?user=マーケットのAPPの名前&pwd=パスワード
 * 
 */

public class ReceiveSchemeActivity extends Activity {
	
	/**
	 * Holds the user value from the launch URI.
	 */
	private String parm1 = "";
	/**
	 * Holds the pwd value from the launch URI.
	 */
	private String parm2 = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// User情報ローカルにあれば、直接PostActivityに飛ぶ
    	if( SharePre.getAuthorID(this) != -1 && !SharePre.getAuthorName(this).equals("") && !SharePre.getPasswordCripted(this).equals("") ){
    		
    		Intent intent = new Intent(this, PostActivity.class);
    		startActivity(intent);
    		finish();
    		
    	}else{
			
			Uri uri = getIntent().getData();
			if (uri != null && !"".equals(uri)) {
				// The user and pwd query parameters, decoded; either is null when missing.
				parm1 = uri.getQueryParameter("user");
				parm2 = uri.getQueryParameter("pwd");
			}
			
			// Key情報をLogin画面に渡す
			if(parm1 != null && !"".equals(parm1.trim())
					&& parm2 != null && !"".equals(parm2.trim())){
	    		Intent intent = new Intent(this, AppLoginActivity.class);
	    		intent.putExtra("ACTIVITY_NAME", "RECEIVE_SCHEME");
	    		intent.putExtra("USER", parm1);
	    		intent.putExtra("PWD", parm2);
	    		startActivity(intent);
	    		finish();
			}else{ // Key情報がない場合、そのままLoginの画面に飛ぶ
				Intent intent = new Intent(this, AppLoginActivity.class);
				startActivity(intent);
				finish();
			}
    	}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
