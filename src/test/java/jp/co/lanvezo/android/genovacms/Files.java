/*
 * Helpers for the photo and entry tests. They write one-colour JPEGs where the app looks for
 * photos, read back an image's size and centre pixel, and compare colours with a tolerance. That
 * tolerance is needed because JPEG is lossy, so a colour read back is close to the one written but
 * not equal. entry fetches one entry over HTTPS and parses the response body as JSON.
 */
package jp.co.lanvezo.android.genovacms;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import jp.co.lanvezo.android.genovacms.util.CustomSSLSocketFactory;

/** Photos a user has on the device, and reading back what the CMS server stand-in holds. */
public final class Files {

    /**
     * Only static helpers, so no instances.
     */
    private Files() {
    }

    /** A real JPEG (NATIVE graphics) of one colour. */
    public static File jpeg(File file, int width, int height, int color) throws IOException {
        // Creates any missing folders so the stream below can open, and ignores the result, so an
        // existing folder is fine.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    public static int[] size(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This decode reads only the bounds, filling outWidth and outHeight without loading
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[] {options.outWidth, options.outHeight};
    }

    public static int centerColor(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // Integer division picks the pixel at floor(w/2), floor(h/2), so a 400x300 image gives
        // (200, 150).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    public static boolean near(int expected, int actual) {
        // Red, green and blue must each differ by less than 16, and alpha is not compared. For
        // expected red 255, 241 passes (14) but 239 fails (16).
        return Math.abs(Color.red(expected) - Color.red(actual)) < 16 && Math.abs(Color.green(expected) - Color.green(actual)) < 16
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 16;
    }

    /** GET of an entry_url: the entry as the server stand-in stored it. */
    public static JSONObject entry(String url) throws Exception {
        // Only https on port 443 is registered, so a plain http URL has no scheme the client can
        // use.
        SchemeRegistry schemes = new SchemeRegistry();
        schemes.register(new Scheme("https", new CustomSSLSocketFactory(), 443));
        BasicHttpParams params = new BasicHttpParams();
        // Each call builds a new client, and the body is parsed as JSON whatever the status code.
        DefaultHttpClient client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemes), params);
        HttpResponse response = client.execute(new HttpGet(url));
        return new JSONObject(EntityUtils.toString(response.getEntity()));
    }
}
