/*
 * Shows a horizontal row of dot images as a page indicator, with one dot drawn in the selected
 * style. The dot count comes from the size attribute or from setSize, and select marks one dot and
 * resets all the others. Dot drawables and the gap between dots can be overridden by attributes.
 */
package cn.renletix.android.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.renletix.android.R;

public class PagerDotStrip extends LinearLayout {
	private int size = 0;
	private ImageView[] dots;
	private Context context;
	private Drawable dotNormal;
	private Drawable dotSelected;
	private int dotGap = 0;

	public PagerDotStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		Resources res = context.getResources();
		dotNormal = res.getDrawable(R.drawable.dot0);
		dotSelected = res.getDrawable(R.drawable.dot1);
		WindowManager manager = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// Defaults to 2dp in pixels, and the dot_gap attribute below replaces it when present.
		dotGap = Math.round(2 * metrics.density);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.PagerDotStrip);
		size = typedArray.getInt(R.styleable.PagerDotStrip_size, 0);
		dotGap = typedArray.getDimensionPixelSize(R.styleable.PagerDotStrip_dot_gap, dotGap);
		Drawable tmp = typedArray.getDrawable(R.styleable.PagerDotStrip_dot_normal);
		if (tmp != null)
			dotNormal = tmp;
		tmp = typedArray.getDrawable(R.styleable.PagerDotStrip_dot_selected);
		if (tmp != null)
			dotSelected = tmp;
		// With no positive size attribute, no dots exist until setSize is called.
		if (size > 0) {
			setSize(size);
		}
		typedArray.recycle();
	}

	/**
	 * A positive size replaces every dot. Zero or a negative size only stores the value and keeps
	 * the current dots and views.
	 */
	public void setSize(int size) {
		this.size = size;
		if (size > 0) {
			dots = new ImageView[size];
			removeAllViews();
			for (int i = 0; i < dots.length; i++) {
				dots[i] = new ImageView(context);
				dots[i].setImageDrawable(dotNormal);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// Only dots after the first get a left margin, so the row has no leading gap.
				if (i != 0)
					lp.setMargins(dotGap, 0, 0, 0);
				addView(dots[i], lp);
			}
		}
		requestLayout();
	}

	public int getSize() {
		return size;
	}

	/**
	 * Needs dots built by a positive setSize. An index at or past size wraps to 0, so with size 3,
	 * select(3) highlights the first dot. A negative index matches no dot, so every dot is drawn
	 * normal.
	 */
	public void select(int index) {
		if (index >= size)
			index = 0;
		for (int i = 0; i < dots.length; i++) {
			if (i == index)
				dots[i].setImageDrawable(dotSelected);
			else
				dots[i].setImageDrawable(dotNormal);
		}
		postInvalidate();
	}
}
