/*
 * Static helpers for the app, in three groups. Layout builders scale sizes designed for a 640x1066
 * screen to the device's dimensions. Image helpers pick or compute a sample size, decode a file,
 * read its EXIF orientation and rotate the result upright; readBitmap and readBitmap8888 chain
 * readPictureDegree, BitmapFactory and rotaingImageView in that order. The rest formats RPC
 * responses and post text, checks input characters and network state, and keeps login data in the
 * private SharedPreferences file named by SP_DATA. saveSpData and updateSpDataAuthorId clear that
 * file before writing all keys back. Those preference and network methods get their Context from
 * UIApplication.getInstance(), so that call must return a usable context when they run.
 */
package jp.co.lanvezo.android.genovacms.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.text.format.Time;
import android.util.Base64;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.lanvezo.android.genovacms.ui.UIApplication;

/**
 * 本App内容で使われる汎用メソッドクラス
 */
public class Util {
	//手機屬性配置
	//スマートフォンプロパティー設定
	//Smart phone property settings
	public final static int ORG_SCREEN_WIDTH = 640;
	/**
	 * Each layout helper below uses these two values as its divisors: a design value v becomes
	 * screenSide * v / base in integer arithmetic, so results are truncated toward zero.
	 */
	public final static int ORG_SCREEN_HEIGHT = 1066;

	//フォーマット 
	//フォーマットを設定
	//format settings
	public final static int MAX_CONTENT_LENGTH = 2000;
	public final static int MAX_TITLE_LENGTH = 80;

	/**
	 * Matches the prefix of every action string declared below.
	 */
	public final static String APP_PACKAGE_NAME = "jp.co.lanvezo.android.genovacms";
	//接続クライアントID設定
	public final static String APPID = "YOUR_APP_ID";


	//暗号化キー設定
	public final static String KEY = "YOUR_ENCRYPTION_KEY";

	/**本番環境*/
	public final static String SERVER_RPC_URL_NORMAL = "https://api.cms-host.example/cgi-bin/gc/plugins/GCRPC/Server.cgi";
	/**デベロップ環境*/
	public final static String SERVER_RPC_URL_DEV = "https://api-dev.cms-host.example/cgi-bin/gc/plugins/GCRPC/Server.cgi";
	/**ステージング環境*/
	public final static String SERVER_RPC_URL_STG = "https://api-st.cms-host.example/cgi-bin/gc/plugins/GCRPC/Server.cgi";

	//デモ環境
	public final static String SERVER_RPC_URL_DEMO = "http://203.0.113.10:8080/genomrpc/";

	/**ログインします*/
	public final static String RPC_METHOD_doLogin = "doLogin";
	/**WEBサイト一覧を取得します*/
	public final static String RPC_METHOD_getUsersWebsite = "getUserWebsite";
	/**各WEBサイトのカテゴリを取得します*/
	public final static String RPC_METHOD_getCategory = "getCategory";
	/**記事を登録 or更新します*/
	public final static String RPC_METHOD_insertEntry = "insertEntry";

	public final static String FOLDER_NAME = "Genom";

	/**
	 * Same folder name as FOLDER_NAME but with a trailing slash, so a file name can be appended
	 * directly.
	 */
	public final static String POST_BK_IMAGE_PATH = "Genom/";

	public static final int SELECT_PHONE_PHOTO = 1;//ギャラリーから写真選択

	/**
	 * A bare file name with no directory part; callers must join it to a folder themselves.
	 */
	public static final String MOVE_SCALE_IMAGE_FILE_NAME = "movescalephoto.jpg";
	public static final String SELECT_IMAGE_PATH = "selectImagePath";

	/**カテゴリ更新*/
	public static final String UPDATE_CATEGORY_ACTION = "jp.co.lanvezo.android.genovacms.action.UPDATE_CATEGORY_ACTION";
	/**ユーザ写真を更新*/
	public static final String DO_UPDATE_AUTHOR_PICTURE_ACTION = "jp.co.lanvezo.android.genovacms.action.DO_UPDATE_AUTHOR_PICTURE_ACTION";
	/**投稿記事に写真を追加*/
	public static final String ADD_POST_PICTURE_ACTION = "jp.co.lanvezo.android.genovacms.action.ADD_POST_PICTURE_ACTION";
	/** 掲載サイト切替 */
	public static final String CHANGE_POST_WEBSITE_ACTION = "jp.co.lanvezo.android.genovacms.action.CHANGE_POST_WEBSITE_ACTION";
	/** POSITION切替 */
	public static final String UPDATE_POSITION_ACTION = "jp.co.lanvezo.android.genovacms.action.UPDATE_POSITION_ACTION";
	/** ギャラリーを閉じます */
	public static final String CLOSE_SYS_PHOTO_GALLER_ACTION = "jp.co.lanvezo.android.genovacms.action.CLOSE_SYS_PHOTO_GALLER_ACTION";
	/** 写真編集Activityを閉じる */
	public static final String CLOSE_PHOTO_MOVE_SCALE_ACTIVITY_ACTION = "jp.co.lanvezo.android.genovacms.action.CLOSE_PHOTO_MOVE_SCALE_ACTIVITY_ACTION";
	/**フィルター*/
	public final static String FILTERS = "filters";
	public final static String CLOSE_WEBSITE_ACTION = "jp.co.lanvezo.android.genovacms.action.CLOSE_WEBSITE_ACTION";


