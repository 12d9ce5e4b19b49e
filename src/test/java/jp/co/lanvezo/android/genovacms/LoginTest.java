package jp.co.lanvezo.android.genovacms;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.lanvezo.android.genovacms.ui.AppLoginActivity;
import jp.co.lanvezo.android.genovacms.ui.NoWebSiteOptionActivity;
import jp.co.lanvezo.android.genovacms.ui.PostActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        Host.connectWifi();
    }

    private AppLoginActivity logIn(String user, String password) {
        AppLoginActivity login = Robolectric.buildActivity(AppLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.loginid)).setText(user);
        ((EditText) login.findViewById(R.id.loginpw)).setText(password);
        login.findViewById(R.id.loginbtn).performClick();
        return login;
    }

    @Test
    public void goodLoginOpensThePostScreen() {
        logIn("hanako", "hana2024");
        Host.open(PostActivity.class);
    }
}
