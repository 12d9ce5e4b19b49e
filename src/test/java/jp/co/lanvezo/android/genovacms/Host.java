package jp.co.lanvezo.android.genovacms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.database.Cursor;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;

import java.io.File;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The host's (device's) part of a run: network, task list, delivering started screens, waiting. */
public final class Host {

    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A device as a run starts it: its clock set, Wi-Fi connected, this app's task on top, a media store. */
    public static void device() {
        // Sets SystemClock to wall time so it agrees with System.currentTimeMillis, which tests
        // use for timestamps.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        connectWifi();
        // getRunningTasks then reports this app's package as the top task.
        topTask(app().getPackageName());
        // Registered under MediaStore.AUTHORITY, so the framework's media-store calls reach
        // MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * The device's media store as far as the framework calls it: a camera intent from an app that
     * targets SDK 23 has its file:// output scanned (MediaStore.scanFile), which answers the file's Uri.
     */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A connected Wi-Fi network, as a device has. */
    public static void connectWifi() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The task on top, as ActivityManager.getRunningTasks reports it. */
    public static void topTask(String packageName) {
        // E.g. package a.b gives the component a.b/a.b.Main.
        topTask(new ComponentName(packageName, packageName + ".Main"));
    }

    public static void topTask(ComponentName top) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top;
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        // Replaces the whole task list with this single task.
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    /** Runs the main looper (and background tasks) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // The 20 s limit is wall time: background threads run in real time, so the loop sleeps 20
        // ms between passes instead of moving the looper clock.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs only the main-looper tasks due now; the looper clock does not advance.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next screen the app started; fails unless it is of the given class. */
    public static Intent nextStarted(Class<? extends Activity> screen) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // taken once, in start order.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Waits for the app to start the given screen, then opens it as the device would. */
    public static <T extends Activity> ActivityController<T> open(Class<T> screen) {
        // Peeks first so that waiting doesn't consume the intent nextStarted then checks.
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(screen, nextStarted(screen)).setup();
    }
}
