/*
 * Lays out a list of favors as a two-column staggered timeline: even positions go in the left
 * column, odd positions in the right, with a heart icon in a narrow middle column and short
 * vertical lines joining consecutive hearts. setList builds every child view, and onMeasure and
 * onLayout then place them using pixel sizes worked out once in the constructor. editMode and
 * finishEditMode flip a shared flag and animate each heart into a delete icon or back. Item and
 * heart clicks report the item's index through the listeners, and heart clicks count only while
 * editing.
 */
package cn.renletix.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renletix.android.R;
import cn.renletix.android.model.Favor;
import cn.renletix.android.util.AsyncImageLoader;

import com.drarotro.android.ui.animation.Rotate3dAnimation;

import java.util.ArrayList;
import java.util.List;

public class FavorListView extends ViewGroup {
	private List<Favor> items = new ArrayList<Favor>();
	/**
	 * itemsChildren, heartsChildren and linesChildren run in parallel: setList appends one entry
	 * to each per item, and onLayout reads all three at the same index.
	 */
	private List<View> itemsChildren = new ArrayList<View>();
	private List<ImageView> heartsChildren = new ArrayList<ImageView>();
	private List<View> linesChildren = new ArrayList<View>();
	/**
	 * Created by setList and pinned to the top-right corner by onLayout.
	 */
	private View guessYourFavor;
	private int marginVertical = 0;
	private int rightItemOffset = 0;
	private int lineColor = Color.rgb(249, 154, 153);
	private DisplayMetrics metrics = new DisplayMetrics();
	private int heartIconWidth = 0;
	private int heartIconHeight = 0;
	private int heartIconOffset = 0;
	private int lineWidth = 0;
	private int lineMargin = 0;
	/**
	 * Picks the icon for hearts built by setList, is read by the animations when they finish, and
	 * gates the delete callback.
	 */
	private boolean isEditing = false;
	private LayoutInflater inflater;

