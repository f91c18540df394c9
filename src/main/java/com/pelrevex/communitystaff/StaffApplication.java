package com.pelrevex.communitystaff;

import android.app.Application;

import com.orhanobut.hawk.Hawk;

/**
 * Hawk keeps the signed-in account; it must be set up before any screen stores into it.
 */
public class StaffApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Hawk.init(this).build();
    }
}
