package com.alipay.sdk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.example.wk.activity.CommodityDetailActivity;
import com.example.wk.bean.CommodityBean;
import com.example.wk.util.ConfigApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The shop hands the pay result to CommodityDetailActivity's handler: the stand-in never pays. */
@RunWith(RobolectricTestRunner.class)
public class PayTaskTest {

	@Test
	public void paymentComesBackUnpaid() {
		ConfigApp.getConfig().edit().putString("uac_fee_stt", "1").commit();
		CommodityBean cb = new CommodityBean();
		cb.setName("校服");
		CommodityDetailActivity activity = Robolectric.buildActivity(CommodityDetailActivity.class,
				new Intent().putExtra("cb", cb)).setup().get();
		CommodityDetailActivity.sendHandlerMessage(1, new PayTask(activity).pay("out_trade_no=\"1\"&total_fee=\"0.01\""));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertEquals("1", ConfigApp.getConfig().getString("uac_fee_stt", ""));
		assertTrue(activity.isFinishing());
	}
}
