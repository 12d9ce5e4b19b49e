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
	 * These default to empty, so a missing URI fails the non-blank check below and leads to the
	 * plain login screen.
	 */
	private String user = "";
	private String pwd = "";
	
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
				user = uri.getQueryParameter("user");
				pwd = uri.getQueryParameter("pwd");
			}
			
			// Key情報をLogin画面に渡す
			if(user != null && !"".equals(user.trim())
					&& pwd != null && !"".equals(pwd.trim())){
	    		// Values are checked after trimming but passed unchanged; ACTIVITY_NAME
	    		// "RECEIVE_SCHEME" marks this origin for AppLoginActivity.
	    		Intent intent = new Intent(this, AppLoginActivity.class);
	    		intent.putExtra("ACTIVITY_NAME", "RECEIVE_SCHEME");
	    		intent.putExtra("USER", user);
	    		intent.putExtra("PWD", pwd);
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
