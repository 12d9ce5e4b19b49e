/*
 * Robolectric tests of getting a photo into a new post. They cover picking from the gallery
 * through the folder list, grid, crop and filter screens; cropping by drag and pinch; taking a
 * photo with the camera; closing on an unreadable file; and previewing and removing an added
 * photo. setUp grants storage and camera permissions, logs hanako in with one website and builds
 * PostMakeActivity for a new note. Each screen the app starts is caught with Host.nextStarted and
 * built by hand from that intent. Images are checked by size and by centre pixel through
 * Files.near.
 */
package jp.co.lanvezo.android.genovacms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import jp.co.lanvezo.android.genovacms.filter.filtertemplate.FilterTools;
import jp.co.lanvezo.android.genovacms.ui.PhotoChoiceActivity;
import jp.co.lanvezo.android.genovacms.ui.PhotoEditActivity;
import jp.co.lanvezo.android.genovacms.ui.PhotoMoveAndScaleActivity;
import jp.co.lanvezo.android.genovacms.ui.PhotoPreviewActivity;
import jp.co.lanvezo.android.genovacms.ui.PhotoSelectActivity;
import jp.co.lanvezo.android.genovacms.ui.PostMakeActivity;
import jp.co.lanvezo.android.genovacms.util.SharePre;
import jp.co.lanvezo.android.genovacms.util.Util;

