/*
 * Wraps an AlertDialog.Builder that holds a list of items and a click listener; each show call
 * builds and shows a new dialog from that builder.
 */
package com.drarotro.android.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ItemSelectDialog {

	private AlertDialog.Builder builder;
	

	
	public ItemSelectDialog(Context context, String[] items, DialogInterface.OnClickListener listener) {
		builder = new AlertDialog.Builder(context);
		builder.setItems(items, listener);
	}
	
	public void show() {
		builder.create().show();
	}
}
