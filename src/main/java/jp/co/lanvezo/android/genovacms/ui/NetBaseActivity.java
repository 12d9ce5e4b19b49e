/*
 * Base screen for the app's activities. onCreate sets up the shared image loader, its default
 * display options and a font for subclasses to use. A flag held by DialogFlgContext links onStop
 * and onResume: onStop sets it when the user leaves the app for anything but a camera, and the
 * next onResume of any subclass inflates the upgrade dialog into the layout's dialogLayout, shows
 * it and clears the flag. showCamera and showStorage check permissions and request any that are
 * missing. The outcome goes through onRequestPermissionsResult to the showCameraPreview and
 * showImagesPreview hooks, which are empty here for subclasses to override.
 */
package jp.co.lanvezo.android.genovacms.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import jp.co.lanvezo.android.genovacms.R;
import jp.co.lanvezo.android.genovacms.data.context.DialogFlgContext;
import jp.co.lanvezo.android.genovacms.util.PermissionUtil;

@SuppressWarnings("deprecation")
public abstract class NetBaseActivity extends Activity{
	/**
	 * LOAD完成.
	 */
	protected static final int MSG_LOADCOMPLETE = 1001;

	/**
	 * LOAD失败.
	 */
	protected static final int MSG_LOADERROR = 1002;

	/**
	 * Kept after onCreate so the overloads that take a stub image can change it and build fresh
	 * options for each call.
	 */
	private DisplayImageOptions.Builder mImageOptionBuilder;
	/**
	 * 画像LOAD OPTION(共通设定).
	 */
	protected DisplayImageOptions mImageOptions;

	/**
	 * 画像LOADER.
	 */
	protected ImageLoader mImageLoader = ImageLoader.getInstance();

	/**
	 * 进捗DIALOG.
	 */
	private ProgressDialog mLoadingDlg;

	/** navigationtitle*/
	protected TextView navigationtitle;
	/**
	 * 字体文件
	 */
	protected Typeface regularTypeface;

	private PopupWindow mPopupWindow;
	private LinearLayout dialogLayout;
	private LinearLayout updateDialogMaskArea;//弹窗阴影区域
	private Button updateButton;
	/**
	 * バージョンアップさせる場合のダイアログ閉じボタン
	 */
	private ImageView dialogCloseBotton;
	/**
	 * アップデートボタン
	 */
	private Button underButton1;
	/**
	 * 閉じるボタン
	 */
	private Button underButton2;

	/** カメラ許可要求 **/
	private static final int REQUEST_CAMERA = 0;
	/** ストレレージ許可要求 **/
	private static final int REQUEST_STORAGE = 1;
	/** ストレレージ許可 **/
	private static String[] PERMISSIONS_STORAGE = { Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };

