/*
 * A shared instance whose context is replaced on every getIns call, so checkUpdate works with the
 * most recent caller's context. checkUpdate compares the offered version with the installed
 * versionName read as a number. It then either toasts, when asked, that nothing is newer or that a
 * download is running, or shows a notice dialog. Accepting the dialog starts DownloadService with
 * the version and URL.
 */
package com.example.wk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.WindowManager;
import android.widget.Toast;

import com.example.wk.bean.VersionEntity;
import com.example.wk.service.DownloadService;
import com.example.wkevolve.act.R;

/** Offers a newer version (as IntroduceAcitivity does) from any context, a service too. */
public class UpdateManager {
	private static UpdateManager ins;
	private Context context;

	public static UpdateManager getIns(Context context) {
		if (ins == null) {
			ins = new UpdateManager();
		}
		// Overwritten on every call, even when the instance already exists.
		ins.context = context;
		return ins;
	}

	public void checkUpdate(VersionEntity entity, boolean showToast) {
		double current = 0;
		try {
			// versionName is read as a double, e.g. "1.5" gives 1.5; a name that does not parse,
			// such as "1.2.3", leaves current at 0.
			current = Double.parseDouble(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An equal version counts as up to date.
		if (entity.getVersion() <= current) {
			if (showToast)
				Toast.makeText(context, R.string.soft_update_no, Toast.LENGTH_SHORT).show();
		} else if (DownloadService.getIsDowLoading()) {
			if (showToast)
				Toast.makeText(context, R.string.soft_updating, Toast.LENGTH_SHORT).show();
		} else {
			showNoticeDialog(entity);
		}
	}

	private void showNoticeDialog(final VersionEntity entity) {
		// Captured so the button starts the service with the context the dialog was built from,
		// even if a later getIns replaces it.
		final Context ctx = context;
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(R.string.soft_update_title);
		builder.setMessage(new StringBuilder(ctx.getString(R.string.soft_update1)).append(entity.getVersion())
				.append(ctx.getString(R.string.soft_update2)).append("\n\n").append("更新内容：\n")
				.append(entity.getContent().replace(" ", "\n")).toString());
		builder.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent it = new Intent(ctx, DownloadService.class);
				// The version and download URL travel as extras named "version" and "url".
				it.putExtra("version", entity.getVersion());
				it.putExtra("url", entity.getUrl());
				ctx.startService(it);
			}
		});
		builder.setNegativeButton(R.string.soft_update_later, null);
		Dialog dialog = builder.create();
		// A touch outside does not dismiss it, so the user must press a button.
		dialog.setCanceledOnTouchOutside(false);
		if (!(ctx instanceof Activity)) {
			// outside an activity the dialog needs the overlay window (SYSTEM_ALERT_WINDOW in the manifest)
			dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
					: WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		dialog.show();
	}
}
