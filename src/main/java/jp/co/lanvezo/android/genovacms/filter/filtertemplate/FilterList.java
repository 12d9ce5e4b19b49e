/*
 * Keeps two parallel lists where names.get(i) labels filters.get(i), so entries must be added to
 * both together. getSize counts only filters.
 */
package jp.co.lanvezo.android.genovacms.filter.filtertemplate;

import java.util.ArrayList;
import java.util.List;

/**
 * フィルターの名前と種類（同じ順番）
 */
public class FilterList {
	public List<String> names = new ArrayList<String>();
	public List<FilterTools.FilterType> filters = new ArrayList<FilterTools.FilterType>();

	public int getSize() {
		return filters.size();
	}
}
