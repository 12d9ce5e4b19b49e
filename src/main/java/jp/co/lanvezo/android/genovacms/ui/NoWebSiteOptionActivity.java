/*
 * Dead-end screen that sizes its title, bar, logout button and image by passing the screen's pixel
 * size to Util layout helpers. The logout button and the back key both clear the stored password,
 * set the author id to -1 through Util, open AppLoginActivity and finish this screen.
 */
package jp.co.lanvezo.android.genovacms.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.lanvezo.android.genovacms.R;
import jp.co.lanvezo.android.genovacms.util.SharePre;
import jp.co.lanvezo.android.genovacms.util.Util;

/**
 * 利用可能なサイトがない場合の画面 Activity
 */
public class NoWebSiteOptionActivity extends NetBaseActivity {

    private ImageView navigationbar, logoutbtn,sorry_iv;
    private DisplayMetrics dm;
    private int dmw, dmh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取分辨率
        dm = new DisplayMetrics();
        // Read before the views are sized, because each Util call below needs the pixel width and
        // height together with its fixed design numbers.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 获取屏幕宽高
        dmw = dm.widthPixels;
        dmh = dm.heightPixels;

        // 设置主界面
        setContentView(R.layout.no_website_option_activity);
        //関連するコントロールを取得する
        navigationbar = (ImageView) findViewById(R.id.navigationbar);
        logoutbtn = (ImageView) findViewById(R.id.logoutbtn);
        sorry_iv = (ImageView) findViewById(R.id.sorry_iv);
        navigationtitle = (TextView)findViewById(R.id.navigationtitle);
        //設定navigationtitle
        Typeface typeface = Typeface.createFromAsset(getAssets(), "font/ocraextended.ttf");
        navigationtitle.setTypeface(typeface);

        // Each helper receives the screen width and height plus fixed sizes, for example 640 by 60
        // for the bar and 136 by 58 for the logout button.
        navigationtitle.setLayoutParams(Util.getLinearLayoutPararmWC(dmw, dmh, 400));
        navigationbar.setLayoutParams(Util.getLinearLayoutPararmWH(dmw, dmh, 640, 60));
        logoutbtn.setLayoutParams(Util.getLinearLayoutPararmWHRT(dmw, dmh, 136, 58, 12, 0));
        sorry_iv.setLayoutParams(Util.getLinearLayoutPararmWHT(dmw, dmh, 399, 388, 0));

        initListener();
    }
    private void initListener() {
        //ログアウトボタン
        logoutbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //SharedPreferencesインスタンスと保存データを削除
                SharePre.removePassword(NoWebSiteOptionActivity.this);
                // The back key in onKeyDown repeats these same logout steps, so a change to one
                // should be matched in the other.
                Util.updateSpDataAuthorId(-1);
                Intent intent = new Intent(NoWebSiteOptionActivity.this,AppLoginActivity.class );
                startActivity(intent);
                //現在のActivityを終わる
                NoWebSiteOptionActivity.this.finish();
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // Only the first back event is handled; repeats from a held key go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            //SharedPreferencesインスタンスと保存データを削除
            SharePre.removePassword(NoWebSiteOptionActivity.this);
            Util.updateSpDataAuthorId(-1);
            Intent intent = new Intent(NoWebSiteOptionActivity.this,AppLoginActivity.class );
            startActivity(intent);
            //現在のActivityを終わる
            NoWebSiteOptionActivity.this.finish();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        // Returning true for the handled press keeps the default back action from also running.
        return flag;
    }
}
