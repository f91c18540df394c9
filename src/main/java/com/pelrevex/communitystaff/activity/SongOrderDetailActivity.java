package com.pelrevex.communitystaff.activity;

import com.pelrevex.communitystaff.R;

/**
 * 订单详情 of a paotui order of type song; the order lists open it with order_id.
 */
public class SongOrderDetailActivity extends TitleBarActivity {

    public SongOrderDetailActivity() {
        super(R.string.订单详情);
    }
}
