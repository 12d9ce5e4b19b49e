/*
 * Login screen that checks the entered ID and password, runs a login task and then a website-list
 * task, and opens the next screen based on whether any websites come back. onCreate sizes the
 * views from the screen's pixel size, opens the database and fills the fields either from a
 * URL-scheme intent, which logs in at once, or from values saved in SharePre. Each field has a
 * TextWatcher that puts back the previous text when Util.checkEmoji flags an insertion.
 * DoLoginTask and GetUsersWebsiteTask run in sequence, and masklayout stays visible while either
 * task is running.
 */
package jp.co.lanvezo.android.genovacms.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import jp.co.lanvezo.android.genovacms.R;
import jp.co.lanvezo.android.genovacms.data.database.DataBaseAdapter;
import jp.co.lanvezo.android.genovacms.data.object.UsersWebsiteObject;
import jp.co.lanvezo.android.genovacms.task.AsyncTaskDelegate;
import jp.co.lanvezo.android.genovacms.task.DoLoginTask;
import jp.co.lanvezo.android.genovacms.task.GetUsersWebsiteTask;
import jp.co.lanvezo.android.genovacms.util.SharePre;
import jp.co.lanvezo.android.genovacms.util.Util;

public class AppLoginActivity extends NetBaseActivity {
	private DisplayMetrics dm;
	/**
	 * Screen width and height in pixels, read once in onCreate and passed to each Util layout
	 * helper together with that view's design numbers.
	 */
	private int dmw, dmh;
	private ImageView navigationbar, loginbtn;
	private EditText loginid, loginpw;
	private TextView errorMsg,welcome;
	private LinearLayout masklayout, errorLayout;
	private ImageView errorIcon;
	/**
	 * Filled only from the USER and PWD extras of a RECEIVE_SCHEME intent.
	 */
	private String user, pwd;
	private DataBaseAdapter mDB;
	/**
	 * Field text saved by beforeTextChanged, and put back when an insertion is rejected.
	 */
	private String loginid_tmp;
	/**
	 * Set just before the watcher calls setText on its own field, so the nested onTextChanged
	 * skips the check and clears the flag again.
	 */
	private boolean loginid_resetText;
	/**
	 * Stays false until the first text change completes, so the text filled in by onCreate is
	 * never checked or saved.
	 */
	private boolean loginid_init_data_end = false;
	private String loginpw_tmp;
	private boolean loginpw_resetText;
	private boolean loginpw_init_data_end = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		dmw = dm.widthPixels;
		dmh = dm.heightPixels;
		setContentView(R.layout.app_login_activity);
		mDB = new DataBaseAdapter(this);
		mDB.open();
		masklayout = (LinearLayout) findViewById(R.id.masklayout);
		masklayout.setVisibility(View.INVISIBLE);
		errorLayout = (LinearLayout) findViewById(R.id.errorLayout);
		errorLayout.setVisibility(View.INVISIBLE);
		navigationbar = (ImageView) findViewById(R.id.navigationbar);
		loginbtn = (ImageView) findViewById(R.id.loginbtn);
		loginid = (EditText) findViewById(R.id.loginid);
		loginpw = (EditText) findViewById(R.id.loginpw);
		errorMsg = (TextView) findViewById(R.id.errorMsg);
		welcome = (TextView) findViewById(R.id.welcome);
		errorIcon = (ImageView) findViewById(R.id.errorIcon);
		Typeface typeface = Typeface.createFromAsset(getAssets(),
				"font/ocraextended.ttf");
		loginid.setTypeface(typeface);
		loginpw.setTypeface(typeface);
		welcome.setTypeface(typeface);
		welcome.setLayoutParams(Util.getLinearLayoutPararmWC(dmw, dmh, 400));
		navigationbar.setLayoutParams(Util.getLinearLayoutPararmWH(dmw,dmh,640,60));
		errorLayout.setLayoutParams(Util.getLinearLayoutPararmLTR(dmw,dmh,125,40,125));
		loginid.setLayoutParams(Util.getLinearLayoutPararmWHLT(dmw,dmh,400,50,120,30));
		loginpw.setLayoutParams(Util.getLinearLayoutPararmWHLT(dmw,dmh,400,50,120,30));
		loginbtn.setLayoutParams(Util.getLinearLayoutPararmWHRT(dmw,dmh,116,58,12,0));
		errorIcon.setLayoutParams(Util.getLinearLayoutPararmWH(dmw,dmh,32,32));
		initListener();
		// When launched from the URL scheme, log in right away with the passed credentials
		String ACTIVITY_NAME = getIntent().getStringExtra("ACTIVITY_NAME");
		if ("RECEIVE_SCHEME".equals(ACTIVITY_NAME)) {
			user = getIntent().getStringExtra("USER");
			pwd = getIntent().getStringExtra("PWD");
			loginid.setText(user);
			loginpw.setText(pwd);
			actionDoLoginTask();
		} else {
			// This setText is the first change the watcher sees, so afterTextChanged sets
			// loginid_init_data_end and later edits are checked.
			loginid.setText(SharePre.getUserName(AppLoginActivity.this));
			loginpw.setText(SharePre.getPassword(AppLoginActivity.this));
		}
	}

	TextWatcher mLoginIdTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) { // edittext欄位 正在改變時執行
			if (!loginid_resetText) {
				// count is the number of characters just inserted, so deletions (count 0) are
				// never checked.
				if(count > 0 && loginid_init_data_end) {
					try {
						// For example, text "abc" with a two-char sequence typed at the end gives
						// start 3 and count 2, so only that inserted slice goes to
						// Util.checkEmoji.
						CharSequence appendcs = s.subSequence(start,
								start + count);
						if (Util.checkEmoji(appendcs.toString())) {
							loginid_resetText = true;
							// Restoring loginid_tmp, which holds "abc" in that example, fires the
							// watcher again; resetText makes that nested call skip the check.
							loginid.setText(loginid_tmp);
							loginid.invalidate();
							// Puts the cursor at the end of the restored text, because setText
							// leaves it at the start.
							loginid.setSelection(loginid_tmp.length());
							if(loginid_tmp.length()<64){
								Toast.makeText(AppLoginActivity.this, getString(R.string.txt_emoji_input_error), Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {
					}
				}
			} else {
				loginid_resetText = false;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) { // 改變之前執行
			// Saves the text before each user edit. While a restore is in progress it is skipped,
			// so the saved value is not replaced by the text being rejected.
			if (!loginid_resetText && loginid_init_data_end) {
				loginid_tmp = s.toString();
			}
		}

		@Override
		public void afterTextChanged(Editable s) { // 改變之後執行
			if (!loginid_init_data_end){
				loginid_init_data_end = true;
			}
		}
	};
	
	/**
	 * Same logic as the ID watcher, using the loginpw_* flags and loginpw_tmp.
	 */
	TextWatcher mLoginPwTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { //edittext欄位 正在改變時執行
        	if (!loginpw_resetText) {
				if(count > 0 && loginpw_init_data_end) {
					try {
						CharSequence appendcs = s.subSequence(start,
								start + count);
						if (Util.checkEmoji(appendcs.toString())) {
							loginpw_resetText = true;
							loginpw.setText(loginpw_tmp);
							loginpw.invalidate();
							loginpw.setSelection(loginpw_tmp.length());
							if(loginpw_tmp.length()<64){
								Toast.makeText(AppLoginActivity.this, getString(R.string.txt_emoji_input_error), Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {
					}
				}
			} else {
				loginpw_resetText = false;
			}
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {//改變之前執行
			if (!loginpw_resetText && loginpw_init_data_end) {
				loginpw_tmp = s.toString();
			}
        }
        @Override
        public void afterTextChanged(Editable s) {//改變之後執行
        	if (!loginpw_init_data_end){
				loginpw_init_data_end = true;
			}
        }
    };
	
	private void initListener() {
		loginid.addTextChangedListener(mLoginIdTextWatcher);
		loginpw.addTextChangedListener(mLoginPwTextWatcher);
		loginbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the keyboard for both fields before any error text is shown.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	            imm.hideSoftInputFromWindow(loginid.getWindowToken(), 0);
	            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	            imm.hideSoftInputFromWindow(loginpw.getWindowToken(), 0);
				// Clears any earlier error before this round of checks.
				errorLayout.setVisibility(View.INVISIBLE);
				// Checks run in order and only the first failure is shown: both fields empty, ID
				// empty, password empty, ID not half-width, password not half-width. For example,
				// ID "  " with password "x" trims the ID to empty and shows only the username
				// error.
				if (loginid.getText().toString().trim().equals("") && loginpw.getText().toString().trim().equals("")) {
					errorMsg.setText(R.string.txt_login_username_password_error);
					errorLayout.setVisibility(View.VISIBLE);
				}else if (loginid.getText().toString().trim().equals("")) {
					errorMsg.setText(R.string.txt_login_username_error);
					errorLayout.setVisibility(View.VISIBLE);
				} else if (loginpw.getText().toString().trim().equals("")) {
					errorMsg.setText(R.string.txt_login_password_error);
					errorLayout.setVisibility(View.VISIBLE);
				} else if (!Util.isHalfWidthAlphanumeric(loginid.getText().toString())) {
					errorMsg.setText(R.string.txt_login_username_half_error);
					errorLayout.setVisibility(View.VISIBLE);
				}else if (!Util.isHalfWidthAlphanumeric(loginpw.getText().toString())) {
					errorMsg.setText(R.string.txt_login_password_half_error);
					errorLayout.setVisibility(View.VISIBLE);
				}else {
					actionDoLoginTask();
				}
			}
		});
		
		loginid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Moves the cursor to the end of the text each time focus changes, whether gained
                // or lost.
                loginid.setSelection(loginid.getText().toString().length());
            }
        });
		loginpw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            	loginpw.setSelection(loginpw.getText().toString().length());
            }
        });
		// Swallow clicks so the mask blocks input while a task is running
		masklayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
	}

	private void actionDoLoginTask() {
		// willStart shows the mask. Only "OK" moves on to the website task, which leaves the mask
		// visible. Any other non-null result, or a failure, hides the mask and shows the same red
		// error text. A null result changes nothing on screen.
		final DoLoginTask listTask = new DoLoginTask(
				new AsyncTaskDelegate<String>() {
					@Override
					public void willStart(AsyncTask<?, ?, ?> asyncTask) {
						masklayout.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(AsyncTask<?, ?, ?> asyncTask,
							String result) {
						if (result != null) {
							if (result.equals("OK")) {
								actionGetUsersWebsiteTask();
							} else {
								masklayout.setVisibility(View.INVISIBLE);
								errorMsg.setText(Html.fromHtml("<font color=red>"+getString(R.string.txt_login_error1)+"</font><br/>"+getString(R.string.txt_login_error)));
								errorLayout.setVisibility(View.VISIBLE);
							}
						}
					}

					@Override
					public void onFailed(AsyncTask<?, ?, ?> asyncTask,
							Throwable t, String errMsg) {
						masklayout.setVisibility(View.INVISIBLE);
						errorMsg.setText(Html.fromHtml("<font color=red>"+getString(R.string.txt_login_error1)+"</font><br/>"+getString(R.string.txt_login_error)));
						errorLayout.setVisibility(View.VISIBLE);
					}
				});
		// The network check comes before start, so when offline the task never runs, the mask
		// stays hidden and only the dialog appears.
		if(Util.getNetWorkStatus()){
			// The password is trimmed and the ID is sent as typed.
			listTask.start(loginid.getText().toString(), loginpw.getText().toString().trim());
		} else {
			showErrorDialog(getString(R.string.txt_login_netstatus_error));
		}
	}

	private void actionGetUsersWebsiteTask() {
		// Runs after a successful login. A non-empty list opens PostActivity; an empty or null
		// list opens NoWebSiteOptionActivity. finish() removes this screen from the back stack
		// either way.
		final GetUsersWebsiteTask listTask = new GetUsersWebsiteTask(
				new AsyncTaskDelegate<List<UsersWebsiteObject>>() {
					@Override
					public void willStart(AsyncTask<?, ?, ?> asyncTask) {
						masklayout.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(AsyncTask<?, ?, ?> asyncTask,
							List<UsersWebsiteObject> result) {
						masklayout.setVisibility(View.INVISIBLE);
						if(result!=null && result.size()>0){
							Intent intent = new Intent(AppLoginActivity.this, PostActivity.class);
							startActivity(intent);
							finish();
						}else{
							Intent intent = new Intent(AppLoginActivity.this, NoWebSiteOptionActivity.class);
							startActivity(intent);
							finish();
						}
					}

					@Override
					public void onFailed(AsyncTask<?, ?, ?> asyncTask,
							Throwable t, String errMsg) {
						// On failure the mask is hidden but no error is shown, so the user stays
						// on the login screen and can press the button again.
						masklayout.setVisibility(View.INVISIBLE);
					}
				});
		listTask.start();
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        try {
	        masklayout.setVisibility(View.INVISIBLE);
			if (mDB != null) {
				mDB.close();
			}
		}  catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * A single button closes the dialog. It is used here for the offline message.
	 */
	public void showErrorDialog( String message ) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(getString(R.string.txt_dialog_title_confirm));
		builder.setMessage(message);
		builder.setNegativeButton(getString(R.string.txt_confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}});
		builder.create().show();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String ACTIVITY_NAME = intent.getStringExtra("ACTIVITY_NAME");
		if ("RECEIVE_SCHEME".equals(ACTIVITY_NAME)) {
			user = intent.getStringExtra("USER");
			pwd = intent.getStringExtra("PWD");
			loginid.setText(user);
			loginpw.setText(pwd);
			actionDoLoginTask();
		}
	}
}
