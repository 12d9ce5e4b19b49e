/*
 * Builds one filter-strip cell from filter_gallery_item. It sets the thumbnail, sizes the icon
 * through Util from dmw, dmh and 120, sets the name and hides the selection mark. convertView and
 * filterMark stay public so the caller can place the view and toggle the mark.
 */
package jp.co.lanvezo.android.genovacms.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.lanvezo.android.genovacms.R;
import jp.co.lanvezo.android.genovacms.util.Util;

/**
 * フィルター一覧の1項目（サムネイル・名前・選択マーク）
 */
public class FilterViewItem {

	public View convertView;
	public ImageView filterMark;

	public FilterViewItem(Context context, Bitmap thumbnail, String name, int dmw, int dmh) {
		// With a null parent, the root's layout_ attributes from the XML are not applied.
		convertView = LayoutInflater.from(context).inflate(R.layout.filter_gallery_item, null);
		ImageView filterIcon = (ImageView) convertView.findViewById(R.id.filterIcon);
		filterIcon.setImageBitmap(thumbnail);
		filterIcon.setLayoutParams(Util.getSquareLinearLayoutPararmWH(dmw, dmh, 120, 120));
		((TextView) convertView.findViewById(R.id.filterTitle)).setText(name);
		filterMark = (ImageView) convertView.findViewById(R.id.filter_ac_mark);
		filterMark.setVisibility(View.INVISIBLE);
	}
}
