/*
 * Checks that Home opens on its find fragment, with that fragment's signed-out view, the find
 * title, the selected find tab, and its 0xFFFFC125 label colour. A second test checks that
 * recreating the activity keeps exactly one fragment attached.
 */
package com.ralmedor.wenwan.preview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ralmedor.wenwan.AppTest;
import com.ralmedor.wenwan.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class HomeTest extends AppTest {

    @Test
    public void showsTheFindFragmentUnderItsTitle() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        assertTrue(home.findFragment.isVisible());
        assertEquals(View.VISIBLE, home.findFragment.getView().findViewById(R.id.re_no_login).getVisibility());
        assertEquals("文玩鉴定", ((TextView) home.findViewById(R.id.title_name)).getText().toString());
        assertTrue(home.findViewById(R.id.ib_find).isSelected());
        assertEquals(0xFFFFC125, ((TextView) home.findViewById(R.id.tv_find)).getCurrentTextColor());
    }

    @Test
    public void recreatingKeepsOneFindFragment() {
        ActivityController<Home> c = Robolectric.buildActivity(Home.class).setup();
        // Idling after recreate runs pending fragment transactions before the count; a second
        // added fragment would make it 2.
        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, c.get().getSupportFragmentManager().getFragments().size());
        assertTrue(c.get().findFragment.isVisible());
    }
}
