/*
 * Acts as a start screen that shows the school name, the user's name, a round avatar, a background
 * picture and, when enabled, a jifen count. Below them is a list whose first six rows open fixed
 * features and whose later rows select a school. The avatar and background come from MainLogic
 * when it already holds them. Otherwise they are loaded through AsyncBitmapLoader2 and stored back
 * in MainLogic, so later resumes reuse them. A NEW_VERSION broadcast goes out in onCreate and a
 * STOP_NEW_VERSION broadcast in onDestroy. When a child started with request 10000 returns result
 * 1, this screen is replaced by the login screen.
 */
package com.example.wk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.wk.adapter.SchoolAdapter;
import com.example.wk.logic.MainLogic;
import com.example.wk.service.MessageWKService;
import com.example.wk.util.AsyncBitmapLoader2;
import com.example.wk.util.BitmapCuter;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.StringUtil;
import com.example.wkevolve.act.R;

public class HeadFristAcitivity extends BaseActivity implements View.OnClickListener {

	private Context context;
	private TextView wk;
	private ImageView headImg, bgPhoto;
	private TextView headText;

	private Intent intent;
	private ListView listView;
	private TextView jifen;
	private SchoolAdapter adapter;
	private AsyncBitmapLoader2 abl;
	boolean exit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.h_head_main);
		exit = false;
		context = this;
		// One loader serves both the avatar and the background for the lifetime of the activity.
		abl = new AsyncBitmapLoader2();
		sendBroadcast(new Intent(MessageWKService.NEW_VERSION));
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (MainLogic.getIns().getHead() != null) {
			// A cached avatar is scaled to 100 by 100 and given a corner radius of half its width,
			// which is 50 here.
			Bitmap map = Bitmap.createScaledBitmap(MainLogic.getIns().getHead(), 100, 100, true);
			map = BitmapCuter.toRoundCorner(map, map.getWidth() / 2);
			headImg.setImageBitmap(map);
		} else {
			// The code handles two cases: a bitmap returned directly, and a bitmap delivered
			// through the callback. In both it scales to 250 by 250 with radius 125, and it falls
			// back to icon_loading when no bitmap is present.
			Bitmap map = abl.loadBitmap(headImg, ConfigApp.getConfig().getString("avatar", ""), new AsyncBitmapLoader2.ImageCallBack() {

				@Override
				public void imageLoad(ImageView imageView, Bitmap bitmap) {
					if (bitmap != null) {
						// Storing the loaded bitmap in MainLogic lets the next onResume take the
						// cached 100 by 100 branch instead of loading again.
						MainLogic.getIns().setHead(bitmap);
						Bitmap map = Bitmap.createScaledBitmap(bitmap, 250, 250, true);
						map = BitmapCuter.toRoundCorner(map, map.getWidth() / 2);
						headImg.setImageBitmap(map);
					} else {
						Bitmap map = Bitmap.createScaledBitmap(
								BitmapFactory.decodeResource(getResources(), R.drawable.icon_loading),
								250, 250, true);
						map = BitmapCuter.toRoundCorner(map, map.getWidth() / 2);
						imageView.setImageBitmap(map);
					}
				}
			});
			if (map != null) {
				MainLogic.getIns().setHead(map);
				Bitmap maps = Bitmap.createScaledBitmap(map, 250, 250, true);
				maps = BitmapCuter.toRoundCorner(maps, maps.getWidth() / 2);
				headImg.setImageBitmap(maps);
			} else {
				Bitmap maps = Bitmap.createScaledBitmap(
						BitmapFactory.decodeResource(getResources(), R.drawable.icon_loading), 250, 250, true);
				maps = BitmapCuter.toRoundCorner(maps, maps.getWidth() / 2);
				headImg.setImageBitmap(maps);
			}
		}

		// The background follows the same cache-then-load pattern but is shown unscaled. A null
		// callback result shows ld_bg1, while a null direct return leaves the view as it is.
		if (MainLogic.getIns().getBg() != null) {
			bgPhoto.setImageBitmap(MainLogic.getIns().getBg());
		} else {
			Bitmap bg = abl.loadBitmap(bgPhoto, ConfigApp.getConfig().getString("background", ""), new AsyncBitmapLoader2.ImageCallBack() {

				@Override
				public void imageLoad(ImageView imageView, Bitmap bitmap) {
					if (bitmap != null) {
						MainLogic.getIns().setBg(bitmap);
						imageView.setImageBitmap(bitmap);
					} else {
						imageView.setImageResource(R.drawable.ld_bg1);
					}
				}
			});
			if (bg != null) {
				MainLogic.getIns().setBg(bg);
				bgPhoto.setImageBitmap(bg);
			}
		}
	}

	private void initView() {
		wk = (TextView) findViewById(R.id.topTv);
		wk.setText(ConfigApp.getConfig().getString("schoolName", ""));
		headImg = (ImageView) findViewById(R.id.headImg);
		headImg.setOnClickListener(this);
		bgPhoto = (ImageView) findViewById(R.id.bgphoto);
		headText = (TextView) findViewById(R.id.head_text1);
		// The Name value from ConfigApp is followed by two spaces and the laoshi string.
		headText.setText(ConfigApp.getConfig().getString("Name", "") + "  " + getString(R.string.laoshi));

		listView = (ListView) findViewById(R.id.schoolList);
		adapter = new SchoolAdapter(context);
		listView.setAdapter(adapter);
		jifen = (TextView) findViewById(R.id.jifen);
		jifen.setOnClickListener(this);
		// The jifen row is shown only when show_jifen is true. An empty or missing stored value is
		// displayed as 0.
		if (ConfigApp.getConfig().getBoolean("show_jifen", false)) {
			jifen.setVisibility(View.VISIBLE);
			String str = "0";
			if (!StringUtil.isStringEmpty(ConfigApp.getConfig().getString("jifen", ""))) {
				str = ConfigApp.getConfig().getString("jifen", "");
			}
			jifen.setText("积分：" + str + "分");
		} else {
			jifen.setVisibility(View.GONE);
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions 0 and 1 both open OAHeadMainActivity and differ only in the type
				// extra, 101 or 100.
				if (position == 0) {
					intent = new Intent(HeadFristAcitivity.this, OAHeadMainActivity.class);
					intent.putExtra("type", 101);
					startActivity(intent);
				} else if (position == 1) {
					intent = new Intent(HeadFristAcitivity.this, OAHeadMainActivity.class);
					intent.putExtra("type", 100);
					startActivity(intent);
				} else if (position == 2) {
					intent = new Intent(HeadFristAcitivity.this, PhoneListNewActivity.class);
					startActivity(intent);
				} else if (position == 3) {
					intent = new Intent(HeadFristAcitivity.this, SchoolNewsSendMasterActivity.class);
					startActivity(intent);
				} else if (position == 4) {
					intent = new Intent(HeadFristAcitivity.this, SchoolNoticeSendMasterActivity.class);
					startActivity(intent);
				} else if (position == 5) {
					intent = new Intent(HeadFristAcitivity.this, DishCreateActivity.class);
					startActivity(intent);
				} else {
					// rows after the six fixed entries are the schools
					MainLogic.getIns().setCurSchool(MainLogic.getIns().getSchools().get(position - 6));
					intent = new Intent(HeadFristAcitivity.this, MainActivity00.class);
					startActivityForResult(intent, 10000);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headImg:
			// This launch shares request code 10000 with the school rows, so a result of 1 from
			// either child leads to the login screen.
			intent = new Intent(this, MyActivityHead.class);
			startActivityForResult(intent, 10000);
			break;
		case R.id.jifen:
			intent = new Intent(this, ScoreMainActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other combination of request code and result code is ignored.
		if (requestCode == 10000 && resultCode == 1) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);

			// Finishing after starting the login screen removes this screen from the back stack.
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		sendBroadcast(new Intent(MessageWKService.STOP_NEW_VERSION));
		// The process is killed only when exit is true, and onCreate sets it to false.
		if (exit) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
