/*
 * Robolectric tests of the login flow. They cover where the splash routes, input checks, good and
 * wrong passwords, the @#dev# suffix, offline login, login links handled by ReceiveSchemeActivity,
 * and logging out from the screen shown to users with no website. Each test starts from
 * Host.device(). User drives the login screen, and Host.open waits for the next started screen and
 * builds it, failing if a different screen was started. Results are read from SharePre and from
 * Util.loadSpData, whose index 3 holds "101" after hanako logs in and "-1" when logged out.
 */
package jp.co.lanvezo.android.genovacms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.lanvezo.android.genovacms.ui.AppFlashActivity;
import jp.co.lanvezo.android.genovacms.ui.AppLoginActivity;
import jp.co.lanvezo.android.genovacms.ui.NoWebSiteOptionActivity;
import jp.co.lanvezo.android.genovacms.ui.PostActivity;
import jp.co.lanvezo.android.genovacms.ui.ReceiveSchemeActivity;
import jp.co.lanvezo.android.genovacms.util.SharePre;
import jp.co.lanvezo.android.genovacms.util.Util;

/** Splash routing, logging in, logging in from a link, and logging out with no website. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        Host.device();
    }

    private static String error(AppLoginActivity login) {
        // Fails unless the error area is visible, so callers compare text only for a shown error.
        assertEquals(View.VISIBLE, login.findViewById(R.id.errorLayout).getVisibility());
        return ((TextView) login.findViewById(R.id.errorMsg)).getText().toString();
    }

    /** The screen the splash hands over to, 900 ms after it starts. */
    private static String splashTarget() {
        // The handover is delayed: nothing is started right after setup, and advancing the clock
        // 900 ms releases it. getNextStartedActivity also removes the intent, so the second call
        // sees only its own splash.
        Robolectric.buildActivity(AppFlashActivity.class).setup();
        assertNull(shadowOf(Host.app()).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        return shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void splashOpensLoginThenHomeOnceLoggedIn() {
        assertEquals(AppLoginActivity.class.getName(), splashTarget());
        // The encrypted password is cleared before the second splash. The asserts show that home
        // still opens and that the encrypted password is non-empty again afterwards.
        User.logIn("hanako", "hana2024");
        SharePre.setPasswordCripted(Host.app(), "");
        assertEquals(PostActivity.class.getName(), splashTarget());
        assertEquals("hanako", SharePre.getAuthorName(Host.app()));
        assertEquals("https://rpc-server.example/cgi-bin/gc/plugins/GCRPC/Server.cgi", SharePre.getServerRpcUrl(Host.app()));
        assertTrue(SharePre.getPasswordCripted(Host.app()).length() > 0);
    }

    @Test
    public void goodLoginOpensHomeAndUserWithoutWebsiteTheNoWebsiteScreen() {
        User.typeLogin("hanako", "hana2024");
        Host.open(PostActivity.class);
        assertEquals("101", Util.loadSpData().get(3));
        // only the encrypted copy of the password is kept
        assertFalse(PreferenceManager.getDefaultSharedPreferences(Host.app()).getAll().containsValue("hana2024"));
        // Both the default preferences and Util.SP_DATA are searched by value, so the plain
        // password may appear in neither.
        assertFalse(Host.app().getSharedPreferences(Util.SP_DATA, 0).getAll().containsValue("hana2024"));
        // taro logs in but is routed to NoWebSiteOptionActivity instead of home.
        User.typeLogin("taro", "taro2024");
        Host.open(NoWebSiteOptionActivity.class);
    }

    @Test
    public void inputIsCheckedBeforeLogin() {
        // One case per rule: both empty, blank name, empty password, full-width name, full-width
        // password. Each case expects its own string resource.
        assertEquals(Host.app().getString(R.string.txt_login_username_password_error), error(User.typeLogin("", "")));
        assertEquals(Host.app().getString(R.string.txt_login_username_error), error(User.typeLogin(" ", "pw")));
        assertEquals(Host.app().getString(R.string.txt_login_password_error), error(User.typeLogin("hanako", "")));
        assertEquals(Host.app().getString(R.string.txt_login_username_half_error), error(User.typeLogin("ｈａｎａｋｏ", "pw")));
        assertEquals(Host.app().getString(R.string.txt_login_password_half_error), error(User.typeLogin("hanako", "ｐｗ")));
        // None of the rejected inputs started a screen.
        assertNull(shadowOf(Host.app()).peekNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsLoginError() {
        AppLoginActivity login = User.typeLogin("hanako", "wrong");
        // The rejection arrives asynchronously, so the test waits for it. The message only needs
        // to begin with txt_login_error1.
        Host.waitFor(() -> login.findViewById(R.id.errorLayout).getVisibility() == View.VISIBLE);
        assertTrue(error(login).startsWith(Host.app().getString(R.string.txt_login_error1)));
        assertNull(shadowOf(Host.app()).peekNextStartedActivity());
        assertEquals("-1", Util.loadSpData().get(3));
    }

    @Test
    public void devUserLogsInThroughTheDevServer() {
        // The @#dev# suffix selects the dev RPC URL and is removed from the stored author name.
        User.typeLogin("hanako@#dev#", "hana2024");
        Host.open(PostActivity.class);
        assertEquals("https://dev.rpc-server.example/cgi-bin/gc/plugins/GCRPC/Server.cgi", SharePre.getServerRpcUrl(Host.app()));
        assertEquals("hanako", SharePre.getAuthorName(Host.app()));
    }

    @Test
    public void offlineLoginShowsNetworkMessage() {
        // A null active network means no connection, and the message then appears in a dialog, not
        // in the error area.
        ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        User.typeLogin("hanako", "hana2024");
        assertEquals(Host.app().getString(R.string.txt_login_netstatus_error), User.dialogMessage());
    }

    private static Intent link(String uri) {
        // setClass targets ReceiveSchemeActivity directly, so no intent filter is involved.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setClass(Host.app(), ReceiveSchemeActivity.class);
    }

    @Test
    public void linkLogsInWithItsUserAndPassword() {
        // A link with user and pwd opens login, which signs in and opens home. Here pwd is
        // percent-encoded, and in the second link it is plain. The second link arrives while
        // logged in and goes straight to home.
        Robolectric.buildActivity(ReceiveSchemeActivity.class, link("genom://login?user=hanako&pwd=hana%32024&from=mail")).setup();
        Host.open(AppLoginActivity.class);
        Host.open(PostActivity.class);

        Robolectric.buildActivity(ReceiveSchemeActivity.class, link("genom://login?user=hanako&pwd=hana2024")).setup();
        Host.nextStarted(PostActivity.class);
    }

    @Test
    public void linkWithoutPasswordOpensPlainLogin() {
        Robolectric.buildActivity(ReceiveSchemeActivity.class, link("genom://login?user=hanako")).setup();
        Intent login = Host.nextStarted(AppLoginActivity.class);
        // Without pwd, login opens with no ACTIVITY_NAME extra, just as a plain login would.
        assertNull(login.getStringExtra("ACTIVITY_NAME"));
    }

    @Test
    public void noWebsiteScreenLogsOutByButtonAndBack() {
        User.typeLogin("taro", "taro2024");
        NoWebSiteOptionActivity none = Host.open(NoWebSiteOptionActivity.class).get();
        // The logout button sets index 3 to "-1", clears index 2 and the SharePre password, then
        // opens login.
        none.findViewById(R.id.logoutbtn).performClick();
        assertEquals("-1", Util.loadSpData().get(3));
        assertEquals("", Util.loadSpData().get(2));
        assertEquals("", SharePre.getPassword(none));
        Host.nextStarted(AppLoginActivity.class);

        User.typeLogin("taro", "taro2024");
        none = Host.open(NoWebSiteOptionActivity.class).get();
        // Back is sent straight to onKeyDown. It logs out in the same way and also finishes the
        // screen.
        none.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("-1", Util.loadSpData().get(3));
        Host.nextStarted(AppLoginActivity.class);
        assertTrue(none.isFinishing());
    }
}
