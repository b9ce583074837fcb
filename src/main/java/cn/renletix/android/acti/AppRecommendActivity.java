/*
 * Shows a list of recommended apps fetched from the network and opens a tapped app's download path
 * in the browser. onCreate binds the list view to an adapter that reads appList, then runs a
 * GetAppList task with the cached client id. That task shows a loading dialog, parses the JSON
 * response into its own page list, and then in handleResult appends the page, switches the empty
 * view and refreshes the adapter. Tapping a row sends an AppLog task with that app's id and name,
 * whose handlers do nothing, and then opens the browser.
 */
package cn.renletix.android.acti;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.renletix.android.R;
import cn.renletix.android.cache.ClientIdCache;
import cn.renletix.android.model.AppInfo;
import cn.renletix.android.net.AppLogParams;
import cn.renletix.android.net.GetAppListParams;
import cn.renletix.android.ui.LoadingDialog;
import cn.renletix.android.util.AsyncImageLoader;
import cn.renletix.android.util.JSONArrayMock;

import com.drarotro.android.control.AsyncNetTaskRunner;
import com.drarotro.android.control.BasicNetHandlerTask;
import com.drarotro.android.model.CommonActivity;
import com.drarotro.android.util.CommunicationUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppRecommendActivity extends CommonActivity {

	private View returnBtn;
	private ListView appListView;

	private BaseAdapter adapter;

	/**
	 * The adapter, the row click listener and GetAppList all share this list, and a row position
	 * is used directly as an index into it.
	 */
	private List<AppInfo> appList = new ArrayList<AppInfo>();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acti_app_recommend);

		returnBtn = findViewById(R.id.return_button);
		initReturnClick();
		appListView = (ListView) findViewById(R.id.app_list);
		adapter = new AppListAdapter(this);
		appListView.setAdapter(adapter);

		appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 记录日志
				ClientIdCache cache = new ClientIdCache();
				String clientId = cache.getCacheData(sp);
				// The browser opens straight after the log task is queued; it does not wait for
				// the log request, and the log's result is never used.
				AsyncNetTaskRunner.excuteTask(new AppLogParams(clientId,
						appList.get(position).id, appList.get(position).appName),
						new AppLog());
				CommunicationUtil.callBrowser(AppRecommendActivity.this,
						appList.get(position).downloadPath);
			}
		});
		
		// 获取推荐应用列表
		ClientIdCache cache = new ClientIdCache();
		String clientId = cache.getCacheData(sp);
		// This is the only place the list is requested. handleResult appends to appList without
		// clearing it, so a second request here would duplicate entries.
		AsyncNetTaskRunner
				.excuteTask(new GetAppListParams(clientId), new GetAppList());
	}

	private void initReturnClick() {
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private class AppListAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		/**
		 * Holds one inflated row per position and never removes any, so each position is inflated
		 * once and reused after that; convertView is ignored.
		 */
		private SparseArray<View> viewMap = new SparseArray<View>();

		public AppListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return appList.size();
		}

		@Override
		public Object getItem(int position) {
			return appList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = viewMap.get(position);
			if (view == null) {
				view = inflater.inflate(R.layout.list_app_recommend, null);
				viewMap.append(position, view);
			}
			ImageView imageView = (ImageView) view.findViewById(R.id.icon);
			// The icon load runs on every getView call, including calls that reuse a cached row.
			AsyncImageLoader.load(imageView, appList.get(position).appLogo);
			TextView appName = (TextView) view.findViewById(R.id.name);
			TextView description = (TextView) view
					.findViewById(R.id.description);

			appName.setText(appList.get(position).appName);
			description.setText(appList.get(position).description);
			return view;
		}
	}

	private class GetAppList extends BasicNetHandlerTask<Integer> {

		private final static int EMPTY_DATA = 0;
		private final static int UPDATE_LIST_VIEW = 1;

		private Dialog loadingDialog;
		/**
		 * Each request gets a new GetAppList instance, so this list holds only the items parsed
		 * from that one response.
		 */
		private List<AppInfo> page = new ArrayList<AppInfo>();

		@Override
		public void preRequest() {
			loadingDialog = new LoadingDialog(AppRecommendActivity.this);

			loadingDialog.show();
		}

		@Override
		public Integer parseData(HttpResponse httpResponse) {
			// EMPTY_DATA stays the result for an empty body, the literal text "null", or a JSON
			// error.
			int result = EMPTY_DATA;
			String responseText = responseToString(httpResponse);
			if (!responseText.equals("") && !responseText.equals("null")) {
				try {
					// JSONArrayMock.mock is given the response object and the key "app", and the
					// array it returns is the one that gets iterated.
					JSONArray jsonArray = JSONArrayMock.mock(new JSONObject(
							responseText), "app");
					JSONObject tmp;
					AppInfo info;
					for (int i = 0; i < jsonArray.length(); ++i) {
						// optJSONObject returns null for an element that is not a JSON object, and
						// that null is passed to AppInfo unchanged.
						tmp = jsonArray.optJSONObject(i);
						info = new AppInfo(tmp);
						page.add(info);
					}
					// This is reached only if the whole array was read without a JSONException.
					// Items parsed before an exception are still added in handleResult.
					result = UPDATE_LIST_VIEW;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		public void handleResult(Integer result) {
			// The list that the adapter reads changes here, on the main thread, not in parseData.
			appList.addAll(page);
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			// Both codes take the same path. The empty view follows appList's size, not the result
			// code, so a failed response still leaves earlier items on screen.
			switch (result) {
			case EMPTY_DATA:
			case UPDATE_LIST_VIEW:
				if (appList.size() == 0) {
					findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.empty_layout).setVisibility(View.GONE);
				}

				adapter.notifyDataSetChanged();
				break;
			default:
				Log.d(TAG, "some inconceivable happened");
				break;
			}
		}
	}

	/**
	 * 记录日志
	 */
	private class AppLog extends BasicNetHandlerTask<Integer> {

		@Override
		public void preRequest() {

		}

		@Override
		public Integer parseData(HttpResponse httpResponse) {

			// Nothing is parsed from the log response, and handleResult ignores the value.
			return null;
		}

		@Override
		public void handleResult(Integer result) {

		}

	}

	/**
	 * No messages are handled by this activity.
	 */
	@Override
	public void handleMsg(Message msg) {

	}

}
