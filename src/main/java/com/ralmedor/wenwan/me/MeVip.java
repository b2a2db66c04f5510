/*
 * Shows the VIP screen by setting its layout and a title bar named "VIP".
 */
package com.ralmedor.wenwan.me;

import android.os.Bundle;

import com.ralmedor.wenwan.R;
import com.ralmedor.wenwan.base.ActivityBase;
import com.ralmedor.wenwan.tool.Title;

public class MeVip extends ActivityBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_vip);

        new Title().init(this).name("VIP");
    }
}
