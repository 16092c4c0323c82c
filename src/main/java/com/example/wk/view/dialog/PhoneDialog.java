/*
 * Shows the given numbers in a plain list as the dialog's content. A tap on one dismisses the
 * dialog and passes that number to the callback.
 */
package com.example.wk.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * Lets the user pick one of several phone numbers.
 */
public class PhoneDialog extends Dialog {

	public PhoneDialog(Context context, final List<String> phones, final PhotoDialogCallBack callBack) {
		super(context);
		ListView listView = new ListView(context);
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, phones));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog is dismissed before the callback runs. phones.get(position) works
				// because the adapter shows this same list in the same order.
				dismiss();
				callBack.onItemClick(phones.get(position));
			}
		});
		setContentView(listView);
	}

	public interface PhotoDialogCallBack {
		void onItemClick(String phone);
	}
}
