/*
 * Loads the native gpuimage-library once, when the class is initialised, and exposes its YUV
 * conversion calls, which take a YUV byte array, width, height and an output int array.
 */
package jp.co.lanvezo.android.genovacms.filter.gpuimage;

public class GPUImageNativeLibrary {

    static {
        // The load runs before either native method can be called, so a missing library fails at
        // class initialisation.
        System.loadLibrary("gpuimage-library");
    }

    // conversion using the library
    public static native void YUVtoARBG(byte[] yuv, int width, int height, int[] out);

    public static native void YUVtoRBGA(byte[] yuv, int width, int height, int[] out);

}
