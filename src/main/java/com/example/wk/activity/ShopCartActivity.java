/*
 * Loads this user's cart rows from the local database into list, and the adapter reports the
 * checked total and count back through onGetSum. Checkout copies the adapter's chosen goods into
 * MainLogic's shared check list, then opens ShopCartCheckActivity with request code 10005. When
 * that screen returns 3, the cart reloads, because paid goods were deleted there, and this screen
 * also returns 3.
 */
package com.example.wk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.activeandroid.query.Select;
import com.example.wk.adapter.ShopCartAdapter;
import com.example.wk.bean.ShopCartBean;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wkevolve.act.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车: the user's goods kept on this device; pick some and check out (ShopCartCheckActivity), or
 * mark some in edit mode and remove them. A payment returns result 3.
 */
public class ShopCartActivity extends BaseActivity implements View.OnClickListener, ShopCartAdapter.Callback {
	private List<ShopCartBean> list = new ArrayList<ShopCartBean>();
	private ShopCartAdapter adapter;
	private TextView rightBtn, sumTv, buyBtn;
	private boolean isEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopcart_layout);
		findViewById(R.id.leftBtn).setOnClickListener(this);
		rightBtn = (TextView) findViewById(R.id.rightBtn);
		rightBtn.setText("编辑");
		rightBtn.setOnClickListener(this);
		findViewById(R.id.checkAll).setOnClickListener(this);
		sumTv = (TextView) findViewById(R.id.sumTv);
		buyBtn = (TextView) findViewById(R.id.buyBtn);
		buyBtn.setOnClickListener(this);
		adapter = new ShopCartAdapter(this, list, this);
		((ListView) findViewById(R.id.listview)).setAdapter(adapter);
		load();
	}

	private void load() {
		// Rows are filtered by the stored login id, so each user sees only their own cart.
		List<ShopCartBean> saved = new Select().from(ShopCartBean.class).where("userId = ?", ConfigApp.getConfig().getString("Id", "")).execute();
		list.clear();
		list.addAll(saved);
		adapter.notifyDataSetChanged();
		// The footer is reset to a sum and a count of 0 after each reload.
		onGetSum(0, 0, false);
	}

	@Override
	public void onGetSum(double sum, int count, boolean isCheckAll) {
		sumTv.setText("合计：￥" + sum);
		buyBtn.setText("结算(" + count + ")");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		case R.id.rightBtn:
			// Edit mode is held both here and in the adapter, and the button label follows it.
			isEdit = !isEdit;
			adapter.setIsEdit(isEdit);
			rightBtn.setText(isEdit ? "完成" : "编辑");
			break;
		case R.id.checkAll:
			adapter.checkAll();
			break;
		case R.id.buyBtn:
			// With nothing chosen, the user stays here and sees a toast.
			if (adapter.getChooseList().isEmpty()) {
				Toast.makeText(this, "请选择商品", Toast.LENGTH_SHORT).show();
				break;
			}
			MainLogic.getIns().getShopCartChekList().clear();
			MainLogic.getIns().getShopCartChekList().addAll(adapter.getChooseList());
			startActivityForResult(new Intent(this, ShopCartCheckActivity.class), 10005);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 10005 && resultCode == 3) {
			load();
			setResult(3);
		}
	}
}
