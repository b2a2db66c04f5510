/*
 * Exercises two activities directly by class. On Test, a button shows the zan label and the label
 * hides again when its one-second animation ends. On Demo, the background of each pager dot
 * follows the current page. Drawables are identified by the resource id Robolectric recorded when
 * each one was created.
 */
package com.ralmedor.wenwan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** Test and Demo: activities the manifest declares and nothing in the app opens. */
public class StandaloneActivitiesTest extends AppTest {

    @Test
    public void zanShowsTheLabelAndHidesItWhenTheAnimationEnds() {
        com.ralmedor.wenwan.Test test = Robolectric.buildActivity(com.ralmedor.wenwan.Test.class).setup().get();
        TextView zan = test.findViewById(R.id.zan);
        // The label starts out INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, zan.getVisibility());
        ((ViewGroup) zan.getParent()).getChildAt(1).performClick(); // the button wired to zanAdd
        assertEquals(View.VISIBLE, zan.getVisibility());
        Animation anim = zan.getAnimation();
        // The animation lasts 1000 ms.
        assertEquals(1000, anim.getDuration());
        // Idling two seconds runs the looper past the 1000 ms animation, so its end callback sets
        // the label back to INVISIBLE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.INVISIBLE, zan.getVisibility());
    }

    /**
     * Checks child i's background against res[i]. Only the first res.length children of the group
     * are compared.
     */
    private static void dots(ViewGroup group, int... res) {
        for (int i = 0; i < res.length; i++) {
            assertEquals(res[i], shadowOf(group.getChildAt(i).getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void demoDotsFollowThePage() {
        Demo demo = Robolectric.buildActivity(Demo.class).setup().get();
        ViewPager pager = demo.findViewById(R.id.viewpager);
        ViewGroup points = demo.findViewById(R.id.pointgroup);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, points.getChildCount());
        // The dot for the current page uses check_un and every other dot uses check_ok, so page 0
        // gives un, ok, ok.
        dots(points, R.drawable.check_un, R.drawable.check_ok, R.drawable.check_ok);
        // The page change listener runs inside setCurrentItem, so the dots are updated before the
        // next line without idling.
        pager.setCurrentItem(2);
        dots(points, R.drawable.check_ok, R.drawable.check_ok, R.drawable.check_un);
        pager.setCurrentItem(1);
        dots(points, R.drawable.check_ok, R.drawable.check_un, R.drawable.check_ok);
    }
}
