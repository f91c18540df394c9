package com.pelrevex.communitystaff.activity;

import com.pelrevex.communitystaff.R;

/**
 * 技能管理: the profile's skill row opens it.
 */
public class UpdateSkillActivity extends TitleBarActivity {

    public UpdateSkillActivity() {
        super(R.string.技能管理);
    }
}
