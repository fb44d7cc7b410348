/*
 * Privacy agreement screen that shows a fixed layout and closes when its back image button is
 * tapped.
 */
package com.ralrebex.szxb.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.ralrebex.szxb.R;

public class SettingPrivacyagreementActivity extends BaseActivity implements View.OnClickListener {

    ImageButton imgBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_privacyagreement);
        findView();
        setListener();
        init();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ImageButton01:
                finish();
                break;

            default:
                break;
        }

    }

    @Override
    public void findView() {
        imgBack = (ImageButton) findViewById(R.id.ImageButton01);
    }

    @Override
    public void setListener() {
        imgBack.setOnClickListener(this);
    }

    /**
     * Nothing to prepare here, since all of the content comes from the layout.
     */
    @Override
    public void init() {

    }
}
