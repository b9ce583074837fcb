/*
 * A distance filter control: a progress bar laid across a row of five labels (500 m, 1 km, 2 km, 5
 * km, all), where touching a label selects that range. select is the single path for a change. It
 * resets every label's top icon, marks the labels before the chosen one as checked and the chosen
 * one as current, moves the bar to the matching step, stores the choice and notifies the listener.
 * onMeasure sizes the view to one label height plus padding. onLayout spreads the labels evenly
 * and stretches the bar between the centres of the first and last labels.
 */
package cn.renletix.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.renletix.android.R;
import cn.renletix.android.model.DistanceType;

/**
 * 距离选择控件
 */
public class DistanceBar extends ViewGroup {

    /**
     * Filled once from the default display in the constructor; its density turns the 5 dp and 20
     * dp constants into pixels.
     */
    private DisplayMetrics metrics = new DisplayMetrics();
    private ProgressBar distanceBar = null;
    private TextView text500 = null;
    private TextView text1k = null;
    private TextView text2k = null;
    private TextView text5k = null;
    private TextView textAll = null;
    /**
     * Holds the last value passed to select; getCurrentDistance reads it back.
     */
    private int current = 0;
    /**
     * 5 dp in pixels (10 px at density 2.0), used as the inset on all sides in both measure and
     * layout.
     */
    private int padding = 0;
    private OnDistanceChangedListener onDistanceChangedListener;

    public DistanceBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        WindowManager wm = (WindowManager)
                context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        padding = Math.round(5 * metrics.density);
        
        // The bar comes from a layout resource inflated without a parent; setMax(4) gives five
        // steps, 0 to 4, one for each label.
        distanceBar = (ProgressBar) LayoutInflater.from(context).inflate(R.layout.distance_bar, null);
        distanceBar.setMax(4);
        this.addView(distanceBar);
        
