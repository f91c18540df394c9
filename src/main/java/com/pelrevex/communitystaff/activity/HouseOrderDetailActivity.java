package com.pelrevex.communitystaff.activity;

import com.pelrevex.communitystaff.R;

/**
 * 订单详情 of a house or weixiu order; the order lists open it with order_id.
 */
public class HouseOrderDetailActivity extends TitleBarActivity {

    public HouseOrderDetailActivity() {
        super(R.string.订单详情);
    }
}
