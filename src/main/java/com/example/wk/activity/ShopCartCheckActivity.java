/*
 * Builds one unpaid OrderBean from a copy of MainLogic's check list, sums its price with
 * BigDecimal, and shows it through OrderAdapter. Pay first asks the server for signed pay info and
 * the order number. It then runs the Alipay PayTask on a background thread and handles the
 * returned status back on the UI thread. Only status "9000" marks the order paid, deletes those
 * goods from the local cart and returns result 3.
 */
package com.example.wk.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.example.wk.activeandroid.query.Delete;
import com.example.wk.adapter.OrderAdapter;
import com.example.wk.application.AppApplication;
import com.example.wk.bean.OrderBean;
import com.example.wk.bean.ShopCartBean;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ApiRequest;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.DateUtil;
import com.example.wk.util.Result;
import com.example.wkevolve.act.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单: the goods picked (MainLogic's check list) as one order; 支付 creates it on the server and
 * pays it through Alipay's PayTask. The order then shows 已完成 when paid, else 等待付款.
 */
public class ShopCartCheckActivity extends BaseActivity implements View.OnClickListener {
	private RequestQueue mrq;
	private OrderBean order;
	private OrderAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopcart_check);
		mrq = Volley.newRequestQueue(this);
		// Copied so that later changes to the shared list do not alter this order.
		List<ShopCartBean> goods = new ArrayList<ShopCartBean>(MainLogic.getIns().getShopCartChekList());
		BigDecimal sum = new BigDecimal("0.0");
		for (ShopCartBean g : goods) {
			// Each price goes through its string form into BigDecimal, so e.g. 0.1 × 3 sums to
			// exactly 0.3 rather than a binary double result.
			sum = sum.add(new BigDecimal(g.getPrice() + "").multiply(new BigDecimal(g.getCount())));
		}
		// The order number starts empty and is filled from the server's reply.
		order = new OrderBean("", DateUtil.getNowDate("yyyy-MM-dd HH:mm:ss"), sum.doubleValue(), goods);
		adapter = new OrderAdapter(this, Arrays.asList(order));
		((ListView) findViewById(R.id.listview)).setAdapter(adapter);
		findViewById(R.id.leftBtn).setOnClickListener(this);
		findViewById(R.id.payBtn).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		mrq.stop();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.leftBtn) {
			finish();
		} else if (v.getId() == R.id.payBtn && order.getStatus() == 0) {
			JSONArray items = new JSONArray();
			try {
				for (ShopCartBean g : order.getList()) {
					items.put(new JSONObject().put("sim_id", g.getComId()).put("count", g.getCount()));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ApiRequest.post(this, mrq, AppApplication.BIZ_TYPE.CREATE_PAY_INFO, new ApiRequest.Done() {
				@Override
				public void onData(JSONObject data) {
					order.setOrderNo(data.optString("out_trade_no"));
					adapter.notifyDataSetChanged();
					// The signature and sign type are appended to the server's order string in the
					// same quoted key="value" form.
					pay(data.optString("order_info") + "&sign=\"" + data.optString("sign") + "\"&sign_type=\"RSA\"");
				}
			}, "sch_id", ConfigApp.getConfig().getString("schoolId", ""), "total_fee", order.getPrice(), "items", items);
		}
	}

	private void pay(final String payInfo) {
		// PayTask.pay blocks until the payment flow ends, so it runs off the main thread; UI and
		// database work come back through runOnUiThread.
		new Thread() {
			@Override
			public void run() {
				final String status = new Result(new PayTask(ShopCartCheckActivity.this).pay(payInfo)).resultStatus;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (TextUtils.equals(status, "9000")) {
							order.setStatus(1);
							for (ShopCartBean g : order.getList()) {
								// Removes each paid item from this user's local cart by comId, so
								// ShopCartActivity's reload no longer shows it.
								new Delete().from(ShopCartBean.class).where("userId = ? and comId = ?", ConfigApp.getConfig().getString("Id", ""), g.getComId()).execute();
							}
							ConfigApp.getConfig().edit().putString("uac_fee_stt", "0").commit();
							setResult(3);
							Toast.makeText(ShopCartCheckActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
						} else {
							// Status 8000 shows a pending message; any other status counts as
							// failure, and the order stays unpaid so pay can be tapped again.
							Toast.makeText(ShopCartCheckActivity.this, TextUtils.equals(status, "8000") ? "支付结果确认中" : "支付失败，订单未支付", Toast.LENGTH_SHORT).show();
						}
						adapter.notifyDataSetChanged();
					}
				});
			}
		}.start();
	}
}
