package com.pelrevex.communitystaff.activity;

import com.pelrevex.communitystaff.R;

/**
 * 身份认证: the profile's identity row opens it with verify.
 */
public class SetIdentityActivity extends TitleBarActivity {

    public SetIdentityActivity() {
        super(R.string.身份认证);
    }
}