	/**
	 * Each dp size is turned into pixels once, from the default display's density. For example, at
	 * density 2.0 marginVertical becomes 20px and heartIconWidth becomes 34px.
	 */
	public FavorListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = LayoutInflater.from(context);
		WindowManager manager = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		display.getMetrics(metrics);
		marginVertical = Math.round(10 * metrics.density);// 垂直边距10DP to
															// pixel
		rightItemOffset = Math.round(50 * metrics.density);// 右边item向下偏移50DP
															// to pixel
		heartIconWidth = Math.round(17 * metrics.density);// 心型图标宽度17DP to
															// pixel
		heartIconHeight = Math.round(17 * metrics.density);// 心型图标高度17DP to
															// pixel
		heartIconOffset = Math.round(35 * metrics.density);// 心型图标垂直偏移35DP
															// to pixel
		lineWidth = Math.round(2 * metrics.density);// 线宽高2DP to pixel
		lineMargin = Math.round(3 * metrics.density);// 心型图标与线的间距3DP to
														// pixel
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		// Each item gets half of the width left after the heart column. For width 720 and a 34px
		// icon, that is (720 - 34) / 2 = 343px.
		int itemWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
				(width - heartIconWidth) / 2, MeasureSpec.EXACTLY);
		// With an UNSPECIFIED height, each item takes the height of its own content.
		int itemHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED);
		final int count = itemsChildren.size();
		int leftHeight = marginVertical; // 左边item垂直边距10DP
		int rightHeight = rightItemOffset + marginVertical; // 右边item垂直边距10DP
		for (int i = 0; i < count; i++) {
			View v = itemsChildren.get(i);
			measureChild(v, itemWidthMeasureSpec, itemHeightMeasureSpec);
			int h = v.getMeasuredHeight() + marginVertical;
			if (i % 2 == 0) { // 偶数:左边的item
				leftHeight += h;
			} else { // 奇数:右边的item
				// The right column trails the left column by rightItemOffset, and never rises above
				// the bottom of its own item. After items 0 and 1 of 100px each with 10px margins,
				// left is 120 and right is 120 + offset.
				rightHeight = Math.max(leftHeight + rightItemOffset, rightHeight + h);
			}
		}
		// Specs of 0 mean UNSPECIFIED, so this view takes its natural size. Its height is not
		// added to the column totals.
		if (guessYourFavor != null) {
			measureChild(guessYourFavor, 0, 0);
		}
		// The view is as tall as its taller column.
		int height = Math.max(leftHeight, rightHeight);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int width = getWidth();
		final int childWidth = (width - heartIconWidth) / 2;
		// The count comes from items, so the three child lists must hold exactly that many
		// entries, which setList ensures.
		final int count = items.size();
		int leftTop = marginVertical; // 左边item垂直边距10DP
		int rightTop = rightItemOffset + marginVertical; // 右边item垂直边距10DP
		// Hearts sit in the middle column, between x = childWidth and childWidth + heartIconWidth,
		// whichever side their item is on.
		int heartIconRight = childWidth + heartIconWidth;
		// The connector lines are centred horizontally, lineWidth wide.
		int lineLeft = (width - lineWidth) / 2;
		int lineRight = lineLeft + lineWidth;
		// Each line runs from lineMargin below the previous heart to lineMargin above the current
		// one. Hearts follow position order, left and right in turn, so the first line starts at
		// the top of the view.
		int lineTop = 0;
		for (int i = 0; i < count; i++) {
			View itemChild = itemsChildren.get(i);
			View heartIconChild = heartsChildren.get(i);
			View lineChild = linesChildren.get(i);
			final int childHeight = itemChild.getMeasuredHeight();
			if (i % 2 == 0) { // 偶数:左边的item
				itemChild.layout(0, leftTop, childWidth, leftTop + childHeight);
				// The heart sits heartIconOffset below its item's top edge.
				heartIconChild
						.layout(childWidth,
								heartIconOffset + leftTop,
								heartIconRight,
								heartIconOffset + leftTop
										+ heartIconHeight);
				leftTop += marginVertical + childHeight;
			} else { // 奇数:右边的item
				itemChild.layout(heartIconWidth + childWidth, rightTop, width,
						rightTop + childHeight);
				heartIconChild.layout(childWidth, heartIconOffset + rightTop,
						heartIconRight, heartIconOffset + rightTop
								+ heartIconHeight);
				// This mirrors onMeasure, so the next right item starts rightItemOffset below the
				// current left bottom, or one margin below this item if that is lower.
				rightTop = Math.max(leftTop + rightItemOffset, rightTop + childHeight + marginVertical);
			}
			lineChild.layout(lineLeft, lineTop, lineRight, heartIconChild.getTop()
					- lineMargin);
			lineTop = heartIconChild.getBottom() + lineMargin;
		}
		// With an empty list, guessYourFavor is measured but never laid out.
		if (count != 0) {
			final int gyfWidth = guessYourFavor.getMeasuredWidth();
			final int gyfHeight = guessYourFavor.getMeasuredHeight();
			guessYourFavor.layout(width - gyfWidth, marginVertical, width,
					marginVertical + gyfHeight);
		}
	}

	/**
	 * Copies the list and rebuilds every child from scratch. Clearing all three lists along with
	 * removeAllViews keeps them in step with the new items.
	 */
	public void setList(List<Favor> items) {
		this.items.clear();
		this.items.addAll(items);
		removeAllViews();
		itemsChildren.clear();
		heartsChildren.clear();
		linesChildren.clear();
		final Context context = getContext();
		for (int i = 0; i < items.size(); i++) {
			View itemChild;
			// The layout chosen here must match the column that onMeasure and onLayout pick from
			// the same parity.
			if (i % 2 == 0) {
				itemChild = inflater.inflate(R.layout.list_item_favor_left,
						null);
			} else {
				itemChild = inflater.inflate(R.layout.list_item_favor_right,
						null);
			}
			((TextView) itemChild
					.findViewById(R.id.seller_name)).setText(items.get(i).sellerName);
			((TextView) itemChild
					.findViewById(R.id.deals_name)).setText(items.get(i).title);
			((TextView) itemChild
					.findViewById(R.id.time_to_end))
					.setText(items.get(i).endTimeStr);
			ImageView dealsImg = (ImageView) itemChild
					.findViewById(R.id.deals_img);
			AsyncImageLoader.load(dealsImg, items.get(i).pic);
			// onItemClick and onItemDeleteClick both read this Integer tag back as the position.
			itemChild.setTag(i); // 存储索引
			itemChild.setOnClickListener(onItemClick);
			addView(itemChild);
			itemsChildren.add(itemChild);
			ImageView heartIcon = new ImageView(context);
			// Hearts built while editing show the delete icon right away, without animating.
			if (!isEditing) {
				heartIcon.setImageResource(R.drawable.favor_heart_icon);
			} else {
				heartIcon.setImageResource(R.drawable.favor_delete_icon);
			}
			addView(heartIcon);
			heartsChildren.add(heartIcon);
			heartIcon.setTag(i); // 存储索引
			heartIcon.setOnClickListener(onItemDeleteClick);
			View lineChild = new View(context);
			lineChild.setBackgroundColor(lineColor);
			addView(lineChild);
			linesChildren.add(lineChild);
		}
		// A new view is inflated on every call, so any listener set earlier is attached to it
		// again here.
		guessYourFavor = inflater.inflate(R.layout.guess_your_favor, null);
		if(guessYourFavorListener != null) {
			guessYourFavor.setOnClickListener(guessYourFavorListener);
		}
		addView(guessYourFavor);
		requestLayout();
	}
	private View.OnClickListener guessYourFavorListener;
	/**
	 * Works before or after setList: the listener is stored for later rebuilds and also applied to
	 * the current view, if there is one.
	 */
	public void setGuessYourFavorClickListener(View.OnClickListener l) {
		guessYourFavorListener = l;
		if (guessYourFavor != null) {
			guessYourFavor.setOnClickListener(guessYourFavorListener);
		}
	}
	private View.OnClickListener onItemClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			if (onItemClickListener != null)
				onItemClickListener.onItemClick(position);
		}

	};
	private OnItemClickListener onItemClickListener;

	public void setOnItemClickListener(OnItemClickListener l) {
		onItemClickListener = l;
	}

	public interface OnItemClickListener {
		public void onItemClick(int position);
	}

	private View.OnClickListener onItemDeleteClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			// Outside edit mode, heart clicks are ignored even when a listener is set.
			if (onItemDeleteClickListener != null && isEditing) {
				onItemDeleteClickListener.onItemClick(position);
			}
		}

	};
	private OnItemDeleteClickListener onItemDeleteClickListener;

	public void setOnItemDeleteClickListener(OnItemDeleteClickListener l) {
		onItemDeleteClickListener = l;
	}

	public interface OnItemDeleteClickListener {
		public void onItemClick(int position);
	}

	/**
	 * Plays a shrink, a grow and a 3D spin, one after another, on a single heart. Each animation's
	 * end starts the next one in animList.
	 */
	private class SerialAnimationSet implements Animation.AnimationListener {
		private List<Animation> animList = new ArrayList<Animation>();
		/**
		 * Stays at -1 until start() moves it to 0.
		 */
		private int currentPlayingIndex = -1;
		private ImageView animView;
		private Animation scaleAnim1;
		private Animation scaleAnim2;
		private Animation rotateAnim;

		public SerialAnimationSet(ImageView view) {
			animView = view;
			scaleAnim1 = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
					0.5f);
			scaleAnim1.setDuration(500);
			scaleAnim2 = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
					0.5f);
			scaleAnim2.setDuration(500);
			// Spins a full turn about the icon's centre, with a depth of half the icon width.
			rotateAnim = new Rotate3dAnimation(0, 360, heartIconWidth / 2,
					heartIconHeight / 2, heartIconWidth / 2, false);
			rotateAnim.setDuration(500);
			animList.add(scaleAnim1);
			scaleAnim1.setAnimationListener(this);
			animList.add(scaleAnim2);
			scaleAnim2.setAnimationListener(this);
			animList.add(rotateAnim);
			rotateAnim.setAnimationListener(this);
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Trace: start() sets the index to 0 and plays scaleAnim1. Its end moves to 1 and
			// starts scaleAnim2, the next end moves to 2 and starts rotateAnim, and the last end
			// moves to 3 and stops. The icon is reset on every end, so it changes as soon as the
			// first shrink reaches zero size.
			currentPlayingIndex++;
			if (currentPlayingIndex < animList.size()) {
				animView.startAnimation(animList.get(currentPlayingIndex));
			}
			if (isEditing) {
				animView.setImageResource(R.drawable.favor_delete_icon);
			} else {
				animView.setImageResource(R.drawable.favor_heart_icon);
			}
		}

		@Override
		public void onAnimationRepeat(Animation arg0) {
		}

		public void start() {
			if (animList.size() != 0 && animView != null) {
				currentPlayingIndex++;
				animView.startAnimation(animList.get(0));
			}
		}
	}

	/**
	 * The flag is set before the animations start, so their end callbacks pick the delete icon.
	 * Calling this while already editing does nothing.
	 */
	public void editMode() {
		if (!isEditing) {
			isEditing = true;
			for (ImageView heartIcon : heartsChildren) {
				SerialAnimationSet as = new SerialAnimationSet(heartIcon);
				as.start();
			}
		}
	}

	/**
	 * Mirrors editMode: the flag is cleared first, so the animations finish on the heart icon.
	 */
	public void finishEditMode() {
		if (isEditing) {
			isEditing = false;
			for (ImageView heartIcon : heartsChildren) {
				SerialAnimationSet as = new SerialAnimationSet(heartIcon);
				as.start();
			}
		}
	}

	public boolean isEditing() {
		return isEditing;
	}
}
