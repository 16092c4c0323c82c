/*
 * Covers the school-fee flow for a parent who has not paid. The fee reminder at sign-in leads into
 * the shop, a service goes into the cart and through checkout, and the payment ends unpaid.
 * services() does the shared part and returns the loaded services list; the tests then either buy
 * from it or count its rows.
 */
package com.example.wk.shop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.wk.AppRun;
import com.example.wk.util.ConfigApp;
import com.example.wkevolve.act.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The school fee: the reminder, the school's services, paying through the payment stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
	/** The services tab of the shop an unpaid parent reaches from the fee reminder. */
	static ListView services() throws Exception {
		Activity home = AppRun.login("parent4");
		// The reminder dialog is matched by its title, so another dialog shown at sign-in is not
		// pressed instead.
		AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "付费提醒".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		Activity shop = AppRun.next(home);
		shop.findViewById(R.id.virtual).performClick();
		// The PullToRefreshListView wraps the real ListView, so rows are read and clicked on
		// getRefreshableView().
		final ListView l = ((PullToRefreshListView) shop.findViewById(R.id.listview)).getRefreshableView();
		AppRun.waitFor(() -> l.getAdapter().getCount() > 1);
		return l;
	}

	@Test
	public void feePaymentEndsUnpaid() throws Exception {
		ListView l = services();
		// Position 1 opens the service detail screen, whose joinBtn puts the service in the cart.
		l.performItemClick(null, 1, 1);
		Activity shop = (Activity) l.getContext();
		AppRun.next(shop).findViewById(R.id.joinBtn).performClick();
		assertEquals("已加入购物车！", AppRun.toast());
		Activity cart = AppRun.open(shop, R.id.rightBtn);
		cart.findViewById(R.id.checkAll).performClick();
		// checkAll selects every cart item, and with one service in the cart the buy button shows
		// a count of 1.
		assertEquals("结算(1)", ((TextView) cart.findViewById(R.id.buyBtn)).getText().toString());
		final Activity check = AppRun.open(cart, R.id.buyBtn);
		check.findViewById(R.id.payBtn).performClick();
		// The pay call fails, yet the order must exist: row 0 waits for payment, its number text
		// is more than the bare label, and uac_fee_stt in the config stays "1".
		AppRun.waitFor(() -> "支付失败，订单未支付".equals(AppRun.toast()));
		ListView orders = (ListView) check.findViewById(R.id.listview);
		View row = orders.getAdapter().getView(0, null, orders);
		assertEquals("等待付款", ((TextView) row.findViewById(R.id.right)).getText().toString());
		assertNotEquals("订单号：", ((TextView) row.findViewById(R.id.noTv)).getText().toString());
		assertEquals("1", ConfigApp.getConfig().getString("uac_fee_stt", ""));
	}

	@Test
	public void expiredServicesAreHidden() throws Exception {
		ListView l = services();
		// Exactly two rows must remain, since expired services are left out.
		assertEquals(2, l.getAdapter().getCount());
	}
}
