/*
 * Fills in growth record pages as a parent or a teacher, then closes and reopens the record and
 * checks the fields. Every page follows one rhythm: a first editBtn click enters editing, fields
 * are typed or photos are picked, and a second editBtn click saves. Growth.sent() follows each
 * save before the next page is touched. Pages are reached by title plus an index. Photos and their
 * captions are edited in a separate screen that Growth.answer drives. Star ratings sit in the rows
 * of innerLayout, which fill after the page appears.
 */
package com.example.wk.growth;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;

import com.example.wk.AppRun;
import com.example.wk.logic.MainLogic;
import com.example.wk.notice.Seed;
import com.example.wkevolve.act.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Filling in a growth record: each edit is saved and shown again when the record is reopened. */
@RunWith(RobolectricTestRunner.class)
public class GrowthEditTest {
	private static void type(View page, int id, String text) {
		((EditText) page.findViewById(id)).setText(text);
	}

	/**
	 * Waits until innerLayout holds more than row children (row 1 needs two), because the rows
	 * arrive after the page is shown. It then returns the RatingBar inside that row.
	 */
	private static RatingBar star(final View page, final int row) throws Exception {
		AppRun.waitFor(() -> ((ViewGroup) page.findViewById(R.id.innerLayout)).getChildCount() > row);
		return (RatingBar) ((ViewGroup) page.findViewById(R.id.innerLayout)).getChildAt(row).findViewById(R.id.ratingbar);
	}

	@Test
	public void parentChangesFamilyPhotoAndDetails() throws Exception {
		Activity home = AppRun.login("parent");
		Activity rec = Growth.parent(home);
		View photo = Growth.page(rec, "温馨全家福", 0);
		// The first editBtn click enters editing; the second, after the photo is picked, saves.
		photo.findViewById(R.id.editBtn).performClick();
		photo.findViewById(R.id.btn).performClick();
		Growth.pickPhoto(rec);
		photo.findViewById(R.id.editBtn).performClick();
		Growth.sent();
		View details = Growth.page(rec, "温馨全家福", 1);
		details.findViewById(R.id.editBtn).performClick();
		type(details, R.id.rtv1, "王大明");
		type(details, R.id.rtv11, "和平路1号");
		details.findViewById(R.id.editBtn).performClick();
		Growth.sent();

		// Closing and reopening makes the checks below read what the record loads again, not what
		// the fields still hold.
		Growth.close(rec);
		rec = Growth.parent(home);
		details = Growth.page(rec, "温馨全家福", 1);
		Growth.shows(details, R.id.rtv1, "王大明");
		Growth.shows(details, R.id.rtv11, "和平路1号");
		// The family photo is checked through MainLogic's family info, which after the reopen
		// carries the photo's remote URL.
		assertTrue(MainLogic.getIns().getGrowthFamilyInfo().getFamilyPhoto().startsWith("http://photos.example/f/"));
	}

	@Test
	public void teacherFillsTheAtSchoolIssue() throws Exception {
		Activity pupils = Growth.pupils();
		Activity rec = Growth.pupil(pupils);
		final View school = Growth.page(rec, "我在学校：第1期", 0);
		school.findViewById(R.id.editBtn).performClick();
		// rel1 opens the screen for the issue's photos and captions, which the lambda fills and
		// saves with rightBtn.
		school.findViewById(R.id.rel1).performClick();
		Growth.answer(rec, a -> {
			a.findViewById(R.id.img1).performClick();
			Growth.pickPhoto(a);
			a.findViewById(R.id.img2).performClick();
			Growth.pickPhoto(a);
			type(a.getWindow().getDecorView(), R.id.et1, "做早操");
			type(a.getWindow().getDecorView(), R.id.et2, "画画");
			a.findViewById(R.id.rightBtn).performClick();
		});
		// replyBtn starts a list screen whose row 0 is picked; that choice is what contentTv shows
		// after the reopen.
		school.findViewById(R.id.replyBtn).performClick();
		Growth.answer(rec, a -> Growth.row(a, R.id.listView, 0));
		school.findViewById(R.id.editBtn).performClick();
		Growth.sent();
		View stars = Growth.page(rec, "我在学校：第1期", 1);
		stars.findViewById(R.id.editBtn).performClick();
		// Row 0 is the first star row, and only its bar is set to 2.
		star(stars, 0).setRating(2);
		stars.findViewById(R.id.editBtn).performClick();
		Growth.sent();

		Growth.close(rec);
		rec = Growth.pupil(pupils);
		View again = Growth.page(rec, "我在学校：第1期", 0);
		Growth.shows(again, R.id.contentTv, "今天表现很棒！");
		// Two photos were picked above, so the content line reads 2张图片.
		Growth.shows(again, R.id.content, "2张图片");
		final RatingBar first = star(Growth.page(rec, "我在学校：第1期", 1), 0);
		// Ratings arrive after the reopen, so the value is polled rather than asserted once.
		AppRun.waitFor(() -> first.getRating() == 2);
	}

	@Test
	public void commentOfMoreThan300CharactersIsRefused() throws Exception {
		View home = Growth.page(Growth.parent(AppRun.login("parent")), "我在家里：第1期", 0);
		home.findViewById(R.id.editBtn).performClick();
		// The char array starts as 301 zero chars, and replace turns each into 好. That makes 301
		// characters, one over the 300 limit the toast names.
		type(home, R.id.contentEt, new String(new char[301]).replace('\0', '好'));
		home.findViewById(R.id.editBtn).performClick();
		assertEquals("评论不能大于300字", AppRun.toast());
		// The cancel button still showing means the refused save left the page in editing.
		assertEquals(View.VISIBLE, home.findViewById(R.id.cancelBtn).getVisibility());
	}

