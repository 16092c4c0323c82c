/*
 * Lists the accounts saved in the local database, lets the user delete saved accounts, and
 * switches the app to another account. Tapping a row outside edit mode sends a session-remove
 * request for the current account. On reply and on error alike, switchTo clears the shared
 * preferences, stops push, stores the chosen account's name and password, sets result 1 and
 * finishes. The delete flag, toggled by rightBtn and passed to the adapter, decides whether a row
 * tap deletes or switches. The footer row opens AddUserActivity unless three or more accounts are
 * already saved.
 */
package com.example.wk.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.example.wk.activeandroid.query.Delete;
import com.example.wk.activeandroid.query.Select;
import com.example.wk.adapter.UserAdapter;
import com.example.wk.bean.UserBean;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.LogUtil;
import com.example.wk.util.MyJsonObjectRequest;
import com.example.wkevolve.act.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SwitchOverActivity extends BaseActivity implements View.OnClickListener {
	
	private Context context;
	private ListView listView;
	private UserAdapter adapter;
	private List<UserBean> list = new ArrayList<UserBean>();
	private ImageButton leftBtn;
	private TextView rightBtn;
	private RelativeLayout top;
	/**
	 * True while in edit mode. Row taps then open delete dialogs instead of switching, and the
	 * footer row does nothing.
	 */
	private boolean delete = false;
	/**
	 * Shown by reqForUnBinding and dismissed only in switchTo, which both response listeners call.
	 */
	private ProgressDialog pd;
	private RequestQueue mrq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.switchoverlayout);
		context = this;
		mrq = Volley.newRequestQueue(context);
		initView();
	}
	
	@Override
	protected void onResume() {
		// Reloads the accounts on every resume, so an account added in AddUserActivity appears on
		// return. Because list is replaced with a new instance, the adapter is rebuilt around it.
		list = new Select().from(UserBean.class).execute();
		adapter = new UserAdapter(context, list);
		listView.setAdapter(adapter);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mrq.stop();
		super.onDestroy();
	}

	private void initView() {
		top = (RelativeLayout) findViewById(R.id.top);
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		rightBtn = (TextView) findViewById(R.id.rightBtn);
		rightBtn.setOnClickListener(this);
		// Chooses the top bar and button backgrounds from the stored root value, which defaults to
		// 0. Any other value keeps the backgrounds from the layout.
		switch (ConfigApp.getConfig().getInt("root", 0)) {
		case 1:
			top.setBackgroundResource(R.drawable.a2_bg1 );
			leftBtn.setBackgroundResource(R.drawable.topbtn_blue );
			rightBtn.setBackgroundResource(R.drawable.topbtn_blue );
			break;
		case 2:
			top.setBackgroundResource(R.drawable.bg_top);
			leftBtn.setBackgroundResource(R.drawable.topbtn_red );
			rightBtn.setBackgroundResource(R.drawable.topbtn_red );
			break;
		case 0:
			top.setBackgroundResource(R.drawable.ld_topbg);
			leftBtn.setBackgroundResource(R.drawable.topbtn_brown );
			rightBtn.setBackgroundResource(R.drawable.topbtn_brown );
			break;
		default:
			break;
		}
		listView = (ListView) findViewById(R.id.listview);
		View view = LayoutInflater.from(context).inflate(R.layout.user_footer, null);
		// The footer takes the position just past the last account: with 2 accounts it is position
		// 2, which the click handler compares with list.size().
		listView.addFooterView(view);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// the footer ("add user") row sits at position list.size()
				if(delete){
					if(position!=list.size()){
						// Deleting the account that matches the stored newId goes through
						// showDeleteThisDialog, which also ends the session. Other accounts are
						// only removed locally.
						if(list.get(position).getNewuserId().equals(ConfigApp.getConfig().getString("newId", ""))){
							showDeleteThisDialog(position);
						}else{
							showDeleteDialog(position);
						}
					}
				}else{
					if(position==list.size()){
						// Three saved accounts is the cap. With list.size() of 3, the limit dialog
						// appears instead of the add screen.
						if(list.size()>=3){
							showLimitDialog();
						}else{
							Intent intent = new Intent(SwitchOverActivity.this, AddUserActivity.class);
							startActivity(intent);
						}
					}else{
						// Tapping the account already in use only shows a toast, and no request is
						// sent.
						if(list.get(position).getNewuserId().equals(ConfigApp.getConfig().getString("newId", ""))){
							Toast.makeText(context, getString(R.string.ninyidenglugaizhanghao), Toast.LENGTH_LONG).show();
						}else{
							reqForUnBinding(list.get(position));
						}
					}
				}
				
			}
		});
	}
	
	private void reqForUnBinding(final UserBean user){
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		pd = ProgressDialog.show(context, "", getString(R.string.zhengzaijiazai));
		try {
			// The session to remove is identified by user id, account id, token and the device's
			// ANDROID_ID. All of these are read here, before switchTo clears the preferences.
			data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
			data.put("scl_acc_id", ConfigApp.getConfig().getString("newId", ""));
			data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
			String deviceid = Settings.Secure.getString(context.getContentResolver(),  
			        Settings.Secure.ANDROID_ID);  
			data.put("scl_device_code",deviceid);
			param.put("biz", "com.api.v2.user.session.control.remove");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The parameters travel as JSON in the params query string of a POST. Both listeners call
		// switchTo, so the switch goes ahead even when the server call fails.
		MyJsonObjectRequest jr = new MyJsonObjectRequest(Request.Method.POST,"http://admin.schoolapi.example/api?params="+param.toString(), null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				switchTo(user);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				switchTo(user);
			}
		});
		// the request carries the user token, so only the base address is logged
		LogUtil.e("url", jr.getUrl().split("\\?")[0]);
		mrq.add(jr);
		mrq.start();	
	}

	/** Forgets this account and hands the chosen one to the login, whether or not the unbind answered. */
	private void switchTo(UserBean user) {
		// Clearing first drops the current session. Only the userName and passWord written
		// afterwards survive into the next login.
		ConfigApp.clearSharePreferences();
		// Sets the push alias to "0" and stops push so the old account's notifications end. The
		// callback's result is ignored.
		JPushInterface.setAlias(SwitchOverActivity.this, "0", new TagAliasCallback() {
			
			@Override
			public void gotResult(int arg0, String arg1, Set<String> arg2) {
				
			}
		});
		JPushInterface.stopPush(SwitchOverActivity.this);

		// Result code 1 tells the calling activity that the account changed.
		setResult(1);
		ConfigApp.getConfig().edit().putString("userName", user.getUsername()).commit();
		ConfigApp.getConfig().edit().putString("passWord", user.getPassWord()).commit();
		// Clears the cached head and bg in MainLogic so the next account does not show the
		// previous account's images.
		MainLogic.getIns().setHead(null);
		MainLogic.getIns().setBg(null);
		pd.dismiss();
		finish();
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		case R.id.rightBtn:
			// Each press flips edit mode, and the button label shows the action that will end the
			// current mode.
			delete = !delete;
			if(delete){
				rightBtn.setText(getString(R.string.wancheng));
			}else{
				rightBtn.setText(getString(R.string.bianji));
			}
			adapter.setList(list,delete);
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
	
	
	public void showDeleteDialog(final int position) {
		AlertDialog dlg = new AlertDialog.Builder(context).setTitle(getString(R.string.shanchuyonghu))
				.setMessage(getString(R.string.shanchuyonghu_label)).setPositiveButton(getString(R.string.queding), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Removes every row with this newuserId from the database, then the same
						// index from the in-memory list so the two stay in step. Deleting position
						// 1 of 3 moves the old position 2 to index 1.
						new Delete().from(UserBean.class).where("newuserId = ?", list.get(position).getNewuserId()).execute();
						list.remove(position);
						adapter.setList(list);
						adapter.notifyDataSetChanged();
					}
				}).setNegativeButton(getString(R.string.qvxiao), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();
		dlg.show();
	}
	
	public void showLimitDialog() {
		AlertDialog dlg = new AlertDialog.Builder(context).setTitle(getString(R.string.tianjiayonghutishi))
				.setMessage(getString(R.string.tianjiayonghutishi_label)).setPositiveButton(getString(R.string.queding), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Confirming the limit dialog enters edit mode directly, so the user can
						// free a slot by deleting an account.
						delete = true;
						rightBtn.setText(getString(R.string.wancheng));
						adapter.setList(list,delete);
						adapter.notifyDataSetChanged();
					}
				}).setNegativeButton(getString(R.string.qvxiao), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();
		dlg.show();
	}
	
	public void showDeleteThisDialog(final int position) {
		AlertDialog dlg = new AlertDialog.Builder(context).setTitle(getString(R.string.shanchuyonghu))
				.setMessage(getString(R.string.shanchuyonghu_label2)).setPositiveButton(getString(R.string.queding), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// After the current account is deleted, switchTo runs with a blank
						// UserBean. The login is therefore left with an empty name and password.
						new Delete().from(UserBean.class).where("newuserId = ?", list.get(position).getNewuserId()).execute();
						UserBean user = new UserBean();
						user.setUsername("");
						user.setPassWord("");
						reqForUnBinding(user);
					}
				}).setNegativeButton(getString(R.string.qvxiao), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();
		dlg.show();
	}

}
