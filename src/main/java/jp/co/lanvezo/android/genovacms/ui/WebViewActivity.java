/*
 * Shows one web page in an in-app WebView under a custom navigation bar. The address comes from
 * the "ENTRY_URL" extra and the first title from "TITLE". onCreate finds the views and sets the
 * title, then initData configures and loads the WebView. Clicked links keep loading in the same
 * view, and each page's title replaces the text in the bar. The back button steps through the
 * WebView history and closes the screen when there is none left; the close button always closes
 * it.
 */
package jp.co.lanvezo.android.genovacms.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.lanvezo.android.genovacms.R;
import jp.co.lanvezo.android.genovacms.util.Util;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends NetBaseActivity {

    /**
     * Screen size in pixels, handed to the Util helpers that size the navigation bar and its
     * buttons.
     */
    private DisplayMetrics dm;
    private int dmw;
    private int dmh;
    
    private ImageView navigationbar,backbtn,closebtn;  
    private WebView webView; 
    private LinearLayout masklayout;
    /**
     * Filled from the Intent in onCreate and read by initData, so they must be set before initData
     * runs.
     */
    private String URL="";
    private String TITLE ="";

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        dmw = dm.widthPixels;
        dmh = dm.heightPixels;
        
        setContentView (R.layout.webview_activity);
        
        /* intent */    
        URL = getIntent().getStringExtra("ENTRY_URL");
        TITLE =getIntent().getStringExtra("TITLE");
        
        navigationbar = (ImageView) findViewById(R.id.navigationbar);
        backbtn = (ImageView) findViewById(R.id.backbtn);
        closebtn = (ImageView) findViewById(R.id.closebtn);
        navigationtitle = (TextView) findViewById(R.id.navigationtitle);
        masklayout = (LinearLayout) findViewById(R.id.masklayout); 
        masklayout.setVisibility(View.INVISIBLE);
        webView =(WebView)findViewById(R.id.webView);
        
        // Initial text from the extra; MyWebChromeClient replaces it once the page reports its own
        // title.
        navigationtitle.setText (TITLE);
        // Must come after webView is found and URL is read, since it configures that view and
        // loads that address.
        initData();
        navigationtitle.setTypeface (regularTypeface);
        
        /* init layoutparams */
        navigationbar.setLayoutParams(Util.getLinearLayoutPararmWH(dmw,dmh,640,60));
        backbtn.setLayoutParams(Util.getLinearLayoutPararmWHLT(dmw,dmh,97,58,12,0));
        navigationtitle.setLayoutParams(Util.getLinearLayoutPararmWC(dmw,dmh,400));
        closebtn.setLayoutParams(Util.getLinearLayoutPararmWHRT(dmw,dmh,105,58,12,0));
        
        /* init listener */
        initListener ();
        
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    

    @SuppressWarnings("deprecation")
    private void initData() {  
        
        webView.setDrawingCacheEnabled(true);  
        webView.setVerticalScrollBarEnabled(false);  
        webView.setHorizontalScrollBarEnabled(false);  
        webView.requestFocus();  
        
        WebSettings settings = webView.getSettings();  
        // Allows pinch zoom with built-in controls, turns JavaScript on, and turns off saving of
        // form data and passwords.
        settings.setSupportZoom (true);  
        settings.setBuiltInZoomControls(true);  
        settings.setJavaScriptEnabled (true); 
        settings.setSaveFormData(false);  
        settings.setSavePassword(false);  
        // A wide viewport with overview mode makes pages that are laid out wider than the screen
        // open zoomed out to fit its width.
        settings.setUseWideViewPort (true);  
        settings.setLoadWithOverviewMode (true);  
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setPluginState(WebSettings.PluginState.ON) ; 
        
        webView.loadUrl (URL);  
        webView.setWebViewClient (new MyWebViewClient());  
        webView.setWebChromeClient (new MyWebChromeClient());
        
   }  

    
    /**
     * Loads every clicked link in this same WebView and returns true to tell WebView the
     * navigation is handled, so the page never leaves this screen.
     */
    class MyWebViewClient extends WebViewClient {  

        @Override  
        public boolean shouldOverrideUrlLoading(WebView view, String url) {  
            // handle it internally 
            view.loadUrl(url);  
            return true;  
        }  
    }  

    /**
     * Puts each loaded page's title into the navigation bar in place of the TITLE extra.
     */
    class MyWebChromeClient extends WebChromeClient { 
        
        @Override  
        public void onReceivedTitle (WebView view, String title) {  
        
            navigationtitle.setText (title);
            
        }  
      
    } 
    
    private void initListener () {
        // Goes back through the WebView's own history first, and closes the screen only when there
        // is nothing left to go back to.
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }       
        });
        
        closebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish ();
            }
        });
        
        // An empty handler makes the mask clickable so taps on it do nothing; in this class it
        // stays invisible as set in onCreate.
        masklayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }       
        });
    }
    

    @SuppressWarnings("deprecation")
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
