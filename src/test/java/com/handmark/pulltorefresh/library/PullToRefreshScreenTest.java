package com.handmark.pulltorefresh.library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.DataSetObserver;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ListView;

import com.example.wk.view.SystemNoticeListView;
import com.example.wkevolve.act.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The system notice list: a pull reloads page 1, reaching the last item loads page 2. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshScreenTest {
	private final List<Integer> pages = new ArrayList<Integer>();
	private int replies;

	@Test
	public void pullReloadsAndLastItemLoadsNextPage() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/api", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String body = URLDecoder.decode(new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A").next(), "UTF-8");
				Matcher m = Pattern.compile("\"page\":(\\d+)").matcher(body);
				m.find();
				StringBuilder items = new StringBuilder();
				for (int i = 0; i < 15; i++)
					items.append(i == 0 ? "" : ",").append("{\"sne_id\":\"").append(i).append("\",\"sne_title\":\"通知\"}");
				byte[] reply = ("{\"code\":\"0\",\"data\":{\"total\":30,\"items\":[" + items + "]}}").getBytes("UTF-8");
				ex.sendResponseHeaders(200, reply.length);
				ex.getResponseBody().write(reply);
				ex.close();
				synchronized (pages) {
					pages.add(Integer.valueOf(m.group(1)));
				}
			}
		});
		server.start();
		try {
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			SystemNoticeListView screen = new SystemNoticeListView(activity, null);
			activity.setContentView(screen);
			PullToRefreshListView refreshView = (PullToRefreshListView) screen.findViewById(R.id.listview);
			ListView list = refreshView.getRefreshableView();
			list.getAdapter().registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					replies++;
				}
			});
			awaitReplies(1);
			refreshView.setRefreshing();
			awaitReplies(2);
			// the user flings to the end: 15 notices and the header are all on screen
			refreshView.onScroll(list, 0, 16, 16);
			refreshView.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			awaitReplies(3);
			assertEquals(Arrays.asList(1, 1, 2), pages);
			assertEquals(31, list.getCount());
		} finally {
			server.stop(0);
		}
	}

	private void awaitReplies(int n) throws InterruptedException {
		for (int i = 0; i < 100 && replies < n; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(n, replies);
	}
}
