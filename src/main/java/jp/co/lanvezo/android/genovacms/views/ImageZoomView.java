/*
 * Shows an image through a matrix that starts fitted and centered, then follows touch: one finger
 * drags and two fingers pinch-scale about their midpoint. Each gesture is applied to a snapshot
 * taken when it began, so moves never add up. Subclasses change the starting fit through fitArea
 * and fitCovers.
 */
package jp.co.lanvezo.android.genovacms.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 画像を表示し、1本指で移動、2本指で拡大・縮小できる ImageView
 */
public class ImageZoomView extends ImageView {

	private final Matrix matrix = new Matrix();
	/**
	 * Holds the matrix as it was at the start of the current gesture, and each MOVE rebuilds from
	 * it.
	 */
	private final Matrix startMatrix = new Matrix();
	private final PointF start = new PointF();
	private final PointF mid = new PointF();
	/**
	 * 0 means a one-finger drag, a value above 0 a pinch, and −1 a lifted finger, which freezes
	 * the image until the next ACTION_DOWN.
	 */
	private float startDistance;
	/**
	 * Set once the image has been fitted, so later size changes keep the user's zoom.
	 * setImageBitmap clears it.
	 */
	protected boolean fitted;

	public ImageZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fitted = false;
		fitToView();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitToView();
	}

	/** 最初に画像を合わせる範囲（ビュー全体） */
	protected RectF fitArea() {
		return new RectF(0, 0, getWidth(), getHeight());
	}

	/** true：範囲を覆う大きさ、false：範囲に収まる大きさ */
	protected boolean fitCovers() {
		return false;
	}

	/** 画像を範囲の中央に合わせます */
	protected void fitToView() {
		// Skips while the width is 0 before layout. onSizeChanged calls again once the view has a
		// size.
		if (fitted || getDrawable() == null || getWidth() == 0) {
			return;
		}
		RectF area = fitArea();
		float dw = getDrawable().getIntrinsicWidth();
		float dh = getDrawable().getIntrinsicHeight();
		// For example, a 1080×1920 area and a 2000×1000 image give min(0.54, 1.92) = 0.54. The
		// image becomes 1080×540 and is shifted down by 960 − 270 = 690.
		float scale = fitCovers() ? Math.max(area.width() / dw, area.height() / dh)
				: Math.min(area.width() / dw, area.height() / dh);
		matrix.setScale(scale, scale);
		matrix.postTranslate(area.centerX() - dw * scale / 2, area.centerY() - dh * scale / 2);
		setImageMatrix(matrix);
		fitted = true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			startDistance = 0;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			startDistance = distance(event);
			startMatrix.set(matrix);
			mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
			break;
		case MotionEvent.ACTION_MOVE:
			matrix.set(startMatrix);
			if (startDistance > 0 && event.getPointerCount() > 1) {
				// Uses the ratio to the starting distance: fingers moving from 200 px to 300 px
				// apart give 1.5.
				float scale = distance(event) / startDistance;
				matrix.postScale(scale, scale, mid.x, mid.y);
			} else if (startDistance == 0) {
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			}
			setImageMatrix(matrix);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 指を離した後は次の ACTION_DOWN まで動かしません
			startMatrix.set(matrix);
			startDistance = -1;
			break;
		}
		return true;
	}

	private static float distance(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}
}