/** A photo from the gallery or the camera, its preview and its removal. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    /**
     * The post screen under test is held as a controller so newIntent can deliver the photo that
     * the filter screen returns.
     */
    private ActivityController<PostMakeActivity> make;

    @Before
    public void setUp() {
        Host.device();
        shadowOf(Host.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Util.saveSpData(101, "hanako", "");
        SharePre.setAuthorID(Host.app(), 101);
        SharePre.setAuthorName(Host.app(), "hanako");
        SharePre.saveWebSite(Host.app(), "Travel Diary", "", 1, 0, 21);
        // ACTIVITY_NAME set to POST_NOTE and MODE set to NEW open the screen for a new post.
        Intent intent = new Intent(Host.app(), PostMakeActivity.class).putExtra("ACTIVITY_NAME", "POST_NOTE").putExtra("MODE", "NEW");
        make = Robolectric.buildActivity(PostMakeActivity.class, intent).setup();
    }

    private static int centerOf(View imageView) {
        // The cast expects a BitmapDrawable, and the centre is read as in Files.centerColor, but
        // from the bitmap on screen.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) imageView).getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void galleryPhotoIsCroppedFilteredAndAdded() throws Exception {
        File trip = new File(Environment.getExternalStorageDirectory(), "DCIM/Trip");
        List<Integer> colors = Arrays.asList(Color.RED, Color.GREEN, Color.BLUE);
        // photo0 is red, photo1 green and photo2 blue, so the digit in a file name maps back to
        // its colour.
        for (int i = 0; i < 3; i++) {
            Files.jpeg(new File(trip, "photo" + i + ".jpg"), 400, 300, colors.get(i));
        }
        // A non-image file in the same folder, which the "(3)" count below must leave out.
        assertTrue(new File(trip, "notes.txt").createNewFile());

        make.get().findViewById(R.id.addphoto01).performClick();
        // Choice 0 in the add-photo menu opens the gallery, and choice 1 opens the camera in
        // cameraPhotoGoesToTheCropScreen.
        User.pick(0);
        PhotoSelectActivity albums = Robolectric.buildActivity(PhotoSelectActivity.class, Host.nextStarted(PhotoSelectActivity.class)).setup().get();
        ListView folders = albums.findViewById(R.id.photo_search_list_view);
        Host.waitFor(() -> folders.getChildCount() == 1);
        assertEquals("Trip", ((TextView) folders.getChildAt(0).findViewById(R.id.photo_search_item_folder_name)).getText().toString());
        assertEquals("(3)", ((TextView) folders.getChildAt(0).findViewById(R.id.photo_search_item_fold_number)).getText().toString());

        User.tapRow(folders, 0);
        PhotoChoiceActivity grid = Robolectric.buildActivity(PhotoChoiceActivity.class, Host.nextStarted(PhotoChoiceActivity.class)).setup().get();
        GridView photos = grid.findViewById(R.id.photo_choice_grid_view);
        // The grid is ready when all three cells exist and the last one's spinner is hidden.
        Host.waitFor(() -> photos.getChildCount() == 3
                && photos.getChildAt(2).findViewById(R.id.progress).getVisibility() == View.INVISIBLE);
        assertTrue(photos.performItemClick(photos.getChildAt(1), 1, 0));

        Intent crop = Host.nextStarted(PhotoMoveAndScaleActivity.class);
        // The grid order isn't assumed; the colour comes from the path. charAt(5) is the digit
        // after "photo", so photo1.jpg gives '1' and chosen is green.
        int chosen = colors.get(new File(crop.getStringExtra("PATH")).getName().charAt(5) - '0');
        ActivityController<PhotoMoveAndScaleActivity> cropper = Robolectric.buildActivity(PhotoMoveAndScaleActivity.class, crop).setup();
        Host.waitFor(() -> cropper.get().findViewById(R.id.masklayout).getVisibility() == View.INVISIBLE);
        // The crop screen gets window focus before OK is pressed, as it would on a device.
        cropper.windowFocusChanged(true);
        cropper.get().findViewById(R.id.okbutton).performClick();
        File cropped = new File(Util.SD_CARD, "Genom/movescalephoto.jpg");
        int frame = cropper.get().findViewById(R.id.bgframelayout).getWidth();
        // The saved crop must be a square with the frame's width on each side. Comparing strings
        // makes a failure show both sizes.
        assertEquals(Arrays.toString(new int[] {frame, frame}), Arrays.toString(Files.size(cropped.getPath())));
        assertTrue(Files.near(chosen, Files.centerColor(cropped.getPath())));

        Intent filter = Host.nextStarted(PhotoEditActivity.class);
        // ID "1" is the first photo slot, the one addphoto01 started from.
        assertEquals("1", filter.getStringExtra("ID"));
        PhotoEditActivity edit = Robolectric.buildActivity(PhotoEditActivity.class, filter).setup().get();
        LinearLayout strip = edit.findViewById(R.id.filterScrollLayout);
        String[] names = edit.getResources().getStringArray(R.array.Filter_Names);
        // There is one strip entry per Filter_Names name, each with a sample file filter_1.jpg,
        // filter_2.jpg and so on, counted from 1.
        Host.waitFor(() -> strip.getChildCount() == names.length);
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) strip.getChildAt(i).findViewById(R.id.filterTitle)).getText().toString());
            assertTrue(new File(Util.SD_CARD, "Genom/filters/filter_" + (i + 1) + ".jpg").exists());
        }
        // Tapping entry 3 moves the check mark away from entry 0.
        strip.getChildAt(3).performClick();
        assertEquals(View.INVISIBLE, strip.getChildAt(0).findViewById(R.id.filter_ac_mark).getVisibility());
        assertEquals(View.VISIBLE, strip.getChildAt(3).findViewById(R.id.filter_ac_mark).getVisibility());
        // mFilter is read by reflection, and its class must match what createFilterForType builds
        // for FilterType index 3.
        Object hudson = ReflectionHelpers.getField(edit, "mFilter");
        assertEquals(FilterTools.createFilterForType(edit, FilterTools.FilterType.values()[3]).getClass(), hudson.getClass());
        // A second tap on the chosen filter keeps the same instance.
        strip.getChildAt(3).performClick();
        assertSame(hudson, ReflectionHelpers.getField(edit, "mFilter"));
        // Entry 4 replaces it with a filter of another class.
        strip.getChildAt(4).performClick();
        assertNotSame(hudson.getClass(), ReflectionHelpers.getField(edit, "mFilter").getClass());

        edit.findViewById(R.id.donebtn).performClick();
        // Done asks for confirmation, and YES returns the photo to PostMakeActivity.
        User.press(User.YES);
        Intent added = Host.open(PostMakeActivity.class).getIntent();
        assertEquals("1", added.getStringExtra("imageId"));
        // The file is post_image_<digits>_1.jpg under a Genom folder, and the pattern allows
        // repeated slashes before it.
        assertTrue(added.getStringExtra("imagePath").matches(".*/Genom/+post_image_\\d+_1\\.jpg"));
        // The result goes to the existing post screen: slot 1 shows the chosen colour and slot 2
        // appears.
        make.newIntent(added);
        assertTrue(Files.near(chosen, centerOf(make.get().findViewById(R.id.addphoto01))));
        assertEquals(View.VISIBLE, make.get().findViewById(R.id.photolayout02).getVisibility());
    }

    private static void touch(View view, int action, float... xy) {
        // xy holds one x,y pair per pointer, with ids 0, 1 and so on. A trailing odd value is
        // dropped by the integer division.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The pointer count and ids let the view track each finger of a pinch separately.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, ids, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void cropFollowsDragAndPinchAndSavesTheFramedSquare() throws Exception {
        // A 400x200 image, red on the left half and blue on the right, saved as PNG so its colours
        // stay exact.
        Bitmap halves = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        new Canvas(halves).drawColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(halves).drawRect(200, 0, 400, 200, blue);
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/halves.png");
        photo.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            halves.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent crop = new Intent(Host.app(), PhotoMoveAndScaleActivity.class).putExtra("PATH", photo.getPath()).putExtra("ACTION", "POST");
        ActivityController<PhotoMoveAndScaleActivity> cropper = Robolectric.buildActivity(PhotoMoveAndScaleActivity.class, crop).setup();
        Host.waitFor(() -> cropper.get().findViewById(R.id.masklayout).getVisibility() == View.INVISIBLE);
        cropper.windowFocusChanged(true);
        View view = cropper.get().findViewById(R.id.photo);
        View frame = cropper.get().findViewById(R.id.bgframelayout);
        float x = frame.getLeft() + frame.getWidth() / 2f;
        float y = frame.getTop() + frame.getHeight() / 2f;
        // the photo covers the frame: red left half, blue right half; drag left by a quarter frame
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x - frame.getWidth() / 4f, y);
        touch(view, MotionEvent.ACTION_UP, x - frame.getWidth() / 4f, y);
        // then pinch out 1.5 times around the frame's centre, and a stray move after one finger lifts
        touch(view, MotionEvent.ACTION_DOWN, x - 10, y);
        // The action carries pointer index 1 in its index bits. The fingers start 20 px apart and
        // the move spreads them to 30.
        touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 10, y, x + 10, y);
        touch(view, MotionEvent.ACTION_MOVE, x - 15, y, x + 15, y);
        touch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 15, y, x + 15, y);
        // A one-pointer move sent after the second finger lifts, with no ACTION_UP before it.
        touch(view, MotionEvent.ACTION_MOVE, x + 50, y);
        cropper.get().findViewById(R.id.okbutton).performClick();

        // the red/blue edge is now an eighth of the frame from its left side
        Bitmap saved = android.graphics.BitmapFactory.decodeFile(new File(Util.SD_CARD, "Genom/movescalephoto.jpg").getPath());
        int side = frame.getWidth();
        // The saved crop matches the frame size on both sides.
        assertEquals(side, saved.getWidth());
        assertEquals(side, saved.getHeight());
        // With side s, the edge starts at s/2 and the drag moves it to s/4. The 1.5 zoom about the
        // centre stretches its s/4 distance from the centre to 3s/8, which leaves it at s/8. For s
        // = 320 the samples at 20, 60 and 318 fall on red, blue and blue, with the edge at 40.
        assertTrue(Files.near(Color.RED, saved.getPixel(side / 16, side / 2)));
        assertTrue(Files.near(Color.BLUE, saved.getPixel(3 * side / 16, side / 2)));
        assertTrue(Files.near(Color.BLUE, saved.getPixel(side - 2, side / 2)));
    }

    @Test
    public void cameraPhotoGoesToTheCropScreen() throws Exception {
        Activity screen = make.get();
        screen.findViewById(R.id.addphoto01).performClick();
        User.pick(1);
        // The camera is started for a result, so its intent is read from the screen's shadow, not
        // from the application's.
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output goes under Genom/hanako, which matches the author name set in setUp.
        assertTrue(output.getPath().startsWith(new File(Util.SD_CARD, "Genom/hanako").getPath()));
        // Writes the photo at the output path and returns RESULT_OK with no data, so the app must
        // rely on the Uri it chose.
        Files.jpeg(new File(output.getPath()), 300, 400, Color.YELLOW);
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = Host.nextStarted(PhotoMoveAndScaleActivity.class);
        // The crop screen receives that same path, slot ID "1" and ACTION "POST".
        assertEquals(output.getPath(), crop.getStringExtra("PATH"));
        assertEquals("1", crop.getStringExtra("ID"));
        assertEquals("POST", crop.getStringExtra("ACTION"));
    }

    @Test
    public void unreadablePhotoClosesTheCropScreen() {
        // The path does not exist, so the screen must finish by itself once loading fails.
        Intent crop = new Intent(Host.app(), PhotoMoveAndScaleActivity.class).putExtra("PATH", "/nowhere/missing.jpg").putExtra("ACTION", "POST");
        PhotoMoveAndScaleActivity cropper = Robolectric.buildActivity(PhotoMoveAndScaleActivity.class, crop).setup().get();
        Host.waitFor(cropper::isFinishing);
    }

    @Test
    public void photoIsPreviewedAndRemovedWithTheRestMovingForward() throws Exception {
        // first holds the path addPhoto returns for slot 1, which the preview must receive.
        String first = PostTest.addPhoto(make, "1", Color.RED);
        PostTest.addPhoto(make, "2", Color.BLUE);
        PostMakeActivity screen = make.get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.photolayout03).getVisibility());

        // Tapping a filled slot opens the preview instead of the add-photo menu.
        screen.findViewById(R.id.addphoto01).performClick();
        Intent preview = Host.nextStarted(PhotoPreviewActivity.class);
        assertEquals(first, preview.getStringExtra("PATH"));
        PhotoPreviewActivity viewer = Robolectric.buildActivity(PhotoPreviewActivity.class, preview).setup().get();
        // The preview shows a bitmap 120 px wide.
        assertEquals(120, ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.photo)).getDrawable()).getBitmap().getWidth());

        // Deleting slot 1 asks for confirmation. After YES the blue photo moves forward into slot
        // 1, slot 2 stays visible and slot 3 is hidden.
        screen.findViewById(R.id.imagedelete01).performClick();
        assertEquals(screen.getString(R.string.txt_post_dialog_dialog_confirm), User.dialogMessage());
        User.press(User.YES);
        assertTrue(Files.near(Color.BLUE, centerOf(screen.findViewById(R.id.addphoto01))));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.photolayout02).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.photolayout03).getVisibility());
    }
}
