/*
 * Base for the growth-record fragments, supplying helpers that toggle fields between a read-only
 * TextView and an editable EditText, plus a confirmation dialog before edits are discarded.
 */
package com.example.wk.fragment.chengzhang;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.wk.util.StringUtil;

public class ChengzhangBaseFragment extends Fragment {
	protected boolean enableflag = false;
	protected boolean editflag = false;

	protected void setEnable(TextView tv, boolean flag,String s) {
		tv.setEnabled(flag);
		if (flag) {
			if (StringUtil.isStringEmpty(tv.getText().toString().trim())
					&& !StringUtil.isStringEmpty(s)) {
				// The hint shows only when enabling a field whose text is blank and a non-empty
				// hint is given; disabling always clears the hint.
				tv.setHint(s);
				tv.setVisibility(View.VISIBLE);
			}
		} else {
			tv.setHint(null);
		}
	}

	protected void setEnable(EditText et, boolean flag, TextView tv) {
		if (flag) {
			// Entering edit mode seeds the EditText from the displayed text; leaving it just swaps
			// visibility and does not copy the edits back.
			et.setText(tv.getText());
			et.setVisibility(View.VISIBLE);
			tv.setVisibility(View.GONE);
		} else {
			et.setVisibility(View.GONE);
			tv.setVisibility(View.VISIBLE);
		}
	}

	protected void setEnable(EditText et, boolean flag, TextView tv, String s,
			boolean edit) {
		if (flag) {
			et.setText(tv.getText());
			et.setVisibility(View.VISIBLE);
			tv.setVisibility(View.GONE);
			if (StringUtil.isStringEmpty(et.getText().toString().trim())) {
				et.setHint(s);
			}
		} else {
			et.setVisibility(View.GONE);
			tv.setVisibility(View.VISIBLE);
			// Edited text is written back only when edit is true; passing false leaves the earlier
			// text shown and drops the edits.
			if (edit) {
				tv.setText(et.getText().toString());
			}
		}
	}

	/**
	 * Only the positive button runs callback; the negative button just closes the dialog.
	 */
	protected void showCancelDialog(Context context, final CancelCallback callback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("取消编辑").setMessage("将失去所有编辑内容")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						callback.callback();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		builder.create().show();
	}
	
	interface CancelCallback{
		public void callback();
	}
}
