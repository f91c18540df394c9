package com.pelrevex.communitystaff.activity;

import com.pelrevex.communitystaff.R;

/**
 * 基本资料: the profile's head row opens it with face, name, mobile and verify.
 */
public class BaseDataActivity extends TitleBarActivity {

    public BaseDataActivity() {
        super(R.string.基本资料);
    }
}
