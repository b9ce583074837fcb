/*
 * Draws a right triangle in the bottom-right corner of a square view, with two strings written
 * along lines parallel to its long edge. onMeasure builds the triangle and both text paths from
 * the measured size and font heights, centres and ellipsizes each string, and onDraw only paints
 * what was prepared there. Changing either text requests a new layout so that this geometry is
 * rebuilt.
 */
package cn.renletix.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import cn.renletix.android.R;

public class TriangleLabel extends View {
	private String text1 = "";
	private String text2 = "";
	private Path bgPath = new Path();
	private Paint bgPaint = new Paint();
	private Path text1Path = new Path();
	private TextPaint text1Paint = new TextPaint();
	private Path text2Path = new Path();
	private TextPaint text2Paint = new TextPaint();
	private float textMargin = 0F;
	private float offset1 = 0F;
	private float offset2 = 0F;

	public TriangleLabel(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Draws through a software layer.
		this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.triangle_label);
		text1 = a.getString(R.styleable.triangle_label_text1);
		text2 = a.getString(R.styleable.triangle_label_text2);
		// Missing attributes become empty strings, so measureText and ellipsize always get a
		// non-null string.
		if (text1 == null)
			text1 = "";
		if (text2 == null)
			text2 = "";
		int bgColor = a.getColor(R.styleable.triangle_label_bg_color, Color.WHITE);
		bgPaint.setColor(bgColor);
		bgPaint.setAntiAlias(true);
		text1Paint.setAntiAlias(true);
		text2Paint.setAntiAlias(true);
		WindowManager manager = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		textMargin = 5 * metrics.density;
		text1Paint.setColor(Color.BLACK);
		text1Paint.setTextSize(15 * metrics.density);
		text2Paint.setColor(Color.WHITE);
		text2Paint.setTextSize(12 * metrics.density);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int w = getMeasuredWidth();
		final int h = getMeasuredHeight();
		// Only square sizes build geometry. For any other size, the paths keep whatever they held
		// before, which starts out empty.
		if (w != h)
			return;
		// The view's diagonal length: for a 100px square, about 141.4.
		double dSkew = Math.sqrt(Math.pow(w, 2D) + Math.pow(h, 2D));

		// This is textMargin times √2, the shift along one axis that moves a 45-degree line
		// textMargin away perpendicularly. For textMargin 10, it is about 14.1.
		float margin = (float) Math.sqrt(Math.pow(textMargin, 2D) * 2D);

		// label1
		float fontHeight1 = text1Paint.getFontMetrics().descent
				- text1Paint.getFontMetrics().ascent + textMargin * 2F;
		// The length of diagonal left for the first string after removing one text band.
		double fontWidth1 = dSkew - fontHeight1;
		// t0X equals fontHeight1 / √2, which puts the triangle's long edge half a band
		// (fontHeight1 / 2) from the view's anti-diagonal. For fontHeight1 40, t0X is about 28.3.
		float t0X = (float) Math.sqrt(Math.pow(fontHeight1 / 2F, 2D) * 2D);
		float t0Y = h;
		float t1X = w;
		float t1Y = t0X;
		// Every measure pass builds the paths anew, for the size measured now.
		bgPath.reset();
		text1Path.reset();
		text2Path.reset();
		bgPath.moveTo(t0X, h);
		bgPath.lineTo(w, t0X);
		bgPath.lineTo(w, h);
		bgPath.close();
		text1Path.moveTo(t0X, t0Y - margin);
		text1Path.lineTo(t1X - margin, t1Y);
		float text1W = text1Paint.measureText(text1);
		// Centres the text using its full width before it is ellipsized. When the text is too wide
		// the offset goes negative, and onDraw clamps it to 0.
		offset1 = (float) (fontWidth1 - text1W) / 2F - textMargin;
		// The field is overwritten with the truncated text, so later measure passes start from it.
		// setText1 puts back a full string.
		text1 = TextUtils.ellipsize(text1, text1Paint,
				(float) fontWidth1 - textMargin * 2F, TextUtils.TruncateAt.END)
				.toString();

		// label2
		float fontHeight2 = text2Paint.getFontMetrics().descent
				- text2Paint.getFontMetrics().ascent + textMargin * 2F;
		// The second string's space loses two band heights of the second font from the first
		// string's length.
		double fontWidth2 = fontWidth1 - fontHeight2 * 2D;
		// Moving the start along x by fontHeight2 × √2 puts the second path fontHeight2 further
		// along the perpendicular from the first one.
		float t2X = (float) (t0X + Math.sqrt(Math.pow(fontHeight2, 2D) * 2D));
		float t2Y = h;
		float t3X = w;
		float t3Y = t2X;
		text2Path.moveTo(t2X, t2Y - margin);
		text2Path.lineTo(t3X - margin, t3Y);
		float text2W = text2Paint.measureText(text2);
		offset2 = (float) (fontWidth2 - text2W) / 2F - textMargin;
		text2 = TextUtils.ellipsize(text2, text2Paint,
				(float) fontWidth2 - textMargin * 2F, TextUtils.TruncateAt.END)
				.toString();
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawPath(bgPath, bgPaint);
		// Clamping to 0 starts overlong text at the start of the path rather than before it.
		canvas.drawTextOnPath(text1, text1Path, (offset1 < 0F ? 0F : offset1),
				0F, text1Paint);
		canvas.drawTextOnPath(text2, text2Path, (offset2 < 0F ? 0F : offset2),
				0F, text2Paint);
	}

	/**
	 * The text is measured and ellipsized in onMeasure, so a new layout pass is needed before it
	 * shows correctly.
	 */
	public void setText1(String text) {
		text1 = text;
		requestLayout();
	}

	public void setText2(String text) {
		text2 = text;
		requestLayout();
	}
	
	/**
	 * Only the paint changes here, and the new colour appears on the view's next draw.
	 */
	public void setColor(int color) {
		bgPaint.setColor(color);
	}
}
