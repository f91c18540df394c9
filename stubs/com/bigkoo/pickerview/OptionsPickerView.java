/*
 * Stand-in for the picker library's OptionsPickerView, which no package registry serves. Written
 * from this app's calls alone: a dialog with two linked columns and a confirm button.
 */
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3);
    }

    private final Dialog dialog;
    private final NumberPicker first;
    private final NumberPicker second;
    private ArrayList<ArrayList<String>> secondItems;
    private boolean linkage;
    private OnOptionsSelectListener listener;

    public OptionsPickerView(Context context) {
        first = new NumberPicker(context);
        second = new NumberPicker(context);
        LinearLayout columns = new LinearLayout(context);
        columns.addView(first, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        columns.addView(second, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button confirm = new Button(context);
        confirm.setText("确定");
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(columns);
        root.addView(confirm);
        dialog = new Dialog(context);
        dialog.setContentView(root);

        // The second column lists the children of the first column's choice.
        first.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                showSecond(linkage ? newVal : 0);
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOptionsSelect(first.getValue(), second.getValue(), 0);
                }
                dialog.dismiss();
            }
        });
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
    }

    public void setPicker(ArrayList<String> options1Items, ArrayList<ArrayList<String>> options2Items, boolean linkage) {
        this.secondItems = options2Items;
        this.linkage = linkage;
        setValues(first, options1Items);
        showSecond(0);
    }

    /**
     * cyclic3 is ignored, since this stub has only two columns; the library's picker applies it to
     * its third wheel.
     */
    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        first.setWrapSelectorWheel(cyclic1);
        second.setWrapSelectorWheel(cyclic2);
    }

    public void show() {
        dialog.show();
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        this.listener = listener;
    }

    private void showSecond(int index) {
        setValues(second, secondItems.get(index));
    }

    private static void setValues(NumberPicker picker, List<String> values) {
        picker.setDisplayedValues(null);
        picker.setValue(0);
        picker.setMinValue(0);
        picker.setMaxValue(Math.max(values.size() - 1, 0));
        picker.setDisplayedValues(values.isEmpty() ? null : values.toArray(new String[0]));
    }
}
