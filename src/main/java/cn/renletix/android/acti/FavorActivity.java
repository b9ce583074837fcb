/*
 * Shows the user's favorites fetched from the server, with an edit mode that deletes entries. The
 * activity owns one items list that it hands to FavorListView. GetFavorList refills that list in
 * place and toggles the empty layout. A delete removes the entry from the local cache and the
 * server, and DeleteFavor then fetches the whole list again. An UPDATE_FAVOR_LIST message triggers
 * the same fetch.
 */
package cn.renletix.android.acti;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import cn.renletix.android.R;
import cn.renletix.android.cache.ClientIdCache;
import cn.renletix.android.cache.MyFavorCache;
import cn.renletix.android.model.BundleKey;
import cn.renletix.android.model.Favor;
import cn.renletix.android.net.DeleteFavorParams;
import cn.renletix.android.net.GetFavorListParams;
import cn.renletix.android.ui.FavorListView;
import cn.renletix.android.ui.FavorListView.OnItemClickListener;
import cn.renletix.android.ui.FavorListView.OnItemDeleteClickListener;
import cn.renletix.android.ui.LoadingDialog;
import cn.renletix.android.util.JSONArrayMock;

import com.drarotro.android.control.AsyncNetTaskRunner;
import com.drarotro.android.control.BasicNetHandlerTask;
import com.drarotro.android.model.CommonActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavorActivity extends CommonActivity {
	/**
	 * Message code that handleMsg answers by fetching the list again; it is public so other code
	 * can ask for a refresh.
	 */
	public final static int UPDATE_FAVOR_LIST = 0;

	private ImageButton editBtn;

	/**
	 * This same list object is given to listView, so GetFavorList changes it in place and then
	 * hands it over again.
	 */
	private List<Favor> items = new ArrayList<Favor>();
	private FavorListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acti_favor);

		editBtn = (ImageButton) findViewById(R.id.favor_edit_button);
		listView = (FavorListView) findViewById(R.id.favor_listview);

		listView.setList(items);

		editBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 空的情况下不允许操作
				if (items.size() == 0)
					return;
				if (!listView.isEditing()) {
					listView.editMode();
					editBtn.setImageResource(R.drawable.favor_editing_icon);
				} else {
					listView.finishEditMode();
					editBtn.setImageResource(R.drawable.favor_edit_icon);
				}
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				Intent intent = new Intent(FavorActivity.this,
						DealsDetailActivity.class);
				// position indexes items, the list the view was given.
				intent.putExtra(BundleKey.DEALS_ID,
						items.get(position).dealsId);
				intent.putExtra(BundleKey.SELLER_ID,
						items.get(position).sellerId);
				startActivity(intent);
			}
		});
		listView.setOnItemDeleteClickListener(new OnItemDeleteClickListener() {
			@Override
			public void onItemClick(int position) {
				MyFavorCache cache = new MyFavorCache(FavorActivity.this);
				// Removes the favorite from the local cache by its deals id, then from the server
				// by its record id. items itself is not changed here; the list is refreshed when
				// DeleteFavor gets its reply.
				cache.deleteFavor(items.get(position).dealsId);

				ClientIdCache clientIdCache = new ClientIdCache();
				String clientId = clientIdCache.getCacheData(sp);
				AsyncNetTaskRunner.excuteTask(new DeleteFavorParams(clientId,
						items.get(position).recordId), new DeleteFavor());
			}
		});
		listView.setGuessYourFavorClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FavorActivity.this,
						GuessYouLikeActivity.class);
				startActivity(intent);
			}
		});

		ClientIdCache cache = new ClientIdCache();
		String clientId = cache.getCacheData(sp);
		// Initial fetch; its reply fills items through GetFavorList.
		AsyncNetTaskRunner.excuteTask(
				new GetFavorListParams(clientId), new GetFavorList());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void handleMsg(Message msg) {
		switch (msg.what) {
		case UPDATE_FAVOR_LIST:
			ClientIdCache cache = new ClientIdCache();
			String clientId = cache.getCacheData(sp);
			AsyncNetTaskRunner.excuteTask(
					new GetFavorListParams(clientId), new GetFavorList());
			break;
		default:
			break;
		}
	}

	private class GetFavorList extends BasicNetHandlerTask<Integer> {
		private final static int SUCCESS = 0;
		private final static int FAIL = 1;

		/**
		 * Created in preRequest and dismissed in handleResult, so each request shows one loading
		 * dialog while it runs.
		 */
		private Dialog loadingDialog;
		/**
		 * New for each request; filled by parseData and copied into items only on SUCCESS.
		 */
		private List<Favor> page = new ArrayList<Favor>();

		@Override
		public void preRequest() {
			loadingDialog = new LoadingDialog(FavorActivity.this);
			loadingDialog.show();
		}

		@Override
		public Integer parseData(HttpResponse response) {
			int result = FAIL;
			String responseText = responseToString(response);
			// A body that is literally null is treated as an empty favour array. It then parses as
			// SUCCESS with no items and shows the empty layout instead of counting as a failure.
			if (responseText.equals("null")) {
				responseText = "{\"favour\":[]}";
			}
			try {
				JSONObject jo = new JSONObject(responseText);
				JSONArray jas = JSONArrayMock.mock(jo, "favour");
				JSONObject ja;
				Favor favor;

				for (int i = 0; i < jas.length(); i++) {
					ja = jas.optJSONObject(i);
					favor = new Favor(ja);
					page.add(favor);
				}
				result = SUCCESS;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public void handleResult(Integer result) {
			if (loadingDialog != null && loadingDialog.isShowing())
				loadingDialog.dismiss();
			switch (result) {
			case SUCCESS:
				// Replaced only after the JSON parses, so a malformed response keeps the previous
				// items.
				items.clear();
				items.addAll(page);
				if (items.size() == 0) {
					findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
					// 如果此时仍处于编辑状态，则关闭视图同时将按钮图标还原
					if (listView.isEditing()) {
						listView.finishEditMode();
						editBtn.setImageResource(R.drawable.favor_edit_icon);
					}
				} else
					findViewById(R.id.empty_layout).setVisibility(View.GONE);
				// Handing the list back makes the view pick up the new contents.
				listView.setList(items);
				break;
			case FAIL:
				// items still holds the previous list here, and the empty layout follows it.
				if (items.size() == 0) {
					findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
					// 如果此时仍处于编辑状态，则关闭视图同时将按钮图标还原
					if (listView.isEditing()) {
						listView.finishEditMode();
						editBtn.setImageResource(R.drawable.favor_edit_icon);
					}
				} else
					findViewById(R.id.empty_layout).setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	}

	private class DeleteFavor extends BasicNetHandlerTask<Integer> {
		private final static int SUCCESS = 0;
		private final static int FAIL = 1;

		@Override
		public void preRequest() {

		}

		@Override
		public Integer parseData(HttpResponse response) {
			// The reply's content is not read, and handleResult ignores the value.
			return null;
		}

		@Override
		public void handleResult(Integer result) {
			// Whatever the server answered, the list is fetched again so the view matches the
			// server's state after the delete.
			ClientIdCache clientIdCache = new ClientIdCache();
			String clientId = clientIdCache.getCacheData(sp);
			AsyncNetTaskRunner.excuteTask(
					new GetFavorListParams(clientId), new GetFavorList());
		}
	}
}
