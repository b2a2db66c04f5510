/*
 * Checks that MeFeedback only forwards: it starts Web and finishes at once, and Web, built from
 * that intent, shows the feedback title and loads the feedback page.
 */
package com.ralmedor.wenwan.me;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralmedor.wenwan.AppTest;
import com.ralmedor.wenwan.R;
import com.ralmedor.wenwan.web.Web;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MeFeedbackTest extends AppTest {

    @Test
    public void opensTheFeedbackPageInWeb() {
        // setup runs the whole launch, so the finish is already requested by the time it returns.
        MeFeedback f = Robolectric.buildActivity(MeFeedback.class).setup().get();
        assertTrue(f.isFinishing());
        Intent next = shadowOf(f).getNextStartedActivity();
        assertEquals(Web.class.getName(), next.getComponent().getClassName());
        Web web = Robolectric.buildActivity(Web.class, next).setup().get();
        assertEquals("意见反馈", ((TextView) web.findViewById(R.id.title_name)).getText().toString());
        String url = shadowOf((WebView) web.findViewById(R.id.wv_web)).getLastLoadedUrl();
        assertEquals("http://app.example/wenwan/feedback/h5", url);
    }
}
