/*
 * Runs MainActivity with a dispatcher-driven mock server and checks how the order lists page,
 * refresh, report failures, react to bus events and open order details. start installs the
 * dispatcher, which answers the account request with the kind in from and records every order
 * request in requests. It answers each order request from special or from orders(), and start
 * waits for the three first-page requests before the test goes on. The test object registers
 * itself on the default EventBus to collect pending_count posts, so finish must unregister it.
 * finish skips the teardown when a test has already destroyed the activity.
 */
package com.pelrevex.communitystaff.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelrevex.communitystaff.R;
import com.pelrevex.communitystaff.ServerTestBase;
import com.pelrevex.communitystaff.activity.HouseOrderDetailActivity;
import com.pelrevex.communitystaff.activity.MaiOrderDetailActivity;
import com.pelrevex.communitystaff.activity.MainActivity;
import com.pelrevex.communitystaff.activity.PaotuiOrderDetailActivity;
import com.pelrevex.communitystaff.activity.SongOrderDetailActivity;
import com.pelrevex.communitystaff.activity.WaimaiOrderDetailActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * The three order lists as the launcher hosts them. The server answers by the request's status
 * and page: status 1 has twelve orders (pages of ten), status 2 one, status 3 none.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderListsTest extends ServerTestBase {

    /**
     * The account kind the server reports. It becomes the second path segment of every order
     * request, as in "paotui 1 1".
     */
    String from = "house";
    /** Answers that replace the orders of a status, e.g. a dropped connection. */
    final Map<Integer, MockResponse> special = new ConcurrentHashMap<>();
    /** Each order request as "kind status page". */
    final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /**
     * Every value posted under pending_count, in order. orders() always reports wait_count "1",
     * and failed loads lead to "0".
     */
    final List<String> pendingCounts = new ArrayList<>();
    /**
     * Order index i gets type paotuiTypes[i % 4], so ids 100 to 103 of status 1 are waimai, song,
     * buy and pai.
     */
    String[] paotuiTypes = {"waimai", "song", "buy", "pai"};

    ActivityController<MainActivity> controller;
    MainActivity activity;

    /**
     * Wraps data in the success envelope, with error "0" and an empty message.
     * serverErrorShowsItsMessage writes an error-1 envelope by hand instead.
     */
    static MockResponse body(String data) {
        return new MockResponse().setBody("{\"error\":\"0\",\"message\":\"\",\"data\":" + data + "}");
    }

    /**
     * Page p holds indexes (p-1)*10 up to min(total, p*10)-1, each with order_id status*100+i. For
     * status 1, page 1 gives ids 100 to 109, page 2 gives 110 and 111, and page 3 is empty; status
     * 2 gives only 200.
     */
    MockResponse orders(int status, int page) {
        int total = status == 1 ? 12 : status == 2 ? 1 : 0;
        StringBuilder items = new StringBuilder();
        for (int i = (page - 1) * 10; i < Math.min(total, page * 10); i++) {
            items.append(items.length() > 0 ? "," : "").append("{\"order_id\":\"").append(status * 100 + i)
                    .append("\",\"type\":\"").append(paotuiTypes[i % 4]).append("\",\"title\":\"订单").append(i).append("\"}");
        }
        return body("{\"items\":[" + items + "],\"total_count\":\"" + total + "\",\"wait_count\":\"1\"}");
    }

    void start() throws InterruptedException {
        // The dispatcher runs on the mock server's threads, which is why special and requests are
        // concurrent or synchronized collections.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().equals("/staff/account/index")) {
                    return body("{\"from\":\"" + from + "\"}");
                }
                try {
                    JSONObject json = new JSONObject(request.getBody().readUtf8());
                    int status = json.getInt("status");
                    // A special answer replaces the computed page for its status, but the request
                    // is still recorded, so failed and retried pages are counted too.
                    MockResponse answer = special.getOrDefault(status, orders(status, json.getInt("page")));
                    // Splitting "/a/b/..." on "/" yields an empty first element, so index 2 is the
                    // second path segment, the account kind.
                    requests.add(request.getPath().split("/")[2] + " " + status + " " + json.getInt("page"));
                    return answer;
                } catch (Exception e) {
                    // A body that is not JSON, or that lacks status or page, gets a 400 without
                    // being recorded.
                    return new MockResponse().setResponseCode(400);
                }
            }
        });
        // Registering before setup lets the test catch pending_count posts made while the lists
        // first load.
        EventBus.getDefault().register(this);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        window = activity.getWindow().getDecorView();
        // Setup counts as done once all three lists have asked for their first page.
        waitFor(() -> requests.size() == 3);
    }

    @After
    public void finish() {
        // The default bus outlives the test, so a test object left registered would keep receiving
        // later tests' posts.
        EventBus.getDefault().unregister(this);
        // failuresShowTheNoNetViewAndTheMessage destroys the activity itself, and destroying it
        // twice is avoided here.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    @Subscriber(tag = "pending_count")
    private void pendingCount(String count) {
        pendingCounts.add(count);
    }

    /**
     * Looks the id up inside the fragment held by the given container, so shared ids such as
     * no_data, no_net and progress_wheel resolve per list.
     */
    View list(int container, int id) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(container);
        return fragment.getView().findViewById(id);
    }

    RecyclerView receiving() {
        return (RecyclerView) list(R.id.wait_receiving, R.id.wait_receiving_list);
    }

    static int rows(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    /** Waits until the waiting list has shown the answer to this request. */
    void waitForAnswer(String request, int rows) throws InterruptedException {
        WaitReceivingFragment fragment = (WaitReceivingFragment) activity.getSupportFragmentManager().findFragmentById(R.id.wait_receiving);
        // A failed page leaves the row count unchanged, so the count alone can't show this request
        // was answered. The recorded request and the fragment's isRefreshing flag are checked with
        // it.
        waitFor(() -> requests.contains(request) && rows(receiving()) == rows && fragment.isRefreshing);
    }

    /** Starts the lists and scrolls the waiting one to its second page. */
    RecyclerView loadTwoPages() throws InterruptedException {
        start();
        RecyclerView receiving = receiving();
        waitFor(() -> rows(receiving) == 10);
        // Scrolling far past ten rows reaches the end, which asks for page 2; its orders 110 and
        // 111 bring the list to 12 rows.
        receiving.scrollBy(0, 10000);
        waitForAnswer("house 1 2", 12);
        return receiving;
    }

    @Test
    public void listsLoadPageOneFromTheAccountKindsEndpoint() throws Exception {
        start();
        // Each list asks for page 1 of its own status from the house endpoint.
        assertTrue(requests.containsAll(List.of("house 1 1", "house 2 1", "house 3 1")));
        RecyclerView receiving = receiving();
        waitFor(() -> rows(receiving) == 10 && pendingCounts.contains("1"));
        layOut(receiving);
        // A row shows the title and the order_id on two lines; index 0 of status 1 is 订单0 with id
        // 100.
        assertEquals("订单0\n100", ((TextView) receiving.getChildAt(0)).getText().toString());
        assertEquals(View.GONE, list(R.id.wait_receiving, R.id.no_data).getVisibility());
        assertEquals(View.GONE, list(R.id.wait_receiving, R.id.progress_wheel).getVisibility());
        // Status 3 has no orders, so the completed list shows no_data.
        waitFor(() -> list(R.id.order_complete, R.id.no_data).getVisibility() == View.VISIBLE);
    }

    @Test
    public void failuresShowTheNoNetViewAndTheMessage() throws Exception {
        // Status 1 loses its connection while 2 and 3 get a 500. Both kinds of failure show no_net
        // and the network message, and the pending count falls to "0".
        special.put(1, new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        special.put(2, new MockResponse().setResponseCode(500));
        special.put(3, new MockResponse().setResponseCode(500));
        start();
        waitFor(() -> list(R.id.wait_receiving, R.id.no_net).getVisibility() == View.VISIBLE
                && list(R.id.order_complete, R.id.no_net).getVisibility() == View.VISIBLE);
        waitForSnackbar("网络出了点小问题");
        waitFor(() -> pendingCounts.contains("0"));
        assertEquals(View.GONE, list(R.id.wait_receiving, R.id.progress_wheel).getVisibility());

        // the lists are left while they reload; their late failures are not shown
        for (int status = 1; status <= 3; status++) {
            // The 200 ms header delay keeps the reload answers pending while the activity is
            // destroyed. The sleep and idle then deliver the late failures, and the test only
            // requires that nothing throws.
            special.put(status, new MockResponse().setResponseCode(500).setHeadersDelay(200, TimeUnit.MILLISECONDS));
        }
        requests.clear();
        // A network_connected post of true reloads all three lists.
        EventBus.getDefault().post(true, "network_connected");
        waitFor(() -> requests.size() == 3);
        controller.pause().stop().destroy();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anHttpErrorForTheAccountShowsTheNetworkMessage() throws Exception {
        // start is not called, so the server keeps its default queue dispatcher and this 500
        // answers the account request.
        server.enqueue(new MockResponse().setResponseCode(500));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        window = activity.getWindow().getDecorView();
        waitForSnackbar("网络出了点小问题");
    }

    @Test
    public void serverErrorShowsItsMessage() throws Exception {
        // An error "1" envelope shows its own message, and the completed list then shows neither
        // no_net nor no_data.
        special.put(3, new MockResponse().setBody("{\"error\":\"1\",\"message\":\"请重新登录\",\"data\":{}}"));
        start();
        waitForSnackbar("请重新登录");
        assertEquals(View.GONE, list(R.id.order_complete, R.id.no_net).getVisibility());
        assertEquals(View.GONE, list(R.id.order_complete, R.id.no_data).getVisibility());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilOneIsEmpty() throws Exception {
        RecyclerView receiving = loadTwoPages();
        // Page 3 first fails with a 500 and the list keeps its 12 rows; a later scroll to the end
        // retries it.
        special.put(1, new MockResponse().setResponseCode(500));
        receiving.scrollBy(0, 10000);
        waitForAnswer("house 1 3", 12);
        special.clear();
        // The list already sits at its end, so it is scrolled up before scrolling to the end
        // again.
        receiving.scrollBy(0, -300);
        receiving.scrollBy(0, 10000);
        // Six requests means the three first pages, page 2, the failed page 3 and its retry. The
        // retry comes back empty, and after it no further scroll asks for anything.
        waitFor(() -> requests.size() == 6);
        waitForAnswer("house 1 3", 12);
        receiving.scrollBy(0, -300);
        receiving.scrollBy(0, 10000);
        expectNoRequest();
        assertEquals(List.of("house 1 2", "house 1 3", "house 1 3"), requests.subList(3, requests.size()));
    }

    @Test
    public void pullToRefreshReloadsFromPageOne() throws Exception {
        RecyclerView receiving = loadTwoPages();
        // Page 3 is answered 300 ms late, so it is still in flight when the refresh starts.
        special.put(1, orders(1, 3).setHeadersDelay(300, TimeUnit.MILLISECONDS));
        receiving.scrollBy(0, 10000);
        waitFor(() -> requests.contains("house 1 3"));
        special.clear();
        requests.clear();
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list(R.id.wait_receiving, R.id.refresh_layout);
        // A pull gesture is skipped: the listener is read from SwipeRefreshLayout's private
        // mListener field and called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // The refresh asks for page 1 again, and the list drops back to its first 10 rows.
        waitForAnswer("house 1 1", 10);
        // the page asked for before the refresh is not shown, and paging goes on from page 1
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        receiving.scrollBy(0, -300);
        receiving.scrollBy(0, 10000);
        waitForAnswer("house 1 2", 12);
    }

    @Test
    public void tappingAHouseOrderOpensItsDetail() throws Exception {
        start();
        RecyclerView receiving = receiving();
        waitFor(() -> rows(receiving) == 10);
        // Row 1 is order 101, and a house order opens HouseOrderDetailActivity.
        assertEquals(List.of(HouseOrderDetailActivity.class.getName() + " 101"), tap(receiving, 1));
    }

    @Test
    public void tappingAPaotuiOrderOpensTheDetailOfItsType() throws Exception {
        // With the paotui kind, the order's type picks the screen: waimai, song, buy and pai open
        // the Waimai, Song, Mai and Paotui detail screens.
        from = "paotui";
        start();
        assertTrue(requests.contains("paotui 1 1"));
        RecyclerView receiving = receiving();
        waitFor(() -> rows(receiving) == 10);
        assertEquals(List.of(WaimaiOrderDetailActivity.class.getName() + " 100", SongOrderDetailActivity.class.getName() + " 101",
                MaiOrderDetailActivity.class.getName() + " 102", PaotuiOrderDetailActivity.class.getName() + " 103"), tap(receiving, 0, 1, 2, 3));
    }

    /** Lays the list out 800 pixels tall, so that its first rows have views. */
    static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /** Taps these rows of the list; gives the screen and order_id each tap opened. */
    List<String> tap(RecyclerView list, int... positions) {
        layOut(list);
        List<String> opened = new ArrayList<>();
        for (int i : positions) {
            // findViewHolderForAdapterPosition finds only rows that were laid out, so the
            // positions must fall within the first 800 pixels.
            list.findViewHolderForAdapterPosition(i).itemView.performClick();
            // getNextStartedActivity consumes the intent it returns, so each tap reads the screen
            // it opened itself.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            opened.add(intent.getComponent().getClassName() + " " + intent.getStringExtra("order_id"));
        }
        return opened;
    }

    @Test
    public void eventsReloadTheirLists() throws Exception {
        start();
        waitFor(() -> rows(receiving()) == 10);
        // Each event reloads page 1 of one list only: receiving_success and new_order reload
        // status 1, pending_changed status 2 and complete_changed status 3.
        String[][] events = {{"receiving_success", "house 1 1"}, {"new_order", "house 1 1"},
                {"pending_changed", "house 2 1"}, {"complete_changed", "house 3 1"}};
        for (String[] event : events) {
            requests.clear();
            // receiving_success carries a Boolean and the others an empty String, matching the
            // parameter types their subscribers accept.
            EventBus.getDefault().post(event[0].equals("receiving_success") ? (Object) true : "", event[0]);
            waitFor(() -> requests.contains(event[1]));
            assertEquals(event[0], 1, requests.size());
        }
        // The receiving_success post of true also shows 接单成功.
        waitForSnackbar("接单成功");

        requests.clear();
        // network_connected with false reloads nothing; with true it reloads all three lists.
        EventBus.getDefault().post(false, "network_connected");
        expectNoRequest();
        EventBus.getDefault().post(true, "network_connected");
        waitFor(() -> requests.size() == 3);
    }
}