	@Test
	public void parentFillsTheAtHomeIssue() throws Exception {
		Activity home = AppRun.login("parent");
		Activity rec = Growth.parent(home);
		View page = Growth.page(rec, "我在家里：第2期", 0);
		page.findViewById(R.id.editBtn).performClick();
		page.findViewById(R.id.rel1).performClick();
		Growth.answer(rec, a -> {
			a.findViewById(R.id.img1).performClick();
			Growth.pickPhoto(a);
			type(a.getWindow().getDecorView(), R.id.et1, "包饺子");
			a.findViewById(R.id.rightBtn).performClick();
		});
		type(page, R.id.contentEt, "在家很听话。");
		page.findViewById(R.id.editBtn).performClick();
		Growth.sent();
		View stars = Growth.page(rec, "我在家里：第2期", 1);
		stars.findViewById(R.id.editBtn).performClick();
		// Row 1 is the second star row of this issue.
		star(stars, 1).setRating(3);
		stars.findViewById(R.id.editBtn).performClick();
		Growth.sent();

		Growth.close(rec);
		rec = Growth.parent(home);
		View again = Growth.page(rec, "我在家里：第2期", 0);
		Growth.shows(again, R.id.contentTv, "在家很听话。");
		// Only one photo was picked, hence 1张图片.
		Growth.shows(again, R.id.content, "1张图片");
		final RatingBar second = star(Growth.page(rec, "我在家里：第2期", 1), 1);
		AppRun.waitFor(() -> second.getRating() == 3);
	}

	@Test
	public void parentFillsHealthAndHolidayAndReadsTheOtherPages() throws Exception {
		Activity home = AppRun.login("parent");
		Activity rec = Growth.parent(home);
		// The expected introduction is fetched from the backend with Seed.call rather than written
		// out, so the check follows whatever the seed data holds.
		String intro = Seed.call("v1.school.introduction.find", "sch_id", 1).optString("sin_content");
		Growth.shows(Growth.page(rec, "我的幼儿园", 1), R.id.content, intro);
		// These pages are only read, each one field against a fixed value.
		Growth.shows(Growth.page(rec, "园长寄语", 0), R.id.content, "孩子们，新学期一起加油！");
		Growth.shows(Growth.page(rec, "我的老师", 0), R.id.teacherName, "李老师");
		Growth.shows(Growth.page(rec, "我的同学录", 0), R.id.nameTv, "小明");
		View health = Growth.page(rec, "健康档案", 0);
		health.findViewById(R.id.editBtn).performClick();
		type(health, R.id.tv12, "105");
		type(health, R.id.tv24, "5.0");
		health.findViewById(R.id.editBtn).performClick();
		Growth.sent();
		View holiday = Growth.page(rec, "假期嘱咐与假期安排", 0);
		holiday.findViewById(R.id.editBtn).performClick();
		type(holiday, R.id.tv1, "去海边");
		type(holiday, R.id.tv2, "每天读书");
		holiday.findViewById(R.id.editBtn).performClick();
		Growth.sent();

		Growth.close(rec);
		rec = Growth.parent(home);
		health = Growth.page(rec, "健康档案", 0);
		Growth.shows(health, R.id.tv12, "105");
		Growth.shows(health, R.id.tv24, "5.0");
		holiday = Growth.page(rec, "假期嘱咐与假期安排", 0);
		Growth.shows(holiday, R.id.tv1, "去海边");
		Growth.shows(holiday, R.id.tv2, "每天读书");
	}

	@Test
	public void teacherSavesAdviceAndTermGoalsOnBothPages() throws Exception {
		Activity pupils = Growth.pupils();
		Activity rec = Growth.pupil(pupils);
		// Index 1 of the holiday page is the side a teacher may edit, as GrowthRecordTest also
		// checks.
		View advice = Growth.page(rec, "假期嘱咐与假期安排", 1);
		advice.findViewById(R.id.editBtn).performClick();
		type(advice, R.id.tv1, "注意安全");
		advice.findViewById(R.id.editBtn).performClick();
		Growth.sent();
		View goal = Growth.page(rec, "每期主题：第2期", 0);
		goal.findViewById(R.id.editBtn).performClick();
		type(goal, R.id.tv1, "学会分享");
		goal.findViewById(R.id.editBtn).performClick();
		Growth.sent();
		View detail = Growth.page(rec, "每期主题：第2期", 1);
		detail.findViewById(R.id.editBtn).performClick();
		type(detail, R.id.tv1, "分享玩具");
		detail.findViewById(R.id.editBtn).performClick();
		Growth.sent();

		Growth.close(rec);
		// Reopening through the same pupils screen must show all three saved values on their
		// pages.
		rec = Growth.pupil(pupils);
		Growth.shows(Growth.page(rec, "假期嘱咐与假期安排", 1), R.id.tv1, "注意安全");
		Growth.shows(Growth.page(rec, "每期主题：第2期", 0), R.id.tv1, "学会分享");
		Growth.shows(Growth.page(rec, "每期主题：第2期", 1), R.id.tv1, "分享玩具");
	}
}
