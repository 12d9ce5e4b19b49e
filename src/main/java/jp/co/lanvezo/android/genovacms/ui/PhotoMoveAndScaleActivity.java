/*
 * Lets the user pan and zoom an image inside a square frame, then saves the framed area and passes
 * it on. onCreate sizes the views from the screen metrics, wires the buttons and starts an
 * asynchronous read of the file named by the "PATH" extra. A mask layout covers the screen during
 * loading and saving and swallows taps. onWindowFocusChanged gives the frame bounds to the zoom
 * view, whose save callback onPictureSaved opens PhotoEditActivity or broadcasts the image path,
 * then finishes. The isCanceled flag decides whether onDestroy tells the gallery screens to close,
 * and a receiver lets other screens close this one.
 */
package jp.co.lanvezo.android.genovacms.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;

import jp.co.lanvezo.android.genovacms.R;
import jp.co.lanvezo.android.genovacms.task.AsyncTaskDelegate;
import jp.co.lanvezo.android.genovacms.task.DoReadLocalImageTask;
import jp.co.lanvezo.android.genovacms.util.Util;
import jp.co.lanvezo.android.genovacms.views.ImgZoomAndCutView;

/**
 * Implements OnPictureSavedListener so that photo.saveScreenshot(this) reports back through
 * onPictureSaved.
 */
public class PhotoMoveAndScaleActivity extends Activity implements ImgZoomAndCutView.OnPictureSavedListener {

    private ImgZoomAndCutView photo;        // サムネイルを表示するビュー
    private RelativeLayout buttommenu;      // ボトムメニュー
    private LinearLayout masklayout;        // 画面を覆うマスクレイアウト
    private LinearLayout bgframelayout;     // 背景描画の土台
    private ImageView cancelbotton;         // 「キャンセル」ボトン
    private ImageView okbutton;             // 「OK」ボトン

    private DisplayMetrics dm;              // 端末の画面情報
    private int dmw;                        // 端末画面の幅
    private int dmh;                        // 端末画面の高さ

    private CommonReceiver mCommonReceiver; // ブロードキャストレシーバーオブジェクト

    /**
     * Holds the caller's source file until saving; onPictureSaved then overwrites it with the
     * fixed output path before handing it on.
     */
    private String PATH = "";               // 外部のイメージを持つファイルのパス
    private String MODE = "";               // 呼び出し元から渡されたモード
    /**
     * Must be supplied by the caller, because onPictureSaved calls equals on it; only "POST" leads
     * to the edit screen.
     */
    private String ACTION = "";             // 呼び出し元の判断（「POST」の場合は画像編集画面へ遷移）
    private String ID = "";                 // 呼び出し元から渡されたID

    private Bitmap mBitmapObject = null;    // 選択ファイルから「Bitmap」に変換

    /**
     * Frame bounds in the order left, right, top, bottom, which differs from the usual left, top,
     * right, bottom; filled by onWindowFocusChanged and passed to the zoom view.
     */
    private int[] location = new int[4];

    /**
     * Set true only by the back key and the cancel button. A finish after a load failure, after OK
     * or after a close broadcast leaves it false, so onDestroy also closes the gallery.
     */
    private Boolean isCanceled = false;

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // デバイスの画面サイズを取得します
        dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        dmw = dm.widthPixels;
        dmh = dm.heightPixels;

        // 画面のレイアウトを設定します
        setContentView(R.layout.photo_move_scale_activity);

        // Intentブロードキャストインスタンス
        mCommonReceiver = new CommonReceiver();
        // Registered here and unregistered in onDestroy; while it is registered, a
        // CLOSE_PHOTO_MOVE_SCALE_ACTIVITY_ACTION broadcast finishes this screen.
        mCommonReceiver.register(); 

        // 前のIntentデータ「MODE」取得します
        MODE = this.getIntent().getStringExtra("MODE");
        // 前のIntentデータ「ACTION」取得します
        ACTION = this.getIntent().getStringExtra("ACTION");
        // 前のIntentデータ「ID」取得します
        ID = this.getIntent().getStringExtra("ID");
        // 前のIntentデータ「PATH」取得します
        PATH = this.getIntent().getStringExtra("PATH");

