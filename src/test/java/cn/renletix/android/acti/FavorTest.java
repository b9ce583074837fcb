package cn.renletix.android.acti;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;

import cn.renletix.android.AppRun;
import cn.renletix.android.R;
import cn.renletix.android.ui.FavorListView;

public class FavorTest extends AppRun {

	@Test
	public void probe() {
		MainActivity main = startApp();
		FavorActivity favor = tab(main, 3);
		FavorListView fl = (FavorListView) favor.findViewById(R.id.favor_listview);
		waitUntil(() -> favor.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
		DealsActivity deals = tab(main, 0);
		ListView list = (ListView) deals.findViewById(R.id.deals_list);
		waitUntil(() -> list.getChildCount() > 2);
		System.out.println("CHILDREN " + list.getChildCount() + " headers " + list.getHeaderViewsCount());
		list.getChildAt(0).findViewById(R.id.favor_button).performClick();
		waitUntil(() -> fl.getChildCount() > 1);
		list.getChildAt(1).findViewById(R.id.favor_button).performClick();
		waitUntil(() -> fl.getChildCount() > 4);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		for (int i = 0; i < fl.getChildCount(); i++) {
			View c = fl.getChildAt(i);
			System.out.println("C " + c + " " + c.getLeft() + "," + c.getTop() + " " + c.getWidth() + "x" + c.getHeight()
				+ (c.findViewById(R.id.seller_name) != null ? " " + ((TextView) c.findViewById(R.id.seller_name)).getText() + "|" + ((TextView) c.findViewById(R.id.deals_name)).getText() + "|" + ((TextView) c.findViewById(R.id.time_to_end)).getText() : ""));
		}
		System.out.println("EMPTY " + favor.findViewById(R.id.empty_layout).getVisibility());
		favor.findViewById(R.id.favor_edit_button).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		System.out.println("HEART " + shadowOf(((android.widget.ImageView) fl.getChildAt(1)).getDrawable()).getCreatedFromResId() + " del " + R.drawable.favor_delete_icon);
		fl.getChildAt(1).performClick();
		waitUntil(() -> fl.getChildCount() == 4);
		System.out.println("AFTER " + ((TextView) fl.getChildAt(0).findViewById(R.id.seller_name)).getText() + " fav " + new cn.renletix.android.cache.MyFavorCache(favor).getAllFavor());
	}
}