	/**データ保存*/
	public static final String SP_DATA = "SP_DATA";//SHARE PRE SP DATA KEY


	/**
	 * Evaluated once, when the Util class is first initialized, so any first access to Util reads
	 * the external storage path and the value is not refreshed afterwards.
	 */
	public static final String SD_CARD = Environment.getExternalStorageDirectory().getAbsolutePath();//外部ストレージのディレクトリパス

	//----------------------------------------------------------------------//

	// 以下のレイアウトパラメータは 640x1066 の基準画面サイズから実際の画面サイズに換算します

	public static LinearLayout.LayoutParams getLinearLayoutPararmWH(int dmw, int dmh, int w, int h) {
		// Example on a 1080x1920 portrait screen with w=100 and h=100: width = 1080*100/640 = 168
		// (168.75 truncated), and height = 1920*100/1066 = 180.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Portrait uses each side as is. In landscape or on a square screen, the shorter side
		// drives width and the longer side drives height, so a view keeps its portrait size when
		// the device is turned.
		if (dmw < dmh) {
			params.width = dmw * w / ORG_SCREEN_WIDTH;
			params.height = dmh * h / ORG_SCREEN_HEIGHT;
		} else {
			params.width = dmh * w / ORG_SCREEN_WIDTH;
			params.height = dmw * h / ORG_SCREEN_HEIGHT;
		}
		return params;
	}

	public static LinearLayout.LayoutParams getLinearLayoutPararmHTB(int dmw, int dmh, int h, int t, int b) {
		// Width stays MATCH_PARENT and dmw is never read; only the height and vertical margins are
		// scaled, all from dmh.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.height = dmh * h / ORG_SCREEN_HEIGHT;
		params.topMargin = dmh * t / ORG_SCREEN_HEIGHT;
		params.bottomMargin = dmh * b / ORG_SCREEN_HEIGHT;
		params.gravity = Gravity.CENTER_VERTICAL;
		return params;
	}

