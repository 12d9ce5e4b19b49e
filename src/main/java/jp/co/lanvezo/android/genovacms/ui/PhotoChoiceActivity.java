/*
 * Grid of thumbnails for the image paths passed in the intent under Util.SELECT_IMAGE_PATH.
 * LoadImageTask builds one SelectPhotoInfo per path in the background and stores it in infoMap
 * under the path's index, refreshing the adapter after each one. The adapter's count is the map's
 * size, so the grid fills in as entries arrive. Each cell shows a cached bitmap, or starts an
 * AsyncLoadImage that fetches the bitmap and draws it only if the cell still shows that item.
 * Tapping a cell opens PhotoMoveAndScaleActivity with the chosen path. The close button broadcasts
 * an action that this screen's CommonReceiver, and any other receiver registered for it, answers
 * by finishing.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.lanvezo.android.genovacms.R;
import jp.co.lanvezo.android.genovacms.util.ThumbnailUtil;
import jp.co.lanvezo.android.genovacms.util.Util;

/**
 * 寫真選択画面 Activity
 */
public class PhotoChoiceActivity extends NetBaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageView navigationbar, returnbtn, cancelbtn;
    /** 寫真選択GridView */
    private GridView photoGrid;
    /** ギャラリーAdapter */
    private MyGridAdapter mAdapter;
    /** ギャラリー管理reciever */
    private CommonReceiver mCommonReceiver;
    /** 画面密度 */
    private float systemDensity;
    /** タイトルModeTxt */
    private String MODE = "";
    /** タイトルActionTxt */
    private String ACTION = "";
    /**
     * Like MODE and ACTION, read from the intent and forwarded unchanged to
     * PhotoMoveAndScaleActivity.
     */
    private String ID = "";
    /** スレッド */
    private LoadImageTask mTask;
    /** 检索前のDialog */
    private ProgressDialog mDialog;
    /**
     * Holds only the item of the getView call in progress.
     */
    private ThumbnailUtil.SelectPhotoInfo pInfo;
    /** 画像「URL」一覧 */
    private ArrayList<String> pathList;
    private ThumbnailUtil thumbnail;
    private DisplayMetrics dm;
    private int dmw;
    private int dmh;
    /**
     * Keys are grid positions, which match indexes into pathList.
     */
    private Map<Integer, ThumbnailUtil.SelectPhotoInfo> infoMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取分辨率
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 获取屏幕宽高
        dmw = dm.widthPixels;
        dmh = dm.heightPixels;

        setContentView(R.layout.photo_choice_layout);
        // An OutOfMemoryError while building the screen shows a dialog whose only button finishes
        // the activity.
        try {
            initView();
        } catch (OutOfMemoryError e){
            System.gc();
            showErrorDialog(
                    getString(R.string.error_memory),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                            finish();

                        }
                    });
        }

    }

    /**
     * 初始化组件
     */
    @SuppressLint("UseSparseArrays")
    private void initView() {
        // The wait dialog appears before anything loads. LoadImageTask.onPostExecute dismisses it,
        // or onDestroy does if the task never finishes.
        createSearchDialog();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.systemDensity = dm.density;
        mCommonReceiver = new CommonReceiver();
        mCommonReceiver.register();
        MODE = getIntent().getStringExtra("MODE");
        ACTION = getIntent().getStringExtra("ACTION");
        ID = getIntent().getStringExtra("ID");
        // Written by the loading tasks and read on the UI thread
        infoMap = new ConcurrentHashMap<Integer, ThumbnailUtil.SelectPhotoInfo>();
        thumbnail = ThumbnailUtil.getInstance();
        mTask = new LoadImageTask();
        pathList = getIntent().getStringArrayListExtra(Util.SELECT_IMAGE_PATH);
        mAdapter = new MyGridAdapter();
        photoGrid = (GridView) findViewById(R.id.photo_choice_grid_view);
        // Converts 105 dp to pixels with rounding: at density 1.5, 105 × 1.5 + 0.5 = 158.0 gives
        // 158; at density 2.0, 210.5 truncates to 210.
        photoGrid.setColumnWidth((int) (105 * systemDensity + 0.5f));
        photoGrid.setAdapter(mAdapter);
        photoGrid.setOnItemClickListener(this);

        navigationbar = (ImageView) findViewById(R.id.navigationbar);
        returnbtn = (ImageView) findViewById(R.id.returnbtn);
        cancelbtn = (ImageView) findViewById(R.id.logoutbtn);
        navigationtitle = (TextView) findViewById(R.id.navigationtitle);

        navigationtitle.setTypeface(regularTypeface);
        navigationtitle.setLayoutParams(Util.getLinearLayoutPararmWC(dmw, dmh,
                400));
        navigationbar.setLayoutParams(Util.getLinearLayoutPararmWH(dmw, dmh,
                640, 60));
        returnbtn.setLayoutParams(Util.getLinearLayoutPararmWHLT(dmw, dmh, 96,
                58, 12, 0));
        cancelbtn.setLayoutParams(Util.getLinearLayoutPararmWHRT(dmw, dmh, 137,
                58, 12, 0));
        // An AsyncTask can run only once, so mTask is started here, and only when the intent
        // carried a path list.
        if (pathList != null) {
            mTask.execute();
        }

        initListener();

    }

    /**
     * リスナーを設定する
     */
    private void initListener() {
        //戻るボタン
        returnbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //閉じるボタン
        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The broadcast reaches this screen's own CommonReceiver and any other receiver
                // registered for the action, so every screen listening for it closes together.
                Intent intent = new Intent(Util.CLOSE_SYS_PHOTO_GALLER_ACTION);
                sendBroadcast(intent);
                PhotoChoiceActivity.this.finish();
            }
        });
    }

    /**
     * 创建SearchDialog
     */
    private void createSearchDialog() {
        mDialog = new ProgressDialog(this);
        mDialog.setMessage(getString(R.string.txt_please_waiting));
        mDialog.setCancelable(false);
        mDialog.show();
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * (non-Javadoc)
     *
     * @see android.app.Activity#onDestroy()
     */
    protected void onDestroy() {
        // Pairs with register in initView. cancel(true) also interrupts the task's thread if it is
        // running, for example during its starting sleep.
        mCommonReceiver.unRegister();
        if (mTask != null) {
            mTask.cancel(true);
        }
        // A cancelled task does not dismiss the wait dialog
        if (mDialog != null) {
            mDialog.dismiss();
        }

        if (infoMap != null) {
            // Recycles each bitmap still cached in the map and clears its cache holder.
            for (Map.Entry<Integer, ThumbnailUtil.SelectPhotoInfo> entry : infoMap.entrySet()) {
                ThumbnailUtil.SelectPhotoInfo info = entry.getValue();
                if (info != null && info.bitmapCache != null
                        && info.bitmapCache.get() != null) {
                    info.bitmapCache.get().recycle();
                    info.bitmapCache.clear();
                }
            }
        }
        super.onDestroy();
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
     * .AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent it = new Intent(PhotoChoiceActivity.this,
                PhotoMoveAndScaleActivity.class);
        it.putExtra("MODE", MODE);
        it.putExtra("ACTION", ACTION);
        it.putExtra("ID", ID);
        // Positions match pathList indexes because LoadImageTask stores the info for path i under
        // key i.
        it.putExtra("PATH", pathList.get(position));
        startActivity(it);

    }

    class MyGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Entries are added in index order from 0, so every position below this count has an
            // entry. getItem and getItemId are not needed, because onItemClick reads pathList by
            // position.
            return infoMap.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            // pInfo is a field used only within this call; the tasks keep their own.
            pInfo = infoMap.get(position);
            Holder holder;
            if (v == null) {
                holder = new Holder();
                v = getLayoutInflater().inflate(R.layout.photo_grid_view_item,
                        null);
                holder.image = (ImageView) v
                        .findViewById(R.id.photo_grid_view_photo);
                holder.progress = (ProgressBar) v.findViewById(R.id.progress);
                v.setTag(holder);
            } else {
                holder = (Holder) v.getTag();
            }
            // A decode still running for this cell's earlier position sees another tag and skips it
            holder.image.setTag(pInfo);
            // With nothing cached, the cell shows the placeholder and spinner until AsyncLoadImage
            // delivers the bitmap.
            if (pInfo.bitmapCache == null || pInfo.bitmapCache.get() == null) {
                holder.image.setImageResource(R.drawable.picture);
                holder.progress.setVisibility(View.VISIBLE);
                try {
                    // Starts one background decode per shown cell with no cancellation.
                    new AsyncLoadImage().execute(holder.image, pInfo,
                            holder.progress);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                holder.progress.setVisibility(View.INVISIBLE);

                try {
                    // An OutOfMemoryError here only triggers a gc, and the cell keeps whatever
                    // image it had before.
                    holder.image.setImageBitmap(pInfo.bitmapCache.get());
                } catch (OutOfMemoryError e) {
                    System.gc();
                }

            }

            // The cell image size comes from the screen's pixel size and the fixed 128 by 128
            // passed to Util.
            holder.image.setLayoutParams(Util.getLinearLayoutPararmWH(dmw, dmh,
                    128, 128));
            return v;
        }

    }

    class AsyncLoadImage extends AsyncTask<Object, Object, Void> {

        @Override
        protected Void doInBackground(Object... params) {
            ImageView view = (ImageView) params[0];
            ThumbnailUtil.SelectPhotoInfo info = (ThumbnailUtil.SelectPhotoInfo) params[1];
            // Called off the UI thread because it produces the bitmap; the info is then put back
            // into infoMap under its own position.
            Bitmap bitmap = info.getBitmapCache();
            infoMap.put(info.position, info);
            // The view, bitmap, progress bar and info reach onProgressUpdate on the UI thread in
            // this order, matching the indexes read there.
            publishProgress(view, bitmap, params[2], info);
            return null;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            ImageView view = (ImageView) values[0];
            // Compares by identity with the SelectPhotoInfo that getView set as the tag; a
            // mismatch means the cell has been reused for another item.
            if (view.getTag() != values[3]) {
                return;
            }
            view.setImageBitmap((Bitmap) values[1]);
            ProgressBar bar = (ProgressBar) values[2];
            bar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stored as the tag of each cell view, so a recycled cell skips the findViewById lookups.
     */
    public final class Holder {
        ImageView image;
        ProgressBar progress;

    }

    class LoadImageTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {

                // Waits 200 ms before building the list. An interrupt, such as the one from
                // cancel(true), only prints the trace, and the loop still runs.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            for (int i = 0; i < pathList.size(); i++) {
                ThumbnailUtil.SelectPhotoInfo pInfo = thumbnail.getSelectPhotoInfo(pathList.get(i), i);
                // The adapter is notified right after each entry is stored, so thumbnails appear
                // one by one rather than after the whole list.
                infoMap.put(i, pInfo);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();

                    }
                });
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Set to null after dismissing, so onDestroy does not dismiss it a second time.
            if (mDialog != null) {
                mDialog.dismiss();
                mDialog = null;
            }

        }

    }

    private class CommonReceiver extends BroadcastReceiver {

        /**
         * Registered in initView and unregistered in onDestroy, once each for the activity's
         * lifetime.
         */
        public void register() {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Util.CLOSE_SYS_PHOTO_GALLER_ACTION);
            registerReceiver(this, filter);
        }

        public void unRegister() {
            unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter admits only this action, so any delivered intent ends the screen.
            if (action.equals(Util.CLOSE_SYS_PHOTO_GALLER_ACTION)) {
                finish();
            }
        }

    }
    /**
     * The dialog is not cancelable, so it closes only through its positive button, whose behaviour
     * comes from the caller's listener.
     */
    public void showErrorDialog(String str,
                                DialogInterface.OnClickListener listener) {
        // ダイアログビルダーを生成
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle(getString(R.string.txt_dialog_title_confirm));
        builder.setMessage(str);
        // ダイアログキャンセル不可（戻るキーの無効化）
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.txt_confirm),
                listener);
        // ダイアログ表示
        AlertDialog dialog = builder.create();
        dialog.show();

    }
}
