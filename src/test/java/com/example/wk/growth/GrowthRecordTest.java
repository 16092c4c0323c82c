/*
 * Checks how a growth record opens and what it allows, driving the app from login through the term
 * chooser or through the lists a head walks down. The chooser is reached with Growth.tile and
 * Growth.chooser, and its confirm button refuses to go on until a term is chosen. Once the record
 * is open, Growth.menu gives the page titles in order, and Growth.editable is asserted per page
 * for the logged-in role and term.
 */
package com.example.wk.growth;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.wk.AppRun;
import com.example.wk.activity.PictureShowActivity2;
import com.example.wk.logic.MainLogic;
import com.example.wkevolve.act.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Opening a child's growth record and the rules of which pages show and who may edit. */
@RunWith(RobolectricTestRunner.class)
public class GrowthRecordTest {
	@Test
	public void parentChoosesTermAndPagesThroughRecord() throws Exception {
		Activity home = AppRun.login("parent");
		Growth.tile(home, R.id.item7, 26);
		View chooser = Growth.chooser(home);
		// Confirming with no term picked is refused with a toast.
		chooser.findViewById(R.id.btn_sure).performClick();
		assertEquals("请选择学期", AppRun.toast());
		Activity rec = Growth.choose(home, 1);
		// The parent's full menu has sixteen titles, with the theme, school and home pages
		// repeated for each of the two issues.
		assertEquals("封面,我的幼儿园,园长寄语,我的老师,我的班级相册,我的同学录,温馨全家福,每期主题：第1期,我在学校：第1期,我在家里：第1期,"
				+ "每期主题：第2期,我在学校：第2期,我在家里：第2期,健康档案,假期嘱咐与假期安排,封底", Growth.menu(rec));
		Growth.shows(Growth.page(rec, "我的同学录", 0), R.id.nameTv, "小明");
		ViewPager vp = (ViewPager) rec.findViewById(R.id.viewPager);
		// bt4 jumps to the last page, count - 1, and bt2 jumps back to page 0.
		rec.findViewById(R.id.bt4).performClick();
		assertEquals(vp.getAdapter().getCount() - 1, vp.getCurrentItem());
		rec.findViewById(R.id.bt2).performClick();
		assertEquals(0, vp.getCurrentItem());
	}

	@Test
	public void termOfAnotherYearIsNotKeptAfterSwitchingYear() throws Exception {
		Activity home = AppRun.login("parent");
		Growth.tile(home, R.id.item7, 26);
		View chooser = Growth.chooser(home);
		ListView years = (ListView) chooser.findViewById(R.id.listview);
		// Picks year 0 and its term 0, then switches to year 1. The confirm must then find no term
		// chosen, so the earlier term goes with its year.
		years.performItemClick(null, 0, 0);
		((ListView) chooser.findViewById(R.id.listview2)).performItemClick(null, 0, 0);
		years.performItemClick(null, 1, 1);
		chooser.findViewById(R.id.btn_sure).performClick();
		assertEquals("请选择学期", AppRun.toast());
	}

	@Test
	public void parentTapsASchoolPhotoAndSeesItLarge() throws Exception {
		Activity rec = Growth.parent(AppRun.login("parent"));
		final View page = Growth.page(rec, "我在学校：第2期", 0);
		AppRun.waitFor(() -> page.findViewById(R.id.editBtn).isEnabled());
		page.findViewById(R.id.rel1).performClick();
		// The tap opens PictureShowActivity2 on the issue's photos: two pages, the first being
		// play10.jpg with the caption 搭积木.
		Activity big = AppRun.next(rec);
		assertTrue(big instanceof PictureShowActivity2);
		assertEquals(2, ((ViewPager) big.findViewById(R.id.viewPager)).getAdapter().getCount());
		assertEquals("http://photos.example/f/play10.jpg", MainLogic.getIns().getBigImageEntites().get(0).getImg());
		assertEquals("搭积木", ((TextView) big.findViewById(R.id.textTv)).getText().toString());
		final ImageView shown = (ImageView) ((ViewPager) big.findViewById(R.id.viewPager)).getChildAt(0);
		// Polls until the first page holds a decoded bitmap 16 pixels wide, which shows the image
		// has been fetched.
		AppRun.waitFor(() -> shown.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 16);
	}

	@Test
	public void anIssuePageKeepsItsIssueWhenTheScreenTurns() throws Exception {
		Activity rec = Growth.pupil(Growth.pupils());
		Growth.page(rec, "我在学校：第2期", 0);
		// Recreating the activity, as a turn of the screen does, rebuilds its fragments.
		rec = AppRun.recreate(rec);
		Growth.page(rec, "我在学校：第2期", 0);
		ViewPager vp = (ViewPager) rec.findViewById(R.id.viewPager);
		// instantiateItem for the current position returns the fragment already in place, so this
		// is the view on screen. Its tv0 must still name issue 2, with the spaced text the page
		// shows.
		View page = ((Fragment) vp.getAdapter().instantiateItem(vp, vp.getCurrentItem())).getView();
		assertEquals("第      2      期", ((TextView) page.findViewById(R.id.tv0)).getText().toString());
	}

	@Test
	public void teacherMayEditOnlyTheSchoolsPages() throws Exception {
		Activity rec = Growth.pupil(Growth.pupils());
		assertTrue(Growth.editable(Growth.page(rec, "我在学校：第1期", 0)));
		assertFalse(Growth.editable(Growth.page(rec, "温馨全家福", 0)));
		assertFalse(Growth.editable(Growth.page(rec, "假期嘱咐与假期安排", 0)));
		// On the holiday page a teacher may edit only index 1; index 0 is not theirs.
		assertTrue(Growth.editable(Growth.page(rec, "假期嘱咐与假期安排", 1)));
	}

	@Test
	public void pastTermIsReadOnly() throws Exception {
		Activity home = AppRun.login("parent");
		Growth.tile(home, R.id.item7, 26);
		// Term 0 is a past term, so even the parent's own pages are read-only.
		Activity rec = Growth.choose(home, 0);
		assertFalse(Growth.editable(Growth.page(rec, "温馨全家福", 0)));
		assertFalse(Growth.editable(Growth.page(rec, "健康档案", 0)));
	}

	@Test
	public void headSeesOnlyThePagesTheSchoolEnables() throws Exception {
		Activity schools = AppRun.login("head");
		Growth.row(schools, R.id.schoolList, 7);
		Activity home = AppRun.next(schools);
		// Waiting for MainLogic's list keeps the tile tap from racing its load.
		AppRun.waitFor(() -> MainLogic.getIns().getSglist().size() > 0);
		Growth.tile(home, R.id.item5, 8);
		Activity classes = AppRun.next(home);
		Growth.row(classes, R.id.classlistview, 0);
		Activity pupils = AppRun.next(classes);
		Growth.row(pupils, R.id.listview, 0);
		Activity rec = AppRun.next(pupils);
		// A head sees five titles, those this school enables, against sixteen for the parent
		// above.
		assertEquals("封面,我的幼儿园,我的班级相册,温馨全家福,健康档案", Growth.menu(rec));
		View family = Growth.page(rec, "温馨全家福", 1);
		Growth.shows(family, R.id.rtv1, "小丽爸爸");
		// The head can read the family page but cannot edit it.
		assertFalse(Growth.editable(family));
	}
}
