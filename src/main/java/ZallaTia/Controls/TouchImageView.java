package ZallaTia.Controls;

import ZallaTia.Common.Controller.Sweep.OnHorizontalMovement;
import ZallaTia.Common.Controller.Sweep.SweepController;
import ZallaTia.Common.Exception.ExceptionHandler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that fits its image into the view, zooms with two fingers and pans a zoomed image
 * with one. At the fitted size, a sideways swipe goes to the horizontal movement listener.
 */
public class TouchImageView extends AppCompatImageView {
	/**
	 * Upper zoom limit, relative to the fitted size.
	 */
	private static final float MaxScale = 4.0f;

	private final Matrix _matrix = new Matrix();
	private final SweepController _sweepController = new SweepController();
	private final ScaleGestureDetector _scaleDetector;
	/**
	 * Zoom relative to the fitted image; 1 means fitted. fitImage resets it.
	 */
	private float _scale = 1.0f;
	private float _lastX;
	private float _lastY;

	public TouchImageView(Context context) {
		super(context);
		// MATRIX makes the view draw through setImageMatrix, which fitImage and applyMatrix rely
		// on.
		setScaleType(ScaleType.MATRIX);
		_scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Keeps _scale within 1..MaxScale. At _scale 3 a gesture factor of 2 is cut to
				// 4/3, which gives 4.
				float factor = Math.max(1.0f / _scale, Math.min(detector.getScaleFactor(), MaxScale / _scale));
				_scale *= factor;
				_matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
	}

	public void setVisible(boolean visible) {
		setVisibility(visible ? VISIBLE : GONE);
	}

	public void setOnHorizontalMovement(OnHorizontalMovement horizontalMovement) {
		_sweepController.setOnHorizontalMovement(horizontalMovement);
	}

	/**
	 * Shows the bitmap fitted and centred; null clears the view.
	 */
	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		// The fit depends on the view size, so a size change refits and drops any zoom.
		fitImage();
	}

	private void fitImage() {
		Drawable drawable = getDrawable();
		_matrix.reset();
		_scale = 1.0f;
		// Without an image, or before layout gives the view a size, the identity matrix is
		// applied.
		if (drawable != null && getWidth() > 0 && getHeight() > 0) {
			RectF image = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			RectF view = new RectF(0, 0, getWidth(), getHeight());
			_matrix.setRectToRect(image, view, Matrix.ScaleToFit.CENTER);
		}
		setImageMatrix(_matrix);
	}

	/**
	 * Keeps a zoomed image over the view: no gap opens at an edge while the image is wider or
	 * taller than the view, and a smaller side stays centred.
	 */
	private void applyMatrix() {
		Drawable drawable = getDrawable();
		if (drawable != null) {
			RectF image = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			_matrix.mapRect(image);
			float dx = getCorrection(image.left, image.right, getWidth());
			float dy = getCorrection(image.top, image.bottom, getHeight());
			_matrix.postTranslate(dx, dy);
		}
		setImageMatrix(_matrix);
	}

	private static float getCorrection(float begin, float end, float size) {
		float length = end - begin;
		if (length <= size)
			return (size - length) / 2 - begin;
		// A longer side is pulled back to close a gap. For 20..220 in a view of 100 this moves it
		// by -20; for -150..50 it moves it by +50.
		if (begin > 0)
			return -begin;
		if (end < size)
			return size - end;
		return 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		_scaleDetector.onTouchEvent(event);
		try {
			// At the fitted size one finger swipes; when zoomed in, one finger pans.
			if (_scale <= 1.0f && event.getPointerCount() == 1) {
				_sweepController.handleSimpleTouchEvent(event);
			} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
				_matrix.postTranslate(event.getX() - _lastX, event.getY() - _lastY);
				applyMatrix();
			}
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
		// Stored on every event, including the down, so the first move pans by its distance from
		// the touch point.
		_lastX = event.getX();
		_lastY = event.getY();
		// Always true, so the view keeps getting the rest of the gesture.
		return true;
	}
}
