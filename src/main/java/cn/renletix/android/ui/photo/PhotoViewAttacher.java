package cn.renletix.android.ui.photo;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * Lets the picture of an ImageView be zoomed with two fingers (or a double tap) and dragged. The
 * picture first fits the view, centred; it is never smaller than that nor more than MAX_SCALE
 * times larger, and its edges are kept against the view's edges.
 */
public class PhotoViewAttacher implements View.OnTouchListener,
		ViewTreeObserver.OnGlobalLayoutListener {

	/**
	 * These scales are of suppMatrix, relative to the fitted picture: 1 is the fit and 3 is three
	 * times it.
	 */
	private static final float MIN_SCALE = 1.0f;
	private static final float MID_SCALE = 1.75f;
	private static final float MAX_SCALE = 3.0f;
	private static final long ZOOM_DURATION = 200;

	private ImageView imageView;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	// baseMatrix fits the picture to the view; suppMatrix holds the user's zoom and drag.
	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final RectF displayRect = new RectF();
	private final float[] values = new float[9];

	private int lastWidth;
	private int lastHeight;
	private Drawable lastDrawable;

	private OnMatrixChangedListener matrixChangeListener;
	private OnPhotoTapListener photoTapListener;

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		// With the MATRIX scale type the view draws with the matrix given to setImageMatrix.
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		imageView.getViewTreeObserver().addOnGlobalLayoutListener(this);
		scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleListener());
		gestureDetector = new GestureDetector(imageView.getContext(), new GestureListener());
		// Does nothing until the view has a size and a picture.
		update();
	}

	public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
		matrixChangeListener = listener;
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		photoTapListener = listener;
	}

	/**
	 * Fits the current picture to the view again and drops any zoom and drag; call it after the
	 * picture changes.
	 */
	public void update() {
		if (imageView == null) {
			return;
		}
		Drawable d = imageView.getDrawable();
		int width = imageView.getWidth();
		int height = imageView.getHeight();
		// Before layout the view has no size; onGlobalLayout calls back once it has one.
		if (d == null || width <= 0 || height <= 0) {
			return;
		}
		// For example, a 300x200 picture in a 600x800 view is scaled by 2 to 600x400 and placed
		// 200 px down.
		RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		RectF dst = new RectF(0, 0, width, height);
		baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		// Resetting suppMatrix puts the scale back to MIN_SCALE with no drag.
		suppMatrix.reset();
		checkAndDisplay();
	}

	/**
	 * Lets go of the ImageView and the listeners; the attacher does nothing afterwards.
	 */
	@SuppressWarnings("deprecation")
	public void cleanup() {
		if (imageView != null) {
			// The deprecated name works on every API level, hence the suppression.
			imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			imageView.setOnTouchListener(null);
		}
		// onTouch, update, checkAndDisplay and AnimatedZoom all check imageView, so any call that
		// comes later ends quietly.
		imageView = null;
		matrixChangeListener = null;
		photoTapListener = null;
	}

	/**
	 * Fits the picture again when the view's size or its picture has changed.
	 */
	@Override
	public void onGlobalLayout() {
		// Size and drawable are remembered so that layout passes changing neither keep the user's
		// zoom.
		if (imageView != null && (imageView.getWidth() != lastWidth
				|| imageView.getHeight() != lastHeight || imageView.getDrawable() != lastDrawable)) {
			lastWidth = imageView.getWidth();
			lastHeight = imageView.getHeight();
			lastDrawable = imageView.getDrawable();
			update();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (imageView == null || imageView.getDrawable() == null) {
			return false;
		}
		// Both detectors see every event; onScroll ignores moves while a pinch is in progress.
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// Consuming the down event keeps the rest of the gesture coming to this listener.
		return true;
	}

	private float getScale() {
		suppMatrix.getValues(values);
		// Zoom is always uniform and never rotated, so the x scale stands for both axes.
		return values[Matrix.MSCALE_X];
	}

	/**
	 * Scales by factor about (focusX, focusY), kept between MIN_SCALE and MAX_SCALE.
	 */
	private void zoomBy(float factor, float focusX, float focusY) {
		float scale = getScale();
		// The factor is trimmed so the result lands exactly on the bound. For example, at scale
		// 2.5 a factor of 1.5 becomes 1.2.
		if (scale * factor > MAX_SCALE) {
			factor = MAX_SCALE / scale;
		} else if (scale * factor < MIN_SCALE) {
			factor = MIN_SCALE / scale;
		}
		suppMatrix.postScale(factor, factor, focusX, focusY);
		checkAndDisplay();
	}

	private Matrix getDrawMatrix() {
		// Base comes first and supp after, so the user's zoom and drag apply in view coordinates
		// on top of the fit.
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		return drawMatrix;
	}

	private RectF getDisplayRect() {
		Drawable d = imageView.getDrawable();
		// The picture's own bounds are mapped to where it is drawn in the view.
		displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		getDrawMatrix().mapRect(displayRect);
		return displayRect;
	}

	/**
	 * Centres the picture on an axis where it is smaller than the view and closes any gap at an
	 * edge where it is larger, then shows it.
	 */
	private void checkAndDisplay() {
		if (imageView == null || imageView.getDrawable() == null) {
			return;
		}
		RectF rect = getDisplayRect();
		// The correction goes into suppMatrix, so the next gesture starts from the corrected
		// place.
		suppMatrix.postTranslate(delta(rect.left, rect.right, imageView.getWidth()),
				delta(rect.top, rect.bottom, imageView.getHeight()));
		imageView.setImageMatrix(getDrawMatrix());
		if (matrixChangeListener != null) {
			// This is computed again because the translate moved the picture. Listeners get the
			// shared displayRect, which holds only until the next change.
			matrixChangeListener.onMatrixChanged(getDisplayRect());
		}
	}

	private float delta(float start, float end, int viewSize) {
		// Examples with viewSize 600: shown 0..400 gives 100 (centred), 50..850 gives -50,
		// -400..500 gives 100, and -100..700 gives 0.
		if (end - start <= viewSize) {
			return (viewSize - (end - start)) / 2 - start;
		} else if (start > 0) {
			return -start;
		} else if (end < viewSize) {
			return viewSize - end;
		}
		return 0;
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
			return true;
		}
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// During a pinch, zoomBy already moves the picture about the focus; a drag as well
			// would move it twice.
			if (scaleDetector.isInProgress()) {
				return false;
			}
			// The distances are the old position minus the new one, so negating them moves the
			// picture with the finger.
			suppMatrix.postTranslate(-distanceX, -distanceY);
			checkAndDisplay();
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Below MID_SCALE the tap zooms in to it; at or above it, the tap zooms back out to
			// the fit.
			float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
			// Zooms from the current scale about the tapped point.
			Compat.postOnAnimation(imageView, new AnimatedZoom(getScale(), target, e.getX(), e.getY()));
			return true;
		}

		/**
		 * Reports a tap on the picture as fractions of its shown width and height.
		 */
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (photoTapListener != null) {
				RectF rect = getDisplayRect();
				// Taps in the margin around the picture are not reported. A tap at the middle of
				// the shown picture gives 0.5, 0.5.
				if (rect.contains(e.getX(), e.getY())) {
					photoTapListener.onPhotoTap(imageView, (e.getX() - rect.left) / rect.width(),
							(e.getY() - rect.top) / rect.height());
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Steps the zoom from one scale to another over ZOOM_DURATION, one step a frame.
	 */
	private class AnimatedZoom implements Runnable {
		private final float fromScale;
		private final float toScale;
		private final float focusX;
		private final float focusY;
		/**
		 * The clock starts when the zoom is made, at the double tap.
		 */
		private final long startTime = SystemClock.uptimeMillis();

		public AnimatedZoom(float fromScale, float toScale, float focusX, float focusY) {
			this.fromScale = fromScale;
			this.toScale = toScale;
			this.focusX = focusX;
			this.focusY = focusY;
		}

		@Override
		public void run() {
			if (imageView == null) {
				return;
			}
			// t runs from 0 to 1 over ZOOM_DURATION and is capped, so a late frame lands exactly
			// on toScale. For example, 100 ms in gives t = 0.5.
			float t = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) ZOOM_DURATION);
			float scale = fromScale + (toScale - fromScale) * t;
			// zoomBy multiplies, so the target is divided by the current scale. For example, from
			// 1 to 1.75 at t = 0.5 the target is 1.375.
			zoomBy(scale / getScale(), focusX, focusY);
			// Reposts itself each frame until t reaches 1.
			if (t < 1f) {
				Compat.postOnAnimation(imageView, this);
			}
		}
	}

	public interface OnMatrixChangedListener {
		void onMatrixChanged(RectF rect);
	}

	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}

}
