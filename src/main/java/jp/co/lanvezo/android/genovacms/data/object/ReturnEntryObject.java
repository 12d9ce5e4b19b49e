/*
 * Pairs the entry id and entry URL produced by one insert, as two public mutable fields.
 */
package jp.co.lanvezo.android.genovacms.data.object;

/**
 * insertEntry の結果
 */
public class ReturnEntryObject {
	public int entry_id;
	public String entry_url;

	public ReturnEntryObject(int entry_id, String entry_url) {
		this.entry_id = entry_id;
		this.entry_url = entry_url;
	}
}
