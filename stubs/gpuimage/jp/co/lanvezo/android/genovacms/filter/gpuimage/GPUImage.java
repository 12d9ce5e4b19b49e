// Stand-in for the project's copy of the GPUImage GL renderer (see README): only the listener
// that PhotoEditActivity implements. No GL pipeline is rebuilt.
package jp.co.lanvezo.android.genovacms.filter.gpuimage;

import java.io.File;

public class GPUImage {

    public interface OnPictureSavedListener {
        void onPictureSaved(File file);
    }
}
