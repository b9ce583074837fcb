/*
 * Pages through the comments for one deal, PAGE_SIZE at a time. onResume sets clear and requests
 * the first page, and the footer view requests the next range, starting at the current list size.
 * Each GetCommentList parses its response into a private page. handleResult then empties
 * commentList if clear is set, appends the page, and shows or hides the footer depending on
 * whether a full page came back. It also switches the empty view and refreshes the adapter. The
 * comment button opens CommentActivity for the same deal and seller, and returning from it runs
 * onResume, which reloads the list from the start.
 */
package cn.renletix.android.acti;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.renletix.android.R;
import cn.renletix.android.cache.ClientIdCache;
import cn.renletix.android.model.BundleKey;
import cn.renletix.android.model.Comment;
import cn.renletix.android.net.GetCommentListParams;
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

public class CommentListActivity extends CommonActivity {
	
	private static final int PAGE_SIZE = 10;
	
	private View returnBtn;
	private View commentBtn;
	private TextView sellerName;
	private ListView commentListView;
	private TextView listFootView;
	
	private BaseAdapter adapter;
	
	/**
	 * Shared by the adapter, the footer's paging request and GetCommentList; its size is the
	 * offset for the next page.
	 */
	private List<Comment> commentList = new ArrayList<Comment>();
	
	private int dealsId = 0;
	private String seller = "";
	/**
	 * onResume sets this flag and the next handleResult to run resets it, so only that response
	 * replaces the list instead of appending to it.
	 */
	private boolean clear = false;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acti_comment_list);
        
        returnBtn = findViewById(R.id.return_button);
        commentBtn = findViewById(R.id.comment_button);
        sellerName = (TextView) findViewById(R.id.seller_name);
        commentListView = (ListView) findViewById(R.id.comment_list);
        // The footer is added before setAdapter, which older Android versions require for
        // addFooterView.
        listFootView = (TextView) LayoutInflater.from(this).inflate(R.layout.list_foot_view, null);
        commentListView.addFooterView(listFootView);
        adapter = new CommentListAdapter(this);
        commentListView.setAdapter(adapter);
        listFootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The next range starts after the comments already loaded. For example, with 10
				// loaded, begin is 10 and end is 20.
				int begin = commentList.size();
				int end = begin + PAGE_SIZE;
				ClientIdCache cache = new ClientIdCache();
				String clientId = cache.getCacheData(sp);
				AsyncNetTaskRunner.excuteTask(new GetCommentListParams(
						clientId, dealsId, begin, end), new GetCommentList());
			}
		});
        
        Intent intent = getIntent();
        // This may be null if the extra is missing; it is shown and passed on to CommentActivity
        // unchanged.
        seller = intent.getStringExtra(BundleKey.SELLER_NAME);
        sellerName.setText(seller);
        dealsId = intent.getIntExtra(BundleKey.DEALS_ID, 0);
        
        init();
    }
    
    private void init() {
    	initReturnClick();
    	initCommentClick();
    }
    
	private void initReturnClick() {
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
    
	private void initCommentClick() {
		commentBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CommentListActivity.this,
						CommentActivity.class);
				intent.putExtra(BundleKey.DEALS_ID, dealsId);
				intent.putExtra(BundleKey.SELLER_NAME, seller);
				startActivity(intent);
			}
		});
	}
	
	private class CommentListAdapter extends BaseAdapter {
		
		private LayoutInflater inflater;
		
		public CommentListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return commentList.size();
		}

		@Override
		public Object getItem(int position) {
			return commentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// Even positions use the left layout and odd positions the right one, so consecutive
			// comments alternate sides. A new view is inflated on every call, because convertView
			// is not used.
			if(position % 2 == 0) {
				view = inflater.inflate(R.layout.list_item_comment_left, null);
			} else {
				view = inflater.inflate(R.layout.list_item_comment_right, null);
			}
			
			TextView userName = (TextView) view.findViewById(R.id.username);
			TextView content = (TextView) view.findViewById(R.id.content);
			TextView commentTime = (TextView) view.findViewById(R.id.comment_time);
			userName.setText(commentList.get(position).name);
			content.setText(commentList.get(position).content);
			commentTime.setText(commentList.get(position).time);

			return view;
		}
		
	}
	
	private class GetCommentList extends BasicNetHandlerTask<Integer> {

		private final static int EMPTY_DATA = 0;
		private final static int UPDATE_LIST_VIEW = 1;
		private final static int UPDATE_LIST_VIEW_AND_NO_MORE_DATA = 2;

		private Dialog loadingDialog;
		private List<Comment> page = new ArrayList<Comment>();

		@Override
		public void preRequest() {
			loadingDialog = new LoadingDialog(
					CommentListActivity.this);

			loadingDialog.show();
		}

		@Override
		public Integer parseData(HttpResponse httpResponse) {
			// EMPTY_DATA stays the result for an empty body, the literal text "null", or a JSON
			// error, and in each of those cases the footer is hidden.
			int result = EMPTY_DATA;
			String responseText = responseToString(httpResponse);
			if (!responseText.equals("") && !responseText.equals("null")) {
				try {
					JSONArray jsonArray = JSONArrayMock.mock(new JSONObject(
							responseText), "dealsComment");
					JSONObject tmp;
					Comment comment;
					for (int i = 0; i < jsonArray.length(); ++i) {
						tmp = jsonArray.optJSONObject(i);
						comment = new Comment(tmp);
						page.add(comment);
					}
					// A short page means no more comments. With PAGE_SIZE 10, 7 items hides the
					// footer. Exactly 10 keeps it visible, and if none remain, the next click
					// returns 0 items (0 < 10) and hides it.
					if(jsonArray.length() < PAGE_SIZE) {
						result = UPDATE_LIST_VIEW_AND_NO_MORE_DATA;
					} else {
						result = UPDATE_LIST_VIEW;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		public void handleResult(Integer result) {
			// The list that the adapter reads changes here, on the main thread. It is cleared
			// when the response arrives, so old comments stay visible until the reload is ready.
			if(clear) {
				commentList.clear();
				clear = false;
			}
			commentList.addAll(page);
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			// The footer is reset to visible with its default text before the switch decides
			// whether to hide it.
			listFootView.setText("更多...");
			listFootView.setVisibility(View.VISIBLE);
			switch (result) {
			case EMPTY_DATA:
			case UPDATE_LIST_VIEW_AND_NO_MORE_DATA:
				// 隐藏foot view，然后继续刷新列表
				listFootView.setVisibility(View.GONE);
			case UPDATE_LIST_VIEW:
				// The empty view follows the list's size after merging, not the result code.
				if (commentList.size() == 0) {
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

	@Override
	public void handleMsg(Message msg) {
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// onResume runs on first display and again each time the user comes back, for example
		// after posting a comment.
		clear = true;
		ClientIdCache cache = new ClientIdCache();
		String clientId = cache.getCacheData(sp);
		// A reload always asks for the first PAGE_SIZE comments, so pages loaded earlier are
		// dropped when the list is cleared.
		AsyncNetTaskRunner.excuteTask(new GetCommentListParams(
				clientId, dealsId, 0, PAGE_SIZE), new GetCommentList());
	}
}
