package com.pelrevex.communitystaff.activity;

import com.pelrevex.communitystaff.R;

/**
 * 个人简介: the profile's intro row opens it.
 */
public class UpdateIntroActivity extends TitleBarActivity {

    public UpdateIntroActivity() {
        super(R.string.个人简介);
    }
}
