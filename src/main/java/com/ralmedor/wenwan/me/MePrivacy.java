/*
 * Privacy settings screen with two switches whose states are stored in the "wenwan" preferences
 * file and mirrored into static Config fields, so code reading Config sees a change at once.
 */
package com.ralmedor.wenwan.me;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.ralmedor.wenwan.R;
import com.ralmedor.wenwan.base.ActivityBase;
import com.ralmedor.wenwan.tool.Config;
import com.ralmedor.wenwan.tool.Title;

public class MePrivacy extends ActivityBase implements CompoundButton.OnCheckedChangeListener {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    MePrivacy mePrivacy;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // One handler serves both switches: the ad switch writes "ad", and any other button writes
        // "young".
        SharedPreferences sharedPreferences = getSharedPreferences("wenwan", Activity.MODE_PRIVATE);
        SharedPreferences.Editor e = sharedPreferences.edit();

        if(buttonView.getId() == R.id.ad_switch){
            e.putBoolean("ad",isChecked);
            Config.ad = isChecked;
        } else
        {
            e.putBoolean("young",isChecked);
            Config.young = isChecked;
        }

        // commit() writes to storage synchronously before returning.
        e.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_privacy);

        mePrivacy = this;

        Title title = new Title();
        title.init(this).name("隐私设置");


        // The listener is attached before setChecked, so if the saved state differs from the
        // layout default the handler fires and writes the same value back.
        Switch ad = findViewById(R.id.ad_switch);
        if (ad != null) {
            ad.setOnCheckedChangeListener(this);
        }
        ad.setChecked(Config.ad);

        Switch young = findViewById(R.id.young_switch);
        if (young != null) {
            young.setOnCheckedChangeListener(this);
        }
        young.setChecked(Config.young);
        
    }

    @Override
    protected void onStart() {
        super.onStart();
       
    }

}
