package com.pelrevex.communitystaff.adapter;

import android.content.Context;

import com.pelrevex.communitystaff.model.Items;

/**
 * 跑腿订单列表: the rows also show the order's type, which picks its detail screen.
 */
public class PaotuiOrderAdapter extends HouseAndWeixiuOrderAdapter {

    public PaotuiOrderAdapter(Context context) {
        super(context);
    }

    @Override
    protected String rowText(Items order) {
        return "[" + order.type + "] " + super.rowText(order);
    }
}
