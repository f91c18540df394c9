/*
 * Lists orders in a RecyclerView as plain TextView rows made in code, their text coming from
 * rowText, which a subclass can override. A tap hands the listener the holder's adapter position
 * at tap time, so the index matches the list the caller last passed to setData.
 */
package com.pelrevex.communitystaff.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrevex.communitystaff.model.Items;

import java.util.ArrayList;
import java.util.List;

/**
 * 家政、维修订单列表: a row an order, its title and order number.
 */
public class HouseAndWeixiuOrderAdapter extends RecyclerView.Adapter<HouseAndWeixiuOrderAdapter.Holder> {

    public interface OnItemClickListener {
        void onClick(View v, int position);
    }

    private final Context context;
    /**
     * Starts empty, so no rows show before setData; a null list is not allowed, as getItemCount
     * calls size on it.
     */
    private List<Items> data = new ArrayList<>();
    /**
     * While null, taps on rows do nothing.
     */
    private OnItemClickListener listener;

    public HouseAndWeixiuOrderAdapter(Context context) {
        this.context = context;
    }

    /**
     * Shows this list itself, so click positions index into the caller's list.
     */
    public void setData(List<Items> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The text of an order's row.
     */
    protected String rowText(Items order) {
        // For title "Cleaning" and order_id "1001" this gives "Cleaning\n1001"; a null field
        // prints as "null".
        return order.title + "\n" + order.order_id;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(context);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Padding is in pixels.
        row.setPadding(32, 16, 32, 16);
        return new Holder(row);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        holder.text.setText(rowText(data.get(position)));
        // Set again on each bind, replacing the listener a recycled row had.
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(TextView text) {
            super(text);
            this.text = text;
        }
    }
}
