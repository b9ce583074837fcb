/*
 * Collects a nickname and a comment for one deal and posts them. onCreate fills in the nickname
 * from CommentNameCache and reads the deal id and seller name from the launching intent. It then
 * wires the return button, the submit button and a counter that reports how many of 140 characters
 * are left. Submit checks both fields, stores the nickname, and runs SubmitComment. That task
 * shows a loading dialog, maps the response to SUCCESS or FAIL, shows a toast, and closes the
 * activity on success.
 */
package cn.renletix.android.acti;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.renletix.android.R;
import cn.renletix.android.cache.ClientIdCache;
import cn.renletix.android.cache.CommentNameCache;
import cn.renletix.android.model.BundleKey;
import cn.renletix.android.net.SubmitCommentParams;
import cn.renletix.android.ui.LoadingDialog;

import com.drarotro.android.control.AsyncNetTaskRunner;
import com.drarotro.android.control.BasicNetHandlerTask;
import com.drarotro.android.model.CommonActivity;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends CommonActivity {
	
	/**
	 * The limit is only reported in wordsAlert; nothing in this class stops typing past it.
	 */
	private final int MAX_WORDS = 140;
	/**
	 * %1$d is filled with the number of characters still allowed.
	 */
	private final String alertText = "您还可以输入%1$d字";
	
	private View returnBtn;
	private View submitBtn;
	private TextView sellerName;
	private EditText userNameText;
	private EditText contentText;
	private TextView wordsAlert;
	
	/**
	 * This stays 0 when the intent has no DEALS_ID, and that 0 is sent with the comment as is.
	 */
	private int dealsId = 0;
	private CommentNameCache cnCache = new CommentNameCache();

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acti_comment);
        
        returnBtn = findViewById(R.id.return_button);
        submitBtn = findViewById(R.id.submit_button);
        sellerName = (TextView) findViewById(R.id.seller_name);
        userNameText = (EditText) findViewById(R.id.username);
        contentText = (EditText) findViewById(R.id.content);
        wordsAlert = (TextView) findViewById(R.id.words_alert);
        
        String userName = cnCache.getCacheData(sp);
        // Only a non-empty cached nickname replaces what the layout already shows.
        if(!userName.equals("")) {
        	userNameText.setText(userName);
        }
        
        Intent intent = getIntent();
        dealsId = intent.getIntExtra(BundleKey.DEALS_ID, 0);
        String seller = intent.getStringExtra(BundleKey.SELLER_NAME);
        sellerName.setText(seller);
        
        init();
    }
    
    private void init() {
    	initReturnClick();
    	initSubmitClick();
    	initCommentContentWordsAlert();
    }
    
	private void initReturnClick() {
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initSubmitClick() {
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Because of trim, whitespace-only input counts as empty, and the trimmed values
				// are what get cached and sent.
				String userName = userNameText.getText().toString().trim();
				String content = contentText.getText().toString().trim();
				
				if(userName.equals("")) {
					Toast.makeText(CommentActivity.this, "请输入昵称", Toast.LENGTH_SHORT).show();
				} else if(content.equals("")) {
					Toast.makeText(CommentActivity.this, "请说点什么吧...", Toast.LENGTH_SHORT).show();
				} else {
					// 缓存评论名
					cnCache.setCacheData(sp, userName);
					
					ClientIdCache cache = new ClientIdCache();
					String clientId = cache.getCacheData(sp);

					AsyncNetTaskRunner.excuteTask(new SubmitCommentParams(
							clientId, dealsId, userName, content),
							new SubmitComment());
				}
			}
		});
    }
	
	private void initCommentContentWordsAlert() {
		contentText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// This counts the raw, untrimmed text, so spaces count too. For example, 130
				// characters gives "10" left, and 140 or more gives the maximum-reached message.
				int length = s.toString().length();
				
				String text;
				if(length < MAX_WORDS) {
					text = String.format(alertText, MAX_WORDS - length);
				} else {
					text = "已达到最大输入字数!";
				}

				wordsAlert.setText(text);
			}
		});
	}
	
	private class SubmitComment extends BasicNetHandlerTask<Integer> {

		/**
		 * FAIL is the default, so it covers an unparsable response and any "result" value other
		 * than "success".
		 */
		private final static int FAIL = 1;
		private final static int SUCCESS = 0;

		private Dialog loadingDialog;

		@Override
		public void preRequest() {
			loadingDialog = new LoadingDialog(
					CommentActivity.this);

			loadingDialog.show();
		}

		@Override
		public Integer parseData(HttpResponse httpResponse) {
			int result = FAIL;
			String responseText = responseToString(httpResponse);
			try {
				JSONObject jsonObject = new JSONObject(responseText);
				// optString returns "" for a missing key, which leaves the result as FAIL.
				String successStr = jsonObject.optString("result");
				if (successStr.equals("success")) {
					result = SUCCESS;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public void handleResult(Integer result) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			switch(result) {
			case SUCCESS:
				Toast.makeText(CommentActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
				// Closing returns to the previous screen; when that is CommentListActivity, its
				// onResume reloads the comments, including the new one.
				finish();
				break;
			case FAIL:
				Toast.makeText(CommentActivity.this, "发表评论失败，请重试", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	@Override
	public void handleMsg(Message msg) {
		
	}
}
