/*
 * Starts the app: it posts an empty body to staff/account/index and, on a success answer, stores
 * the account's kind in Api.FROM before attaching the three order-list fragments, so the kind is
 * set before any of them exists. Every other outcome, whether a refusal, an HTTP error or a failed
 * request, ends in a snackbar anchored on the first list's container and leaves the lists empty.
 */
package com.pelrevex.communitystaff.activity;

import android.os.Bundle;

import com.pelrevex.communitystaff.R;
import com.pelrevex.communitystaff.fragment.OrderCompleteFragment;
import com.pelrevex.communitystaff.fragment.WaitPendingFragment;
import com.pelrevex.communitystaff.fragment.WaitReceivingFragment;
import com.pelrevex.communitystaff.model.Api;
import com.pelrevex.communitystaff.model.StaffResponse;
import com.pelrevex.communitystaff.utils.HttpUtils;
import com.pelrevex.communitystaff.utils.SnackUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * 订单列表: the app's start. It asks for the signed-in account, whose kind picks the orders'
 * endpoint (Api.FROM), then shows the three lists.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // HttpUtils delivers both callbacks on the main thread, so they may touch views directly.
        HttpUtils.requestData("staff/account/index", "").enqueue(new Callback<StaffResponse>() {
            @Override
            public void onResponse(Call<StaffResponse> call, Response<StaffResponse> response) {
                StaffResponse sr = response.body();
                if (sr == null) {
                    // An HTTP error status brings no body; it is shown as a failed request.
                    onFailure(call, new HttpException(response));
                    return;
                }
                if (sr.error.equals("0")) {
                    // Set before the commit, so the fragments created by it already find the
                    // account's kind.
                    Api.FROM = sr.data.from;
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.wait_receiving, new WaitReceivingFragment())
                            .replace(R.id.wait_pending, new WaitPendingFragment())
                            .replace(R.id.order_complete, new OrderCompleteFragment())
                            .commit();
                } else {
                    SnackUtils.show(findViewById(R.id.wait_receiving), sr.message, null);
                }
            }

            @Override
            public void onFailure(Call<StaffResponse> call, Throwable t) {
                // Reached for dropped connections and unreadable bodies, and from onResponse for
                // HTTP error statuses.
                SnackUtils.show(findViewById(R.id.wait_receiving), getString(R.string.网络出了点小问题), null);
            }
        });
    }
}
