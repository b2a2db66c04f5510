package com.ralmedor.wenwan.me;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmedor.wenwan.AppTest;
import com.ralmedor.wenwan.Home;
import com.ralmedor.wenwan.R;
import com.ralmedor.wenwan.tool.Config;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Shared steps: Home's Me tab for a signed-in user with a bound mobile, and opening what a click starts. */
abstract class MeBase extends AppTest {
    Home home;
    ActivityController<Home> homeScreen;

    /** Signs name in, opens Home on the Me tab and binds mobile through the dialog Me shows. */
    Home meTab(String name, String mobile) throws Exception {
        signIn(name);
        homeScreen = Robolectric.buildActivity(Home.class, new Intent().putExtra("page", 4)).setup();
        home = homeScreen.get();
        ListView menu = me(R.id.menu_list);
        waitFor(() -> menu.getAdapter() != null);
        if (mobile.equals(Config.mobile)) return home;
        me(R.id.integral).performClick();
        View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) d.findViewById(R.id.et_mobile)).setText(mobile);
        d.findViewById(R.id.getCode).performClick();
        waitFor(() -> server.smsCode(mobile) != null);
        ((EditText) d.findViewById(R.id.et_code)).setText(server.smsCode(mobile));
        d.findViewById(R.id.btn_cert).performClick();
        waitFor(() -> mobile.equals(Config.mobile));
        return home;
    }

    /** Clicks the view and starts the activity the click started, with its intent. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Activity from, View v) throws Exception {
        v.performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        return (T) Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next)
                .setup().get();
    }

    static <T extends Activity> T open(Activity from, int id) throws Exception {
        return open(from, from.findViewById(id));
    }

    /** A view of Home's Me tab (other tabs reuse some ids). */
    <T extends View> T me(int id) {
        return home.mefragment.getView().findViewById(id);
    }

    /** Clicks v and returns the toast shown afterwards, once its answer has come. */
    static String toastAfter(View v) throws InterruptedException {
        int n = ShadowToast.shownToastCount();
        v.performClick();
        waitFor(() -> ShadowToast.shownToastCount() > n);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The Me menu row named name. */
    View menuRow(String name) {
        ListView menu = me(R.id.menu_list);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View row = menu.getAdapter().getView(i, null, menu);
            if (name.equals(((TextView) row.findViewById(R.id.me_menu_name)).getText().toString())) {
                return row.findViewById(R.id.menu);
            }
        }
        throw new AssertionError(name);
    }
}
