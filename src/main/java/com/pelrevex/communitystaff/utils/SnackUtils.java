package com.pelrevex.communitystaff.utils;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 提示信息
 */
public class SnackUtils {

    /**
     * Shows the message on a Snackbar at anchor. When view is given, the soft keyboard is hidden
     * from its window first, so it does not cover the message.
     */
    public static void show(View anchor, String message, View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        Snackbar.make(anchor, message, Snackbar.LENGTH_SHORT).show();
    }
}
