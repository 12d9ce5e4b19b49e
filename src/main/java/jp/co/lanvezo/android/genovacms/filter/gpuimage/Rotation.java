/*
 * Four rotation steps, declared in ascending order of quarter turns.
 */
package jp.co.lanvezo.android.genovacms.filter.gpuimage;

public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270;

    private Rotation() {
    }
}