        text500 = new TextView(context);
        text500.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        text500.setText("500米");
        text500.setGravity(Gravity.CENTER);
        text500.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.dp_check, 0, 0);

        text1k = new TextView(context);
        text1k.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        text1k.setText("1千米");
        text1k.setGravity(Gravity.CENTER);
        text1k.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.dp_check, 0, 0);

        text2k = new TextView(context);
        text2k.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        text2k.setText("2千米");
        text2k.setGravity(Gravity.CENTER);
        text2k.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.dp_check, 0, 0);

        text5k = new TextView(context);
        text5k.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        text5k.setText("5千米");
        text5k.setGravity(Gravity.CENTER);
        text5k.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.dp_check, 0, 0);

        textAll = new TextView(context);
        textAll.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textAll.setText("全部");
        textAll.setGravity(Gravity.CENTER);
        textAll.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.dp_check, 0, 0);

        this.addView(text500);
        this.addView(text1k);
        this.addView(text2k);
        this.addView(text5k);
        this.addView(textAll);
        // The listener is set on the group itself, so touchListener finds the touched label by
        // comparing the x coordinate with the labels' bounds.
        this.setOnTouchListener(touchListener);
        
        // Must run after all the labels exist, because select changes every one of them. The
        // control starts in the all-ranges state. The listener is still null at this point, so
        // nothing is notified.
        this.select(DistanceType.RANGE_ALL);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 计算布局宽
        int cW = MeasureSpec.getSize(widthMeasureSpec);
        // 测量子控件
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        // Height is one label's height plus top and bottom padding. The other labels and the bar
        // are measured but not added, so the row relies on text500 being as tall as the rest.
        int cH = text500.getMeasuredHeight() + padding * 2;
        
        // 设置本身大小
        setMeasuredDimension(cW, cH);
    }

    /* (non-Javadoc)
     * @see android.view.View#onLayout(boolean, int, int, int, int)
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int w500 = text500.getMeasuredWidth();
        int h500 = text500.getMeasuredHeight();
        int w1k = text1k.getMeasuredWidth();
        int h1k = text1k.getMeasuredHeight();
        int w2k = text2k.getMeasuredWidth();
        int h2k = text2k.getMeasuredHeight();
        int w5k = text5k.getMeasuredWidth();
        int h5k = text5k.getMeasuredHeight();
        int wAll = textAll.getMeasuredWidth();
        int hAll = textAll.getMeasuredHeight();
        
        int barWidth = (r - l) - padding * 2;
        int barHeight = distanceBar.getMeasuredHeight();
        // Centres the bar in a 20 dp band below the top padding: at density 2 with an 8 px bar,
        // (40 - 8) / 2 + 10 = 26.
        int barMargin = (Math.round(20 * metrics.density) - barHeight) / 2 + padding;
        // The left end sits at the first label's centre and the right end at the last label's
        // centre, so the progress steps line up with the labels.
        distanceBar.layout(w500 / 2 + padding, barMargin, barWidth - (wAll / 2) + padding, barMargin + barHeight);
        
        int left = padding;
        // Spreads the leftover width over the four gaps between the five labels: width 480, labels
        // 60 wide and padding 10 give (480 - 300 - 20) / 4 = 40, so textAll ends at 470.
        int itemGap = Math.round(((r - l) - (w500 + w1k + w2k + w5k + wAll + padding * 2)) / 4.0f);
        
        text500.layout(left, padding, left + w500, padding + h500);
        left = left + w500 + itemGap;
        text1k.layout(left, padding, left + w1k, padding + h1k);
        left = left + w1k + itemGap;
        text2k.layout(left, padding, left + w2k, padding + h2k);
        left = left + w2k + itemGap;
        text5k.layout(left, padding, left + w5k, padding + h5k);
        left = left + w5k + itemGap;
        textAll.layout(left, padding, left + wAll, padding + hAll);
    }

    /**
     * 选择距离
     * @param distance - 距离，0-全部，1-500米，2-1000米，3-2000米，4-5000米
     */
    public void select(int distance)
    {
        // A value that matches no case leaves every label with the empty icon and the bar
        // unchanged, yet it is still stored and passed to the listener.
        current = distance;
        text500.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.dp_empty, 0, 0);
        text1k.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.dp_empty, 0, 0);
        text2k.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.dp_empty, 0, 0);
        text5k.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.dp_empty, 0, 0);
        textAll.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.dp_empty, 0, 0);
        
        // Labels before the chosen range get dp_check, the chosen one gets dp_current, and later
        // ones keep dp_empty. For example, RANGE_2000 checks 500 m and 1 km, marks 2 km as current
        // and sets progress to 2.
        switch(distance) {
        case DistanceType.RANGE_ALL:
            text500.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.dp_check, 0, 0);
            text1k.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.dp_check, 0, 0);
            text2k.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.dp_check, 0, 0);
            text5k.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.dp_check, 0, 0);
            textAll.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.dp_current, 0, 0);
            distanceBar.setProgress(4);
            break;
        case DistanceType.RANGE_500:
            text500.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.dp_current, 0, 0);
            distanceBar.setProgress(0);
            break;
        case DistanceType.RANGE_1000:
            text500.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.dp_check, 0, 0);
            text1k.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.dp_current, 0, 0);
            distanceBar.setProgress(1);
            break;
        case DistanceType.RANGE_2000:
            text500.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.dp_check, 0, 0);
            text1k.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.dp_check, 0, 0);
            text2k.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.dp_current, 0, 0);
            distanceBar.setProgress(2);
            break;
        case DistanceType.RANGE_5000:
            text500.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.dp_check, 0, 0);
            text1k.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.dp_check, 0, 0);
            text2k.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.dp_check, 0, 0);
            text5k.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.dp_current, 0, 0);
            distanceBar.setProgress(3);
            break;
        }

        // Fires on every call, including taps on the label that is already selected and calls made
        // from code, so listeners must tolerate repeats.
        if(onDistanceChangedListener != null) {
            onDistanceChangedListener.onChanged(distance);
        }
    }
    
    /**
     * 添加距离选择监听器
     * @param onDistanceChangedListener - 距离选择监听器
     */
    public void setOnDistanceChangedListener(OnDistanceChangedListener onDistanceChangedListener)
    {
        // Replaces any earlier listener; passing null stops notifications, because select checks
        // for null.
        this.onDistanceChangedListener = onDistanceChangedListener;
    }
    
    public interface OnDistanceChangedListener
    {
        /**
         * Receives the same value that was just passed to select.
         */
        void onChanged(int distance);
    }
    
    /**
     * 获得当前距离选择
     * @return 当前距离选择，0-全部，1-500米，2-1000米，3-2000米，4-5000米
     */
    public int getCurrentDistance()
    {
        return current;
    }
    
    /**
     * 触摸监听器
     */
    private OnTouchListener touchListener = new OnTouchListener() {
        
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_DOWN selects. A label matches when x lies strictly between its left and
            // right edges, so taps in the gaps or on an edge pixel select nothing.
            switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                if(text500.getLeft() < x && x < text500.getRight()) {
                    select(DistanceType.RANGE_500);
                }
                else if(text1k.getLeft() < x && x < text1k.getRight()) {
                    select(DistanceType.RANGE_1000);
                }
                else if(text2k.getLeft() < x && x < text2k.getRight()) {
                    select(DistanceType.RANGE_2000);
                }
                else if(text5k.getLeft() < x && x < text5k.getRight()) {
                    select(DistanceType.RANGE_5000);
                }
                else if(textAll.getLeft() < x && x < textAll.getRight()) {
                    select(DistanceType.RANGE_ALL);
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
            }
            // Returning true for every event consumes the whole gesture, so later events keep
            // arriving here.
            return true;
        }
    };

}
