/*
 * Drives PostMakeActivity and PostActivity under Robolectric with a stored author and website. It
 * checks picking a photo position and getting it back, when the upgrade notice reappears, what
 * refused storage and camera permissions show, and how the keyboard toggles the counter bar. Each
 * test builds screens from the intents the previous screen started, so it checks both the intent
 * and the screen it leads to.
 */
package jp.co.lanvezo.android.genovacms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import jp.co.lanvezo.android.genovacms.data.context.DialogFlgContext;
import jp.co.lanvezo.android.genovacms.ui.PhotoSelectActivity;
import jp.co.lanvezo.android.genovacms.ui.PositionOptionActivity;
import jp.co.lanvezo.android.genovacms.ui.PostActivity;
import jp.co.lanvezo.android.genovacms.ui.PostMakeActivity;
import jp.co.lanvezo.android.genovacms.util.SharePre;
import jp.co.lanvezo.android.genovacms.util.Util;

/** The photo position, the upgrade notice, permission refusals and the keyboard bar. */
@RunWith(RobolectricTestRunner.class)
public class ComposeTest {

    /**
     * Built fresh for each test by setUp, already driven to the resumed state.
     */
    private ActivityController<PostMakeActivity> make;

    @Before
    public void setUp() {
        Host.device();
        Util.saveSpData(101, "hanako", "");
        SharePre.setAuthorID(Host.app(), 101);
        SharePre.saveWebSite(Host.app(), "Travel Diary", "", 1, 0, 21);
        // Built after the stored data so its setup sees author 101 and the website, with the NEW
        // mode extras.
        Intent intent = new Intent(Host.app(), PostMakeActivity.class).putExtra("ACTIVITY_NAME", "POST_NOTE").putExtra("MODE", "NEW");
        make = Robolectric.buildActivity(PostMakeActivity.class, intent).setup();
    }

    private String position() {
        return ((TextView) make.get().findViewById(R.id.position_name)).getText().toString();
    }

    @Test
    public void chosenPositionComesBackToThePostScreen() {
        // A new note starts with the bottom position.
        assertEquals(Host.app().getString(R.string.txt_position_bottom), position());
        make.get().findViewById(R.id.positionlayout).performClick();
        Intent choose = Host.nextStarted(PositionOptionActivity.class);
        PositionOptionActivity positions = Robolectric.buildActivity(PositionOptionActivity.class, choose).setup().get();
        ListView list = positions.findViewById(R.id.xListView);
        // Waits for both rows, top and bottom, before reading them.
        Host.waitFor(() -> list.getChildCount() == 2);
        View bottom = list.getChildAt(1).findViewById(R.id.itembglayout);
        // The current choice, bottom, is the second row and is drawn with the edit_item_bg color.
        assertEquals(Host.app().getColor(R.color.edit_item_bg), ((ColorDrawable) bottom.getBackground()).getColor());

        // Tapping top stores display mode 1 and starts PostMakeActivity. Delivering that intent to
        // the existing screen through newIntent must refresh the label.
        User.tapRow(list, 0);
        Intent back = Host.nextStarted(PostMakeActivity.class);
        assertEquals(1, SharePre.getPhotoDisplayMode(positions));
        make.newIntent(back);
        assertEquals(Host.app().getString(R.string.txt_position_top), position());
    }

    @Test
    public void upgradeNoticeShowsOnFirstResumeAndAfterAnotherApp() {
        // With the flag set, the first resume of PostActivity shows the notice.
        DialogFlgContext.getInstance().setDialogFlg(true);
        ActivityController<PostActivity> home = Robolectric.buildActivity(PostActivity.class).setup();
        View notice = home.get().findViewById(R.id.dialogLayout);
        assertEquals(View.VISIBLE, notice.getVisibility());
        // The update button opens the store page with ACTION_VIEW, and the close button then hides
        // the notice.
        home.get().findViewById(R.id.update_btn).performClick();
        Intent store = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=jp.co.lanvezo.posmo"), store.getData());
        home.get().findViewById(R.id.dialog_close_btn).performClick();
        assertEquals(View.INVISIBLE, notice.getVisibility());

        // Returning from the camera package must not bring the notice back.
        Host.topTask("com.android.camera2");
        home.pause().stop().restart().start().resume();
        assertEquals(View.INVISIBLE, notice.getVisibility());

        // Returning from any other package must show the notice again.
        Host.topTask("com.example.mail");
        home.pause().stop().restart().start().resume();
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.dialogLayout).getVisibility());
        // underButton2 hides the notice as the close button does.
        home.get().findViewById(R.id.underButton2).performClick();
        assertEquals(View.INVISIBLE, home.get().findViewById(R.id.dialogLayout).getVisibility());

        // since Android 5.0 a device lists only the app's own task, with this screen still on top
        Host.topTask(new ComponentName(Host.app(), PostActivity.class));
        home.pause().stop().restart().start().resume();
        assertEquals(View.VISIBLE, notice.getVisibility());
        // A single child shows the notice is reused on each resume, not stacked.
        assertEquals(1, ((ViewGroup) notice).getChildCount());
    }

    /**
     * Opens slot 1's photo menu and picks the item at that index: 0 leads to photo selection and 1
     * to the camera.
     */
    private void chooseForSlot1(int item) {
        make.get().findViewById(R.id.addphoto01).performClick();
        User.pick(item);
    }

    @Test
    public void refusedPermissionsShowTheirMessageAndGrantedOnesGoOn() {
        Activity screen = make.get();
        chooseForSlot1(0);
        // The album item asks for both storage permissions at once and starts the system request
        // screen.
        assertEquals(2, shadowOf(screen).getLastRequestedPermission().requestedPermissions.length);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(Host.app()).getNextStartedActivity().getAction());
        // Request code 1 carries the storage result. Both denied must show the storage rationale
        // toast and start nothing.
        screen.onRequestPermissionsResult(1, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(screen.getString(R.string.permission_storag_rationale), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(Host.app()).peekNextStartedActivity());

        chooseForSlot1(1);
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // Drains the permission request screen so the later checks see only what follows.
        shadowOf(Host.app()).getNextStartedActivity();
        // Request code 0 carries the camera result.
        screen.onRequestPermissionsResult(0, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(screen.getString(R.string.permission_camera_rationale), ShadowToast.getTextOfLatestToast());

        shadowOf(Host.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        chooseForSlot1(0);
        // With permissions granted, the album item opens PhotoSelectActivity for slot "1", and the
        // camera item starts ACTION_IMAGE_CAPTURE for a result.
        assertEquals("1", Host.nextStarted(PhotoSelectActivity.class).getStringExtra("ID"));
        chooseForSlot1(1);
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
    }

    @Test
    public void keyboardShowsAndHidesTheCounterBar() {
        View window = make.get().findViewById(android.R.id.content);
        View bar = make.get().findViewById(R.id.info_view);
        EditText title = make.get().findViewById(R.id.edittext);
        title.requestFocus();
        title.setText("Kyoto");
        // 200 px of bottom padding shrinks the content area as a shown keyboard does, which must
        // open the bar. Removing it must close the bar again.
        window.setPadding(0, 0, 0, 200);
        Host.waitFor(() -> bar.getLayoutParams().height > 0);
        // The counter shows typed length over the limit: "Kyoto" is 5 of 80 characters.
        assertEquals("5/80", ((TextView) make.get().findViewById(R.id.info_text)).getText().toString());
        window.setPadding(0, 0, 0, 0);
        Host.waitFor(() -> bar.getLayoutParams().height == 0);
    }
}
