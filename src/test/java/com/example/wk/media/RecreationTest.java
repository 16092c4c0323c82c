package com.example.wk.media;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.example.wk.AppRun;
import com.example.wk.view.ThumbListView;
import com.example.wkevolve.act.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Stories and songs: reading and collecting a story, the collection, and the order of the songs. */
@RunWith(RobolectricTestRunner.class)
public class RecreationTest {
	static ListView list(PullToRefreshListView v, final int rows) throws Exception {
		final ListView l = v.getRefreshableView();
		AppRun.waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() > rows);
		return l;
	}

	/** The list of one type's tab in the parent's 故事儿歌 menu, after clicking its tab. */
	static ListView tab(String parent, int type, int rows) throws Exception {
		FragmentActivity menu = (FragmentActivity) AppRun.open(AppRun.login(parent), R.id.item5);
		((android.view.ViewGroup) menu.findViewById(R.id.tabs)).getChildAt(type).performClick();
		AppRun.idle();
		return list((PullToRefreshListView) menu.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + type)
				.getView().findViewById(R.id.listview), rows);
	}

	@Test
	public void parentReadsAndCollectsStoryOnce() throws Exception {
		ListView l = tab("parent2", 0, 1);
		l.performItemClick(null, 1, 1);
		Activity story = AppRun.next((Activity) l.getContext());
		AppRun.waitFor(() -> "小兔子乖乖".equals(((TextView) story.findViewById(R.id.wk)).getText().toString()));
		story.findViewById(R.id.rightBtn).performClick();
		AppRun.waitFor(() -> "收藏成功".equals(AppRun.toast()));
		story.findViewById(R.id.rightBtn).performClick();
		assertEquals("该收藏已存在", AppRun.toast());

		story.finish();
		Activity thumbs = AppRun.open((Activity) l.getContext(), R.id.rightBtn);
		ListView saved = list((PullToRefreshListView) ((ThumbListView) thumbs.findViewById(R.id.thumblistview)).findViewById(R.id.listview), 1);
		assertEquals(2, saved.getAdapter().getCount());
	}

	@Test
	public void nextAndPreviousStopAtTheEndsOfTheSongs() throws Exception {
		ListView l = tab("parent", 1, 3);
		l.performItemClick(null, 1, 1);
		final Activity play = AppRun.next((Activity) l.getContext());
		final TextView title = (TextView) play.findViewById(R.id.wk);
		AppRun.waitFor(() -> "两只老虎".equals(title.getText().toString()));
		play.findViewById(R.id.prBtn).performClick();
		assertEquals("已无上一首", AppRun.toast());
		play.findViewById(R.id.nextBtn).performClick();
		AppRun.waitFor(() -> "小星星".equals(title.getText().toString()));
		play.findViewById(R.id.nextBtn).performClick();
		AppRun.waitFor(() -> "拔萝卜".equals(title.getText().toString()));
		play.findViewById(R.id.nextBtn).performClick();
		assertEquals("已无下一首", AppRun.toast());
	}
}
