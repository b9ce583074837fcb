/*
 * Alert dialog with a single neutral button that runs an optional action and then dismisses the
 * dialog. Each show call sets the title and message on the shared builder and creates a new
 * dialog.
 */
package com.drarotro.android.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class PopupAlertDialog {
	
	private AlertDialog.Builder builder;
	
	private IAction action;
	
	public PopupAlertDialog(Context context, IAction... actions) {
		builder = new AlertDialog.Builder(context);
		builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(action!=null)
					action.doAction();
				dialog.dismiss();
			}
		});
		// Only the first of the varargs actions is kept; with none, the button just dismisses.
		if(actions!=null && actions.length>0)
			action = actions[0];
	}
	
	public void show(String title, String alertMsg) {
		builder.setTitle(title);
		builder.setMessage(alertMsg);
		builder.create().show();
	}
	
	
	public interface IAction {
		public void doAction();
	}
}
