/*
 * Shows a paged list of staff orders waiting to be received, for the service kind in Api.FROM
 * ("house", "weixiu" or "paotui"). resetData cancels any request in flight, empties the list
 * (setting page back to 1) and requests orders again. Swipe-to-refresh and the
 * "receiving_success", "new_order" and "network_connected" bus events all reload through
 * resetData. Scrolling to the end requests the next page. requestOrder's callback appends the
 * answer to the shared items list, hands that list to the adapter and switches the empty and
 * no-network panels. page, isRefreshing and isCanRefresh together decide whether another page may
 * be requested.
 */
package com.pelrevex.communitystaff.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelrevex.communitystaff.R;
import com.pelrevex.communitystaff.activity.HouseOrderDetailActivity;
import com.pelrevex.communitystaff.activity.MaiOrderDetailActivity;
import com.pelrevex.communitystaff.activity.PaotuiOrderDetailActivity;
import com.pelrevex.communitystaff.activity.SongOrderDetailActivity;
import com.pelrevex.communitystaff.activity.WaimaiOrderDetailActivity;
import com.pelrevex.communitystaff.adapter.HouseAndWeixiuOrderAdapter;
import com.pelrevex.communitystaff.adapter.PaotuiOrderAdapter;
import com.pelrevex.communitystaff.model.Api;
import com.pelrevex.communitystaff.model.Items;
import com.pelrevex.communitystaff.model.StaffResponse;
import com.pelrevex.communitystaff.utils.HttpUtils;
import com.pelrevex.communitystaff.utils.SnackUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class WaitReceivingFragment extends Fragment {

    @BindView(R.id.wait_receiving_list)
    RecyclerView      waitReceivingList;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.progress_wheel)
    LinearLayout      progressWheel;
    @BindView(R.id.no_data)
    LinearLayout      noData;
    @BindView(R.id.no_net)
    LinearLayout      noNet;
    View                   view;
    HouseAndWeixiuOrderAdapter houseAdapter;
    PaotuiOrderAdapter         paotuiAdapter;
    /**
     * Every page received is appended here. The click handlers index this list by adapter
     * position, so it has to match the rows last passed to setData.
     */
    List<Items>         items              = new ArrayList<>();
    /**
     * Gate for scroll paging. It is cleared when a next page is requested and set again by the next
     * answer, so one stretch of scrolling asks for one page.
     */
    boolean             isRefreshing       = true;
    /**
     * Set to false once a later page comes back empty, which stops scroll paging. Only a swipe
     * refresh sets it back to true; the bus-driven reloads leave it unchanged.
     */
    boolean             isCanRefresh       = true;
    /**
     * Number of the last page requested. It is raised before each scroll request and lowered again
     * when that request fails, errors or returns nothing, so it settles on the last page that held
     * data.
     */
    int                 page               = 1;
    LinearLayoutManager layoutManager;
    /**
     * The latest order request. A reload cancels it, so an answer that the reload replaces is not
     * shown, and so does onDestroy.
     */
    Call<StaffResponse> orderCall;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_order, null);
        ButterKnife.bind(this, view);
        // Stays registered until onDestroy, so the three @Subscriber methods below can reload the
        // list during that time.
        EventBus.getDefault().register(this);
        // initView uses the bound fields, so it has to run after ButterKnife.bind.
        initView();
        return view;
    }

    private void resetData() {
        // onFailure returns early for a cancelled call, so the replaced request changes neither
        // page nor the panels.
        if (orderCall != null) {
            orderCall.cancel();
        }
        // When the list is already empty, page keeps its current value for the request below.
        if (items != null && items.size() > 0) {
            items.clear();
            page = 1;
        }
        // Any other Api.FROM value sends no request.
        if (Api.FROM.equals("house")) {
            requestOrder("staff/house/order", page);
        } else if (Api.FROM.equals("weixiu")) {
            requestOrder("staff/weixiu/order", page);
        } else if (Api.FROM.equals("paotui")) {
            requestOrder("staff/paotui/order", page);
        }

    }

    private void initView() {
        // This only enqueues the request. Its answer is delivered later, after the adapter below
        // has been created.
        resetData();
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isCanRefresh = true;
                // onResponse enables the list again when the answer arrives.
                waitReceivingList.setEnabled(false);
                resetData();
            }
        });
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorTheme));
        refreshLayout.setProgressBackgroundColorSchemeColor(getResources().getColor(R.color.white));
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        waitReceivingList.setLayoutManager(layoutManager);
        // Api.FROM picks the adapter once. onResponse treats any value other than "weixiu" or
        // "house" as paotui when choosing which adapter to feed.
        if (Api.FROM.equals("house") || Api.FROM.equals("weixiu")) {
            houseAdapter = new HouseAndWeixiuOrderAdapter(getActivity());
            waitReceivingList.setAdapter(houseAdapter);
            houseAdapter.setOnItemClickListener(new HouseAndWeixiuOrderAdapter.OnItemClickListener() {
                @Override
                public void onClick(View view, int position) {
                    if (houseAdapter.getItemCount() != 0) {
                        Intent intent = new Intent(getActivity(), HouseOrderDetailActivity.class);
                        // position comes from the adapter, and items holds the rows in the order
                        // they were given to setData.
                        intent.putExtra("order_id", items.get(position).order_id);
                        startActivity(intent);
                    }
                }
            });

        } else if (Api.FROM.equals("paotui")) {
            paotuiAdapter = new PaotuiOrderAdapter(getActivity());
            waitReceivingList.setAdapter(paotuiAdapter);
            paotuiAdapter.setOnItemClickListener(new PaotuiOrderAdapter.OnItemClickListener() {
                @Override
                public void onClick(View view, int position) {
                    Intent intent = new Intent();
                    if (paotuiAdapter.getItemCount() != 0) {

                        // "waimai", "song" and "buy" each open their own detail screen. Any other
                        // type opens the general paotui detail screen.
                        if (items.get(position).type.equals("waimai")) {
                            intent.setClass(getActivity(), WaimaiOrderDetailActivity.class);
                            intent.putExtra("order_id", items.get(position).order_id);
                            startActivity(intent);

                        } else if (items.get(position).type.equals("song")) {
                            intent.setClass(getActivity(), SongOrderDetailActivity.class);
                            intent.putExtra("order_id", items.get(position).order_id);
                            startActivity(intent);

                        } else if (items.get(position).type.equals("buy")) {
                            intent.setClass(getActivity(), MaiOrderDetailActivity.class);
                            intent.putExtra("order_id", items.get(position).order_id);
                            startActivity(intent);
                        } else {
                            intent.setClass(getActivity(), PaotuiOrderDetailActivity.class);
                            intent.putExtra("order_id", items.get(position).order_id);
                            startActivity(intent);
                        }

                    }
                }
            });
        }

        waitReceivingList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                int totalCount = layoutManager.getItemCount();
                int lastItem = layoutManager.findLastVisibleItemPosition();
                //到底时刷新
                if (lastItem >= totalCount - 1 && dy > 0 && isCanRefresh) {
                    if (isRefreshing) {
                        if (Api.FROM.equals("house")) {
                            // ++page advances the field before the call, so requestOrder receives
                            // the new page number.
                            requestOrder("staff/house/order", ++page);
                        } else if (Api.FROM.equals("weixiu")) {
                            requestOrder("staff/weixiu/order", ++page);
                        } else if (Api.FROM.equals("paotui")) {
                            requestOrder("staff/paotui/order", ++page);
                        }
                        //加载更多
                        isRefreshing = false;
                    }
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (orderCall != null) {
            orderCall.cancel();
        }
    }

    /**
     * Sends the page number and status 1 to the given endpoint, and stores the Call in orderCall
     * in place of any earlier one. The parameter page hides the field of the same name: the
     * callback compares against the requested page, while WaitReceivingFragment.this.page changes
     * the field.
     */
    private void requestOrder(String api, final int page) {
        JSONObject params = new JSONObject();
        try {
            params.put("page", page);
            params.put("status", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        orderCall = HttpUtils.requestData(api, params.toString());
        orderCall.enqueue(new Callback<StaffResponse>() {
            @Override
            public void onResponse(Call<StaffResponse> call, Response<StaffResponse> response) {
                // The refresh spinner is stopped and the list re-enabled before the body is
                // checked, so both recover on every answer.
                refreshDismiss();
                waitReceivingList.setEnabled(true);
                StaffResponse staffResponse = response.body();
                if (staffResponse == null) {
                    // An HTTP error status brings no body; it is shown as a failed request.
                    onFailure(call, new HttpException(response));
                    return;
                }
                // An error of "0" means success. Any other value shows the server message and
                // leaves the list unchanged; a later page is asked for again on the next scroll.
                if (staffResponse.error.equals("0")) {
                    // Posted with no tag; the failure path posts true under the tag "no_net"
                    // instead.
                    EventBus.getDefault().post(true);
                    noNet.setVisibility(View.GONE);
                    noData.setVisibility(View.GONE);
                    // An empty later page means the list has no more orders. page steps back to
                    // the last page that had data and scroll paging stops; for example, an empty
                    // page 3 leaves page at 2 and isCanRefresh false.
                    if (page != 1 && staffResponse.data.items.size() == 0) {
                        WaitReceivingFragment.this.page--;
                        isCanRefresh = false;
                    }
                    // setData receives the whole accumulated list, not just this page.
                    items.addAll(staffResponse.data.items);
                    if (Api.FROM.equals("weixiu") || Api.FROM.equals("house")) {
                        houseAdapter.setData(items);
                    } else {
                        paotuiAdapter.setData(items);
                    }

                    // Reopens the paging gate so the next scroll to the bottom can ask for another
                    // page.
                    isRefreshing = true;
                    progressWheel.setVisibility(View.GONE);
                    // Only a total_count of "0" shows the empty panel; an empty later page leaves
                    // it hidden.
                    if (staffResponse.data.total_count.equals("0")) {
                        noData.setVisibility(View.VISIBLE);
                    }
                } else {
                    SnackUtils.show(waitReceivingList, staffResponse.message, null);
                    // Page 1 stays at 1. A later page is stepped back, so the next scroll asks for
                    // the same number again.
                    if (page != 1) {
                        WaitReceivingFragment.this.page--;
                    }
                    isRefreshing = true;
                }


            }


            @Override
            public void onFailure(Call<StaffResponse> call, Throwable t) {
                // Calls are cancelled by resetData and onDestroy. For such a call, page, the
                // panels and the bus are all left alone.
                if (call.isCanceled()) {
                    return;
                }
                // A missing body in onResponse also ends up here, with the list already enabled
                // again.
                if (page != 1) {
                    WaitReceivingFragment.this.page--;
                }
                isRefreshing = true;
                progressWheel.setVisibility(View.GONE);
                SnackUtils.show(waitReceivingList, getString(R.string.网络出了点小问题), null);
                noNet.setVisibility(View.VISIBLE);
                // Tagged "no_net" so that subscribers to that tag learn the request failed.
                EventBus.getDefault().post(true, "no_net");
                refreshDismiss();

            }
        });
    }


    private void refreshDismiss() {
        // Stops the swipe spinner only if a pull started it.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Runs after an order has been received. true also shows a confirmation snackbar; false
     * reloads without one.
     */
    @Subscriber(tag = "receiving_success")
    private void dataChanged(boolean refresh) {
        if (refresh) {
            SnackUtils.show(waitReceivingList, getString(R.string.接单成功), null);
        }

        resetData();
    }

    @Subscriber(tag = "new_order")
    private void newOrder(String isNew) {
        resetData();
    }

    @Subscriber(tag = "network_connected")
    private void netWorkConnected(boolean isConnected) {
        // Only a true value reloads, so a disconnect notice leaves the current list as it is.
        if (isConnected) {
            resetData();
        }
    }


}
