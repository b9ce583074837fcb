/*
 * Posts a runnable to a view after one frame at sixty frames a second; integer division makes the
 * delay 16 ms.
 */
package cn.renletix.android.ui.photo;

import android.view.View;

public class Compat {
    private static final int SIXTY_FPS_INTERVAL = 1000 / 60;

    public static void postOnAnimation(View view, Runnable runnable) {
        view.postDelayed(runnable, SIXTY_FPS_INTERVAL);
    }
}
