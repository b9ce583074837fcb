/*
 * Loads the service's introduction from the server and shows it as one block of text. onCreate
 * binds the views, reads the client id from ClientIdCache and hands a GetIntroduceParams request
 * with a GetIntroduce handler to AsyncNetTaskRunner. The handler opens a LoadingDialog in
 * preRequest and turns the reply into an Introduce in parseData. In handleResult it closes the
 * dialog, then either fills contentText through introduceToText and appendPart or shows a failure
 * toast. The return button only finishes the activity.
 */
package cn.renletix.android.acti;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.renletix.android.R;
import cn.renletix.android.cache.ClientIdCache;
import cn.renletix.android.model.Introduce;
import cn.renletix.android.net.GetIntroduceParams;
import cn.renletix.android.ui.LoadingDialog;

import com.drarotro.android.control.AsyncNetTaskRunner;
import com.drarotro.android.control.BasicNetHandlerTask;
import com.drarotro.android.model.CommonActivity;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the service's introduction from the server: what it is, how to reach it, its terms of
 * service and its disclaimer, each part under its heading.
 */
public class AboutUsActivity extends CommonActivity {

	private View returnBtn;
	private TextView contentText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acti_about_us);

		returnBtn = findViewById(R.id.return_button);
		contentText = (TextView) findViewById(R.id.content);
		initReturnClick();

		ClientIdCache cache = new ClientIdCache();
		String clientId = cache.getCacheData(sp);
		// The views are bound before the request starts, because handleResult writes into
		// contentText once the reply arrives.
		AsyncNetTaskRunner.excuteTask(new GetIntroduceParams(clientId), new GetIntroduce());
	}

	private void initReturnClick() {
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Left empty, since this screen's data arrives through GetIntroduce.handleResult.
	 */
	@Override
	public void handleMsg(Message msg) {
	}

	/**
	 * Empty parts are left out.
	 */
	private String introduceToText(Introduce introduce) {
		StringBuilder sb = new StringBuilder();
		appendPart(sb, "服务介绍", introduce.intro);
		appendPart(sb, "联系我们", introduce.contact);
		appendPart(sb, "服务条款", introduce.termsofservice);
		appendPart(sb, "免责声明", introduce.indemnification);
		return sb.toString();
	}

	private void appendPart(StringBuilder sb, String heading, String text) {
		if (text.equals("")) {
			return;
		}
		// The blank line goes only between parts, never before the first one shown. For example,
		// with only contact and indemnification set, the text is the contact heading, a newline,
		// the contact text, a blank line, the disclaimer heading, a newline and the disclaimer
		// text.
		if (sb.length() > 0) {
			sb.append("\n\n");
		}
		sb.append(heading).append("\n").append(text);
	}

	private class GetIntroduce extends BasicNetHandlerTask<Introduce> {

		private Dialog loadingDialog;

		@Override
		public void preRequest() {
			// The dialog opened here is the one handleResult closes.
			loadingDialog = new LoadingDialog(AboutUsActivity.this);
			loadingDialog.show();
		}

		/**
		 * Null when the answer is empty or not a JSON object.
		 */
		@Override
		public Introduce parseData(HttpResponse response) {
			Introduce introduce = null;
			String responseText = responseToString(response);
			// Both an empty body and the literal text null count as no data. A body that is not a
			// JSON object makes JSONObject throw JSONException; it is caught, and introduce stays
			// null.
			if (!responseText.equals("") && !responseText.equals("null")) {
				try {
					introduce = new Introduce(new JSONObject(responseText));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return introduce;
		}

		@Override
		public void handleResult(Introduce result) {
			// Dismisses only a dialog that exists and is still on screen.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			// A null result, from an empty or unparsable reply, shows the toast and leaves the
			// text view as the layout set it.
			if (result != null) {
				contentText.setText(introduceToText(result));
			} else {
				Toast.makeText(AboutUsActivity.this, "获取介绍信息失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
