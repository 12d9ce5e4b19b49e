/*
 * Holds one note row as a plain object. Every column is a public field filled by a 26-argument
 * constructor, and the class is Serializable so a note can be written into a Bundle or Intent
 * extra.
 */
package jp.co.lanvezo.android.genovacms.data.object;

import java.io.Serializable;

/**
 * 保存メモ・投稿済み記事の1件（SAVED_NOTES / UPLODEDED_NOTES の1行）
 */
public class InsertEntryObject implements Serializable {
	/**
	 * Fixed, so adding or removing fields does not by itself change the serialized class version.
	 */
	private static final long serialVersionUID = 1L;

	public int notes_id;
	public String website_name;
	public String diary_blog_id;
	public String title;
	public String text;
	public String category_name;
	public String category_id;
	public String position;
	public String state;
	public String url;
	public String ymd;
	public String hms;
	/**
	 * Three photo slots follow, each a data, name and label triple numbered 1 to 3.
	 */
	public String asset_datas_data_1;
	public String asset_datas_name_1;
	public String asset_datas_label_1;
	public String asset_datas_data_2;
	public String asset_datas_name_2;
	public String asset_datas_label_2;
	public String asset_datas_data_3;
	public String asset_datas_name_3;
	public String asset_datas_label_3;
	public int checked;
	public int entry_id;
	public String entry_url;
	/** "CHECKED" or "" (PostEditActivity) */
	public String check_status;
	public long time;

	/**
	 * Arguments are positional and mostly String, so swapping two neighbours still compiles but
	 * stores values in the wrong fields. Keep the order the same as the field list.
	 */
	public InsertEntryObject(int notes_id, String website_name, String diary_blog_id, String title, String text,
			String category_name, String category_id, String position, String state, String url, String ymd, String hms,
			String asset_datas_data_1, String asset_datas_name_1, String asset_datas_label_1,
			String asset_datas_data_2, String asset_datas_name_2, String asset_datas_label_2,
			String asset_datas_data_3, String asset_datas_name_3, String asset_datas_label_3,
			int checked, int entry_id, String entry_url, String check_status, long time) {
		this.notes_id = notes_id;
		this.website_name = website_name;
		this.diary_blog_id = diary_blog_id;
		this.title = title;
		this.text = text;
		this.category_name = category_name;
		this.category_id = category_id;
		this.position = position;
		this.state = state;
		this.url = url;
		this.ymd = ymd;
		this.hms = hms;
		this.asset_datas_data_1 = asset_datas_data_1;
		this.asset_datas_name_1 = asset_datas_name_1;
		this.asset_datas_label_1 = asset_datas_label_1;
		this.asset_datas_data_2 = asset_datas_data_2;
		this.asset_datas_name_2 = asset_datas_name_2;
		this.asset_datas_label_2 = asset_datas_label_2;
		this.asset_datas_data_3 = asset_datas_data_3;
		this.asset_datas_name_3 = asset_datas_name_3;
		this.asset_datas_label_3 = asset_datas_label_3;
		this.checked = checked;
		this.entry_id = entry_id;
		this.entry_url = entry_url;
		this.check_status = check_status;
		this.time = time;
	}
}
