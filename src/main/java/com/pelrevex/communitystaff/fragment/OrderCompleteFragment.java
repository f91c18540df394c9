/*
 * Shows a paged list of orders for the kind named by Api.FROM (house, weixiu or paotui), always
 * requesting status 3. onCreateView binds the views, registers for EventBus events and calls
 * initView. initView loads page one, picks the adapter for the kind, and adds pull-to-refresh and
 * a scroll listener that asks for the next page at the bottom. requestOrder's callback appends
 * results to the shared items list, gives that list to the adapter, and steps page back when a
 * later page fails or comes back empty. The network_connected and complete_changed events trigger
 * a full reload.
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

public class OrderCompleteFragment extends Fragment {

    @BindView(R.id.wait_receiving_list)
    RecyclerView waitReceivingList;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.no_data)
    LinearLayout noData;
    @BindView(R.id.no_net)
    LinearLayout noNet;
    @BindView(R.id.progress_wheel)
    LinearLayout progressWheel;

    /**
     * Acts as an in-flight gate for paging. It is cleared when a next-page request is sent and set
     * back to true when an answer comes.
     */
    boolean isRefreshing = true;
    /**
     * Becomes false once a later page comes back empty, which stops scroll paging; a
     * pull-to-refresh sets it to true again.
     */
    boolean isCanRefresh = true;
    LinearLayoutManager layoutManager;

    /**
     * Only one of these two adapters is created, chosen by Api.FROM; the other stays null.
     */
    HouseAndWeixiuOrderAdapter houseAdapter;
    PaotuiOrderAdapter paotuiAdapter;

    /**
     * Both adapters receive this one list, and the click handlers index into it by position, so it
     * must hold what the adapter shows.
     */
    List<Items> items = new ArrayList<>();
    /**
     * The 1-based page of the latest request. It is incremented before a scroll request and
     * decremented when that page fails or is empty.
     */
    int page = 1;
    /**
     * The latest order request. A reload cancels it, so an answer that the reload replaces is not
     * shown, and so does onDestroy.
     */
    Call<StaffResponse> orderCall;

    View view;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_order,null);
        ButterKnife.bind(this,view);
        // Pairs with unregister in onDestroy; the @Subscriber methods receive events only between
        // these two calls.
        EventBus.getDefault().register(this);
        initView();
        return view;
    }
    /**
     * Cancelling first makes the old call's onFailure return early on isCanceled, so it neither
     * steps page back nor updates views. page returns to 1 together with the clear.
     */
    private void resetData(){
        if(orderCall != null){
            orderCall.cancel();
        }
        if(items !=null && items.size()>0){
            items.clear();
            page = 1;
        }
        // A FROM value other than these three sends no request.
        if(Api.FROM.equals("house")){
            requestOrder("staff/house/order",page);
        }else if(Api.FROM.equals("weixiu")){
            requestOrder("staff/weixiu/order",page);
        }else if(Api.FROM.equals("paotui")){
            requestOrder("staff/paotui/order",page);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if(orderCall != null){
            orderCall.cancel();
        }
    }

    private void initView(){
        resetData();
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list stays disabled during the reload and is enabled again only by a
                // successful response.
                waitReceivingList.setEnabled(false);
                // Lets paging resume after an empty page had stopped it.
                isCanRefresh = true;
                resetData();
            }
        });
        refreshLayout.setProgressBackgroundColorSchemeColor(getResources().getColor(R.color.white));
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorTheme));

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        waitReceivingList.setLayoutManager(layoutManager);

        if(Api.FROM.equals("house") || Api.FROM.equals("weixiu")){
            houseAdapter = new HouseAndWeixiuOrderAdapter(getActivity());
            waitReceivingList.setAdapter(houseAdapter);
            houseAdapter.setOnItemClickListener(new HouseAndWeixiuOrderAdapter.OnItemClickListener() {
                @Override
                public void onClick(View v, int position) {
                    // The position is used directly as an index into items, which is the same list
                    // the adapter was given.
                    if(houseAdapter.getItemCount()!=0){
                        Intent i = new Intent(getActivity(),HouseOrderDetailActivity.class);
                        i.putExtra("order_id",items.get(position).order_id);
                        startActivity(i);
                    }
                }
            });
        }else if(Api.FROM.equals("paotui")){
            paotuiAdapter = new PaotuiOrderAdapter(getActivity());
            waitReceivingList.setAdapter(paotuiAdapter);
            paotuiAdapter.setOnItemClickListener(new PaotuiOrderAdapter.OnItemClickListener() {
                @Override
                public void onClick(View v,int position) {
                    Intent i = new Intent();

                    if(paotuiAdapter.getItemCount()!=0){
                        // The order's type picks the detail screen: waimai, song and buy each have
                        // their own activity, and any other type opens PaotuiOrderDetailActivity.
                        if(items.get(position).type.equals("waimai")){
                            i.setClass(getActivity(), WaimaiOrderDetailActivity.class);
                            i.putExtra("order_id",items.get(position).order_id);
                            startActivity(i);
                        } else if(items.get(position).type.equals("song")){
                            i.setClass(getActivity(), SongOrderDetailActivity.class);
                            i.putExtra("order_id",items.get(position).order_id);
                            startActivity(i);
                        } else if(items.get(position).type.equals("buy")){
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
                // Example: with 10 rows loaded, totalCount is 10. A downward scroll (dy > 0) that
                // shows position 9 requests page 2, but only while isCanRefresh and isRefreshing
                // are both true.
                int totalCount = layoutManager.getItemCount();
                int lastItem = layoutManager.findLastVisibleItemPosition();
                if(lastItem >= totalCount-1 && dy>0 && isCanRefresh && isRefreshing){
                    if(Api.FROM.equals("house")){
                        requestOrder("staff/house/order",++page);
                    }else if(Api.FROM.equals("weixiu")){
                        requestOrder("staff/weixiu/order",++page);
                    }else if(Api.FROM.equals("paotui")){
                        requestOrder("staff/paotui/order",++page);
                    }
                    // Closing the gate after sending stops further scroll events from asking for
                    // the same page until the callback reopens it.
                    isRefreshing = false;
                }
            }
        });
    }

    /**
     * The page parameter is fixed at call time, and the callback uses it to tell page one from a
     * later page. The rollback changes only the field.
     */
    private void requestOrder(String api, final int page){

        JSONObject o = new JSONObject();
        try {
            o.put("page",page);
            o.put("status",3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Each request replaces orderCall, so a later cancel reaches only the newest call.
        orderCall = HttpUtils.requestData(api,o.toString());
        orderCall.enqueue(new Callback<StaffResponse>() {
            @Override
            public void onResponse(Call<StaffResponse> call, Response<StaffResponse> response) {
                // The spinner is dismissed before the body is checked, so it stops on error
                // answers too.
                refreshDismiss();
                StaffResponse sr = response.body();
                if(sr == null){
                    // An HTTP error status brings no body; it is shown as a failed request.
                    onFailure(call, new HttpException(response));
                    return;
                }
                // An error code of "0" marks success. Any other code shows the server message,
                // and a later page is asked for again on the next scroll.
                if(sr.error.equals("0")){

                    // Posts true on the default tag so other subscribers learn that a load
                    // succeeded.
                    EventBus.getDefault().post(true);
                    waitReceivingList.setEnabled(true);
                    noNet.setVisibility(View.GONE);
                    noData.setVisibility(View.GONE);

                    // Example: page 3 returns 0 items, so paging stops and page goes back to 2,
                    // the last page that had data.
                    if(page != 1 && sr.data.items.size() ==0){
                        isCanRefresh = false;
                        OrderCompleteFragment.this.page --;//避免没有更多时页数不断累加起来
                    }
                    items.addAll(sr.data.items);//添加数据

                    // This uses the same FROM test as initView; any kind other than weixiu or
                    // house uses paotuiAdapter.
                    if(Api.FROM.equals("weixiu") || Api.FROM.equals("house")){
                        houseAdapter.setData(items);//设置数据
                    }else{
                        paotuiAdapter.setData(items);
                    }
                    isRefreshing = true;

                    progressWheel.setVisibility(View.GONE);

                    // total_count is compared as the string "0", and only that value shows the
                    // empty-state view.
                    if(sr.data.total_count.equals("0")){
                        noData.setVisibility(View.VISIBLE);
                    }

                }else{
                    SnackUtils.show(waitReceivingList,sr.message,null);
                    // Stepping back makes the next scroll ask for the same page again instead of
                    // skipping it. Page one is never decremented.
                    if(page != 1){
                        OrderCompleteFragment.this.page --;
                    }
                    isRefreshing = true;
                }
            }

            @Override
            public void onFailure(Call<StaffResponse> call, Throwable t) {
                // A cancelled call comes from resetData or onDestroy, and returning here leaves
                // page, the gate and the views unchanged.
                if(call.isCanceled()){
                    return;
                }
                if(page != 1){
                    OrderCompleteFragment.this.page --;
                }
                // Reopens the paging gate so the next scroll to the bottom retries.
                isRefreshing = true;



                progressWheel.setVisibility(View.GONE);
                SnackUtils.show(waitReceivingList,getString(R.string.网络出了点小问题),null);
                // noNet appears on every failure, including a bodiless HTTP error passed on from
                // onResponse.
                noNet.setVisibility(View.VISIBLE);
                refreshDismiss();
            }
        });
    }
    /**
     * Stops the spinner only if it is running, so both callbacks can call this without checking
     * first.
     */
    private void refreshDismiss(){
        if(refreshLayout.isRefreshing()){
            refreshLayout.setRefreshing(false);
        }
    }

    @Subscriber(tag = "network_connected")
    private void netWorkConnected(boolean connected){
        if(connected){
            resetData();
        }
    }

    @Subscriber(tag ="complete_changed")
    private void orderChanged(String str){
        // A non-empty message is shown first; the list is then reloaded whatever str holds.
        if(!TextUtils.isEmpty(str)){
            SnackUtils.show(waitReceivingList,str,null);
        }
        resetData();
    }

}
