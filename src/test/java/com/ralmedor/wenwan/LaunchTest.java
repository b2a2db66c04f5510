/*
 * Covers the consent dialog MainActivity shows at launch. Agreeing stores is_privacy = 1 in the
 * "wenwan" preferences, starts Home and finishes MainActivity. Declining shows a toast and
 * finishes without starting anything. A second launch after agreeing reads the stored flag and
 * goes straight to Home with no dialog.
 */
package com.ralmedor.wenwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.ralmedor.wenwan.tool.alert.Privacy;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LaunchTest extends AppTest {

    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void agreeingStoresConsentAndOpensHome_andTheNextLaunchSkipsTheDialog() {
        MainActivity main = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The first launch with fresh preferences must show the Privacy dialog.
        assertTrue(dialog instanceof Privacy && dialog.isShowing());

        dialog.findViewById(R.id.submit).performClick();

        assertEquals(1, context().getSharedPreferences("wenwan", Context.MODE_PRIVATE).getInt("is_privacy", 0));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());

        // Resetting ShadowDialog clears the first dialog. The null check below can then only fail
        // on a dialog shown by the second launch.
        ShadowDialog.reset();
        MainActivity again = launch();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(Home.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void decliningShowsTheToastAndCloses() {
        MainActivity main = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();

        assertEquals("拒绝后将会影响您的用户体验", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
        // Declining starts no activity, so the app simply closes.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
