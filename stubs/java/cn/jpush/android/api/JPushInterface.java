// Stand-in for JPushInterface of the JPush SDK (cn.jpush.android.api): the push service is not rebuilt;
// setAlias answers its callback with success (0) as the service does once the alias is set.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void resumePush(Context context) {
	}

	public static void stopPush(Context context) {
	}

	public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null)
					callback.gotResult(0, alias, null);
			}
		});
	}
}
