/*
 * Adds a crop frame to the zoom view. When a frame is set, the first fit makes the image cover it
 * and the area outside is shaded. saveScreenshot renders only the frame's pixels to a JPEG and
 * reports the file.
 */
package jp.co.lanvezo.android.genovacms.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.lanvezo.android.genovacms.util.Util;

/**
 * 正方形の枠に合わせて画像を移動・拡大し、枠の中を切り抜いて保存するビュー
 */
public class ImgZoomAndCutView extends ImageZoomView {

	/** 枠の外側を暗くする色 */
	private final Paint shadePaint = new Paint();
	private RectF frame;

	public ImgZoomAndCutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		shadePaint.setColor(0x99000000);
	}

	public void setBitmap(Bitmap bitmap) {
		setImageBitmap(bitmap);
	}

	/** 枠の位置 {left, right, top, bottom} */
	public void setLocation(int[] location) {
		// RectF takes left, top, right, bottom, so array indices 0, 2, 1 and 3 are read in that
		// order. An unchanged frame keeps the current zoom.
		RectF newFrame = new RectF(location[0], location[2], location[1], location[3]);
		if (!newFrame.equals(frame)) {
			frame = newFrame;
			fitted = false;
			fitToView();
			invalidate();
		}
	}

	@Override
	protected RectF fitArea() {
		return frame != null ? frame : super.fitArea();
	}

	@Override
	protected boolean fitCovers() {
		// Covering leaves no empty strip inside the frame. A 600×600 frame and a 1200×800 image
		// give max(0.5, 0.75) = 0.75, an image of 900×600.
		return frame != null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (frame != null) {
			// The top and bottom bands span the full width and the side bands only the frame's
			// height, so no area is painted twice and the shade stays even.
			canvas.drawRect(0, 0, getWidth(), frame.top, shadePaint);
			canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), shadePaint);
			canvas.drawRect(0, frame.top, frame.left, frame.bottom, shadePaint);
			canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, shadePaint);
		}
	}

	/** 枠の中を Genom/movescalephoto.jpg に保存して通知します */
	public void saveScreenshot(OnPictureSavedListener listener) {
		if (frame == null || getDrawable() == null) {
			return;
		}
		Bitmap out = Bitmap.createBitmap((int) frame.width(), (int) frame.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		// Shifting by the frame's top-left and then applying the image matrix draws the image as
		// it appears on screen, with the frame's corner at (0,0) of the output.
		canvas.translate(-frame.left, -frame.top);
		canvas.concat(getImageMatrix());
		getDrawable().draw(canvas);

		File dir = new File(Util.SD_CARD, Util.FOLDER_NAME);
		dir.mkdirs();
		File file = new File(dir, Util.MOVE_SCALE_IMAGE_FILE_NAME);
		try (FileOutputStream fos = new FileOutputStream(file)) {
			out.compress(Bitmap.CompressFormat.JPEG, 90, fos);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		} finally {
			// Recycled after compress or failure alike. The listener is called only when the write
			// succeeded.
			out.recycle();
		}
		listener.onPictureSaved(file);
	}

	public interface OnPictureSavedListener {
		void onPictureSaved(File file);
	}
}
