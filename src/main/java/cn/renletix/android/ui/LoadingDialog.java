package cn.renletix.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import cn.renletix.android.R;

/**
 * The dialog shown while a request runs: the loading_anim frames play in anim_img while it is on
 * screen.
 */
public class LoadingDialog extends Dialog {

	private AnimationDrawable animation;

	public LoadingDialog(Context context) {
		super(context, R.style.LoadingDialog);
		setContentView(R.layout.dialog_loading);
		ImageView animImg = (ImageView) findViewById(R.id.anim_img);
		animImg.setImageResource(R.drawable.loading_anim);
		// The cast holds only while loading_anim is an animation-list drawable.
		animation = (AnimationDrawable) animImg.getDrawable();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The animation starts and stops with the dialog, so frames never run while it is off
		// screen.
		animation.start();
	}

	@Override
	protected void onStop() {
		animation.stop();
		super.onStop();
	}

}
