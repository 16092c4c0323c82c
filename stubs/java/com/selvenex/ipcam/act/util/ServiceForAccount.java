// Stand-in for ServiceForAccount of the IP-camera SDK (com.selvenex.ipcam.act.util): the camera account's
// stored values.
package com.selvenex.ipcam.act.util;

import android.content.Context;

public class ServiceForAccount {
	private Context context;

	public ServiceForAccount(Context context) {
		this.context = context;
	}

	public String getValueByKey(String key) {
		return context.getSharedPreferences("ipcam_account", Context.MODE_PRIVATE).getString(key, "");
	}
}
