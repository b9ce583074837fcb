/*
 * Message-receiver contract; CommonActivity finishes itself on the FINISH code and passes every
 * other message to handleMsg.
 */
package com.drarotro.android.model;

import android.os.Message;

public interface IHandler {

	public static final int FINISH = 0x888001;
	
	public void handleMsg(Message msg);

	public IHandleHolder getHolder();
}
