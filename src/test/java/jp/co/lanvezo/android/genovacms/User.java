package jp.co.lanvezo.android.genovacms;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.lanvezo.android.genovacms.ui.AppLoginActivity;
import jp.co.lanvezo.android.genovacms.ui.CategoryOptionActivity;
import jp.co.lanvezo.android.genovacms.ui.PostActivity;
import jp.co.lanvezo.android.genovacms.ui.PostMakeActivity;

/** What a user does on the screens, for tests that need it on the way to their own job. */
public final class User {

    public static final int YES = DialogInterface.BUTTON_POSITIVE;

    private User() {
    }

    public static AppLoginActivity typeLogin(String user, String password) {
        AppLoginActivity login = Robolectric.buildActivity(AppLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.loginid)).setText(user);
        ((EditText) login.findViewById(R.id.loginpw)).setText(password);
        login.findViewById(R.id.loginbtn).performClick();
        return login;
    }

    /** Logs in on the login screen and waits for the home screen to be started. */
    public static void logIn(String user, String password) {
        typeLogin(user, password);
        // Login completes later; wait until a screen is started, which must be the home screen.
        Host.waitFor(() -> shadowOf(Host.app()).peekNextStartedActivity() != null);
        Host.nextStarted(PostActivity.class);
    }

    /** Picks Travel Diary with Kyoto (main) and Osaka on the category screen; the new-post intent. */
    public static Intent chooseTravelDiary() {
        // The first tap makes Kyoto the main category and the second adds Osaka as checked. The
        // returned intent is the one the next button started.
        Intent intent = new Intent(Host.app(), CategoryOptionActivity.class).putExtra("ACTIVITY_NAME", "POST_NOTE")
                .putExtra("MODE", "NEW").putExtra("BLOG_ID", 1).putExtra("diary_blog_id", 21)
                .putExtra("BLOG_NAME", "Travel Diary");
        Activity screen = Robolectric.buildActivity(CategoryOptionActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.xListView);
        tapRow(list, 0);
        tapRow(list, 1);
        screen.findViewById(R.id.nextbtn).performClick();
        return Host.nextStarted(PostMakeActivity.class);
    }

    public static void tapRow(ListView list, int position) {
        // Rows load later; wait until the row at this position is laid out.
        Host.waitFor(() -> list.getChildCount() > position);
        View row = list.getChildAt(position);
        // performItemClick returns true only when an item-click listener handled the tap.
        assertTrue(list.performItemClick(row, position, list.getItemIdAtPosition(position)));
    }

    public static AlertDialog dialog() {
        // The last dialog shown stays the latest until another appears, which callers use to wait
        // for a reply.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    public static String dialogMessage() {
        return shadowOf(dialog()).getMessage().toString();
    }

    /** Presses a button of the dialog on screen (BUTTON_POSITIVE, ...). */
    public static void press(int which) {
        dialog().getButton(which).performClick();
        // Runs the work the button posted to the main looper, so its effects are visible on
        // return.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Picks an item of the list dialog on screen. */
    public static void pick(int item) {
        shadowOf(dialog()).clickOnItem(item);
    }
}
