/*
 * Tiles a bitmap across the view's full width in one row, and makes the view exactly as tall as
 * the bitmap. The bitmap comes from the styleable src attribute, with wave_clip as the default.
 */
package cn.renletix.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.renletix.android.R;

public class Line extends View {
	private Bitmap bm;
	private Paint paint;

	public Line(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.line);
		int resId = typedArray.getResourceId(R.styleable.line_src, R.drawable.wave_clip);
		bm = BitmapFactory.decodeResource(context.getResources(), resId);
		paint = new Paint();
		paint.setAntiAlias(true);
		typedArray.recycle();
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The height ignores heightMeasureSpec and is always the bitmap's height.
		int height = bm.getHeight();
		setMeasuredDimension(width, height);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		double width = getWidth();
		int bmWidth = bm.getWidth();
		// The tile count is rounded up so the right edge is covered, and the last tile is clipped.
		// For width 100 and a 30px bitmap, 4 tiles are drawn.
		int time = (int) Math.ceil(width / bmWidth);
		for (int i = 0; i < time; i++) {
			canvas.drawBitmap(bm, i * bmWidth, 0, paint);
		}
	}
}
