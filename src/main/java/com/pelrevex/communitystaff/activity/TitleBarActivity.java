package com.pelrevex.communitystaff.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelrevex.communitystaff.R;

/**
 * A screen that shows the app's title bar alone, with its title; the back button closes it.
 */
public class TitleBarActivity extends BaseActivity {

    private final int title;

    protected TitleBarActivity(int title) {
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.title_bar);
        ((TextView) findViewById(R.id.title_name)).setText(title);
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
