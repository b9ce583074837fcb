/*
 * Draws an ImageView's picture clipped to a rounded rectangle the size of the view and, when a
 * border width is set, strokes a rounded border over it. The constructor reads the corner, border
 * and background attributes once. onSizeChanged rebuilds the shared clip path for each new size.
 * draw clips the whole view, background included, only when round_background is set, while onDraw
 * always clips the picture.
 */
package cn.renletix.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.renletix.android.R;

/**
 * An ImageView whose picture is cut to a rounded rectangle (corner_radius) with an optional border
 * (border_width, border_color); round_background cuts the background the same way.
 */
public class RoundedImageView extends ImageView {

	private float cornerRadius;
	private float borderWidth;
	private boolean roundBackground;
	private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path clipPath = new Path();
	private RectF rect = new RectF();

	public RoundedImageView(Context context) {
		this(context, null);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Unset attributes give radius 0, border width 0, black and false; a radius of 0 makes the
		// clip a plain rectangle.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyle, 0);
		cornerRadius = a.getDimension(R.styleable.RoundedImageView_corner_radius, 0);
		borderWidth = a.getDimension(R.styleable.RoundedImageView_border_width, 0);
		borderPaint.setColor(a.getColor(R.styleable.RoundedImageView_border_color, Color.BLACK));
		roundBackground = a.getBoolean(R.styleable.RoundedImageView_round_background, false);
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		rect.set(0, 0, w, h);
		clipPath.reset();
		// The path covers the whole view at its current size, so a resize needs the reset before a
		// new rectangle is added.
		clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
	}

	@Override
	public void draw(Canvas canvas) {
		if (roundBackground) {
			int count = canvas.save();
			canvas.clipPath(clipPath);
			super.draw(canvas);
			// Restoring to the saved count drops the clip once the view and its background are
			// drawn.
			canvas.restoreToCount(count);
		} else {
			super.draw(canvas);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		// The clip is dropped before the border is drawn, so the stroke is not cut by the path.
		canvas.restoreToCount(count);
		if (borderWidth > 0) {
			// A stroke is centred on its outline, so insetting by half the width keeps it inside
			// the view: width 4 on a 100 by 100 view outlines 2 to 98 and paints 0 to 100.
			float half = borderWidth / 2;
			RectF border = new RectF(half, half, getWidth() - half, getHeight() - half);
			canvas.drawRoundRect(border, cornerRadius, cornerRadius, borderPaint);
		}
	}

}
