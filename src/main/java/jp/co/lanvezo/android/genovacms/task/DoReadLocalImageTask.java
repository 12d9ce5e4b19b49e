/*
 * Decodes an image file into a Bitmap on a background thread and hands it to an AsyncTaskDelegate.
 * start records the path and executes the task. doInBackground reads the file with
 * Util.readBitmap, using the size options Util.getBitmapSizeOption computes for that path.
 * onPostExecute sends a decoded bitmap to onSuccess or reports the failure to onFailed.
 */
package jp.co.lanvezo.android.genovacms.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import jp.co.lanvezo.android.genovacms.util.Util;

public class DoReadLocalImageTask extends AsyncTask<String, Void, AsyncTaskResult<Bitmap>> {

    private AsyncTaskDelegate<Bitmap> mDelegate;

    private String PATH = "";
    private Bitmap mBitmapObject = null;

    public DoReadLocalImageTask(AsyncTaskDelegate<Bitmap> mDelegate) {
        this.mDelegate = mDelegate;
    }

    @Override
    protected void onPreExecute() {
        mDelegate.willStart(this);
    }

    /**
     * The path is kept in a field because doInBackground ignores its varargs.
     */
    public void start(String path) {
        this.PATH = path;
        this.execute();
    }

    @Override
    protected AsyncTaskResult<Bitmap> doInBackground(String... params) {

        String errText = null;
        if (mBitmapObject != null && !mBitmapObject.isRecycled()) {
            mBitmapObject.recycle();
        }
        mBitmapObject = Util.readBitmap(PATH, Util.getBitmapSizeOption(PATH));
        // A null bitmap from readBitmap leaves errText null, which gives an error result with a
        // null message and throwable.
        if (mBitmapObject != null) {
            errText = "OK";
        }
        AsyncTaskResult<Bitmap> result = null;
        if (errText != null) {
            result = AsyncTaskResult.createNormalResult(mBitmapObject);
        } else {
            result = AsyncTaskResult.createErrorResult(errText, null);
        }
        return result;
    }

    @Override
    protected void onPostExecute(AsyncTaskResult<Bitmap> result) {
        if (result.isError()) {
            mDelegate.onFailed(this, result.getThrowable(), result.getErrorMsg());
        } else {
            mDelegate.onSuccess(this, result.getContent());
        }
    }

}
