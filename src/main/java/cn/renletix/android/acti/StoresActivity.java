/*
 * Shows the branch stores for one deal and seller in a list, and a tap on a phone number places a
 * call. onCreate wires the return button and the adapter, then starts a single request using the
 * cached client ID and the deal and seller IDs from the intent, each 0 when absent. The request
 * task parses the reply into its own list in parseData and only copies it into storeList in
 * handleResult. The adapter and the phone listener both read storeList by position. A failed parse
 * shows a toast and closes the screen.
 */
package cn.renletix.android.acti;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.renletix.android.R;
import cn.renletix.android.cache.ClientIdCache;
import cn.renletix.android.model.BranchStore;
import cn.renletix.android.model.BundleKey;
import cn.renletix.android.net.GetStoresInCityParams;
import cn.renletix.android.ui.LoadingDialog;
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

public class StoresActivity extends CommonActivity {

	private View returnBtn;/** 返回按钮 */
	private ListView storeListView;/** 分店列表控件 */
	/**
	 * Shared by the adapter and the phone click listener; a position in either one indexes this
	 * list.
	 */
	private List<BranchStore> storeList = new ArrayList<BranchStore>();/** 分店列表数据 */
	private BaseAdapter adapter;/** 适配器 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acti_stores_in_city);

		returnBtn = findViewById(R.id.return_button);
		storeListView = (ListView)findViewById(R.id.store_list);

		// Must follow the findViewById calls, because it attaches the listener to returnBtn.
		init();

		// 初始化列表显示
		adapter = new StoreListAdapter(this);
		// The adapter is attached while storeList is still empty; rows appear once the request
		// finishes and notifyDataSetChanged runs.
		storeListView.setAdapter(adapter);

		ClientIdCache cache = new ClientIdCache();
		String clientId = cache.getCacheData(sp);
		Intent intent = getIntent();
		int dealsId = intent.getIntExtra(BundleKey.DEALS_ID, 0);
		int sellerId = intent.getIntExtra(BundleKey.SELLER_ID, 0);
		AsyncNetTaskRunner.excuteTask(
				new GetStoresInCityParams(clientId, dealsId, sellerId), 
				new GetStoresInCity());
	}
	
	@Override
	public void handleMsg(Message msg) {
	}

	/**
	 * 初始化
	 */
	private void init() {
		initReturnClick();
	}

	/**
	 * 返回按钮监听
	 */
	private void initReturnClick() {
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * 拨打电话监听
	 */
	private View.OnClickListener onPhoneClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag holds the row position set in getView, so the number dialled comes from
			// storeList rather than from the view's text.
			int position = (Integer)v.getTag();
			CommunicationUtil.call(StoresActivity.this, storeList.get(position).phone);
		}
	};
	
	/**
	 * 获取同城分店，list适配器
	 */
	private class StoreListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public StoreListAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return storeList.size();
		}

		@Override
		public Object getItem(int position) {
			return storeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, so each lookup below
			// finds fresh views.
			View view = inflater.inflate(R.layout.list_item_store, null);
			TextView storeName = (TextView)view.findViewById(R.id.store_name);
			TextView address = (TextView)view.findViewById(R.id.address);
			TextView phone = (TextView)view.findViewById(R.id.phone);

			storeName.setText(storeList.get(position).sellerName);
			address.setText(storeList.get(position).address);
			phone.setText(storeList.get(position).phone);
			phone.setTag(position);// 这里设置tag是为了在点击事件里获取分店
			phone.setOnClickListener(onPhoneClickListener);
			View phoneLayout = view.findViewById(R.id.phone_layout);
			// A store with an empty phone hides the phone block; because rows are never reused,
			// nothing has to show it again.
			if(storeList.get(position).phone.equals("")) {
				phoneLayout.setVisibility(View.GONE);
			}

			return view;
		}
	}
	
	/**
	 * 获取同城分店
	 */
	private class GetStoresInCity extends BasicNetHandlerTask<Integer> {
		private static final int SUCCESS = 0;
		private static final int FAIL = 1;

		private Dialog loadingDialog;// 加载对话框
		/**
		 * Filled in parseData and merged into storeList only in handleResult, so the adapter's
		 * list changes in one step.
		 */
		private List<BranchStore> page = new ArrayList<BranchStore>();

		@Override
		public void preRequest() {
			loadingDialog = new LoadingDialog(StoresActivity.this);
			loadingDialog.show();
		}

		@Override
		public Integer parseData(HttpResponse response) {
			int result = FAIL;
			String responseText = responseToString(response);

			try {
				// A body that is not a JSON object lands in the catch and leaves result as FAIL.
				JSONObject json = new JSONObject(responseText);
				// 取出分店列表数据
				JSONArray array = JSONArrayMock.mock(json, "sellerSimple");
				for(int i = 0; i < array.length(); i++) {
					BranchStore bs = new BranchStore(array.optJSONObject(i));
					page.add(bs);
				}
				
				result = SUCCESS;
			} catch(JSONException e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		public void handleResult(Integer result) {
			// The list that the adapter reads changes here, on the main thread, appended without
			// clearing, so a second run would duplicate rows.
			storeList.addAll(page);
			// The dialog is dismissed for both outcomes before the result is acted on.
			if(loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}

			switch(result) {
			case SUCCESS:
				// 设置无数据显示
				if(storeList.size() == 0) {
					findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.empty_layout).setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
				break;
			case FAIL:
				Toast.makeText(StoresActivity.this, "获取同城分店失败", Toast.LENGTH_SHORT).show();
				finish();
				break;
			default:
				break;
			}
		}
	}
}
