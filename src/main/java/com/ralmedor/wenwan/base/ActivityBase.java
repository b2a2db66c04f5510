package com.ralmedor.wenwan.base;

import android.app.Activity;
import android.os.Bundle;

import com.ralmedor.wenwan.tool.Title;

/**
 * Base of the app's plain activities: tints the status bar with the title colour, as Web does.
 */
public class ActivityBase extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Title.invade(this);
    }
}
