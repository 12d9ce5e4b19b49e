/*
 * Works through drafts as a user would. A note is written with one photo, saved from the
 * back-button dialog, found in PostActivity's list, reopened in PostMakeActivity, and then posted
 * or deleted from PostEditActivity. The database is read directly through DataBaseAdapter for
 * author 101 to check row counts and reused ids. Photo files are checked on disk to show that
 * deleting or replacing a draft removes its image. The last two tests pin the limits: 10 saved
 * drafts and 50 posted notes, where the oldest row's id is reused.
 */
package jp.co.lanvezo.android.genovacms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.time.LocalTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.co.lanvezo.android.genovacms.data.database.DataBaseAdapter;
import jp.co.lanvezo.android.genovacms.ui.PostActivity;
import jp.co.lanvezo.android.genovacms.ui.PostEditActivity;
import jp.co.lanvezo.android.genovacms.ui.PostMakeActivity;

/** Saving, editing and deleting drafts, and the limits of both note tables. */
@RunWith(RobolectricTestRunner.class)
public class DraftTest {

    /**
     * The new-note intent from choosing the site in setUp. Each saveDraft and post builds a screen
     * from it.
     */
    private Intent newPost;

    @Before
    public void setUp() {
        Host.device();
        User.logIn("hanako", "hana2024");
        newPost = User.chooseTravelDiary();
    }

