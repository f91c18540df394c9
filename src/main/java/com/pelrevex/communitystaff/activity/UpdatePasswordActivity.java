package com.pelrevex.communitystaff.activity;

import com.pelrevex.communitystaff.R;

/**
 * 修改密码: the profile's password row opens it with phone.
 */
public class UpdatePasswordActivity extends TitleBarActivity {

    public UpdatePasswordActivity() {
        super(R.string.修改密码);
    }
}
