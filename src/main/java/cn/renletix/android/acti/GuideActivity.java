/*
 * A screen with no behaviour of its own; incoming messages are ignored.
 */
package cn.renletix.android.acti;

import android.os.Message;

import com.drarotro.android.model.CommonActivity;

public class GuideActivity extends CommonActivity {

	@Override
	public void handleMsg(Message msg) {
		
	}

}
