/*
 * Covers the stories and songs menu: reading and collecting a story, the collection screen, the
 * order of playback and which thread fetches a song. tab logs in, opens the menu and clicks one
 * tab. It then finds that tab's fragment by the tag a FragmentPagerAdapter gives it, and list
 * waits for its rows. MusicService is reached through shared state, getIns().index2 and a static
 * handler. The tests read that state, and one test resets the handler so later tests run without
 * the service.
 */
package com.example.wk.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.wk.AppRun;
import com.example.wk.service.MusicService;
import com.example.wk.view.ThumbListView;
import com.example.wkevolve.act.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import standin.backend.Backend;

/** Stories and songs: reading and collecting a story, the collection, and the order of the songs. */
@RunWith(RobolectricTestRunner.class)
public class RecreationTest {
	/**
	 * Waits for more than rows entries (rows 1 needs two), so position rows can be clicked.
	 */
	static ListView list(PullToRefreshListView v, final int rows) throws Exception {
		final ListView l = v.getRefreshableView();
		AppRun.waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() > rows);
		return l;
	}

	/** The list of one type's tab in the parent's 故事儿歌 menu, after clicking its tab. */
	static ListView tab(String parent, int type, int rows) throws Exception {
		FragmentActivity menu = (FragmentActivity) AppRun.open(AppRun.login(parent), R.id.item5);
		((android.view.ViewGroup) menu.findViewById(R.id.tabs)).getChildAt(type).performClick();
		// Idling lets the tab click switch pages and attach the fragment before it is looked up.
		AppRun.idle();
		// android:switcher:<pager id>:<position> is the tag a FragmentPagerAdapter gives its
		// fragments, so type is also the pager position.
		return list((PullToRefreshListView) menu.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + type)
				.getView().findViewById(R.id.listview), rows);
	}

	@Test
	public void parentReadsAndCollectsStoryOnce() throws Exception {
		ListView l = tab("parent2", 0, 1);
		l.performItemClick(null, 1, 1);
		Activity story = AppRun.next((Activity) l.getContext());
		// The story's title arrives after loading, so it is polled.
		AppRun.waitFor(() -> "小兔子乖乖".equals(((TextView) story.findViewById(R.id.wk)).getText().toString()));
		story.findViewById(R.id.rightBtn).performClick();
		AppRun.waitFor(() -> "收藏成功".equals(AppRun.toast()));
		// A second tap on the same story is refused as already collected.
		story.findViewById(R.id.rightBtn).performClick();
		assertEquals("该收藏已存在", AppRun.toast());

		story.finish();
		Activity thumbs = AppRun.open((Activity) l.getContext(), R.id.rightBtn);
		ListView saved = list((PullToRefreshListView) ((ThumbListView) thumbs.findViewById(R.id.thumblistview)).findViewById(R.id.listview), 1);
		assertEquals(2, saved.getAdapter().getCount());
	}

	@Test
	public void storiesShowAgainWhenThePagerComesBack() throws Exception {
		FragmentActivity menu = (FragmentActivity) tab("parent", 0, 1).getContext();
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) menu.findViewById(R.id.pager);
		// Jumping to page 3 without animation takes page 0 out of the pager's kept range. Coming
		// back rebuilds its view, so its list must fill again.
		pager.setCurrentItem(3, false);
		AppRun.idle();
		pager.setCurrentItem(0, false);
		AppRun.idle();
		list((PullToRefreshListView) menu.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0")
				.getView().findViewById(R.id.listview), 1);
	}

	@Test
	public void collectionPlaysASongAndRemovesIt() throws Exception {
		final Activity thumbs = AppRun.open(AppRun.open(AppRun.login("parent3"), R.id.item5), R.id.rightBtn);
		ThumbListView saved = (ThumbListView) thumbs.findViewById(R.id.thumblistview);
		ListView l = list((PullToRefreshListView) saved.findViewById(R.id.listview), 1);
		l.performItemClick(null, 1, 1);
		final View play = thumbs.findViewById(R.id.playview);
		AppRun.waitFor(() -> "两只老虎".equals(((TextView) play.findViewById(R.id.wk)).getText().toString()));
		// The positive button is pressed only once the play view's dialog shows it.
		AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == View.VISIBLE);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		// index2 is 0 once the collected song is confirmed, and -1 after that song is deleted
		// below.
		assertEquals(0, MusicService.getIns().index2);
		thumbs.onBackPressed();
		// Back from the play view shows the collection list again.
		assertEquals(View.VISIBLE, saved.getVisibility());
		// rightBtn is pressed before row 1's deleteBtn is used.
		saved.findViewById(R.id.rightBtn).performClick();
		l.getAdapter().getView(1, null, l).findViewById(R.id.deleteBtn).performClick();
		AppRun.waitFor(() -> l.getAdapter().getCount() == 1);
		assertEquals(-1, MusicService.getIns().index2);
	}

	@Test
	public void parentTapsEditBeforeTheCollectionLoads() throws Exception {
		Activity menu = AppRun.open(AppRun.login("parent3"), R.id.item5), thumbs;
		synchronized (Backend.class) { // the server answers nothing until the tap
			thumbs = AppRun.open(menu, R.id.rightBtn);
			thumbs.findViewById(R.id.thumblistview).findViewById(R.id.rightBtn).performClick();
		}
		// Once the lock is released the list must still fill, so the tap made before any answer
		// must not leave it empty.
		list((PullToRefreshListView) thumbs.findViewById(R.id.thumblistview).findViewById(R.id.listview), 1);
	}

	@Test
	public void aSongIsFetchedOffTheScreensThread() throws Exception {
		final Thread[] fetchedOn = new Thread[1];
		// The provider runs on whichever thread prepares the player, so recording that thread
		// shows where the song was fetched. 60000 is the duration handed back.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			fetchedOn[0] = Thread.currentThread();
			return new ShadowMediaPlayer.MediaInfo(60000, 0);
		});
		ListView l = tab("parent", 1, 3);
		// The service is created by hand so that the song plays through it in this test.
		Robolectric.buildService(MusicService.class).create();
		try {
			l.performItemClick(null, 1, 1);
			AppRun.next((Activity) l.getContext());
			AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppRun.waitFor(() -> fetchedOn[0] != null);
			assertNotSame(Looper.getMainLooper().getThread(), fetchedOn[0]);
		} finally { // the service's handler is static: the next tests run without the service, as before
			// FINISH is sent and the looper idled before the field is cleared, so the message is
			// handled while the handler still exists.
			MusicService.sendHandlerMessage(MusicService.FINISH, null);
			AppRun.idle();
			ReflectionHelpers.setStaticField(MusicService.class, "handler", null);
		}
	}

	@Test
	public void nextAndPreviousStopAtTheEndsOfTheSongs() throws Exception {
		ListView l = tab("parent", 1, 3);
		l.performItemClick(null, 1, 1);
		final Activity play = AppRun.next((Activity) l.getContext());
		final TextView title = (TextView) play.findViewById(R.id.wk);
		AppRun.waitFor(() -> "两只老虎".equals(title.getText().toString()));
		// Row 1 is the first song, so previous is refused at once.
		play.findViewById(R.id.prBtn).performClick();
		assertEquals("已无上一首", AppRun.toast());
		play.findViewById(R.id.nextBtn).performClick();
		AppRun.waitFor(() -> "小星星".equals(title.getText().toString()));
		play.findViewById(R.id.nextBtn).performClick();
		AppRun.waitFor(() -> "拔萝卜".equals(title.getText().toString()));
		// After two steps forward 拔萝卜 is the last song, so next is refused with a toast.
		play.findViewById(R.id.nextBtn).performClick();
		assertEquals("已无下一首", AppRun.toast());
	}
}
