/*
 * Drives the compose screen under Robolectric, from typing a title and body and adding photos
 * through to the confirm dialog and the post itself. Each test builds PostMakeActivity from the
 * intent the category screen hands on, then fills it through the helpers. The posted entry is read
 * back as JSON to check escaping, category order and image sizes. Error cases swap the stored
 * password or website choice to get each failure dialog. The photo counter is shared by all tests,
 * so photo file names stay distinct across the run.
 */
package jp.co.lanvezo.android.genovacms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.co.lanvezo.android.genovacms.data.object.CategoryObject;
import jp.co.lanvezo.android.genovacms.ui.PostActivity;
import jp.co.lanvezo.android.genovacms.ui.PostMakeActivity;
import jp.co.lanvezo.android.genovacms.util.SharePre;
import jp.co.lanvezo.android.genovacms.util.Util;

/** Writing and posting an entry, with the compose screen's limits. */
@RunWith(RobolectricTestRunner.class)
public class PostTest {

    /**
     * The device set-up runs before the login, and every test starts from a logged-in account.
     */
    @Before
    public void setUp() {
        Host.device();
        User.logIn("hanako", "hana2024");
    }

    /**
     * It is pre-incremented, so the first photo is numbered 1. Because it is static, it keeps
     * counting across tests, which gives names such as post_image_1_1.jpg and then
     * post_image_2_2.jpg.
     */
    private static int photos;

    /** A photo added to a slot, as the filter screen hands it back. */
    static String addPhoto(ActivityController<PostMakeActivity> make, String slot, int color) throws Exception {
        // This writes a 120x90 JPEG filled with one colour; the size is checked again in the
        // posted entry.
        File photo = Files.jpeg(new File(Util.SD_CARD, "Genom/post_image_" + ++photos + "_" + slot + ".jpg"), 120, 90, color);
        // newIntent hands the intent to the already running screen, the same way the filter screen
        // returns a photo, so the compose screen must be set up first.
        make.newIntent(new Intent("jp.co.lanvezo.android.genovacms.action.ADD_POST_PICTURE_ACTION")
                .putExtra("imagePath", photo.getPath()).putExtra("imageId", slot));
        return photo.getPath();
    }

    /**
     * Tapping the text area opens the body editor. OK then hides it again, so the two visibility
     * checks confirm the editor opened and closed.
     */
    static void writeBody(PostMakeActivity make, String text) {
        make.findViewById(R.id.posttextlayout).performClick();
        assertEquals(View.VISIBLE, make.findViewById(R.id.contentedittext).getVisibility());
        ((EditText) make.findViewById(R.id.contentedittext)).setText(text);
        make.findViewById(R.id.naviokbtn).performClick();
        assertEquals(View.INVISIBLE, make.findViewById(R.id.contentedittext).getVisibility());
    }