	public static LinearLayout.LayoutParams getLinearLayoutPararmWHC(int dmw, int dmh, int w, int h) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Unlike getLinearLayoutPararmWH there is no orientation check, so on a landscape screen
		// width scales from the long side.
		params.width = dmw * w / ORG_SCREEN_WIDTH;
		params.height = dmh * h / ORG_SCREEN_HEIGHT;
		params.gravity = Gravity.CENTER;
		return params;
	}

	public static LinearLayout.LayoutParams getLinearLayoutPararmWHB(int dmw, int dmh, int w, int h, int b) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.width = dmw * w / ORG_SCREEN_WIDTH;
		params.height = dmh * h / ORG_SCREEN_HEIGHT;
		params.bottomMargin = dmh * b / ORG_SCREEN_HEIGHT;
		params.gravity = Gravity.CENTER;
		return params;
	}

	public static LinearLayout.LayoutParams getLinearLayoutPararmWHTB(int dmw, int dmh, int w, int h, int t, int b) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.width = dmw * w / ORG_SCREEN_WIDTH;
		params.height = dmh * h / ORG_SCREEN_HEIGHT;
		params.topMargin = dmh * t / ORG_SCREEN_HEIGHT;
		params.bottomMargin = dmh * b / ORG_SCREEN_HEIGHT;
		params.gravity = Gravity.CENTER;
		return params;
	}

	public static LinearLayout.LayoutParams getLinearLayoutPararmLTR(int dmw, int dmh, int l, int t, int r) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Width fills the parent. Horizontal margins scale with dmw and the top margin with dmh.
		params.leftMargin = l * dmw / ORG_SCREEN_WIDTH;
		params.topMargin = t * dmh / ORG_SCREEN_HEIGHT;
		params.rightMargin = r * dmw / ORG_SCREEN_WIDTH;
		return params;
	}

	public static LinearLayout.LayoutParams getLinearLayoutPararmWHLB(int dmw, int dmh, int w, int h, int l, int b) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.width = dmw * w / ORG_SCREEN_WIDTH;
		params.height = dmh * h / ORG_SCREEN_HEIGHT;
		params.leftMargin = dmw * l / ORG_SCREEN_WIDTH;
		params.bottomMargin = dmh * b / ORG_SCREEN_HEIGHT;
		return params;
	}

	public static LinearLayout.LayoutParams getLinearLayoutPararmWHLT(int dmw, int dmh, int w, int h, int l, int t) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		if (dmw < dmh) {
			params.width = dmw * w / ORG_SCREEN_WIDTH;
			params.height = dmh * h / ORG_SCREEN_HEIGHT;
			params.leftMargin = dmw * l / ORG_SCREEN_WIDTH;
			params.topMargin = dmh * t / ORG_SCREEN_HEIGHT;
		} else {
			// Only width and height swap sides here; the margins still use dmw for left and dmh
			// for top, exactly as in the portrait branch.
			params.width = dmh * w / ORG_SCREEN_WIDTH;
			params.height = dmw * h / ORG_SCREEN_HEIGHT;
			params.leftMargin = dmw * l / ORG_SCREEN_WIDTH;
			params.topMargin = dmh * t / ORG_SCREEN_HEIGHT;
		}
		return params;
	}

	public static LinearLayout.LayoutParams getLinearLayoutPararmWLT(int dmw, int dmh, int w, int l, int t) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.width = dmw * w / ORG_SCREEN_WIDTH;
		params.leftMargin = dmw * l / ORG_SCREEN_WIDTH;
		params.topMargin = dmh * t / ORG_SCREEN_HEIGHT;
		return params;
	}

	public static LinearLayout.LayoutParams getLinearLayoutPararmWLTRB(int dmw, int dmh, int w, int l, int t, int r,
			int b) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.width = dmw * w / ORG_SCREEN_WIDTH;
		params.leftMargin = dmw * l / ORG_SCREEN_WIDTH;
		params.topMargin = dmh * t / ORG_SCREEN_HEIGHT;
		params.rightMargin = dmw * r / ORG_SCREEN_WIDTH;
		params.bottomMargin = dmh * b / ORG_SCREEN_HEIGHT;
		return params;
	}

	public static RelativeLayout.LayoutParams getRelativeLayoutPararmWL(int dmw, int dmh, int w, int l) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.width = dmw * w / ORG_SCREEN_WIDTH;
		params.leftMargin = dmw * l / ORG_SCREEN_WIDTH;
		return params;
	}

	public static LinearLayout.LayoutParams getLinearLayoutPararmWHL(int dmw, int dmh, int w, int h, int l) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.width = dmw * w / ORG_SCREEN_WIDTH;
		params.height = dmh * h / ORG_SCREEN_HEIGHT;
		params.leftMargin = dmw * l / ORG_SCREEN_WIDTH;
		return params;
	}

	public static LinearLayout.LayoutParams getLinearLayoutPararmWHRT(int dmw, int dmh, int w, int h, int r, int t) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Same orientation rule as getLinearLayoutPararmWHLT, with a right margin instead of a
		// left one; margins are unswapped in both branches.
		if (dmw < dmh) {
			params.width = dmw * w / ORG_SCREEN_WIDTH;
			params.height = dmh * h / ORG_SCREEN_HEIGHT;
			params.rightMargin = dmw * r / ORG_SCREEN_WIDTH;
			params.topMargin = dmh * t / ORG_SCREEN_HEIGHT;
		} else {
			params.width = dmh * w / ORG_SCREEN_WIDTH;
			params.height = dmw * h / ORG_SCREEN_HEIGHT;
			params.rightMargin = dmw * r / ORG_SCREEN_WIDTH;
			params.topMargin = dmh * t / ORG_SCREEN_HEIGHT;
		}
		return params;
	}

	public static LinearLayout.LayoutParams getLinearLayoutPararmRT(int dmw, int dmh, int r, int t) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.rightMargin = dmw * r / ORG_SCREEN_WIDTH;
		params.topMargin = dmh * t / ORG_SCREEN_HEIGHT;
		return params;
	}

	public static RelativeLayout.LayoutParams getRelativeLayoutPararmWH(int dmw, int dmh, int w, int h) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.width = dmw * w / ORG_SCREEN_WIDTH;
		params.height = dmh * h / ORG_SCREEN_HEIGHT;
		return params;
	}

	public static LinearLayout.LayoutParams getLinearLayoutPararmB(int dmw, int dmh, int b) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.bottomMargin = dmh * b / ORG_SCREEN_HEIGHT;
		return params;
	}

	public static LinearLayout.LayoutParams getLinearLayoutPararmWHR(int dmw, int dmh, int w, int h, int r) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.width = dmw * w / ORG_SCREEN_WIDTH;
		params.height = dmh * h / ORG_SCREEN_HEIGHT;
		params.rightMargin = dmw * r / ORG_SCREEN_WIDTH;
		return params;
	}

	/**
	 * -1 を指定したマージン・gravity は設定しません
	 */
	public static LinearLayout.LayoutParams getLinearLayoutPararmWHLRTBG(int dmw, int dmh, int w, int h, int l, int r,
			int t, int b, int g) {
		// Width and height are always set, and skipped margins stay at 0. Negative values other
		// than -1 are scaled like any other: l=-10 at dmw=1080 gives 1080*-10/640 = -16, since
		// -16.875 truncates toward zero.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.width = dmw * w / ORG_SCREEN_WIDTH;
		params.height = dmh * h / ORG_SCREEN_HEIGHT;
		if (l != -1) {
			params.leftMargin = dmw * l / ORG_SCREEN_WIDTH;
		}
		if (r != -1) {
			params.rightMargin = dmw * r / ORG_SCREEN_WIDTH;
		}
		if (t != -1) {
			params.topMargin = dmh * t / ORG_SCREEN_HEIGHT;
		}
		if (b != -1) {
			params.bottomMargin = dmh * b / ORG_SCREEN_HEIGHT;
		}
		if (g != -1) {
			params.gravity = g;
		}
		return params;
	}

	public static LinearLayout.LayoutParams getLinearLayoutPararmWHLTB(int dmw, int dmh, int w, int h, int l, int t,
			int b) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.width = dmw * w / ORG_SCREEN_WIDTH;
		params.height = dmh * h / ORG_SCREEN_HEIGHT;
		params.leftMargin = dmw * l / ORG_SCREEN_WIDTH;
		params.topMargin = dmh * t / ORG_SCREEN_HEIGHT;
		params.bottomMargin = dmh * b / ORG_SCREEN_HEIGHT;
		return params;
	}

	public static RelativeLayout.LayoutParams getRelativeLayoutPararmW(int dmw, int dmh, int w) {
		// Height stays MATCH_PARENT and only the width is scaled.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.width = dmw * w / ORG_SCREEN_WIDTH;
		return params;
	}

	public static RelativeLayout.LayoutParams getRelativeLayoutPararmT(int dmw, int dmh, int t) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.topMargin = dmh * t / ORG_SCREEN_HEIGHT;
		return params;
	}

	public static LinearLayout.LayoutParams getLinearLayoutPararmWHT(int dmw, int dmh, int w, int h, int t) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.width = dmw * w / ORG_SCREEN_WIDTH;
		params.height = dmh * h / ORG_SCREEN_HEIGHT;
		params.topMargin = dmh * t / ORG_SCREEN_HEIGHT;
		return params;
	}

	public static LinearLayout.LayoutParams getLinearLayoutPararmWHTC(int dmw, int dmh, int w, int h, int t) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.width = dmw * w / ORG_SCREEN_WIDTH;
		params.height = dmh * h / ORG_SCREEN_HEIGHT;
		params.topMargin = dmh * t / ORG_SCREEN_HEIGHT;
		params.gravity = Gravity.CENTER_HORIZONTAL;
		return params;
	}

	public static RelativeLayout.LayoutParams getRelativeLayoutPararmH(int dmw, int dmh, int h) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.height = dmh * h / ORG_SCREEN_HEIGHT;
		// Besides scaling the height, pins the view to the bottom of its RelativeLayout parent.
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		return params;
	}

	/**
	 * Two-argument overload: both sides come from dmw and w, giving a square. Calls with two ints
	 * reach this method, while calls with four ints reach the orientation-aware version.
	 */
	public static LinearLayout.LayoutParams getLinearLayoutPararmWH(int dmw, int w) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.width = dmw * w / ORG_SCREEN_WIDTH;
		params.height = dmw * w / ORG_SCREEN_WIDTH;
		return params;
	}

	public static LinearLayout.LayoutParams getLinearLayoutPararmWHLT(int dmw, int w, int l, int t) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.width = dmw * w / ORG_SCREEN_WIDTH;
		params.height = dmw * w / ORG_SCREEN_WIDTH;
		params.leftMargin = dmw * l / ORG_SCREEN_WIDTH;
		// Even the top margin scales from the width base, so every value here tracks screen width
		// only.
		params.topMargin = dmw * t / ORG_SCREEN_WIDTH;
		return params;
	}

	public static LinearLayout.LayoutParams getLinearLayoutPararmWHLT2(int dmw, int dmh, int w, int h, int l, int t) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.width = dmw * w / ORG_SCREEN_WIDTH;
		// Height copies the scaled width and h is ignored, so the view is square at the width
		// scale.
		params.height = params.width;
		params.leftMargin = dmw * l / ORG_SCREEN_WIDTH;
		params.topMargin = dmh * t / ORG_SCREEN_HEIGHT;
		return params;
	}

	public static LinearLayout.LayoutParams getSquareLinearLayoutPararmWH(int dmw, int dmh, int w, int h) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The side is taken from the shorter screen dimension. For example, 1920x1080 landscape
		// with w=320 gives 1080*320/640 = 540 in both directions; h is not used.
		if (dmw < dmh) {
			params.width = dmw * w / ORG_SCREEN_WIDTH;
		} else {
			params.width = dmh * w / ORG_SCREEN_WIDTH;
		}
		params.height = params.width;
		params.gravity = Gravity.CENTER;
		return params;
	}

	public static RelativeLayout.LayoutParams getGpuImageLayoutPararmWH(int dmw, int dmh, int w, int h) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Example: dmw=1080, dmh=1920, w=h=640 gives min(1080, 1228800/1066 = 1152) + 2 = 1082,
		// square and centred in the parent.
		params.width = Math.min(dmw * w / ORG_SCREEN_WIDTH, dmh * h / ORG_SCREEN_HEIGHT) + 2;
		params.height = params.width;
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		return params;
	}

	public static LinearLayout.LayoutParams getLinearLayoutPararmWHLTR(int dmw, int dmh, int w, int h, int l, int t,
			int r) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.width = dmw * w / ORG_SCREEN_WIDTH;
		params.height = dmh * h / ORG_SCREEN_HEIGHT;
		params.leftMargin = dmw * l / ORG_SCREEN_WIDTH;
		params.topMargin = dmh * t / ORG_SCREEN_HEIGHT;
		params.rightMargin = dmw * r / ORG_SCREEN_WIDTH;
		return params;
	}

	public static RelativeLayout.LayoutParams getRelativeLayoutPararmWHR(int dmw, int dmh, int w, int h, int r) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.width = dmw * w / ORG_SCREEN_WIDTH;
		params.height = dmh * h / ORG_SCREEN_HEIGHT;
		params.rightMargin = dmw * r / ORG_SCREEN_WIDTH;
		// Adds a rule to align the view to the parent's right edge, so the scaled right margin
		// measures from that edge.
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		return params;
	}

	public static RelativeLayout.LayoutParams getRelativeLayoutPararmWHL(int dmw, int dmh, int w, int h, int l) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.width = dmw * w / ORG_SCREEN_WIDTH;
		params.height = dmh * h / ORG_SCREEN_HEIGHT;
		params.leftMargin = dmw * l / ORG_SCREEN_WIDTH;
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		return params;
	}

	public static FrameLayout.LayoutParams getHorizontalScrollViewPararmW(int dmw, int dmh, int w) {
		// Returns FrameLayout parameters because HorizontalScrollView is a FrameLayout subclass;
		// only the width is scaled.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.width = dmw * w / ORG_SCREEN_WIDTH;
		return params;
	}

	public static LinearLayout.LayoutParams getLinearLayoutPararmW(int dmw, int dmh, int w) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.width = dmw * w / ORG_SCREEN_WIDTH;
		return params;
	}

	public static LinearLayout.LayoutParams getLinearLayoutPararmWC(int dmw, int dmh, int w) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.width = dmw * w / ORG_SCREEN_WIDTH;
		params.gravity = Gravity.CENTER;
		return params;
	}

	public static LinearLayout.LayoutParams getLinearLayoutPararmWLTB(int dmw, int dmh, int w, int l, int t, int b) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.width = dmw * w / ORG_SCREEN_WIDTH;
		// Height is computed from the width, so the view is square, while top and bottom margins
		// scale with dmh.
		params.height = dmw * w / ORG_SCREEN_WIDTH;
		params.leftMargin = dmw * l / ORG_SCREEN_WIDTH;
		params.topMargin = dmh * t / ORG_SCREEN_HEIGHT;
		params.bottomMargin = dmh * b / ORG_SCREEN_HEIGHT;
		return params;
	}

	public static LinearLayout.LayoutParams getLinearLayoutPararmT(int dmw, int dmh, int t) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Only the top margin is set; the view otherwise wraps its content.
		params.topMargin = dmh * t / ORG_SCREEN_HEIGHT;
		return params;
	}

	//----------------------------------------------------------------------//

	/**
	 * 画像文件のロード最優
	 * @param url
	 * @return -1 or 1 ~ 11
	 */
	public static final int getBitmapSizeOption(String url)
	{
		File file = null;
		if(null != url && url.length() >= 1 ){
			file = new File(url);
		}else{
			//nullの場合
			return -1;
		}

		// Maps file size to an integer from 1 to 11 in 0.5 MiB bands. For example, a 1.2 MiB file
		// (1258291 bytes) is at least 1048576 and below 1572864, so it returns 2.
		int val = 1;

		// File.length() returns 0 for a missing file, so a nonexistent path falls into the first
		// band and returns 1, not -1.
		if((file.length()) < (1 * 1024 * 1024)) {
			val = 1;
		}else if((file.length()) < (1.5 * 1024 * 1024)) {
			val = 2;
		}else if((file.length()) < (2 * 1024 * 1024)) {
			val = 3;
		}else if((file.length()) < (2.5 * 1024 * 1024)) {
			val = 4;
		}else if((file.length()) < (3 * 1024 * 1024)) {
			val = 5;
		}else if((file.length()) < (3.5 * 1024 * 1024)) {
			val = 6;
		}else if((file.length()) < (4 * 1024 * 1024)) {
			val = 7;
		}else if((file.length()) < (4.5 * 1024 * 1024)) {
			val = 8;
		}else if((file.length()) < (5 * 1024 * 1024)) {
			val = 9;
		}else if((file.length()) < (5.5 * 1024 * 1024)) {
			val = 10;
		}else {
			val = 11;
		}
		return val;
	}

	/**
	 * 画像文件のロード最優
	 * @param url
	 * @return -1 or 1 ~ 14
	 */
	public static final int getBitmapSizeOptionS(String url)
	{
		File file = null;
		if(null != url && url.length() >= 1 ){
			file = new File(url);
		}else{
			//nullの場合
			return -1;
		}

		int val = 1;

		// The bands below 1 MiB are finer (128 KiB, 256 KiB, 512 KiB), and from there the 0.5 MiB
		// steps match getBitmapSizeOption shifted up by 3. A 300 KiB file returns 3.
		if((file.length()) < (0.125 * 1024 * 1024)) {
			val = 1;
		}else if((file.length()) < (0.25 * 1024 * 1024)) {
			val = 2;
		}else if((file.length()) < (0.5 * 1024 * 1024)) {
			val = 3;
		}else if((file.length()) < (1 * 1024 * 1024)) {
			val = 4;
		}else if((file.length()) < (1.5 * 1024 * 1024)) {
			val = 5;
		}else if((file.length()) < (2 * 1024 * 1024)) {
			val = 6;
		}else if((file.length()) < (2.5 * 1024 * 1024)) {
			val = 7;
		}else if((file.length()) < (3 * 1024 * 1024)) {
			val = 8;
		}else if((file.length()) < (3.5 * 1024 * 1024)) {
			val = 9;
		}else if((file.length()) < (4 * 1024 * 1024)) {
			val = 10;
		}else if((file.length()) < (4.5 * 1024 * 1024)) {
			val = 11;
		}else if((file.length()) < (5 * 1024 * 1024)) {
			val = 12;
		}else if((file.length()) < (5.5 * 1024 * 1024)) {
			val = 13;
		}else {
			val = 14;
		}
		return val;
	}

	/**
	 * 画像文件をBase64文字列に変換
	 * @param bitmap
	 * @return Base64文字列
	 */
	public static final String getBitmapStrBase64(Bitmap bitmap)
	{
		ByteArrayOutputStream  baos = new ByteArrayOutputStream();//创建baos对象
		// PNG is lossless, so the quality argument has no effect. The encoded bytes are held in
		// memory in full before conversion.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);//压缩格式
		// Base64.DEFAULT breaks the output into lines, so the string contains newline characters.
		return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
	}

	/**
	 * 画像文件のロード最優
	 * @param filename
	 * @param reqWidth
	 * @param reqHeight
	 * @return bitmap
	 */
	public static final Bitmap decodeFromFile(String filename, int reqWidth,
			int reqHeight) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only fills outWidth and outHeight without allocating pixels. This is why
		// the sample size can be chosen before the real decode.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);

		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);
		// Must be reset before the second decode, or it would again return no bitmap.
		options.inJustDecodeBounds = false;

		return BitmapFactory.decodeFile(filename, options);
	}

	/**
	 * 画像文件のロード最優
	 * @param options
	 * @param reqWidth
	 * @param reqHeight
	 * @return inSampleSize
	 */
	public static final int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {

		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// The size is left at 1 unless at least one side exceeds its requested bound.
		if (height > reqHeight || width > reqWidth) {
			// Divides by the shorter side. For example, 4000x3000 with a 800x600 request gives
			// round(3000/600) = 5. A 1000x500 image with the same request gives round(500/600) =
			// 1, so it is not reduced even though its width exceeds 800.
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}

		return inSampleSize;
	}

	/**
	 * 画像を縮小して読み込み、向きを補正します（ARGB_8888）
	 * @param url
	 * @param samplesize 縮小率
	 * @return 読み込んだ画像、失敗時は null
	 */
	public static final Bitmap readBitmap8888(String url ,int samplesize) {
		Bitmap rBitmap = null;
		try {
			// The EXIF angle is read from the same path before decoding, because the decoded
			// bitmap carries no orientation.
			int degree = readPictureDegree(url);
			BitmapFactory.Options opts2 = new BitmapFactory.Options();
			// Decoded sides are divided by this factor; a value of 1 or less decodes at full size.
			opts2.inSampleSize = samplesize;//第2判断图片大小，如果太大，压缩后显示在imageview上
			// ARGB_8888 uses 4 bytes per pixel and keeps alpha, twice the memory of the RGB_565
			// variant below.
			opts2.inPreferredConfig = Bitmap.Config.ARGB_8888;
			opts2.inPurgeable = true;
			opts2.inInputShareable = true;
			Bitmap mBitmap = BitmapFactory.decodeFile(url, opts2);
			// If decoding fails, mBitmap is null. rotaingImageView then catches the resulting
			// exception, so this method also returns null.
			rBitmap = rotaingImageView(degree, mBitmap);//第1判断图片方向，如果有角度，旋转图片摆正
		} catch (OutOfMemoryError err) {
			// Out-of-memory is absorbed and the method returns null, so callers must check the
			// result.
			System.gc();
		} catch (Exception err2) {
			System.gc();
			err2.printStackTrace();
		}
		return rBitmap;
	}


	/**
	 * 画像を縮小して読み込み、向きを補正します（RGB_565）
	 * @param url
	 * @param samplesize 縮小率
	 * @return 読み込んだ画像、失敗時は null
	 */
	public static final Bitmap readBitmap(String url ,int samplesize) {
		Bitmap rBitmap = null;
		try {
			int degree = readPictureDegree(url);
			BitmapFactory.Options opts2 = new BitmapFactory.Options();
			opts2.inSampleSize = samplesize;//第2判断图片大小，如果太大，压缩后显示在imageview上
			// RGB_565 uses 2 bytes per pixel with no alpha channel, halving memory compared with
			// readBitmap8888.
			opts2.inPreferredConfig = Bitmap.Config.RGB_565;
			opts2.inPurgeable = true;
			opts2.inInputShareable = true;
			Bitmap mBitmap = BitmapFactory.decodeFile(url, opts2);
			rBitmap = rotaingImageView(degree, mBitmap);//第1判断图片方向，如果有角度，旋转图片摆正
		} catch (OutOfMemoryError err) {
			System.gc();
		} catch (Exception err2) {
			System.gc();
			err2.printStackTrace();
		}
		return rBitmap;
	}
	/**
	 * 图片旋转
	 * @param angle
	 * @param bitmap
	 * @return 回転後の画像、失敗時は null
	 */
	public  static final Bitmap rotaingImageView(int angle , Bitmap bitmap) {
		Bitmap returnBm = null;
		try {
			Matrix matrix = new Matrix();
			// The rotation is applied while copying the pixels, so a 90 or 270 degree turn swaps
			// the sides; a 4000x3000 bitmap comes back 3000x4000.
			matrix.postRotate(angle);
			// The final true enables filtering during the transform. A null bitmap throws on
			// getWidth and ends up in the Exception branch.
			returnBm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
			System.gc();
		} catch (Exception err2) {
			System.gc();
			err2.printStackTrace();
		}
		return returnBm;
	}



	/**
	 * 读取图片属性：旋转的角度
	 * @param path 图片绝对路径
	 * @return degree旋转的角度
	 */
	public static final int readPictureDegree(String path) {
		int degree  = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			// A file without an orientation tag reads as ORIENTATION_NORMAL and so gives 0.
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION ,ExifInterface.ORIENTATION_NORMAL);
			// Only the three pure rotations map to an angle; any other orientation value leaves 0,
			// meaning no rotation.
			switch  (orientation) {
			case  ExifInterface.ORIENTATION_ROTATE_90:
				degree  = 90 ;
				break ;
			case  ExifInterface.ORIENTATION_ROTATE_180:
				degree  = 180 ;
				break ;
			case  ExifInterface.ORIENTATION_ROTATE_270:
				degree  = 270 ;
				break ;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree ;
	}




	/**
	 * 删除文件夹里面的文件（文件夹本身保留）
	 * @param deleteFile 删除对象的文件或文件夹
	 */

	public static void deleteFiles(File deleteFile) {

		// A path that does not exist is ignored silently.
		if(deleteFile.exists()) {
			if (deleteFile.isDirectory()) {
				// Recurses into each entry. Subdirectories are walked but never deleted
				// themselves, so the whole folder tree remains, emptied of files.
				File file[]  = deleteFile.listFiles();
				for (File subFile: file){
					deleteFiles(subFile);
				}
			}else {
				deleteFile.delete();
			}
		}
	}





	/**
	 * 是今天还是昨天
	 * @param time 判定対象の時刻（ミリ秒）
	 * @return 0: 今天，1: 昨天，-1: 更早或未来
	 */
	public static int getDate(long time) {
		long nowTime = System.currentTimeMillis();
		/* 毫秒数转换成秒数 */
		float date = (((float)(nowTime - time)) / 1000);
		Time t = new Time();
		t.setToNow();
		/* 今天0点起经过的秒数 */
		float nowdate = (float) (t.hour * 60 * 60 + t.minute * 60
				+ t.second);
		// At 10:00 (nowdate 36000), a message 2 hours old (7200) is today. One 20 hours old
		// (72000) gives 72000-36000-86400 = -50400, so yesterday. One 40 hours old gives 21600, so
		// -1.
		if (date >= 0 && date <= nowdate) {
			/* 当天的消息 */
			return 0;
		} else if (date > nowdate && (date - nowdate - 86400) <= 0) {
			/* 昨天的消息 86400 （一天的秒数）*/
			return 1;
		} else {
			/* 超时的消息 */
			return -1;
		}
	}

	/**
	 * 用户登录数据保存至SharedPreferences
	 */
	public static void saveSpData(int author_id, String author_name ,String author_password_cripted)
	{
		Context context = UIApplication.getInstance();
		SharedPreferences sp = context.getSharedPreferences(SP_DATA, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Clears every key in the file first, so author_password and any other stored value are
		// dropped rather than kept from before.
		editor.clear();
		editor.putString("author_name",author_name);
		editor.putString("author_password_cripted",author_password_cripted);
		editor.putInt("author_id", author_id);
		// commit writes synchronously; its boolean result is not checked.
		editor.commit();
	}

	/**
	 * 更改用户ID并保存至SharedPreferences（-1 时清除密码）
	 */
	public static void updateSpDataAuthorId(int author_id)
	{
		Context context = UIApplication.getInstance();
		//ここで設定ファイルもクリアされます。
		SharePre.removePhotoDisplayMode(context);
		SharePre.removeIsCheck(context);
		SharePre.removeWebSite(context);
		SharePre.removeCategoryList(context);

		SharedPreferences sp = context.getSharedPreferences(SP_DATA, Context.MODE_PRIVATE);
		// Existing values are read before clear() below, which would otherwise discard them.
		String name = sp.getString("author_name", "");
		String encryption = sp.getString("author_password_cripted", "");
		String password = sp.getString("author_password", "");

		// Passing -1 keeps the user name but blanks both password fields. Any other id keeps all
		// three values and only replaces author_id.
		if (author_id == -1) {
			encryption = "";
			password = "";
		}

		SharedPreferences.Editor editor = sp.edit();
		editor.clear();
		editor.putString("author_name", name);
		editor.putString("author_password_cripted", encryption);
		editor.putString("author_password", password);
		editor.putInt("author_id", author_id);
		editor.commit();
	}

	/**
	 * 用户登录数据读取
	 */
	public static List<String> loadSpData() {
		Context context = UIApplication.getInstance();
		List<String> alist = new ArrayList<String>();
		SharedPreferences sp = context.getSharedPreferences(SP_DATA, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		// The presence of author_password_cripted serves as the marker of initialized data. If it
		// is missing, all four keys are seeded with empty strings and -1 so later reads find a
		// complete set.
		if (!(sp.contains("author_password_cripted"))) {
			edit.clear();
			edit.putString("author_name", "");
			edit.putString("author_password_cripted", "");
			edit.putString("author_password", "");
			edit.putInt("author_id", -1);
			edit.commit();
		}

		// The list order is fixed: name, encrypted password, password, id. Callers index by
		// position.
		alist.add(sp.getString("author_name", ""));
		alist.add(sp.getString("author_password_cripted", ""));
		alist.add(sp.getString("author_password", ""));
		// The id is returned as its decimal string, "-1" when no user is stored.
		alist.add(sp.getInt("author_id", -1)+"");
		return alist;
	}

	/**
	 * RPCレスポンスの内容のフォマットで、一部内容のフォマット
	 */
	public static String formatJsonRpcResult(String jsonString) {
		// Unwraps JSON that arrived as quoted strings. For example {"a":"{\"b\":1}"} becomes
		// {"a":"{"b":1}"} after the first replace, then {"a":{"b":1}"} after removing the quote
		// before the brace, then {"a":{"b":1}} after the closing rule. A null input throws.
		return jsonString.replaceAll("\\\\\"", "\"")
				.replaceAll("\\\\\"", "")
				.replaceAll("\"\\{", "\\{")
				.replaceAll("\\}\"\\}", "\\}\\}")
				.replaceAll("\\(\"", "\\(")
				.replaceAll("\"\\)", "\\)")
				.replaceAll("\"\\.", "\\.");
	}

	/**
	 * Entryの最後のアップロード前の文章のフォマット
	 */
	public static String formatPostTextContent(String content) {
		// & must be escaped first, or the & inside later entities would be escaped again. <br />
		// is inserted last so its own angle brackets stay intact: a<b & "c" plus a newline becomes
		// a&lt;b &amp; &quot;c&quot;<br />.
		return content.replaceAll("&", "&amp;")//＆文字
				.replaceAll("<", "&lt;") //＜文字
				.replaceAll(">", "&gt;")
				.replaceAll("'", "&#039;")
				.replaceAll("\"", "&quot;")
				.replaceAll("\n", "<br />");
	}

	/**
	 * フォマット：1桁数の数値を2桁数の数値にフォマット
	 */
	public static String unitFormat00(int i) {
		// Pads to at least two digits: 5 gives "05", 12 gives "12", 123 stays "123", and -5 stays
		// "-5" because it is already two characters.
		return String.format("%02d", i);
	}


	/**
	 * 該方法是獲取當前網絡狀態如果返回true則是表示當前網絡正常連接
	 * @return boolean
	 */
	public static boolean getNetWorkStatus(){
		Context context = UIApplication.getInstance();
		boolean netSataus = false;
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network gives null and so false; otherwise the result reflects whether that
		// network reports itself available.
		if (connectivityManager.getActiveNetworkInfo() != null) {
			netSataus = connectivityManager.getActiveNetworkInfo().isAvailable();
		}
		return netSataus;
	}


	/**
	 * 私用領域の文字（絵文字）が含まれるかを判定します
	 */
	public static boolean checkEmoji(String input){
		boolean found = false;
		for (char c : input.toCharArray()) {
			// Checks each UTF-16 unit against the private use block U+E000 to U+F8FF. Characters
			// beyond the Basic Multilingual Plane arrive as surrogate pairs, whose halves belong
			// to surrogate blocks, so they do not match. An empty string returns false and null
			// throws.
			if (Character.UnicodeBlock.of(c) == Character.UnicodeBlock.PRIVATE_USE_AREA) {
				found = true;
				return found;
			}
		}
		return found;
	}

	/**
	 * 半角文字のみかどうかを判定します（null・空文字は true）
	 */
	public static Boolean isHalfWidthAlphanumeric(String value) {
		if (value == null || value.length() == 0) {
			return true;
		}
		// 文字数とバイト数が一致すれば半角のみ
		return value.length() == value.getBytes().length;
	}

}
