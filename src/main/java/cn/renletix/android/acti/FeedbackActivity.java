/*
 * Lets the user write feedback with an optional email and send it to the server. A text watcher
 * keeps a counter of the characters left under the 140-character limit. Submitting rejects blank
 * content, then runs the Feedback task, which shows a loading dialog while it waits. The activity
 * closes only when the server replies with success; otherwise it shows a toast and keeps the text.
 */
package cn.renletix.android.acti;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.renletix.android.R;
import cn.renletix.android.cache.ClientIdCache;
import cn.renletix.android.net.FeedbackParams;
import cn.renletix.android.ui.LoadingDialog;

import com.drarotro.android.control.AsyncNetTaskRunner;
import com.drarotro.android.control.BasicNetHandlerTask;
import com.drarotro.android.model.CommonActivity;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends CommonActivity {

	private View returnBtn;
	private View submitBtn;

	private EditText emailText;
	private EditText contentText;
	private TextView wordsAlert;

	/**
	 * The limit counts characters as String length, not words: typing 100 characters leaves 40.
	 */
	private final int MAX_WORDS = 140;
	/**
	 * %1$d is filled with the number of characters left.
	 */
	private final String alertText = "您还可以输入%1$d字";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acti_feedback);

		returnBtn = findViewById(R.id.return_button);
		submitBtn = findViewById(R.id.submit_button);
		emailText = (EditText) findViewById(R.id.username);
		contentText = (EditText) findViewById(R.id.content);
		wordsAlert = (TextView) findViewById(R.id.words_alert);
		init();
	}

	private void init() {
		initReturnClick();
		initSubmitClick();
		// The listeners are attached only after onCreate has found every view they use.
		initWordsAlert();
	}

	private void initReturnClick() {
		returnBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initSubmitClick() {
		submitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String email = emailText.getText().toString().trim();
				String content = contentText.getText().toString().trim();

				// The content is trimmed first, so whitespace alone counts as empty and no request
				// is sent; the email may be empty and is sent as it is.
				if (content.equals("")) {
					Toast.makeText(FeedbackActivity.this, "请告诉我们您的想法...",
							Toast.LENGTH_SHORT).show();
					return;
				}

				ClientIdCache cache = new ClientIdCache();
				String clientId = cache.getCacheData(sp);

				AsyncNetTaskRunner.excuteTask(new FeedbackParams(clientId,
						email, content), new Feedback());
			}
		});
	}

	private void initWordsAlert() {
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
				int length = s.toString().length();
				String text;
				// Below the limit the number left is shown; at 140 or more a fixed message takes
				// its place, so the count never shows zero or a negative number.
				if (length < MAX_WORDS)
					text = String.format(alertText, MAX_WORDS - length);
				else
					text = "已达到最大输入字数!";
				wordsAlert.setText(text);
			}
		});
	}

	/**
	 * No messages are handled by this screen.
	 */
	@Override
	public void handleMsg(Message msg) {
	}

	private class Feedback extends BasicNetHandlerTask<Integer> {
		private final static int SUCCESS = 0;
		private final static int FAIL = 1;

		private Dialog loadingDialog;

		@Override
		public void preRequest() {
			loadingDialog = new LoadingDialog(FeedbackActivity.this);
			loadingDialog.show();
		}

		@Override
		public Integer parseData(HttpResponse response) {
			int result = FAIL;
			String responseText = responseToString(response);
			try {
				JSONObject jo = new JSONObject(responseText);
				// optString returns an empty string when result is missing, so only an explicit
				// success counts as SUCCESS; malformed JSON also leaves FAIL.
				String resultStr = jo.optString("result");
				if (resultStr.equals("success"))
					result = SUCCESS;
				else
					result = FAIL;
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
				Toast.makeText(FeedbackActivity.this, "感谢您的宝贵意见！",
						Toast.LENGTH_SHORT).show();
				// The screen closes only on success; on failure the text stays so the user can
				// send it again.
				finish();
				break;
			case FAIL:
				Toast.makeText(FeedbackActivity.this, "发送失败，请重试",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}
}
