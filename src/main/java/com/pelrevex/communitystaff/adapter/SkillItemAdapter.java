/*
 * Feeds a grid of skills, each cell a centred white TextView whose background shows whether its
 * position is selected. Selection is kept as a set of positions apart from the data and is toggled
 * by setPosition; setData leaves it as it is.
 */
package com.pelrevex.communitystaff.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrevex.communitystaff.R;
import com.pelrevex.communitystaff.model.Items;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 技能列表: one cell a skill, selected cells on verify_ok_bg, the others on verify_bg.
 */
public class SkillItemAdapter extends BaseAdapter {

    private final Context context;
    private List<Items> data = new ArrayList<>();
    private final Set<Integer> selected = new HashSet<>();

    public SkillItemAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<Items> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Flips the cell at position between selected and not.
     */
    public void setPosition(int position) {
        // remove gives true only if the position was there, so a first call on position 3 adds it
        // and a second removes it.
        if (!selected.remove(position)) {
            selected.add(position);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = (TextView) convertView;
        if (cell == null) {
            cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(8, 16, 8, 16);
            // Only a new cell is styled here; text and background are set every time, since a
            // reused cell may still show another position's.
            cell.setTextColor(context.getResources().getColor(R.color.white));
        }
        cell.setText(data.get(position).title);
        cell.setBackgroundResource(selected.contains(position) ? R.drawable.verify_ok_bg : R.drawable.verify_bg);
        return cell;
    }
}
