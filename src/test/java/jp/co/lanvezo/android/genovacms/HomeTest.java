/*
 * Robolectric tests of the home screen (PostActivity): the posted list, the notice shown after
 * posting, and the settings panel with logout. setUp prepares the device and stores author 101
 * both in Util's saved data and in SharePre. insertPosted writes an uploaded note to the local
 * database before the screen is built, so the list finds it on start. Tests click views, then
 * advance the main looper so delayed or animated work runs before the asserts.
 */
package jp.co.lanvezo.android.genovacms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.lanvezo.android.genovacms.data.database.DataBaseAdapter;
import jp.co.lanvezo.android.genovacms.ui.AppLoginActivity;
import jp.co.lanvezo.android.genovacms.ui.PostActivity;
import jp.co.lanvezo.android.genovacms.ui.WebViewActivity;
import jp.co.lanvezo.android.genovacms.util.SharePre;
import jp.co.lanvezo.android.genovacms.util.Util;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() {
        Host.device();
        // Logout must reset both stores, and settingsShowVersionAndLogOut checks each of them.
        Util.saveSpData(101, "hanako", "");
        SharePre.setAuthorID(Host.app(), 101);
    }

    private static void insertPosted(String title, String url) {
        // The adapter is opened and closed here, so the row is written before any activity queries
        // the database.
        DataBaseAdapter db = new DataBaseAdapter(Host.app());
        db.open();
        // The title is what the row shows, and url is what tapping the row later loads in the web
        // view.
        db.insertTableNotes(DataBaseAdapter.TABLE_UPLODEDED_NOTES, 1, 101, "Travel Diary", "1", "21", title, "body",
                "Kyoto", "1001", "0", "", "", "12/13", "10:00", "", "", "", "", "", "", "", "", "", 0, 7, url,
                System.currentTimeMillis());
        db.close();
    }

    @Test
    public void flipShowsPostedListAndRowOpensEntry() {
        insertPosted("Spring trip", "https://rpc-server.example/sites/travel/entries/7");
        // setup takes the screen to resumed, and the mask overlay stays until loading ends, which
        // waitFor polls for.
        PostActivity home = Robolectric.buildActivity(PostActivity.class).setup().get();
        Host.waitFor(() -> home.findViewById(R.id.masklayout1).getVisibility() == View.INVISIBLE);

        // listbtn switches to the posted page, and the one-second idle lets that switch run before
        // the list is read.
        home.findViewById(R.id.listbtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView posted = home.findViewById(R.id.mListView);
        // Exactly one child, because only the row from insertPosted exists.
        Host.waitFor(() -> posted.getChildCount() == 1);
        assertEquals(View.VISIBLE, home.findViewById(R.id.postedListLayout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.postListLayout).getVisibility());
        assertEquals("Spring trip", ((TextView) posted.getChildAt(0).findViewById(R.id.notestitle)).getText().toString());

        // The tap must start WebViewActivity. Robolectric doesn't launch it, so the screen is
        // built by hand from the captured intent.
        User.tapRow(posted, 0);
        Intent view = Host.nextStarted(WebViewActivity.class);
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, view).setup().get();
        assertEquals("https://rpc-server.example/sites/travel/entries/7",
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("Spring trip", ((TextView) web.findViewById(R.id.navigationtitle)).getText().toString());

        // postlist switches back, and the two layouts swap visibility again.
        home.findViewById(R.id.postlist).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, home.findViewById(R.id.postListLayout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.postedListLayout).getVisibility());
    }

    @Test
    public void postedNoticeViewsTheEntryOrCloses() {
        // With MODE set to POST_FINISHED plus ENTRY_URL and TITLE, the screen opens with the
        // notice shown.
        Intent posted = new Intent(Host.app(), PostActivity.class).putExtra("MODE", "POST_FINISHED")
                .putExtra("ENTRY_URL", "https://rpc-server.example/sites/travel/entries/3").putExtra("TITLE", "Lunch");
        PostActivity home = Robolectric.buildActivity(PostActivity.class, posted).setup().get();
        View notice = home.findViewById(R.id.errorLayout);
        assertEquals(View.VISIBLE, notice.getVisibility());
        // the whole notice shows, over the Drafts bar it reaches into: its bottom row is its own colour
        View box = (View) notice.getParent();
        // Drawing the notice's grandparent lets the pixel check see anything that covers the
        // notice. Adding the box's and the notice's offsets turns notice coordinates into
        // grandparent coordinates, 2 px in from its left and bottom edges.
        Bitmap drawn = Screen.draw((View) box.getParent());
        assertEquals(home.getColor(R.color.notice_bg),
                drawn.getPixel(box.getLeft() + notice.getLeft() + 2, box.getTop() + notice.getBottom() - 2));
        // The view button passes the notice's URL and title on to WebViewActivity.
        home.findViewById(R.id.view).performClick();
        Intent view = Host.nextStarted(WebViewActivity.class);
        assertEquals("https://rpc-server.example/sites/travel/entries/3", view.getStringExtra("ENTRY_URL"));
        assertEquals("Lunch", view.getStringExtra("TITLE"));

        // A new screen is built from the same intent because the first one has already moved on.
        // close hides the notice completely.
        home = Robolectric.buildActivity(PostActivity.class, posted).setup().get();
        home.findViewById(R.id.close).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.errorLayout).getVisibility());
    }

    @Test
    public void settingsShowVersionAndLogOut() {
        PostActivity home = Robolectric.buildActivity(PostActivity.class).setup().get();
        home.findViewById(R.id.settingbtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View panel = home.findViewById(R.id.settingLayout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The content slides right by the panel's width, within half a pixel.
        assertEquals(panel.getWidth(), home.findViewById(R.id.content).getTranslationX(), 0.5f);
        assertEquals("1.0", ((TextView) home.findViewById(R.id.versionValue)).getText().toString());

        // Tapping the mask closes the panel: the content returns to 0 and the panel becomes
        // INVISIBLE, not GONE.
        home.findViewById(R.id.masklayout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, home.findViewById(R.id.content).getTranslationX(), 0f);
        assertEquals(View.INVISIBLE, panel.getVisibility());

        // Logout sets index 3 of Util's saved data to "-1" and index 1 to "", resets the SharePre
        // id and encrypted password, starts login and finishes home.
        home.findViewById(R.id.logoutText).performClick();
        assertEquals("-1", Util.loadSpData().get(3));
        assertEquals("", Util.loadSpData().get(1));
        assertEquals(-1, SharePre.getAuthorID(home));
        assertEquals("", SharePre.getPasswordCripted(home));
        Host.nextStarted(AppLoginActivity.class);
        assertTrue(home.isFinishing());
    }
}
