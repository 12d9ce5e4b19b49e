/*
 * Holds one category's id and name with a selection state, which starts as "unchecked" until other
 * code sets it.
 */
package jp.co.lanvezo.android.genovacms.data.object;

/**
 * カテゴリ（state: "unchecked" / "checked" / "main"）
 */
public class CategoryObject {
	public int category_id;
	public String category_name;
	public String state = "unchecked";

	public CategoryObject(int category_id, String category_name) {
		this.category_id = category_id;
		this.category_name = category_name;
	}
}
