/*
 * Hosts six views for a head's notices and shows one at a time, switching on codes posted to a
 * static Handler through sendHandlerMessage. The type extra (default 101) chooses parents or
 * teachers. It is passed to sendView and recordView, and it decides whether sending first loads
 * grade-class data or grade-teacher and branch data. When MainLogic holds more than one school,
 * the school chooser comes first, and back from the record view returns to it. onBackPressed goes
 * from a chooser to the send view, from the send or detail view to the record view, then to the
 * school chooser, then finishes.
 */
package com.example.wk.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wk.view.OAHeadChooceParentView;
import com.example.wk.view.OAHeadChooceSchoolView;
import com.example.wk.view.OAHeadChooceTeacherView;
import com.example.wk.view.OAHeadDetailView;
import com.example.wk.view.OAHeadRecordView;
import com.example.wk.view.OAHeadSendView;
import com.example.wkevolve.act.R;

/**
 * A head's notices to parents (extra type 101) or to teachers (type 100): the school first when the
 * head has several, then the list, a notice, a new notice and its receivers' choosers, one shown at a time.
 */
public class OAHeadMainActivity extends BaseActivity {
	/**
	 * Message codes the handler switches on; SENT uses 9999, apart from the rest.
	 */
	public static final int TO_BACK = 1000;
	public static final int TO_SEND = 1001;
	public static final int TO_CHOOSE_TEACHER = 1002;
	public static final int TO_CHOOSE_PARENT = 1003;
	public static final int PARENT_CHOSEN = 1004;
	public static final int TEACHER_CHOSEN = 1005;
	public static final int SCHOOL_CHOSEN = 1006;
	public static final int TO_TONGJI = 1008;
	public static final int TO_PARENT_DETAIL = 1009;
	public static final int TO_TEACHER_DETAIL = 1010;
	public static final int SENT = 9999;
	/**
	 * 101 means parents and 100 means teachers. Any value other than 101 takes the teacher branch
	 * when sending.
	 */
	private int type;
	private RequestQueue mrq;
	private OAHeadRecordView recordView;
	private OAHeadSendView sendView;
	private OAHeadDetailView detailView;
	private OAHeadChooceParentView parentView;
	private OAHeadChooceTeacherView teacherView;
	private OAHeadChooceSchoolView schoolView;
	private static Handler handler;
	private Handler ownHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oaheadmain);
		mrq = Volley.newRequestQueue(this);
		type = getIntent().getIntExtra("type", 101);
		recordView = (OAHeadRecordView) findViewById(R.id.oaheadrecord);
		sendView = (OAHeadSendView) findViewById(R.id.oaheadsend);
		detailView = (OAHeadDetailView) findViewById(R.id.oaheaddetail);
		parentView = (OAHeadChooceParentView) findViewById(R.id.oaheadparent);
		teacherView = (OAHeadChooceTeacherView) findViewById(R.id.oaheadteacher);
		schoolView = (OAHeadChooceSchoolView) findViewById(R.id.oaheadschool);
		sendView.initType(type);
		handler = ownHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case TO_BACK:
					onBackPressed();
					break;
				case TO_SEND:
					// With several schools this is the school chosen in MainLogic; otherwise it is
					// the stored schoolId, or "" if none is stored.
					String sch = MainLogic.getIns().getSchools().size() > 1 ? MainLogic.getIns().getCurSchool().getId()
							: ConfigApp.getConfig().getString("schoolId", "");
					// Earlier picks are cleared so a new notice starts with no receivers.
					sendView.clearChoose();
					show(sendView);
					if (type == 101) {
						// Parents are chosen through grades and classes; the other branch loads
						// both the teacher and branch lists.
						sendView.reqForSchoolGradeClass(sch);
					} else {
						sendView.reqForSchoolGradeTeacher(sch);
						sendView.reqForSchoolBranch(sch);
					}
					break;
				case TO_CHOOSE_TEACHER:
					teacherView.notifyChange();
					teacherView.refreshView();
					show(teacherView);
					break;
				case TO_CHOOSE_PARENT:
					parentView.notifyChange();
					show(parentView);
					break;
				case PARENT_CHOSEN:
					// The send view rebuilds its list from the chooser's picks before it returns.
					sendView.setGradeList();
					show(sendView);
					break;
				case TEACHER_CHOSEN:
					sendView.setTeacherList();
					show(sendView);
					break;
				// The record view is shown and loaded only once a school has been picked.
				case SCHOOL_CHOSEN:
					show(recordView);
					recordView.initType(type);
					break;
				case TO_TONGJI:
					// The boolean is true only for type 100, and msg.obj carries the notice id.
					ClassNoticeReplyActivity.showReceivers(OAHeadMainActivity.this, mrq, type == 100, msg.obj.toString());
					break;
				case TO_PARENT_DETAIL:
				case TO_TEACHER_DETAIL:
					// Both detail codes share the clear-and-show steps; only the request made
					// differs.
					detailView.clear();
					show(detailView);
					if (msg.what == TO_PARENT_DETAIL) {
						detailView.reqParentNoticeDetail(msg.obj.toString());
					} else {
						detailView.reqTeacherNoticeDetail(msg.obj.toString());
					}
					break;
				case SENT:
					hideKeyboard(sendView);
					show(recordView);
					// The record list is reloaded so the new notice appears.
					recordView.refresh();
					break;
				}
			}
		};
		// The first view follows the same rule as back: the school chooser when there are several
		// schools, otherwise the loaded record view.
		if (MainLogic.getIns().getSchools().size() > 1) {
			show(schoolView);
		} else {
			show(recordView);
			recordView.initType(type);
		}
	}

	private void show(View v) {
		// For example, show(sendView) makes only sendView VISIBLE and sets the other five views to
		// GONE.
		for (View x : new View[] { recordView, sendView, detailView, parentView, teacherView, schoolView }) {
			x.setVisibility(x == v ? View.VISIBLE : View.GONE);
		}
	}

	public static void sendHandlerMessage(int what, Object object) {
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(what, object));
		}
	}

	@Override
	public void onBackPressed() {
		hideKeyboard(sendView);
		// With a single school, back from the record view finishes the screen, because the
		// school-chooser branch needs size > 1.
		if (parentView.getVisibility() == View.VISIBLE || teacherView.getVisibility() == View.VISIBLE) {
			show(sendView);
		} else if (sendView.getVisibility() == View.VISIBLE || detailView.getVisibility() == View.VISIBLE) {
			show(recordView);
		} else if (recordView.getVisibility() == View.VISIBLE && MainLogic.getIns().getSchools().size() > 1) {
			show(schoolView);
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// The shared lists are emptied so the next opening starts without old notices.
		MainLogic.getIns().getClassNotice().clear();
		MainLogic.getIns().getOaTeacher().clear();
		// The static handler is replaced by what releaseHandler returns, given this instance's own
		// handler.
		handler = releaseHandler(handler, ownHandler);
		if (mrq != null) {
			mrq.stop();
		}
		super.onDestroy();
	}
}
