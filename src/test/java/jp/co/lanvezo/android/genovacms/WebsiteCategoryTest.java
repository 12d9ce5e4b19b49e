/*
 * Drives the website list and category screens under Robolectric. Tests check what the next button
 * stores in SharePre, which intents and broadcasts it sends, and how taps move categories through
 * main, checked and unchecked. openCategories builds the category screen from the same extras the
 * website list puts on its intent. rows reads the texts of the rows that are laid out. states
 * reads every item's state from the adapter, whether or not its row is drawn. imageRes turns an
 * ImageView back into the drawable resource id it was created from, so icons can be compared with
 * R.drawable ids.
 */
package jp.co.lanvezo.android.genovacms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.co.lanvezo.android.genovacms.data.object.CategoryObject;
import jp.co.lanvezo.android.genovacms.ui.CategoryOptionActivity;
import jp.co.lanvezo.android.genovacms.ui.PostMakeActivity;
import jp.co.lanvezo.android.genovacms.ui.WebSiteOptionActivity;
import jp.co.lanvezo.android.genovacms.util.SharePre;

/** Choosing a website and choosing its categories. */
@RunWith(RobolectricTestRunner.class)
public class WebsiteCategoryTest {

    /**
     * Each test starts logged in after the device set-up.
     */
    @Before
    public void setUp() {
        Host.device();
        User.logIn("hanako", "hana2024");
    }