    /** Writes a note with one photo and keeps it as a draft with the back button; its photo path. */
    private String saveDraft(String title) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ActivityController<PostMakeActivity> controller = Robolectric.buildActivity(PostMakeActivity.class, newPost).setup();
        PostMakeActivity make = controller.get();
        ((EditText) make.findViewById(R.id.edittext)).setText(title);
        PostTest.writeBody(make, "About " + title);
        String photo = PostTest.addPhoto(controller, "1", Color.GREEN);
        // Back opens a save confirmation dialog, and option 0 keeps the note and returns to
        // PostActivity.
        make.findViewById(R.id.returnbtn).performClick();
        assertEquals(make.getString(R.string.txt_post_dialog_save_confirm_message), shadowOf(User.dialog()).getTitle().toString());
        User.pick(0);
        Host.nextStarted(PostActivity.class);
        assertTrue(make.isFinishing());
        return photo;
    }

    /**
     * Opens and closes its own adapter per call, so it can be used between screens without holding
     * the database open.
     */
    private static int count(String table) {
        DataBaseAdapter db = new DataBaseAdapter(Host.app());
        db.open();
        int count = db.getTableNotesCount(table, 101);
        db.close();
        return count;
    }

    private static ListView drafts(PostActivity home) {
        // The list is read only after masklayout1 turns invisible.
        Host.waitFor(() -> home.findViewById(R.id.masklayout1).getVisibility() == View.INVISIBLE);
        return home.findViewById(R.id.xListView);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void draftIsListedAndReopensForEditingThenPosts() throws Exception {
        saveDraft("Temple walk");
        PostActivity home = Robolectric.buildActivity(PostActivity.class).setup().get();
        ListView list = drafts(home);
        Host.waitFor(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("Temple walk", text(row, R.id.notestitle));
        assertEquals("About Temple walk", text(row, R.id.notescontent));
        // A note saved today shows the today label instead of a date.
        assertEquals(home.getString(R.string.txt_today), text(row, R.id.ymd));
        // stamped with the hour and minute it was saved (within the minute this run took)
        int now = LocalTime.now().toSecondOfDay() / 60;
        int saved = LocalTime.parse(text(row, R.id.hms)).toSecondOfDay() / 60;
        // Accepts a saved minute one below, equal to or one above now, wrapping at midnight. Now
        // 00:00 (0) and saved 23:59 (1439) give floorMod(0 − 1439 + 1, 1440) = 2, which passes.
        assertTrue(text(row, R.id.hms), Math.floorMod(now - saved + 1, 24 * 60) <= 2);
        assertTrue(((ImageView) row.findViewById(R.id.noteimg)).getDrawable() instanceof BitmapDrawable);

        // Tapping a draft opens it in EDIT mode with its site, title, body, position and
        // categories restored.
        User.tapRow(list, 0);
        Intent edit = Host.nextStarted(PostMakeActivity.class);
        assertEquals("EDIT", edit.getStringExtra("MODE"));
        PostMakeActivity make = Robolectric.buildActivity(PostMakeActivity.class, edit).setup().get();
        assertEquals("Travel Diary", text(make.getWindow().getDecorView(), R.id.website_name));
        assertEquals("Temple walk", text(make.getWindow().getDecorView(), R.id.edittext));
        assertEquals("About Temple walk", text(make.getWindow().getDecorView(), R.id.posttext));
        assertEquals(make.getString(R.string.txt_position_bottom), text(make.getWindow().getDecorView(), R.id.position_name));
        LinearLayout categories = make.findViewById(R.id.categorylayout);
        assertEquals("Kyoto", ((TextView) categories.getChildAt(0)).getText().toString());
        assertEquals("Osaka", ((TextView) categories.getChildAt(1)).getText().toString());
        // Both categories are listed but unchecked, and because slot 1 holds a photo, slot 2
        // becomes visible.
        assertEquals(R.drawable.checkbox_un, shadowOf(((ImageView) make.findViewById(R.id.checkbox1)).getDrawable()).getCreatedFromResId());
        assertTrue(((ImageView) make.findViewById(R.id.addphoto01)).getDrawable() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, make.findViewById(R.id.photolayout02).getVisibility());

        // Posting the edited draft moves it, leaving the saved table empty and one row in the
        // posted table.
        make.findViewById(R.id.postbtn).performClick();
        User.press(User.YES);
        Host.open(PostActivity.class);
        assertEquals(0, count(DataBaseAdapter.TABLE_SAVED_NOTES));
        assertEquals(1, count(DataBaseAdapter.TABLE_UPLODEDED_NOTES));
    }

    @Test
    public void checkedDraftsAreDeleted() throws Exception {
        String keptPhoto = saveDraft("Kept");
        String deletedPhoto = saveDraft("Deleted");
        PostActivity home = Robolectric.buildActivity(PostActivity.class).setup().get();
        drafts(home);
        home.findViewById(R.id.editbtn).performClick();
        PostEditActivity edit = Robolectric.buildActivity(PostEditActivity.class, Host.nextStarted(PostEditActivity.class)).setup().get();
        ListView list = edit.findViewById(R.id.xListView);
        Host.waitFor(() -> list.getChildCount() == 2);
        // The newest draft comes first, so "Deleted" is row 0 and "Kept" is row 1.
        assertEquals("Deleted", text(list.getChildAt(0), R.id.notestitle));
        TextView counter = edit.findViewById(R.id.delcounttv);

        // A tap toggles a row. The counter shows how many are checked and goes back to plain
        // "Delete" at zero.
        User.tapRow(list, 1);
        assertEquals("Delete(1)", counter.getText().toString());
        assertEquals(R.drawable.icon_check_ok01,
                shadowOf(((ImageView) list.getChildAt(1).findViewById(R.id.icon_check)).getDrawable()).getCreatedFromResId());
        User.tapRow(list, 1);
        assertEquals("Delete", counter.getText().toString());
        // With nothing checked, the delete button stays on this screen.
        edit.findViewById(R.id.delBtn).performClick();
        assertFalse(edit.isFinishing());

        User.tapRow(list, 0);
        edit.findViewById(R.id.delBtn).performClick();
        Host.nextStarted(PostActivity.class);
        assertEquals(1, count(DataBaseAdapter.TABLE_SAVED_NOTES));
        // Deleting a draft removes its photo file but leaves the other draft's file.
        assertFalse(new File(deletedPhoto).exists());
        assertTrue(new File(keptPhoto).exists());
    }

    @Test
    public void eleventhDraftReusesTheOldestAndDeletesItsPhoto() throws Exception {
        String oldestPhoto = saveDraft("Note 1");
        for (int i = 2; i <= 10; i++) {
            saveDraft("Note " + i);
        }
        assertEquals(10, count(DataBaseAdapter.TABLE_SAVED_NOTES));
        // The 11th save must not add a row. It replaces the oldest, id 1, and deletes that draft's
        // photo.
        saveDraft("Note 11");
        assertEquals(10, count(DataBaseAdapter.TABLE_SAVED_NOTES));
        assertFalse(new File(oldestPhoto).exists());

        DataBaseAdapter db = new DataBaseAdapter(Host.app());
        db.open();
        android.database.Cursor first = db.selectFromTableNotesById(DataBaseAdapter.TABLE_SAVED_NOTES, 1, 101);
        assertEquals("Note 11", first.getString(first.getColumnIndex("title")));
        first.close();
        db.close();
    }

    @Test
    public void postedHistoryKeepsFiftyEntries() {
        DataBaseAdapter db = new DataBaseAdapter(Host.app());
        db.open();
        for (int id = 1; id <= 50; id++) {
            // Ids 1 to 50 get times of 1000·id, so id 1 has the smallest time and is the oldest.
            db.insertTableNotes(DataBaseAdapter.TABLE_UPLODEDED_NOTES, id, 101, "Travel Diary", "1", "21", "Old " + id, "",
                    "", "", "0", "", "", "01/01", "00:00", "", "", "", "", "", "", "", "", "", 0, id, "", 1000L * id);
        }
        PostMakeActivity make = Robolectric.buildActivity(PostMakeActivity.class, newPost).setup().get();
        ((EditText) make.findViewById(R.id.edittext)).setText("Fifty-first");
        make.findViewById(R.id.postbtn).performClick();
        User.press(User.YES);
        Host.open(PostActivity.class);
        // The 51st post keeps the count at 50 by overwriting id 1 with the new title.
        assertEquals(50, db.getTableNotesCount(DataBaseAdapter.TABLE_UPLODEDED_NOTES, 101));
        android.database.Cursor reused = db.selectFromTableNotesById(DataBaseAdapter.TABLE_UPLODEDED_NOTES, 1, 101);
        assertEquals("Fifty-first", reused.getString(reused.getColumnIndex("title")));
        reused.close();

        // a draft posted edited also takes the oldest slot, whose row goes first
        db.insertTableNotes(DataBaseAdapter.TABLE_SAVED_NOTES, 1, 101, "Travel Diary", "1", "21", "Draft", "",
                "", "", "0", "", "", "01/01", "00:00", "", "", "", "", "", "", "", "", "", 0, 0, "", 1000L);
        // Opens the draft with NOTE_ID 1 in EDIT mode and posts it unchanged.
        make = Robolectric.buildActivity(PostMakeActivity.class, new Intent(Host.app(), PostMakeActivity.class)
                .putExtra("MODE", "EDIT").putExtra("NOTE_ID", 1)).setup().get();
        make.findViewById(R.id.postbtn).performClick();
        User.press(User.YES);
        Host.open(PostActivity.class);
        assertEquals(50, db.getTableNotesCount(DataBaseAdapter.TABLE_UPLODEDED_NOTES, 101));
        assertEquals(0, db.getTableNotesCount(DataBaseAdapter.TABLE_SAVED_NOTES, 101));
        db.close();
    }
}
