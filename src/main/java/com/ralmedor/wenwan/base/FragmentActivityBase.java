package com.ralmedor.wenwan.base;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.ralmedor.wenwan.tool.Title;

/**
 * Base of the activities that hold fragments: tints the status bar with the title colour, as Web
 * does.
 */
public class FragmentActivityBase extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Title.invade(this);
    }
}
