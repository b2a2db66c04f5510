/*
 * Plays a one-shot animation on the zan text view each time zanAdd is called, showing the view
 * first and hiding it again when the animation ends; the activity itself is the animation
 * listener.
 */
package com.ralmedor.wenwan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

public class Test extends Activity implements Animation.AnimationListener {
    private TextView mZan;

    @Override
    public void onAnimationEnd(Animation animation) {
        mZan.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abc);
        mZan = findViewById(R.id.zan);
    }

    /**
     * A fresh Animation is loaded on every call, and the listener's onAnimationEnd sets the view
     * back to INVISIBLE.
     */
    public void zanAdd(View v) {
        mZan.setVisibility(View.VISIBLE);
        Animation mShowAction = AnimationUtils.loadAnimation(this,
                R.anim.add_integral_anim);
        mZan.startAnimation(mShowAction);
        mShowAction.setAnimationListener(this);
    }
}
