package com.pelrevex.communitystaff.activity;

import com.pelrevex.communitystaff.R;

/**
 * 银行卡: the profile's bank row opens it.
 */
public class SetBankActivity extends TitleBarActivity {

    public SetBankActivity() {
        super(R.string.银行卡);
    }
}
