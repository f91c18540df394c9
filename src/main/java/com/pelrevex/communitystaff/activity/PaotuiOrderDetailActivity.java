package com.pelrevex.communitystaff.activity;

import com.pelrevex.communitystaff.R;

/**
 * 订单详情 of a paotui order of any other type; the order lists open it with order_id.
 */
public class PaotuiOrderDetailActivity extends TitleBarActivity {

    public PaotuiOrderDetailActivity() {
        super(R.string.订单详情);
    }
}
