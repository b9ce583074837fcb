/*
 * Message-receiver contract with only handleMsg, separate from the model package's interface of
 * the same name.
 */
package com.drarotro.android.ui;

import android.os.Message;

public interface IHandler {

	public void handleMsg(Message msg);
	
}
