package jp.co.lanvezo.android.genovacms.util;

import android.content.pm.PackageManager;

/**
 * パーミッション確認取得必要クラス
 */
public abstract class PermissionUtil {

    /**
     * 権限が付与されているか判定する。
     *
     * @param grantResults 権限
     * @return　結果　true:付与された false :付与されていない
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // At least one result must be checked.
        if (grantResults.length < 1) {
            // An empty result array counts as not granted, so an empty or cancelled request never
            // passes.
            return false;
        }

        // Verify that each required permission has been granted, otherwise return false.
        for (int result : grantResults) {
            // A single denied permission makes the whole request fail.
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

}