    /**
     * It reads child views only, meaning rows that are laid out, so callers wait for the child
     * count first.
     */
    private static List<String> rows(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static int imageRes(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /**
     * BLOG_NAME is always "Travel Diary", whatever the ids.
     */
    static CategoryOptionActivity openCategories(int blogId, int diaryBlogId, String from, String mode) {
        Intent intent = new Intent(Host.app(), CategoryOptionActivity.class).putExtra("ACTIVITY_NAME", from)
                .putExtra("MODE", mode).putExtra("BLOG_ID", blogId).putExtra("diary_blog_id", diaryBlogId)
                .putExtra("BLOG_NAME", "Travel Diary");
        return Robolectric.buildActivity(CategoryOptionActivity.class, intent).setup().get();
    }

    /**
     * getCount and getItemAtPosition read the adapter, so off-screen items count too. States are
     * joined by spaces and the trailing space is trimmed, giving for example "checked unchecked
     * main".
     */
    private static String states(CategoryOptionActivity screen) {
        ListView list = screen.findViewById(R.id.xListView);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            out.append(((CategoryObject) list.getItemAtPosition(i)).state).append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void websitesListedAndTapOpensCategories() {
        Intent intent = new Intent(Host.app(), WebSiteOptionActivity.class).putExtra("ACTIVITY_NAME", "POST_NOTE").putExtra("MODE", "NEW");
        WebSiteOptionActivity sites = Robolectric.buildActivity(WebSiteOptionActivity.class, intent).setup().get();
        ListView list = sites.findViewById(R.id.xListView);
        Host.waitFor(() -> list.getChildCount() == 2);
        assertEquals(Arrays.asList("Travel Diary", "Garden Notes"), rows(list, R.id.websitetitle));

        // Row 1 is Garden Notes, and the intent it starts carries blog id 2 and diary id 22.
        User.tapRow(list, 1);
        Intent next = Host.nextStarted(CategoryOptionActivity.class);
        assertEquals("Garden Notes", next.getStringExtra("BLOG_NAME"));
        assertEquals(2, next.getIntExtra("BLOG_ID", 0));
        assertEquals(22, next.getIntExtra("diary_blog_id", 0));
    }

    @Test
    public void postScreenChangesItsWebsiteAndCategories() {
        // The reset area opens the website list. The chain then runs from the list to the
        // categories and back to the same compose screen through newIntent.
        ActivityController<PostMakeActivity> make = Robolectric.buildActivity(PostMakeActivity.class, User.chooseTravelDiary()).setup();
        make.get().findViewById(R.id.resetlayout).performClick();
        WebSiteOptionActivity sites = Robolectric.buildActivity(WebSiteOptionActivity.class, Host.nextStarted(WebSiteOptionActivity.class)).setup().get();
        User.tapRow(sites.findViewById(R.id.xListView), 1);
        CategoryOptionActivity categories = Robolectric.buildActivity(CategoryOptionActivity.class, Host.nextStarted(CategoryOptionActivity.class)).setup().get();
        User.tapRow(categories.findViewById(R.id.xListView), 0);
        categories.findViewById(R.id.nextbtn).performClick();

        make.newIntent(Host.nextStarted(PostMakeActivity.class));
        assertEquals("Garden Notes", ((TextView) make.get().findViewById(R.id.website_name)).getText().toString());
        LinearLayout shown = make.get().findViewById(R.id.categorylayout);
        assertEquals(1, shown.getChildCount());
        assertEquals("Roses", ((TextView) shown.getChildAt(0)).getText().toString());
    }

    @Test
    public void websiteErrorShowsSorryPanelAndTapRetries() {
        // A different stored password makes loading the site list fail.
        String password = SharePre.getPasswordCripted(Host.app());
        SharePre.setPasswordCripted(Host.app(), "bm56NHGxMUByTLIuc08aKO==");
        Intent intent = new Intent(Host.app(), WebSiteOptionActivity.class).putExtra("ACTIVITY_NAME", "POST_MAKE");
        WebSiteOptionActivity sites = Robolectric.buildActivity(WebSiteOptionActivity.class, intent).setup().get();
        View error = sites.findViewById(R.id.errorlayout);
        Host.waitFor(() -> error.getVisibility() == View.VISIBLE);
        // The failure shows both the third error dialog and the sorry image.
        assertEquals(Host.app().getString(R.string.txt_post_failed_error3), User.dialogMessage());
        assertEquals(R.drawable.sorry, imageRes(sites.findViewById(R.id.sorry_iv)));

        // The password is restored before tapping the error panel, which retries the load. Once
        // the two sites load, the panel is hidden.
        SharePre.setPasswordCripted(Host.app(), password);
        error.performClick();
        ListView list = sites.findViewById(R.id.xListView);
        Host.waitFor(() -> list.getChildCount() == 2);
        assertEquals(View.INVISIBLE, error.getVisibility());
    }

    @Test
    public void chosenCategoriesAreSavedForANewPost() {
        CategoryOptionActivity screen = openCategories(1, 21, "POST_NOTE", "NEW");
        ListView list = screen.findViewById(R.id.xListView);
        Host.waitFor(() -> list.getChildCount() == 3);
        assertEquals(Arrays.asList("Kyoto", "Osaka", "Food"), rows(list, R.id.websitetitle));

        // Traced: tapping 0 makes it main because there was none. Tapping 2 marks it checked.
        // Tapping 2 again makes it main and demotes row 0 to checked.
        User.tapRow(list, 0);
        User.tapRow(list, 2);
        User.tapRow(list, 2);
        assertEquals("checked unchecked main", states(screen));
        Host.waitFor(() -> list.getChildAt(2).findViewById(R.id.star).getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.star_yellow, imageRes(list.getChildAt(2).findViewById(R.id.star)));
        // The main row shows the yellow star, and a checked row shows the blue one.
        assertEquals(R.drawable.star_blue, imageRes(list.getChildAt(0).findViewById(R.id.star)));

        screen.findViewById(R.id.nextbtn).performClick();
        // The stored site fields come back as strings in the order saveWebSite takes them.
        assertEquals(Arrays.asList("Travel Diary", "", "1", "0", "21"), SharePre.loadWebSite(screen));
        List<CategoryObject> saved = SharePre.loadCategoryList(screen);
        assertEquals(2, saved.size());
        // The main category, 1003 for Food, is stored first, then 1001. Osaka, which is unchecked,
        // is left out.
        assertEquals(1003, saved.get(0).category_id);
        assertEquals("main", saved.get(0).state);
        assertEquals(1001, saved.get(1).category_id);
        // The broadcasts go out in order: update the categories, then close the website screen.
        // The category screen then finishes.
        assertEquals("CATEGORY_OPTION", Host.nextStarted(PostMakeActivity.class).getStringExtra("ACTIVITY_NAME"));
        List<Intent> broadcasts = shadowOf(Host.app()).getBroadcastIntents();
        assertEquals("jp.co.lanvezo.android.genovacms.action.UPDATE_CATEGORY_ACTION", broadcasts.get(0).getAction());
        assertEquals("jp.co.lanvezo.android.genovacms.action.CLOSE_WEBSITE_ACTION", broadcasts.get(1).getAction());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void editModeHandsCategoriesBackThroughTheIntent() {
        CategoryOptionActivity screen = openCategories(1, 21, "POST_MAKE", "EDIT");
        ListView list = screen.findViewById(R.id.xListView);
        // Row 1 becomes main and row 0 checked, so the ids come back in the order 1002, 1001, main
        // first.
        User.tapRow(list, 1);
        User.tapRow(list, 0);
        screen.findViewById(R.id.nextbtn).performClick();
        Intent back = Host.nextStarted(PostMakeActivity.class);
        // The ids go back through the intent with REORDER_TO_FRONT, and nothing is stored, which
        // the null list confirms.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        assertEquals(Arrays.asList(1002, 1001), back.getIntegerArrayListExtra("CATEGORY_IDS"));
        assertEquals(Arrays.asList("Osaka", "Kyoto"), back.getStringArrayListExtra("CATEGORY_NAMES"));
        assertEquals(21, back.getIntExtra("diary_blog_id", 0));
        assertEquals(null, SharePre.loadCategoryList(screen));
    }

    @Test
    public void websiteWithoutCategoriesShowsNoCategoryPanel() {
        // Blog 2 has one category. The second account's blog 3 has none and shows the no-category
        // image.
        CategoryOptionActivity screen = openCategories(2, 22, "POST_NOTE", "NEW");
        Host.waitFor(() -> ((ListView) screen.findViewById(R.id.xListView)).getCount() == 1);
        User.logIn("jiro", "jiro2024");
        CategoryOptionActivity empty = openCategories(3, 23, "POST_NOTE", "NEW");
        Host.waitFor(() -> empty.findViewById(R.id.errorlayout).getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.no_cat, imageRes(empty.findViewById(R.id.sorry_iv)));
    }

    @Test
    public void tapsCycleMainCheckedAndUnchecked() {
        CategoryOptionActivity screen = openCategories(1, 21, "POST_NOTE", "NEW");
        Host.waitFor(() -> ((ListView) screen.findViewById(R.id.xListView)).getCount() == 3);
        // Traced: with no main, a tap makes the row main. A tap on an unchecked row while a main
        // exists checks it. A tap on a checked row makes it main and demotes the old main to
        // checked.
        screen.setCategoryState(1);
        assertEquals("unchecked main unchecked", states(screen));
        screen.setCategoryState(0);
        assertEquals("checked main unchecked", states(screen));
        screen.setCategoryState(0);
        assertEquals("main checked unchecked", states(screen));
        // A tap on the main row unchecks it and promotes the checked row to main. With nothing
        // checked, as at 477, the main row simply turns unchecked.
        screen.setCategoryState(0);
        assertEquals("unchecked main unchecked", states(screen));
        screen.setCategoryState(1);
        assertEquals("unchecked unchecked unchecked", states(screen));
        // Row 2 becomes main and row 0 checked. Tapping 2 again unchecks it, and row 0 becomes
        // main.
        screen.setCategoryState(2);
        screen.setCategoryState(0);
        screen.setCategoryState(2);
        assertEquals("main unchecked unchecked", states(screen));
    }
}
