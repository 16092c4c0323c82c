/*
 * Hosts four teacher notice views in one layout and shows one at a time. Codes posted through
 * sendHandlerMessage to a static Handler decide which view shows. show makes the given view
 * visible and hides the other three. Back returns to the list, or finishes when the list is
 * already showing. The shared student array in MainLogic is reset to empty on create and on
 * destroy, and the teacher notice list is cleared on destroy.
 */
package com.example.wk.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.example.wk.bean.Student;
import com.example.wk.logic.MainLogic;
import com.example.wk.view.AddOAForStudentView;
import com.example.wk.view.OAForTeacherDetailView;
import com.example.wk.view.OAForTeacherGroup;
import com.example.wk.view.OAForTeacherView;
import com.example.wkevolve.act.R;

/**
 * 办公通知 of a teacher: the list, a department to send from, a notice and a new notice, one shown at a time.
 */
public class OAForTeacherMainActivity extends BaseActivity {
	/**
	 * Message codes the handler acts on; any other value is ignored.
	 */
	public static final int TO_ADD = 1001;
	public static final int TO_TONGJI = 1003;
	public static final int TO_LIST = 1004;
	public static final int TO_BACK = 1005;
	public static final int SENT = 1007;
	public static final int TO_GROUP = 1008;
	public static final int TO_ADD_GROUP = 1009;
	public static final int TO_DETAIL = 1010;
	private RequestQueue mrq;
	private OAForTeacherView listView;
	private OAForTeacherGroup groupView;
	private OAForTeacherDetailView detailView;
	private AddOAForStudentView addView;
	/**
	 * Static so the views can post without a reference to this screen. ownHandler lets onDestroy
	 * clear it only if no newer instance has replaced it.
	 */
	private static Handler handler;
	private Handler ownHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oaforteachermain);
		mrq = Volley.newRequestQueue(this);
		MainLogic.getIns().setStudent(new Student[0]);
		listView = (OAForTeacherView) findViewById(R.id.oaforteacher);
		groupView = (OAForTeacherGroup) findViewById(R.id.oaforteachergroup);
		detailView = (OAForTeacherDetailView) findViewById(R.id.oaforteacherdetail);
		addView = (AddOAForStudentView) findViewById(R.id.addoaforstudent);
		// The list is the first view shown.
		show(listView);
		handler = ownHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case TO_ADD:
				case TO_ADD_GROUP:
					show(addView);
					break;
				case TO_TONGJI:
					// Uses the id of the notice currently loaded in detailView, not msg.obj.
					ClassNoticeReplyActivity.showReceivers(OAForTeacherMainActivity.this, mrq, true, detailView.getOne_id());
					break;
				case TO_LIST:
				case TO_BACK:
					onBackPressed();
					break;
				// After a send, the keyboard is hidden and the list is shown and reloaded.
				case SENT:
					hideKeyboard(addView);
					show(listView);
					listView.ref();
					break;
				case TO_GROUP:
					((BaseAdapter) ((ListView) groupView.findViewById(R.id.listview)).getAdapter()).notifyDataSetChanged();
					show(groupView);
					break;
				case TO_DETAIL:
					// Cleared first so the previous notice does not show while the new one loads.
					// msg.obj must be non-null, because its toString is used as the notice id.
					detailView.clear();
					show(detailView);
					detailView.reqDetail(msg.obj.toString());
					break;
				}
			}
		};
	}

	/**
	 * For example, show(detailView) makes the detail view VISIBLE and sets list, group and add to
	 * GONE.
	 */
	private void show(View v) {
		for (View x : new View[] { listView, groupView, detailView, addView }) {
			x.setVisibility(x == v ? View.VISIBLE : View.GONE);
		}
	}

	public static void sendHandlerMessage(int what, Object object) {
		// With no live screen, the message is dropped silently.
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(what, object));
		}
	}

	@Override
	public void onBackPressed() {
		// From any other view, back returns to the list instead of closing the screen.
		if (listView.getVisibility() == View.VISIBLE) {
			finish();
		} else {
			hideKeyboard(addView);
			show(listView);
		}
	}

	@Override
	protected void onDestroy() {
		MainLogic.getIns().setStudent(new Student[0]);
		MainLogic.getIns().getOaTeacher().clear();
		mrq.stop();
		// The field is cleared only while it still points at this instance's handler, so a newer
		// instance keeps its own.
		if (handler == ownHandler) {
			handler = null;
		}
		super.onDestroy();
	}
}
