/*
 * Builds a dialog of two WheelViews. The left one lists grade names from a copy of MainLogic's
 * sglist; the right one lists the chosen grade's class names and is refilled by a changing
 * listener on the grade wheel. Both wheels start on the entry matching gradeName and classId, or
 * else on the first item. On OK the chosen grade and class become an id and a display name, which
 * go into tv when one is given and then to the callback.
 */
package com.example.wk.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.wk.bean.SchoolClassBean;
import com.example.wk.bean.SchoolGradeBean;
import com.example.wk.logic.MainLogic;
import com.example.wk.timepicker.OnWheelChangedListener;
import com.example.wk.timepicker.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * Grade and class wheels over the school's grades (MainLogic sglist). A grade without a class
 * list is the whole school ("全校"): choosing it answers ("全校", "全校"); a class answers its id
 * and grade name + class name.
 */
public class ClassPickerUtil {
	private static final String ALL = "全校";

	public interface ClassPickerCallBack {
		void callback(String id, String name);
	}

	public static void showClassPicker(Context context, TextView tv, String gradeName, String classId,
			ClassPickerCallBack cb) {
		show(context, tv, gradeName, classId, false, cb);
	}

	/** As showClassPicker, with the whole school offered even when sglist lacks it. */
	public static void showClassPickerWithAll(Context context, TextView tv, String gradeName, String classId,
			ClassPickerCallBack cb) {
		show(context, tv, gradeName, classId, true, cb);
	}

	private static void show(Context context, final TextView tv, String gradeName, String classId,
			boolean withAll, final ClassPickerCallBack cb) {
		// This is a copy, so appending the whole-school entry leaves MainLogic's list unchanged.
		final List<SchoolGradeBean> grades = new ArrayList<SchoolGradeBean>(MainLogic.getIns().getSglist());
		// A list whose last grade has no class list gets no extra entry.
		if (withAll && (grades.isEmpty() || grades.get(grades.size() - 1).getClassList() != null)) {
			SchoolGradeBean all = new SchoolGradeBean();
			all.setName(ALL);
			grades.add(all);
		}
		List<String> names = new ArrayList<String>();
		for (SchoolGradeBean g : grades) {
			names.add(g.getName());
		}
		final WheelView gradeWheel = new WheelView(context, null);
		final WheelView classWheel = new WheelView(context, null);
		gradeWheel.setAdapter(new TimePickerUtil.TextAdapter(names));
		OnWheelChangedListener gradeChanged = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				List<String> classNames = new ArrayList<String>();
				for (SchoolClassBean c : classesOf(grades, newValue)) {
					classNames.add(c.getClassName());
				}
				classWheel.setAdapter(new TimePickerUtil.TextAdapter(classNames));
			}
		};
		// indexOf gives -1 for an unknown or null gradeName, which becomes the first grade.
		int first = Math.max(0, names.indexOf(gradeName));
		// This is set before the listener is added, so it fires nothing; the direct call that
		// follows fills the class wheel.
		gradeWheel.setCurrentItem(first);
		gradeChanged.onChanged(gradeWheel, 0, first);
		gradeWheel.addChangingListener(gradeChanged);
		List<SchoolClassBean> shown = classesOf(grades, first);
		for (int i = 0; i < shown.size(); i++) {
			if (shown.get(i).getClassId().equals(classId)) {
				// This must run after the class adapter is set, because setAdapter resets the
				// wheel to its first item; if several classes share classId, the last one wins.
				classWheel.setCurrentItem(i);
			}
		}
		LinearLayout layout = new LinearLayout(context);
		layout.addView(gradeWheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		layout.addView(classWheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		new AlertDialog.Builder(context).setView(layout).setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int index = gradeWheel.getCurrentItem();
						if (index >= grades.size()) {
							return;
						}
						SchoolGradeBean g = grades.get(index);
						List<SchoolClassBean> classes = classesOf(grades, index);
						String id, name;
						if (g.getClassList() == null) {
							// This applies to any grade without a class list, not only the
							// appended one.
							id = name = g.getName();
						} else if (classes.isEmpty()) {
							// A grade whose class list is empty gives no answer and leaves tv
							// unchanged.
							return;
						} else {
							SchoolClassBean c = classes.get(classWheel.getCurrentItem());
							id = c.getClassId();
							// The grade and class names are joined with no separator.
							name = g.getName() + c.getClassName();
						}
						if (tv != null) {
							tv.setText(name);
						}
						cb.callback(id, name);
					}
				}).show();
	}

	private static List<SchoolClassBean> classesOf(List<SchoolGradeBean> grades, int index) {
		List<SchoolClassBean> classes = index < grades.size() ? grades.get(index).getClassList() : null;
		return classes == null ? new ArrayList<SchoolClassBean>() : classes;
	}
}