	private Intent intent_view;
	/**
	 * バージョンアップさせるDIALOGを初期化する！
	 */
	private void initUpGradeDialogView(){
		// A subclass whose layout has no view with this id never shows the dialog, and the flag
		// stays set for the next screen that has one.
		dialogLayout = (LinearLayout)findViewById(R.id.dialogLayout);
		DialogFlgContext dfc = DialogFlgContext.getInstance();
		if(dfc.getDialogFlg() && dialogLayout != null){
			mPopupWindow = new PopupWindow(this);
			// Inflating with dialogLayout as root attaches the content straight into that layout,
			// so showing and hiding is done through dialogLayout visibility rather than by showing
			// mPopupWindow.
			// A copy inflated on an earlier resume is removed first, so one dialog shows.
			dialogLayout.removeAllViews();
			// With attachToRoot left at its default, inflate returns the root, so popupView is
			// dialogLayout itself and the lookups below search the inflated content.
			View popupView = getLayoutInflater().inflate(R.layout.dialog_upgrade, dialogLayout);

			//アップデートボタン
			updateButton = (Button)popupView.findViewById(R.id.update_btn);
			// The update button and underButton1 both run openUrl, so either one opens the target
			// app or its store page.
			updateButton.setClickable(true);
			updateButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					//アプリを起動、なければGooglePlayを開く
					openUrl();
				}
			});

			underButton1 = (Button)popupView.findViewById(R.id.underButton1);
			underButton1.setClickable(true);
			underButton1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					//アプリを起動、なければGooglePlayを開く
					openUrl();
				}
			});

			//ダイアログ閉じるボタン
			dialogCloseBotton = (ImageView)popupView.findViewById(R.id.dialog_close_btn);
			// The close icon and underButton2 only hide dialogLayout; the flag is already cleared,
			// so the dialog stays hidden until onStop sets the flag again.
			dialogCloseBotton.setClickable(true);
			dialogCloseBotton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					//POP UPを消す
					dialogLayout.setVisibility(View.INVISIBLE);
				}
			});

			//ダイアログ閉じるボタン
			underButton2 = (Button)popupView.findViewById(R.id.underButton2);
			underButton2.setClickable(true);
			underButton2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					//POP UPを消す
					dialogLayout.setVisibility(View.INVISIBLE);
				}
			});

			mPopupWindow.setContentView(popupView);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setFocusable(true);

			//ダイアログを表示
			dialogLayout.setVisibility(View.VISIBLE);
			// Cleared once the dialog is shown, so later resumes skip it until onStop sets the
			// flag again.
			dfc.setDialogFlg(false);

			//updateDialogの後ろMaskをタッチで、反応しないようにする
			updateDialogMaskArea = (LinearLayout)popupView.findViewById(R.id.update_dialog_mask_area);
			// The empty listener makes the mask consume taps, so touches behind the dialog do not
			// reach the screen underneath.
			updateDialogMaskArea.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

				}
			});
		}
	}

	/**
	 * アプリがインストール済みなら起動し、なければGooglePlayを開く！
	 */
	private void openUrl(){
		Log.d("updateButton", "click");
		String packageName = "jp.co.lanvezo.posmo";
		PackageManager pm = getPackageManager();
		// getLaunchIntentForPackage returns null when the package is not installed or has no
		// launcher entry. The Play store details page for the same package id is then opened with
		// ACTION_VIEW instead.
		Intent intent = pm.getLaunchIntentForPackage(packageName);
		if (intent == null) {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="
					+ packageName));
		}
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		Log.d("resume ", "end");
		super.onResume();
		// Runs after super.onResume on every resume, so the dialog check happens each time the
		// screen returns to the front, not only when it is first created.
		initUpGradeDialogView();
	};


	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// config的生成
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault
			(this);

		// Initialises the process-wide ImageLoader singleton with default settings; mImageLoader
		// is that same instance, taken when the field was initialised.
		mImageLoader.init(config);

		// display的生成
		mImageOptionBuilder = new DisplayImageOptions.Builder();


		// These options keep images in memory and on disc; mImageOptions, built once here, serves
		// the two-argument asyncLoadImage.
		mImageOptionBuilder.cacheInMemory();
		mImageOptionBuilder.cacheOnDisc();
		mImageOptions = mImageOptionBuilder.build();

		// Loaded for each activity; subclasses such as PhotoChoiceActivity set it on their title.
		regularTypeface = Typeface.createFromAsset(getAssets(), "font/migmix-1p-regular.ttf");

		final DialogFlgContext dfc = DialogFlgContext.getInstance();
		if(dfc.getDialogFlg()){

		}
	}
	public void clearMemoryCache(){
		mImageLoader.clearMemoryCache();

	}
	public void clearDiscCache(){
		mImageLoader.clearDiscCache();

	}

	@Override
	protected void onStop() {
		// LOADER停止
		mImageLoader.stop();
		super.onStop();

		ActivityManager actManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

		// Tells leaving the app from switching between its own screens: the top task holds another
		// app's screen (a camera taken into this task), or this stopped screen is still its top
		// (since Android 5.0 only the app's own tasks are listed). A rotation is not a leave.
		// getRunningTasks(1) is assumed to return at least one entry.
		ComponentName top = actManager.getRunningTasks(1).get(0).topActivity;
		// Example: pressing Home makes the launcher the top activity, and its package differs from
		// this app, so the branch runs. If the launcher's package name holds no "camera", the flag
		// is set and the next onResume shows the upgrade dialog. Opening another screen of this
		// app leaves that screen on top, so the branch is skipped.
		if(!isChangingConfigurations() && (!top.getPackageName().equals(getApplicationContext().getPackageName())
				|| top.equals(getComponentName()))){
			// バックグラウンドの場合の処理
			Log.d("console", "バックグラウンドの場合");

			final DialogFlgContext dfc = DialogFlgContext.getInstance();
			// A package name that contains "camera" clears the flag, so returning from taking a
			// photo does not bring up the upgrade dialog.
			if(top.getPackageName().indexOf("camera") > -1){
				Log.d("console", "cameraの場合");
				dfc.setDialogFlg(false);
			}else {
				Log.d("console", "camera以外の場合");
				dfc.setDialogFlg(true);
			}
		}
	}

	/**
	 * LOAD画面を开きます.
	 */
	protected void showLoadingDlg() {
		if (mLoadingDlg != null) {
			mLoadingDlg.show();
		}
	}

	/**
	 * LOAD画面を闭じる.
	 */
	protected void dismissLoadingDlg() {
		if (mLoadingDlg != null && mLoadingDlg.isShowing()) {
			mLoadingDlg.dismiss();
		}
	}

	/**
	 * 画像LOAD.
	 * @param iv	画像VIEW
	 * @param url	画像URL
	 */
	protected void asyncLoadImage(ImageView iv, String url) {
		// Only the literal string "null" is skipped; a Java null url still reaches displayImage.
		if (!"null".equals(url)) {
			mImageLoader.displayImage(url, iv, mImageOptions);
		}
	}

	/**
	 * 画像LOAD.
	 * @param iv	画像VIEW
	 * @param url	画像URL
	 * @param defStub	デフォルト画像
	 */
	protected void asyncLoadImage(ImageView iv, String url, int defStub) {
		if (!"null".equals(url)) {
			// Sets a stub on the builder and displays with options rebuilt from it.
			mImageOptionBuilder.showStubImage(defStub);
			// The stub stays on the shared builder, so later builds from it keep the last stub
			// until another is set. mImageOptions, built in onCreate, is unaffected.
			mImageLoader.displayImage(url, iv, mImageOptionBuilder.build());
		}
	}

	/**
	 * 画像LOAD.
	 * @param iv	画像VIEW
	 * @param url	画像URL
	 */
	protected void asyncLoadImage(ImageView iv, String url, ImageLoadingListener listener) {
		if (!"null".equals(url)) {
			// Works like the stub overload but always uses R.drawable.nocolor as the stub and
			// passes the listener on for load callbacks.
			mImageOptionBuilder.showStubImage(R.drawable.nocolor);
			mImageLoader.displayImage(url, iv, mImageOptionBuilder.build(),listener);
		}
	}


	/**
	 * カメラプレビュー開く
	 */
	public void showCameraPreview(){

	}
	/**
	 * ギャラリープレビュー開く
	 */
	public void showImagesPreview(){

	}

	/**
	 * カメラPREVIEWを表示
	 */
	public void showCamera(){
		// When the permission is already granted, the preview hook runs at once. Otherwise the
		// result of the request arrives in onRequestPermissionsResult under REQUEST_CAMERA.
		int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

		if (permission != PackageManager.PERMISSION_GRANTED) {
			// CAMERA権限がない場合の処理

			// 権限の許可を求めるダイアログを表示
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
		}else {
			// CAMERA権限が既に許可されている場合の処理
			showCameraPreview();
		}
	}
	/**
	 * ギャラリーを表示
	 */
	public void showStorage(){
		int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
		int permission1 = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		// Read and write storage must both be granted; if either is missing, both are requested
		// together under REQUEST_STORAGE.
		if (permission != PackageManager.PERMISSION_GRANTED || permission1 != PackageManager.PERMISSION_GRANTED) {

			// 権限の許可を求めるダイアログを表示
			ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_STORAGE);
		}else {
			// STORAGE権限が既に許可されている場合の処理
			showImagesPreview();
		}
	}

	/**
	 * 許可要求等の結果通知
	 * @param requestCode 要求判定値
	 * @param permissions 権限
	 * @param grantResults 許可結果
	 */
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Requests with any other code fall through to the platform handler.
		if (requestCode == REQUEST_CAMERA) {
			// 使用が許可された
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				showCameraPreview();
			} else {
				// それでも拒否された時の対応
				Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.permission_camera_rationale), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}

		} else if (requestCode == REQUEST_STORAGE){
			// PermissionUtil.verifyPermissions decides the storage result; when it returns false,
			// the storage rationale toast is shown centred.
			if (PermissionUtil.verifyPermissions(grantResults)) {
				// Storage パーミッションが許可されたので必要な処理を実行します
				showImagesPreview();
			} else {
				// 許可が出なかった場合の処理
				// それでも拒否された時の対応
				Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.permission_storag_rationale), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}else{
			//他の結果処理を追加する場合
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

}
