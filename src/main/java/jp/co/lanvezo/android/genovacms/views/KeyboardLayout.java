/*
 * Reports a shrink in height as SHOW and a growth as HIDE through the listener. The first layout
 * (old height 0) and width-only changes are not reported, and any height change counts, whatever
 * caused it.
 */
package jp.co.lanvezo.android.genovacms.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * ソフトキーボードの表示・非表示をサイズの変化で知らせるレイアウト
 * （表示：-3、非表示：-2）
 */
public class KeyboardLayout extends RelativeLayout {

	public static final int KEYBOARD_STATE_HIDE = -2;
	public static final int KEYBOARD_STATE_SHOW = -3;

	private onKybdsChangeListener listener;

	public KeyboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnkbdStateListener(onKybdsChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (listener == null || oldh == 0 || h == oldh) {
			return;
		}
		listener.onKeyBoardStateChange(h < oldh ? KEYBOARD_STATE_SHOW : KEYBOARD_STATE_HIDE);
	}

	public interface onKybdsChangeListener {
		void onKeyBoardStateChange(int state);
	}
}
