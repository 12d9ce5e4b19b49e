/*
 * Lists every folder on the device's storage volumes that holds image files, with a thumbnail and
 * a count, and opens PhotoChoiceActivity for the folder the user taps. onCreate shows a progress
 * dialog and starts MyThread, which walks each storage root recursively through getFiles. Each
 * folder's result is posted to the handler, which on the main thread appends folders with images
 * to infoList and refreshes the adapter. The scan thread builds separate ImageFolderInfo objects
 * and never touches infoList. onDestroy unregisters the receiver, frees the thumbnails and
 * interrupts the scan; the gallery-close broadcast finishes this screen.
 */
package jp.co.lanvezo.android.genovacms.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.lanvezo.android.genovacms.R;
import jp.co.lanvezo.android.genovacms.util.ExternalStorageChecker;
import jp.co.lanvezo.android.genovacms.util.ThumbnailUtil;
import jp.co.lanvezo.android.genovacms.util.Util;

/**
 * HandlerLeak covers the anonymous Handler field, and DefaultLocale covers toUpperCase called
 * without a locale in getPathForEnd.
 */
@SuppressLint({ "HandlerLeak", "DefaultLocale" })
public class PhotoSelectActivity extends NetBaseActivity implements
		AdapterView.OnItemClickListener {

	// ハンドラのメッセージ種別
	public static final int NULLLIST = 0;
	// NULLLIST is posted for each folder with no images, including skipped ones, and does nothing
	// but close the progress dialog.
	public static final int UPDATELIST = 1;

	private ImageView cancelbtn;
	private DisplayMetrics dm;
	private int dmh;
	private int dmw;
	private ListView folderList;
	// Written by getView for the row being bound; its value means nothing between calls.
	private ImageFolderInfo info;
	private List<ImageFolderInfo> infoList;
	private BaseAdapter mAdapter;
	private CommonReceiver mCommonReceiver;
	private ImageView navigationbar;
	private ImageView returnbtn;
	// Set to null in onDestroy; the handler treats null as the sign that it must discard results.
	private MyThread thread;
	private ThumbnailUtil thumbnail;
	private ProgressDialog progressDialog = null;
	// MODE, ACTION and ID are forwarded unchanged to PhotoChoiceActivity in onItemClick.
	private String MODE = "";
	private String ACTION = "";
	private String ID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 端末の画面情報
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		dmw = dm.widthPixels;
		dmh = dm.heightPixels;

		setContentView(R.layout.photo_select_layout);

		// Intentブロードキャストインスタンス
		mCommonReceiver = new CommonReceiver();
		mCommonReceiver.register();

		// 前のIntentデータ「MODE」取得します
		MODE = getIntent().getStringExtra("MODE");
		// 前のIntentデータ「ACTION」取得します
		ACTION = getIntent().getStringExtra("ACTION");
		// 前のIntentデータ「ID」取得します
		ID = getIntent().getStringExtra("ID");

		// 読み込み中のダイアログを表示
		if (progressDialog == null) {
			// Shown before the scan starts; the handler dismisses it and clears the field on the
			// first message of either kind.
			progressDialog = creatProgressDialog();
			progressDialog.show();
		}

		// サムネイルユーティリティを取得
		thumbnail = ThumbnailUtil.getInstance();
		// ローカル画像一覧リスト
		infoList = new ArrayList<ImageFolderInfo>();

		// Only an OutOfMemoryError from creating or starting the thread is caught; errors inside
		// run() happen on the scan thread.
		try {
			thread = new MyThread();
			thread.start();
		} catch (OutOfMemoryError oom) {
			System.gc();
			// メモリー不足のエラーダイアログを出力
			showErrorDialog(getString(R.string.error_memory),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							PhotoSelectActivity.this.finish(); // Activityを閉じます
						}
					});
		}

		navigationbar = (ImageView) findViewById(R.id.navigationbar);
		returnbtn = (ImageView) findViewById(R.id.returnbtn);
		cancelbtn = (ImageView) findViewById(R.id.cancelbtn);

		returnbtn.setVisibility(View.INVISIBLE);

		navigationtitle = (TextView) findViewById(R.id.navigationtitle);
		navigationtitle.setTypeface(regularTypeface);

		/** 画面サイズを変更 **/
		// navigationtitle
		navigationtitle.setLayoutParams(Util.getLinearLayoutPararmWC(dmw, dmh,
				400));
		// navigationbar
		navigationbar.setLayoutParams(Util.getLinearLayoutPararmWH(dmw, dmh,
				640, 60));
		// returnbtn, cancelbtn
		returnbtn.setLayoutParams(Util.getLinearLayoutPararmWHLT(dmw, dmh, 97,
				58, 12, 0));
		cancelbtn.setLayoutParams(Util.getLinearLayoutPararmWHRT(dmw, dmh, 137,
				58, 12, 0));

		folderList = (ListView) findViewById(R.id.photo_search_list_view);
		// The activity itself handles row taps in onItemClick, which looks up infoList by
		// position.
		folderList.setOnItemClickListener(this);
		// mAdapterインスタンス化
		mAdapter = new MyListAdapter();
		folderList.setAdapter(mAdapter);

		initListener();

	}

	/** Viewかリスナーを装着します。 **/
	private void initListener() {

		cancelbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 該当のファイルに内包するすべてのフォルダーから画像ファイルを抽出します。
	 * 
	 * @param path
	 *            デバイスで使えるストレージのパス
	 */
	private void getFiles(String path) {
		// onDestroy interrupts the scan: no further folder is read
		if (Thread.currentThread().isInterrupted()) {
			return;
		}

		// Each call posts one message for its own folder after recursing into its subfolders, so a
		// child appears before its parent. For /a holding /a/b with one jpg and the file a.png, b
		// is posted with count 1, then a with count 1.
		ImageFolderInfo folderInfo = new ImageFolderInfo();
		File file = new File(path);

		// A skipped folder still yields a NULLLIST message, and its subfolders are never searched.
		if (file.isHidden() || file.getName().equals("Genom")
				|| file.getName().equals("Genom")) {
			// 隠しフォルダとGenomフォルダを読み込まない
		} else {
			// フォルダ名
			folderInfo.folderName = file.getName();
			// 内部フォルダをリスト化
			File[] files = file.listFiles();
			// listFiles returns null for a path that is not a readable directory, and that path
			// then yields NULLLIST.
			if (files != null && files.length > 0) {
				// 各フォルダ内の画像ファイルをチェック
				for (File f : files) {
					if (f.isDirectory()) {
						getFiles(f.getPath());
					} else {
						// 画像ファイルのパスを取得
						String fPath = this.getPathForEnd(f);
						// Files whose extension is not in ThumbnailUtil.getExtens are left out of
						// the count and the list.
						if (fPath != null) {
							folderInfo.pathList.add(fPath);
						}
					}
				}
			}
		}
		// このフォルダに画像ファイルが存在する場合
		if (folderInfo.pathList.size() > 0) {
			// 画像ファイルの枚数
			folderInfo.photoNum = folderInfo.pathList.size();
			// フォルダのトップ画像を取得
			String imagePath = folderInfo.pathList.get(0);
			// Only the first collected path is decoded as the folder thumbnail, on the scan
			// thread.
			folderInfo.photo = ThumbnailUtil.getDrawable(imagePath);
			// ハンドラ
			Message msg = new Message();
			msg.what = UPDATELIST;
			msg.obj = folderInfo;
			// The folder object passes to the main thread here; only handleMessage adds it to
			// infoList.
			handler.sendMessage(msg);

		}
		// このフォルダに画像ファイルが存在しない場合
		else {

			Message msg = new Message();
			msg.what = NULLLIST;
			handler.sendMessage(msg);
		}
	}

	private String getPathForEnd(File f) {
		String fPath = null;
		String fName = f.getName();
		String end;
		// The text after the last dot is the extension. A name with no dot is never accepted.
		int suffix = fName.lastIndexOf(".");
		if (suffix > -1) {
			// The extension is upper-cased before the lookup: "photo.jpg" and "photo.JPG" both
			// give "JPG", and "archive.tar.gz" gives "GZ".
			end = fName.substring(suffix + 1, fName.length()).toUpperCase();
			if (ThumbnailUtil.getExtens().contains(end)) {
				fPath = f.getPath();
			}
		}
		return fPath;
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// After onDestroy (thread is null) a late result is dropped and its thumbnail freed
			if (thread == null) {
				if (msg.what == UPDATELIST && ((ImageFolderInfo) msg.obj).photo != null) {
					((ImageFolderInfo) msg.obj).photo.recycle();
				}
				return;
			}
			switch (msg.what) {
			// An empty folder also dismisses the spinner, so the dialog can close before any
			// folder with images arrives.
			case NULLLIST:
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				break;
			case UPDATELIST:
				// Rows appear in the order folders finish scanning, not in alphabetical order.
				infoList.add((ImageFolderInfo) msg.obj);
				mAdapter.notifyDataSetChanged();
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				break;
			}
		}
	};

	class MyListAdapter extends BaseAdapter {

		public int getCount() {
			return infoList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Every child of a reused row is set again, so a recycled view never shows an earlier
			// folder's data.
			info = infoList.get(position);

			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.photo_select_list_item, null);
			}

			ImageView thumb = (ImageView) convertView
					.findViewById(R.id.photo_search_item_thumbnail);
			thumb.setImageBitmap(info.photo);

			TextView title = (TextView) convertView
					.findViewById(R.id.photo_search_item_folder_name);
			title.setText(info.folderName);

			TextView num = (TextView) convertView
					.findViewById(R.id.photo_search_item_fold_number);
			// Shows the count in parentheses, for example "(12)".
			num.setText("(" + info.photoNum + ")");
			/**
			 * 画面サイズを変更
			 * */
			// photo_search_item_next_icon
			ImageView photo_search_item_next_icon = (ImageView) convertView
					.findViewById(R.id.photo_search_item_next_icon);
			photo_search_item_next_icon.setLayoutParams(Util
					.getLinearLayoutPararmWHR(dmw, dmh, 27, 27, 20));

			return convertView;
		}
	}

	class MyThread extends Thread {
		@Override
		public void run() {
			super.run();
			// ストレージのパスを取得
			List<String> storagePathList = getStoragePath();

			// Storage roots are scanned one after another on this thread; the scan ends early only
			// when getFiles sees the interrupt flag.
			for (int i = 0; i < storagePathList.size(); i++) {
				getFiles(storagePathList.get(i));
			}

		}

	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		ArrayList<String> imagePathList;
		Intent intent = new Intent(this, PhotoChoiceActivity.class);
		// フォルダ内の画像リスト
		intent.putExtra("ID", ID);
		intent.putExtra("MODE", MODE);
		intent.putExtra("ACTION", ACTION);
		// Passes the tapped folder's collected paths, together with the caller's ID, MODE and
		// ACTION.
		imagePathList = infoList.get(position).pathList;
		intent.putStringArrayListExtra(Util.SELECT_IMAGE_PATH, imagePathList);
		// 画像選択結果を受け取る
		startActivityForResult(intent, Util.SELECT_PHONE_PHOTO);
	}

	private ProgressDialog creatProgressDialog() {
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.txt_please_waiting));
		// The dialog cannot be canceled by the user; only the handler closes it.
		progressDialog.setCancelable(false);
		return progressDialog;
	}

	@Override
	protected void onDestroy() {
		// Intentブロードキャストインスタンスを解除します
		mCommonReceiver.unRegister();
		// Recycles the thumbnails and clears each path list before the list is passed to
		// ThumbnailUtil.destroyList.
		destroyImage(infoList);
		// サムネイル一覧を破棄します
		thumbnail.destroyList(infoList);
		// スレッドが存在する場合
		if (thread != null) {
			// The scan checks this flag before each folder; a result it still posts is dropped.
			thread.interrupt();
			thread = null;

		}
		super.onDestroy();

	}

	private void destroyImage(List<ImageFolderInfo> list) {
		// リストの中の各Bitmapオブジェクトが存在的場合→Recycle
		for (ImageFolderInfo info : list) {
			if (info.photo != null) {
				info.photo.recycle();
			}
			if (info.pathList.size() > 0) {
				info.pathList.clear();
			}
		}
	}

	public void showErrorDialog(final String message,
			final DialogInterface.OnClickListener clickListener) {
		// The dialog cannot be canceled, so the only way out is the positive button, whose
		// listener the caller supplies.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(getString(R.string.txt_dialog_title_confirm));
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.txt_confirm), clickListener);
		builder.create().show();
	}

	private class CommonReceiver extends BroadcastReceiver {

		/**
		 * ブロードキャストレシーバーオブジェクトを登録します。
		 */
		public void register() {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Util.CLOSE_SYS_PHOTO_GALLER_ACTION);
			registerReceiver(this, intentFilter);
		}

		/**
		 * ブロードキャストレシーバーオブジェクトを解除します。
		 */
		public void unRegister() {
			unregisterReceiver(this);
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			// Action
			String action = intent.getAction();

			if (action.equals(Util.CLOSE_SYS_PHOTO_GALLER_ACTION)) {
				PhotoSelectActivity.this.finish();
			}

		}

	}

	// Filled on the scan thread and handed over whole in a message; photoNum equals the pathList
	// size when it is posted.
	static class ImageFolderInfo {
		String folderName; // フォルダ名前
		int photoNum; // フォルダ中の画像の数
		Bitmap photo; // フォルダ用写真
		ArrayList<String> pathList = new ArrayList<String>(); // フォルダ中の画像のパス一覧
	}

	/**
	 * ストレージのリストを取得します。
	 */
	private List<String> getStoragePath() {
		List<String> storagePath = new ArrayList<String>();
		ExternalStorageChecker esc = new ExternalStorageChecker(false);
		String[] pList = esc.getStoragePaths();
		ArrayList<String> paths = new ArrayList<String>();
		for (int t = 0; t < pList.length; t++) {
			paths.add(pList[t]);
		}
		for (int t = 0; t < paths.size(); t++) {
			String path = paths.get(t);
			ExternalStorageChecker.FsInfo fsi = esc.getExStorageInfo(path);
			if (fsi != null) {
				// Paths whose info lookup returns null are dropped. From API level M every other
				// path is kept whatever its isMounted value; on earlier levels, only mounted paths
				// are kept.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					storagePath.add(path);
				} else {
					if (fsi.isMounted) {
						storagePath.add(path);
					}
				}
			}
		}
		return storagePath;
	}
}
