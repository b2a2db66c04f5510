/*
 * Opens Detail for item "1" through DetailTest.open, taps its second photo, and checks that the
 * intent carries the image list to ImagePreviewActivity. It then builds the preview from that same
 * intent and checks that the pager starts on the tapped index. It also checks that the counter
 * reads position plus one over the count.
 */
package com.ralmedor.wenwan.tool.nineGrid.preview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ralmedor.wenwan.AppTest;
import com.ralmedor.wenwan.R;
import com.ralmedor.wenwan.index.Detail;
import com.ralmedor.wenwan.index.DetailTest;
import com.ralmedor.wenwan.tool.nineGrid.ImageInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class ImagePreviewTest extends AppTest {

    @Test
    public void tappingAPhotoOpensThePreviewAtThatPhoto() throws Exception {
        Detail d = DetailTest.open("1", 0);
        ((ViewGroup) d.findViewById(R.id.nineGrid)).getChildAt(1).performClick();
        // The tapped child index, 1, decides both the intent's current item and which big image
        // URL is checked.
        Intent i = shadowOf(d).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), i.getComponent().getClassName());
        // An unchecked cast; the list travels as a Serializable extra under "IMAGE_INFO".
        List<ImageInfo> images = (List<ImageInfo>) i.getSerializableExtra("IMAGE_INFO");
        assertEquals(server.baseUrl() + "/files/bowl2.png", images.get(1).getBigImageUrl());

        // Building the preview from the captured intent feeds it the same extras a real launch
        // would.
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, i).setup().get();
        ViewPager pager = preview.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        // Index 1 of 3 shows as "2/3", and after setCurrentItem(2) the counter updates to "3/3".
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", ((TextView) preview.findViewById(R.id.tv_pager)).getText().toString());
        pager.setCurrentItem(2);
        assertEquals("3/3", ((TextView) preview.findViewById(R.id.tv_pager)).getText().toString());
    }
}