    @Test
    public void entryIsPostedWithCategoriesAndPhotos() throws Exception {
        // setup() takes the screen through create, start and resume. The intent already carries
        // the site and the two categories picked on the category screen.
        ActivityController<PostMakeActivity> controller = Robolectric.buildActivity(PostMakeActivity.class, User.chooseTravelDiary()).setup();
        PostMakeActivity make = controller.get();
        assertEquals("Travel Diary", ((TextView) make.findViewById(R.id.website_name)).getText().toString());
        ((EditText) make.findViewById(R.id.edittext)).setText("Spring trip");
        // The angle brackets, ampersand, quotes and newline are here to exercise the escaping
        // checked below.
        writeBody(make, "Cherry <blossoms> & \"tea\"\nat Kiyomizu");
        addPhoto(controller, "1", Color.RED);
        addPhoto(controller, "2", Color.BLUE);

        // Posting asks for confirmation first, and nothing is sent until YES is pressed.
        make.findViewById(R.id.postbtn).performClick();
        assertEquals(Host.app().getString(R.string.txt_post_dialog_post_confirm_message), User.dialogMessage());
        User.press(User.YES);
        Intent done = Host.open(PostActivity.class).getIntent();
        assertEquals("POST_FINISHED", done.getStringExtra("MODE"));

        JSONObject entry = Files.entry(done.getStringExtra("ENTRY_URL"));
        assertEquals("Spring trip", entry.getString("title"));
        // Traced: < becomes &lt;, > becomes &gt;, & becomes &amp;, " becomes &quot;, and the
        // newline becomes <br />.
        assertEquals("Cherry &lt;blossoms&gt; &amp; &quot;tea&quot;<br />at Kiyomizu", entry.getString("text"));
        JSONArray categories = entry.getJSONArray("categories");
        // The row tapped first becomes the main category, and the main category is listed first.
        assertEquals(1001, categories.getJSONObject(0).getInt("category_id"));
        assertEquals(1002, categories.getJSONObject(1).getInt("category_id"));
        JSONArray images = entry.getJSONArray("images");
        assertEquals(2, images.length());
        for (int i = 0; i < 2; i++) {
            assertEquals(120, images.getJSONObject(i).getInt("width"));
            assertEquals(90, images.getJSONObject(i).getInt("height"));
        }
        // Only the second image's centre is checked against blue, the colour of slot 2. Files.near
        // allows for the colour drift of JPEG compression.
        assertTrue(Files.near(Color.BLUE, Files.centerColor(images.getJSONObject(1).getString("file"))));
        // The 1 here matches the BLOG_ID extra that chooseTravelDiary puts on the category
        // screen's intent.
        assertEquals(1, entry.getInt("blog_id"));
        // keep-settings was off (new post from the category screen): the choice is cleared
        assertNull(SharePre.loadWebSite(make));

        // The home screen opens on its error panel, and the list button loads the posted entries
        // into the list.
        PostActivity home = Robolectric.buildActivity(PostActivity.class, done).setup().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.errorLayout).getVisibility());
        home.findViewById(R.id.listbtn).performClick();
        ListView posted = home.findViewById(R.id.mListView);
        Host.waitFor(() -> posted.getChildCount() == 1);
        assertEquals("Spring trip", ((TextView) posted.getChildAt(0).findViewById(R.id.notestitle)).getText().toString());
    }

    /**
     * The intent is built directly, so the post uses whatever site and categories are stored in
     * SharePre. The helper waits until the dialog message differs from the confirm message and
     * returns the new one.
     */
    private static String postExpectingError() {
        Intent intent = new Intent(Host.app(), PostMakeActivity.class).putExtra("ACTIVITY_NAME", "POST_NOTE").putExtra("MODE", "NEW");
        PostMakeActivity make = Robolectric.buildActivity(PostMakeActivity.class, intent).setup().get();
        ((EditText) make.findViewById(R.id.edittext)).setText("Title");
        make.findViewById(R.id.postbtn).performClick();
        User.press(User.YES);
        Host.waitFor(() -> !make.getString(R.string.txt_post_dialog_post_confirm_message).equals(User.dialogMessage()));
        return User.dialogMessage();
    }

    @Test
    public void serverErrorsShowTheirOwnDialogs() {
        User.chooseTravelDiary();
        // The real password is kept so it can be put back before the next two cases, which need a
        // working login.
        String password = SharePre.getPasswordCripted(Host.app());
        SharePre.setPasswordCripted(Host.app(), "bm56NHGxMUByTLIuc08aKO==");
        assertEquals(Host.app().getString(R.string.txt_post_failed_error3), postExpectingError());
        SharePre.setPasswordCripted(Host.app(), password);

        // A site with blog id 3 and diary id 23 is stored, which gives the first error text.
        SharePre.saveWebSite(Host.app(), "Jiro's Kitchen", "", 3, 0, 23);
        assertEquals(Host.app().getString(R.string.txt_post_failed_error1), postExpectingError());

        SharePre.saveWebSite(Host.app(), "Travel Diary", "", 1, 0, 21);
        // The Travel Diary site is stored with category 2001, which gives the second error text.
        SharePre.saveCategoryList(Host.app(), new java.util.ArrayList<>(Arrays.asList(new CategoryObject(2001, "Roses"))));
        assertEquals(Host.app().getString(R.string.txt_post_failed_error2), postExpectingError());
        // None of the failed posts starts another screen.
        assertNull(org.robolectric.Shadows.shadowOf(Host.app()).peekNextStartedActivity());
    }

    /**
     * The test passes only if reading an https URL on localhost throws SSLException.
     */
    @Test(expected = javax.net.ssl.SSLException.class)
    public void serverWhoseCertificateDoesNotNameItIsRefused() throws Exception {
        Files.entry("https://localhost/sites/travel/entries/1");
    }

    @Test
    public void titleIsRequired() {
        // With an empty title, post stops at a dialog instead of the confirm message.
        PostMakeActivity make = Robolectric.buildActivity(PostMakeActivity.class, User.chooseTravelDiary()).setup().get();
        make.findViewById(R.id.postbtn).performClick();
        assertEquals(Host.app().getString(R.string.txt_post_dialog_notitle_message), User.dialogMessage());
    }

    /**
     * Puts the cursor at the end and inserts there, so the text arrives as an append through the
     * field's edit handling.
     */
    private static void type(EditText field, String text) {
        field.setSelection(field.length());
        field.getText().insert(field.getSelectionEnd(), text);
    }

    @Test
    public void lengthLimitsAndEmojiGuardHold() {
        PostMakeActivity make = Robolectric.buildActivity(PostMakeActivity.class, User.chooseTravelDiary()).setup().get();
        EditText title = make.findViewById(R.id.edittext);
        title.setText("");
        // Worked: 78 plus "bcd" would be 81, so the whole insert is dropped and the length stays
        // 78. Then "bc" fits exactly and gives 80, shown as "80/80".
        type(title, "a".repeat(78));
        type(title, "bcd");
        assertEquals(78, title.length());
        type(title, "bc");
        assertEquals(80, title.length());
        assertEquals("80/80", ((TextView) make.findViewById(R.id.info_text)).getText().toString());

        title.setText("abc");
        // The private-use character is refused, the text stays "abc", and the error panel with the
        // first error text is shown.
        type(title, "\uE001");
        assertEquals("abc", title.getText().toString());
        assertEquals(View.VISIBLE, make.findViewById(R.id.errorlayout).getVisibility());
        assertEquals(View.VISIBLE, make.findViewById(R.id.errorText1).getVisibility());

        make.findViewById(R.id.posttextlayout).performClick();
        EditText body = make.findViewById(R.id.contentedittext);
        // Worked: 1999 plus "yz" would be 2001, so the insert is refused as a whole rather than
        // cut short, and the length stays 1999.
        type(body, "x".repeat(1999));
        type(body, "yz");
        assertEquals(1999, body.length());
        body.setText("tea");
        type(body, "\uE002");
        assertEquals("tea", body.getText().toString());
        assertEquals(View.VISIBLE, make.findViewById(R.id.errorText2).getVisibility());
    }
}
