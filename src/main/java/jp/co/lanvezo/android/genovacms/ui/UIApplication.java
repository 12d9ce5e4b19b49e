/*
 * Keeps the running Application in a static field so code without a Context can reach one.
 */
package jp.co.lanvezo.android.genovacms.ui;

import android.app.Application;

/**
 * アプリケーションクラス（Util・SharePre などが Context として使います）
 */
public class UIApplication extends Application {

	private static UIApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static UIApplication getInstance() {
		return instance;
	}
}
