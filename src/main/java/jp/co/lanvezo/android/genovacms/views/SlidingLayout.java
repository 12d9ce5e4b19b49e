/*
 * Needs two children. It slides the second by the first's width to reveal the first, and slides it
 * back to 0 before hiding the first. The panel is made visible before the slide starts and hidden
 * only in the end action, so it never vanishes while still uncovered.
 */
package jp.co.lanvezo.android.genovacms.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 設定メニュー（1番目の子：左側のパネル）と本体（2番目の子）を並べるレイアウト。
 * 本体を右へずらすと左のパネルが現れます。
 */
public class SlidingLayout extends RelativeLayout {

	private static final long SLIDE_DURATION = 250;

	public SlidingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 左のパネルを表示します */
	public void scrollToLeftLayout() {
		View leftLayout = getChildAt(0);
		leftLayout.setVisibility(View.VISIBLE);
		getChildAt(1).animate().translationX(leftLayout.getWidth()).setDuration(SLIDE_DURATION);
	}

	/** 本体を元の位置に戻し、左のパネルを隠します */
	public void scrollToRightLayout() {
		final View leftLayout = getChildAt(0);
		getChildAt(1).animate().translationX(0).setDuration(SLIDE_DURATION).withEndAction(new Runnable() {
			public void run() {
				leftLayout.setVisibility(View.INVISIBLE);
			}
		});
	}
}
