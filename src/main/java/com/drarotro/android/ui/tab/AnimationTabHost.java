package com.drarotro.android.ui.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TabHost;

import com.drarotro.android.ui.R;

/**
 * A TabHost whose content slides when the current tab changes: towards the left for a tab further
 * right, towards the right for one further left. The first tab made current does not slide.
 */
public class AnimationTabHost extends TabHost {

	private Animation slideLeftIn;
	private Animation slideLeftOut;
	private Animation slideRightIn;
	private Animation slideRightOut;

	public AnimationTabHost(Context context) {
		this(context, null);
	}

	public AnimationTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
		slideLeftIn = AnimationUtils.loadAnimation(context, R.anim.slide_left_in);
		slideLeftOut = AnimationUtils.loadAnimation(context, R.anim.slide_left_out);
		slideRightIn = AnimationUtils.loadAnimation(context, R.anim.slide_right_in);
		slideRightOut = AnimationUtils.loadAnimation(context, R.anim.slide_right_out);
	}

	@Override
	public void setCurrentTab(int index) {
		int current = getCurrentTab();
		// While no tab is current (-1) there is no view to slide out, and none may be asked for.
		boolean slide = current >= 0 && index != current;
		if (slide) {
			// The out animation has to start before the switch; afterwards getCurrentView gives
			// the new tab's view.
			startSlide(index > current ? slideLeftOut : slideRightOut);
		}
		super.setCurrentTab(index);
		if (slide) {
			// The direction uses current, the index taken before the switch.
			startSlide(index > current ? slideLeftIn : slideRightIn);
		}
	}

	private void startSlide(Animation animation) {
		View view = getCurrentView();
		// A tab whose content is not shown yet has no view.
		if (view != null) {
			view.startAnimation(animation);
		}
	}

}
