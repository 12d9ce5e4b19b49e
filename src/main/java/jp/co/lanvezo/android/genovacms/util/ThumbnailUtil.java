/*
 * Decodes 128-px thumbnails for the gallery. It wraps each grid photo's path and position with a
 * soft-referenced bitmap, which can be reclaimed under memory pressure and is reloaded on the next
 * access.
 */
package jp.co.lanvezo.android.genovacms.util;

import android.graphics.Bitmap;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.List;

/**
 * ギャラリー用サムネイル（フォルダの表紙・写真グリッド）
 */
public class ThumbnailUtil {

	/** サムネイルの一辺（px） */
	private static final int THUMBNAIL_SIZE = 128;

	/**
	 * Arrays.asList gives a fixed-size list, so callers of getExtens cannot add or remove entries.
	 */
	private static final List<String> EXTENS = Arrays.asList("JPG", "JPEG", "PNG");

	private static ThumbnailUtil instance;

	public static synchronized ThumbnailUtil getInstance() {
		if (instance == null) {
			instance = new ThumbnailUtil();
		}
		return instance;
	}

	/** 画像ファイルを縮小して読み込みます（失敗時は null） */
	public static Bitmap getDrawable(String path) {
		return Util.decodeFromFile(path, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
	}

	/** 対象とする拡張子（大文字） */
	public static List<String> getExtens() {
		return EXTENS;
	}

	/**
	 * Clears the list in place, and a null list is ignored.
	 */
	public void destroyList(List<?> list) {
		if (list != null) {
			list.clear();
		}
	}

	public SelectPhotoInfo getSelectPhotoInfo(String path, int position) {
		return new SelectPhotoInfo(path, position);
	}

	/** グリッドの1枚：パス・位置・サムネイルのキャッシュ */
	public static class SelectPhotoInfo {
		public final String path;
		public final int position;
		public Reference<Bitmap> bitmapCache;

		SelectPhotoInfo(String path, int position) {
			this.path = path;
			this.position = position;
		}

		/** キャッシュが空ならサムネイルを読み込みます */
		public Bitmap getBitmapCache() {
			Bitmap bitmap = bitmapCache == null ? null : bitmapCache.get();
			// A failed decode caches a reference to null, so the next call tries to decode again.
			if (bitmap == null) {
				bitmap = getDrawable(path);
				bitmapCache = new SoftReference<Bitmap>(bitmap);
			}
			return bitmap;
		}
	}
}
