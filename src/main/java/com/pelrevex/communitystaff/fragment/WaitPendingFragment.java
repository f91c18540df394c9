/*
 * Shows a paged list of orders with status 2 for the staff section chosen by Api.FROM: "house",
 * "weixiu" or "paotui". resetData starts again from page 1, and the scroll listener asks for later
 * pages. Both go through requestOrder, whose callback appends to the shared items list, passes it
 * to the section's adapter and switches the empty and no-network views. The fields page,
 * isRefreshing and isCanRefresh are shared between the scroll listener and the callbacks. EventBus
 * events tagged "pending_changed" and "network_connected" trigger a reload, and the wait count is
 * posted back under "pending_count".
 */
package com.pelrevex.communitystaff.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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

/**
 * A simple {@link Fragment} subclass.
 */
public class WaitPendingFragment extends Fragment {

    View view;
    @BindView(R.id.wait_receiving_list) RecyclerView waitReceivingList;
    @BindView(R.id.refresh_layout) SwipeRefreshLayout refreshLayout;
    /**
     * isRefreshing stays false while a scroll-started request is outstanding. isCanRefresh turns
     * false once a later page comes back empty.
     */
    boolean isRefreshing=true,isCanRefresh=true;
    @BindView(R.id.no_data) LinearLayout noData;
    @BindView(R.id.no_net) LinearLayout noNet;
    @BindView(R.id.progress_wheel) LinearLayout progressWheel;
    /**
     * Holds every loaded page in order, and the same list is passed to the adapter. Click handlers
     * index into it by adapter position.
     */
    List<Items> items=new ArrayList<>();
    LinearLayoutManager layoutManager;
    /**
     * Number of the last page asked for. A scroll raises it before the request, and a failed or
     * empty later page lowers it again.
     */
    int page=1;
    /**
     * The latest order request. A reload cancels it, so an answer that the reload replaces is not
     * shown, and so does onDestroy.
     */
    Call<StaffResponse> orderCall;
    PaotuiOrderAdapter paotuiAdapter;
    HouseAndWeixiuOrderAdapter houseAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_order,null);
        // Must come before initView, which uses the bound views.
        ButterKnife.bind(this,view);
        // Lets pendingChanged and netWorkConnected receive events. onDestroy removes the
        // registration.
        EventBus.getDefault().register(this);
        initView();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // After cancel, onFailure sees a cancelled call and returns, so no view of a destroyed
        // fragment is touched.
        if (orderCall!=null){
            orderCall.cancel();
        }
    }

    private void resetData(){
        if (orderCall!=null){
            orderCall.cancel();
        }
        // page goes back to 1 only when items held something. With an empty list, page keeps its
        // value.
        if (items!=null && items.size()>0){
            items.clear();
            page=1;
        }
        // For any other Api.FROM value, no request is made.
        if (Api.FROM.equals("house")){
            requestOrder("staff/house/order",page);
        }else if (Api.FROM.equals("weixiu")){
            requestOrder("staff/weixiu/order", page);
        }else if(Api.FROM.equals("paotui")){
            requestOrder("staff/paotui/order",page);
        }
    }

    private void initView() {
        resetData();
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe lets paging resume after the end was reached. The list stays disabled
                // until onResponse enables it again.
                isCanRefresh = true;
                waitReceivingList.setEnabled(false);
                resetData();
            }
        });

        refreshLayout.setProgressBackgroundColorSchemeColor(getResources().getColor(R.color.white));
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorTheme));
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        waitReceivingList.setLayoutManager(layoutManager);

        // The adapter is chosen once here by Api.FROM. Only that adapter is filled later in
        // onResponse.
        if (Api.FROM.equals("house") || Api.FROM.equals("weixiu")){
            houseAdapter=new HouseAndWeixiuOrderAdapter(getActivity());
            waitReceivingList.setAdapter(houseAdapter);
            houseAdapter.setOnItemClickListener(new HouseAndWeixiuOrderAdapter.OnItemClickListener() {
                @Override
                public void onClick(View v, int position) {
                    if (houseAdapter.getItemCount()==0){
                        return;
                    }else{
                        Intent i=new Intent(getActivity(), HouseOrderDetailActivity.class);
                        // position is valid in items because the adapter was given this same list.
                        i.putExtra("order_id",items.get(position).order_id);
                        startActivity(i);
                    }


                }
            });

        }
        else if(Api.FROM.equals("paotui")){
            paotuiAdapter=new PaotuiOrderAdapter(getActivity());
            waitReceivingList.setAdapter(paotuiAdapter);
            paotuiAdapter.setOnItemClickListener(new PaotuiOrderAdapter.OnItemClickListener() {
                @Override
                public void onClick(View v, int position) {
                    Intent i=new Intent();
                    if (paotuiAdapter.getItemCount()==0){
                        return;
                    }else{
                        // The item's type picks the detail screen: "waimai", "song" and "buy" each
                        // have their own, and any other type opens the general paotui screen.
                        if (items.get(position).type.equals("waimai")){
                            i.setClass(getActivity(), WaimaiOrderDetailActivity.class);
                            i.putExtra("order_id",items.get(position).order_id);
                            startActivity(i);
                        }else if(items.get(position).type.equals("song")){
                            i.setClass(getActivity(), SongOrderDetailActivity.class);

                            i.putExtra("order_id",items.get(position).order_id);
                            startActivity(i);
                        }else if(items.get(position).type.equals("buy")){
                            i.setClass(getActivity(), MaiOrderDetailActivity.class);

                            i.putExtra("order_id",items.get(position).order_id);
                            startActivity(i);
                        }else{
                            i.setClass(getActivity(), PaotuiOrderDetailActivity.class);
                            i.putExtra("order_id",items.get(position).order_id);
                            startActivity(i);
                        }
                    }

                }
            });
        }

        waitReceivingList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Example: with 10 rows loaded and row index 9 visible, 9 >= 9 holds, so a
                // downward scroll asks for the next page.
                int totalCount=layoutManager.getItemCount();
                int lastItem=layoutManager.findLastVisibleItemPosition();

                // Loads the next page only on a downward scroll that reaches the last row.
                // isRefreshing blocks a second request until an answer sets it back to true.
                // isCanRefresh turns false once the end of the list is reached, and only a
                // swipe refresh sets it true again.
                if (lastItem>=totalCount-1 && dy>0 && isCanRefresh && isRefreshing){
                    if (Api.FROM.equals("house")){
                        // The pre-increment sends the new number, so page 1 becomes a request for
                        // page 2.
                        requestOrder("staff/house/order",++page);
                    }else if (Api.FROM.equals("weixiu")){
                        requestOrder("staff/weixiu/order",++page);
                    }else if(Api.FROM.equals("paotui")){
                        requestOrder("staff/paotui/order",++page);
                    }
                    // Cleared only after the request has been started. The callbacks set it back
                    // to true.
                    isRefreshing=false;
                }
            }
        });
    }

    /**
     * The page parameter is a copy captured by the callback and tells a first page apart from a
     * later one. The field of the same name is changed through WaitPendingFragment.this.
     */
    private void requestOrder(String api,final int page){


        // The request body is {"page":page,"status":2}. A JSONException is only printed, and the
        // request is sent anyway.
        JSONObject o=new JSONObject();
        try {
            o.put("page",page);
            o.put("status",2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Stored so that resetData and onDestroy can cancel the request.
        orderCall=HttpUtils.requestData(api,o.toString());
        orderCall.enqueue(new Callback<StaffResponse>() {
            @Override
            public void onResponse(Call<StaffResponse> call, Response<StaffResponse> response) {

                // Any answer, even an error, stops the swipe spinner and re-enables the list.
                refreshDismiss();
                waitReceivingList.setEnabled(true);
                StaffResponse sr=response.body();
                if (sr==null){
                    // An HTTP error status brings no body; it is shown as a failed request.
                    onFailure(call,new HttpException(response));
                    return;
                }
                // An error value of "0" marks success, and any other value shows the server's
                // message.
                if (sr.error.equals("0")){
                    // Posts true with no tag to whatever subscribes to Boolean events.
                    EventBus.getDefault().post(true);
                    noNet.setVisibility(View.GONE);
                    noData.setVisibility(View.GONE);
                    // Example: page 3 comes back empty, so paging stops and page drops back to 2.
                    // A later swipe starts again from page 1.
                    if (page!=1 && sr.data.items.size()==0){
                        isCanRefresh=false;
                        WaitPendingFragment.this.page--;
                    }
                    // Appends the new page. resetData cleared the list beforehand, so page 1
                    // replaces the old content.
                    items.addAll(sr.data.items);
                    if (Api.FROM.equals("weixiu") || Api.FROM.equals("house")){
                        houseAdapter.setData(items);
                    }else{
                        paotuiAdapter.setData(items);
                    }

                    waitReceivingList.setEnabled(true);
                    isRefreshing=true;

                    // Posts the server's wait count under the "pending_count" tag.
                    EventBus.getDefault().post(sr.data.wait_count,"pending_count");

                    progressWheel.setVisibility(View.GONE);

                    // noData is shown only when the server reports a total of "0". It was hidden a
                    // few lines above.
                    if (sr.data.total_count.equals("0")){
                        noData.setVisibility(View.VISIBLE);
                    }


                }else {
                    SnackUtils.show(waitReceivingList,sr.message,null);
                    // A later page that failed is asked for again on the next scroll.
                    if (page!=1){
                        WaitPendingFragment.this.page--;
                    }
                    isRefreshing=true;
                }

            }

            @Override
            public void onFailure(Call<StaffResponse> call, Throwable t) {
                // A cancelled request came from a reload or from onDestroy and leaves all state
                // unchanged.
                if (call.isCanceled()){
                    return;
                }
                // Rolled back so that the next scroll asks for the same page again.
                if (page!=1){
                    WaitPendingFragment.this.page--;
                }
                isRefreshing=true;
                progressWheel.setVisibility(View.GONE);
                SnackUtils.show(waitReceivingList,getString(R.string.网络出了点小问题),null);
                noNet.setVisibility(View.VISIBLE);
                // Posts a count of "0" under "pending_count" when the request fails.
                EventBus.getDefault().post("0","pending_count");
                refreshDismiss();

            }
        });
    }

    private void refreshDismiss(){
        // Stops the spinner only when it is showing.
        if (refreshLayout.isRefreshing()){
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Shows the message when it is non-empty, then reloads from page 1.
     */
    @Subscriber(tag = "pending_changed")
    private void pendingChanged(String message){
        if (!TextUtils.isEmpty(message)){
            SnackUtils.show(waitReceivingList,message,null);
        }
        resetData();

    }
    /**
     * A false value is ignored, and only a restored connection reloads the list.
     */
    @Subscriber(tag = "network_connected")
    private void netWorkConnected(boolean connected){
        if (connected)
            resetData();
    }
}
