// Stand-in for PayTask of the Alipay SDK (com.alipay.sdk.app): the billing service is not rebuilt, so no
// payment is made; pay() answers as Alipay does when the user backs out (resultStatus 6001).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	public String pay(String payInfo) {
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
