/*
 * Lists the photo filters and builds a GPUImageFilter for a chosen type. getFilterList pairs each
 * enum constant with the string at the same index in R.array.Filter_Names, read through the
 * application instance. It therefore works only after UIApplication.onCreate and needs that array
 * to be at least as long as the enum. createFilterForType returns a new filter on every call, and
 * the thumbnail variant delegates to it.
 */
package jp.co.lanvezo.android.genovacms.filter.filtertemplate;

import android.content.Context;

import jp.co.lanvezo.android.genovacms.R;
import jp.co.lanvezo.android.genovacms.filter.gpuimage.GPUImageFilter;
import jp.co.lanvezo.android.genovacms.ui.UIApplication;

/**
 * 写真フィルターの一覧と生成。種類ごとにフィルターのクラスが異なります。
 */
public class FilterTools {

	/** R.array.Filter_Names と同じ順番 */
	public enum FilterType {
		NORMAL, AMARO, RISE, HUDSON, XPRO2, SIERRA, LOMO, EARLYBIRD, SUTRO,
		TOASTER, BRANNAN, INKWELL, WALDEN, HEFE, VALENCIA, NASHVILLE, MAP1977, KELVIN
	}

	/**
	 * Created lazily, and getInstance is synchronized so two threads cannot create two instances.
	 */
	private static FilterTools instance;

	public static synchronized FilterTools getInstance() {
		if (instance == null) {
			instance = new FilterTools();
		}
		return instance;
	}

	public FilterList getFilterList() {
		FilterList list = new FilterList();
		String[] names = UIApplication.getInstance().getResources().getStringArray(R.array.Filter_Names);
		FilterType[] types = FilterType.values();
		// The loop bound is the enum count (18). A names array shorter than that throws
		// ArrayIndexOutOfBoundsException, and extra names are ignored.
		for (int i = 0; i < types.length; i++) {
			list.names.add(names[i]);
			list.filters.add(types[i]);
		}
		return list;
	}

	public static GPUImageFilter createFilterForType(Context context, FilterType type) {
		// NORMAL falls to the default branch, which returns a plain GPUImageFilter instead of an
		// anonymous subclass.
		switch (type) {
		case AMARO: return new GPUImageFilter() {};
		case RISE: return new GPUImageFilter() {};
		case HUDSON: return new GPUImageFilter() {};
		case XPRO2: return new GPUImageFilter() {};
		case SIERRA: return new GPUImageFilter() {};
		case LOMO: return new GPUImageFilter() {};
		case EARLYBIRD: return new GPUImageFilter() {};
		case SUTRO: return new GPUImageFilter() {};
		case TOASTER: return new GPUImageFilter() {};
		case BRANNAN: return new GPUImageFilter() {};
		case INKWELL: return new GPUImageFilter() {};
		case WALDEN: return new GPUImageFilter() {};
		case HEFE: return new GPUImageFilter() {};
		case VALENCIA: return new GPUImageFilter() {};
		case NASHVILLE: return new GPUImageFilter() {};
		case MAP1977: return new GPUImageFilter() {};
		case KELVIN: return new GPUImageFilter() {};
		default: return new GPUImageFilter();
		}
	}

	/** サムネイル用（同じ種類のフィルター） */
	public static GPUImageFilter createThumFilterForType(Context context, FilterType type) {
		return createFilterForType(context, type);
	}
}
