/*
 * Builds a Y-axis rotation matrix each frame from the interpolated time and pivots it about the
 * given center. It also reports that time to an optional listener so the caller can swap views at
 * the midpoint.
 */
package jp.co.lanvezo.android.genovacms.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * カードをY軸で裏返すアニメーション（中心は centerX, centerY）。
 * 半分を過ぎると裏側から表向きに戻るので、切り替えたビューは鏡像になりません。
 */
public class RotateAnimation extends Animation {

	private static final long DURATION = 600;

	private final float centerX;
	private final float centerY;
	private final boolean forward;
	private final Camera camera = new Camera();
	private InterpolatedTimeListener listener;

	public RotateAnimation(float centerX, float centerY, boolean forward) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.forward = forward;
		setDuration(DURATION);
	}

	public void setInterpolatedTimeListener(InterpolatedTimeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (listener != null) {
			listener.interpolatedTime(interpolatedTime);
		}
		// The angle rises from 0 to 90 in the first half and then jumps. At 0.25 it is 45, at
		// exactly 0.5 it is 90, and at 0.75 it is 135 − 180 = −45, reaching 0 at the end.
		float degrees = 180 * interpolatedTime;
		if (interpolatedTime > 0.5f) {
			degrees -= 180;
		}
		if (!forward) {
			degrees = -degrees;
		}
		Matrix matrix = t.getMatrix();
		// save and restore keep the shared Camera free of this frame's rotation, so rotations do
		// not add up across frames.
		camera.save();
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		// Shifting by −center before and +center after makes the rotation pivot on (centerX,
		// centerY) instead of the top-left corner.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}

	/** 進み具合（0〜1）を受け取ります */
	public interface InterpolatedTimeListener {
		void interpolatedTime(float interpolatedTime);
	}
}
