package com.pelrevex.communitystaff.activity;

import com.pelrevex.communitystaff.R;

/**
 * 订单详情 of a paotui order of type waimai; the order lists open it with order_id.
 */
public class WaimaiOrderDetailActivity extends TitleBarActivity {

    public WaimaiOrderDetailActivity() {
        super(R.string.订单详情);
    }
}
