package com.pelrevex.communitystaff.activity;

import com.pelrevex.communitystaff.R;

/**
 * 订单详情 of a paotui order of type buy; the order lists open it with order_id.
 */
public class MaiOrderDetailActivity extends TitleBarActivity {

    public MaiOrderDetailActivity() {
        super(R.string.订单详情);
    }
}