        buttommenu = (RelativeLayout)findViewById(R.id.buttommenu);
        masklayout = (LinearLayout)findViewById(R.id.masklayout);
        bgframelayout = (LinearLayout)findViewById(R.id.bgframelayout);
        cancelbotton = (ImageView)findViewById(R.id.cancelbotton);
        okbutton = (ImageView)findViewById(R.id.okbutton);
        photo = (ImgZoomAndCutView)findViewById(R.id.photo);

        // マスクレイアウトを表示します
        masklayout.setVisibility(View.VISIBLE);

        /** 画像サイズを変更 **/
        //「キャンセル」ボトン
        cancelbotton.setLayoutParams(
                Util.getLinearLayoutPararmWHLT(dmw, dmh, 137, 58, 12, 0));
        //「OK」ボトン
        okbutton.setLayoutParams(
                Util.getLinearLayoutPararmWHRT(dmw, dmh, 82, 58, 12, 0));
        //ボトムメニュー
        buttommenu.setLayoutParams(
                Util.getLinearLayoutPararmWH(dmw, dmh, 640, 80));
        // 画像を装着する予定位置
        bgframelayout.setLayoutParams(
                Util.getSquareLinearLayoutPararmWH(dmw, dmh, 640,640));

        // Viewかリスナーを装着します
        initListener();
        // Intentから渡されたPATHのローカル画像読み込み
        this.actionDoReadLocalImageTask();

    }

    /** キーボタンのイベントをキャッチします。 **/
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isEatForThisEvent = false;
        // Only the back key is consumed; other keys return false without reaching super.onKeyDown.
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                // Marking the screen as canceled makes onDestroy skip the gallery-close broadcast,
                // so the user returns to the folder list.
                isEatForThisEvent = true;
                // 「キャンセル」フラグ
                isCanceled = true;
                // Activityを閉じます
                this.finish();
                break;

            default:
                break;
        }
        if (isEatForThisEvent) {
            return isEatForThisEvent;

        } else {
            return false;
        }
    }


    /** Viewかリスナーを装着します。 **/
    private void initListener() {

        //「キャンセル」ボトン
        cancelbotton.setOnClickListener(new View.OnClickListener() {
            // Follows the same path as the back key: the screen is marked canceled, so the gallery
            // screens stay open.
            public void onClick(View v) {
                // 「キャンセル」フラグ
                isCanceled = true;
                // Activityを閉じます
                PhotoMoveAndScaleActivity.this.finish();
            }
        });

        //「OK」ボトン
        okbutton.setOnClickListener(new View.OnClickListener() {
            // The mask blocks further taps while the zoom view captures the frame; the result
            // arrives in onPictureSaved, which finishes the screen.
            public void onClick(View v) {
                // マスクレイアウトを表示します
                masklayout.setVisibility(View.VISIBLE);
                // 画像をキャプチャーして保存します
                photo.saveScreenshot(PhotoMoveAndScaleActivity.this);
            }
        });

        //マスクレイアウト（下のビューへのタップを遮ります）
        masklayout.setOnClickListener(new View.OnClickListener() {
            // The empty handler still consumes the click, so no tap reaches the views under the
            // visible mask.
            public void onClick(View v) {
            }
        });

    }

    /**
     * Activityが閉じるなどのタイミングで呼ばれる。
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        // キャンセルでない場合は画像選択画面を閉じるようブロードキャストします
        if(isCanceled == false){
            // PhotoSelectActivity listens for this action and finishes, so a screen closed without
            // canceling also removes the folder list behind it.
            sendBroadcast(new Intent(Util.CLOSE_SYS_PHOTO_GALLER_ACTION));
        }

        // Intentブロードキャストインスタンスを解除します
        mCommonReceiver.unRegister();
        // 読み込んだ「Bitmap」を解放します
        if (mBitmapObject != null && mBitmapObject.isRecycled() == false) {
            // mBitmapObject is set only when a load returns a bitmap; the isRecycled check keeps
            // it from being recycled twice.
            mBitmapObject.recycle();
        }

    }

    /**
     * 画像を装着する予定位置の情報を取得します。
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every focus gain and loss. By then layout has finished, so getLeft and the other
        // bounds hold real positions instead of the 0 they return before layout in onCreate.
        super.onWindowFocusChanged(hasFocus);

        // 画像を装着する予定位置の情報を取得します
        location[0] = bgframelayout.getLeft();
        location[1] = bgframelayout.getRight();
        location[2] = bgframelayout.getTop();
        location[3] = bgframelayout.getBottom();

        photo.setLocation(location);

    }

    /**
     * 保存した画像を後Activityに渡します。
     */
    @Override
    public void onPictureSaved(File file) {

        // ファイル保存場所「SD_CARDのパス+/Genom/movescalephoto.jpg」
        PATH = Util.SD_CARD+"/Genom/movescalephoto.jpg";
        // Activity
        if(ACTION.equals("POST")){
            // 「POST」の場合は画像編集画面「PhotoEditActivity」へ遷移します
            Intent intent = new Intent(PhotoMoveAndScaleActivity.this, PhotoEditActivity.class);
            // Both branches pass PATH, which now names the fixed file under Util.SD_CARD, not the
            // caller's source file.
            intent.putExtra("MODE", MODE);
            intent.putExtra("PATH", PATH);
            intent.putExtra("ID", ID);
            startActivity(intent);

        }else{
            // それ以外は作者画像の更新をブロードキャストします
            Intent intent = new Intent(Util.DO_UPDATE_AUTHOR_PICTURE_ACTION);
            // Receivers of the update action read the path from the "imagePath" extra.
            intent.putExtra("imagePath", PATH);
            sendBroadcast(intent);
        }

        // Activityを閉じます
        this.finish();
    }

    /**
     * ローカル画像を読み込みます。
     */
    public void actionDoReadLocalImageTask() {

        // Every outcome other than a non-null bitmap that the view accepts hides the mask and
        // finishes. Because isCanceled stays false, onDestroy then also closes the gallery.
        DoReadLocalImageTask listTask = new DoReadLocalImageTask(
                new AsyncTaskDelegate<Bitmap>() {
                    @Override
                    public void willStart(AsyncTask<?, ?, ?> task) {
                        // マスクレイアウトを表示します
                        masklayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(AsyncTask<?, ?, ?> task, Bitmap result) {
                        // A null bitmap is handled like onFailed: the screen closes.
                        if (result != null) {
                            // mBitmapObject is assigned before setBitmap, so if setBitmap throws,
                            // onDestroy still recycles the bitmap.
                            try {
                                // 選択ファイルから「Bitmap」オブジェクト
                                mBitmapObject = result;
                                // 選択した画像をセットします
                                photo.setBitmap(mBitmapObject);
                                // マスクレイアウトを非表示にします
                                masklayout.setVisibility(View.INVISIBLE);

                            } catch (Exception e) {
                                // マスクレイアウトを非表示にします
                                masklayout.setVisibility(View.INVISIBLE);
                                // Activityを閉じます
                                PhotoMoveAndScaleActivity.this.finish();

                            }

                        } else {
                            // マスクレイアウトを非表示にします
                            masklayout.setVisibility(View.INVISIBLE);
                            // Activityを閉じます
                            PhotoMoveAndScaleActivity.this.finish();

                        }
                        
                    }

                    @Override
                    public void onFailed(AsyncTask<?, ?, ?> task, Throwable error,
                            String message) {
                        // マスクレイアウトを非表示にします
                        masklayout.setVisibility(View.INVISIBLE);
                        // Activityを閉じます
                        PhotoMoveAndScaleActivity.this.finish();

                    }
                });

        // PATH is still the caller's file here; it changes only in onPictureSaved.
        listTask.start(PATH);

    }

    /**
     * Activity間やり取りのIntentブロードキャスト
     */
    private class CommonReceiver extends BroadcastReceiver {

        /**
         * ブロードキャストレシーバーオブジェクトを登録します。
         */
        public void register() {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Util.CLOSE_PHOTO_MOVE_SCALE_ACTIVITY_ACTION);
            // Registered on this activity, so unRegister in onDestroy must run on the same
            // receiver instance.
            PhotoMoveAndScaleActivity.this.registerReceiver(this, intentFilter);
        }

        /**
         * ブロードキャストレシーバーオブジェクトを解除します。
         */
        public void unRegister() {
            PhotoMoveAndScaleActivity.this.unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            // Action
            String action = intent.getAction();
            if (action.equals(Util.CLOSE_PHOTO_MOVE_SCALE_ACTIVITY_ACTION)) {
                PhotoMoveAndScaleActivity.this.finish();
            }

        }

    }

}
