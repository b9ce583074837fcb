/*
 * Draws a horizontal strip of seven equal-width coloured blocks that fills the whole view, with
 * the last block stretched or trimmed so it meets the right edge exactly.
 */
package cn.renletix.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 彩色线
 */
public class ColorfulLine extends View {
    /**
     * Reused for every block on every draw, so onDraw creates no new objects.
     */
    private Rect rect = new Rect();
    private int[] colors = null;
    private Paint paint = null;
    
    public ColorfulLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        colors = new int[] {
                Color.rgb(139, 191, 109),
                Color.rgb(97, 200, 215),
                Color.rgb(71, 182, 227),
                Color.rgb(72, 157, 222),
                Color.rgb(126, 169, 214),
                Color.rgb(235, 110, 114),
                Color.rgb(176, 149, 192)
        };
        paint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 获得当前View宽
        int vWidth = getWidth();
        // 获得当前View高
        int vHeight = getHeight();
        // 获得颜色个数
        int cLen = colors.length;
        // 计算色块宽度
        int itemWidth = Math.round(((float) vWidth / (float) cLen));
        // itemWidth is rounded, so the blocks can overshoot or fall short of the width: for 100 px
        // over 7 colours, 14.29 rounds to 14 and the last block spans 84 to 100. For 102 px, 14.57
        // rounds to 15 and the last block spans 90 to 102.
        for(int i = 0; i < cLen; i++) {
            // 设置色块左边位置
            rect.left = i * itemWidth;
            // 设置色块顶边位置
            rect.top = 0;
            // 设置色块右边位置
            rect.right = (i + 1) * itemWidth;
            // 设置色块底边位置
            rect.bottom = vHeight;
            // 如果为最后一个色块
            if(i == cLen - 1) {
                // Absorbs the rounding remainder so the strip always ends exactly at the view's
                // right edge.
                rect.right = vWidth;
            }
            
            // 设置颜色
            paint.setColor(colors[i]);
            // 绘制矩形
            canvas.drawRect(rect, paint);
        }
    }
    
}
