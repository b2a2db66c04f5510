/*
 * Tests the appraisal flow. A kind tile on Home's audit tab passes a chain of gates in a fixed
 * order before it opens Audit. Audit then collects images through the image picker, checks its
 * form, uploads and hands over to Pay. Picker and preview answers are delivered with
 * receiveResult, using request codes 1004 and 1005 and the picker's extra keys, so Audit receives
 * what the library would return. Server state is then read back through api to check what was
 * stored.
 */
package com.ralmedor.wenwan.audit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.ralmedor.wenwan.AppTest;
import com.ralmedor.wenwan.Home;
import com.ralmedor.wenwan.R;
import com.ralmedor.wenwan.tool.Config;
import com.ralmedor.wenwan.tool.alert.Mobile;
import com.ralmedor.wenwan.tool.alert.Privacy;
import com.ralmedor.wenwan.user.Login;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

public class AuditTest extends AppTest {

    /**
     * Returns the resource id the view's drawable was created from. It is static so that PayTest
     * can reuse it for its check marks.
     */
    static int resOf(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void kindTileGatesInOrderThenOpensAudit() throws Exception {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(R.id.re_audit).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(home.kindfragment.isVisible());
        // Tile re_kind_4 opens Audit with kind 3, as the end of the test shows.
        View tile = home.kindfragment.getView().findViewById(R.id.re_kind_4);
        tile.performClick();
        // First gate: with nobody signed in, the tile shows a confirm dialog asking the user to
        // sign in, and submit starts Login.
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("请先登录或注册？", ((TextView) d.findViewById(R.id.content)).getText().toString());
        d.findViewById(R.id.submit).performClick();
        assertEquals(Login.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        signIn("kinduser");
        // Clearing the started-activity queue makes the later null check see only starts caused by
        // the clicks that follow.
        shadowOf(home).clearNextStartedActivities();
        tile.performClick();
        // Second gate: a signed-in user with no Config.mobile gets the Mobile dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof Mobile);

        Config.mobile = "13800000004";
        // Third gate: with a mobile set, youth mode still blocks the tile with a toast and starts
        // nothing.
        Config.young = true;
        tile.performClick();
        assertEquals("青少年模式禁止此功能", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        Config.young = false;
        // Fourth gate: the first use asks for permissions through a Privacy dialog titled as a
        // permission request, with its privacy link hidden.
        tile.performClick();
        d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof Privacy);
        assertEquals("权限申请", ((TextView) d.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, d.findViewById(R.id.privacy).getVisibility());
        d.findViewById(R.id.submit).performClick();
        // Submitting stores is_priv = 1 and requests the camera and storage permissions.
        assertEquals(1, home.getSharedPreferences("wenwan", 0).getInt("is_priv", 0));
        assertEquals(Arrays.asList("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"),
                Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions));
        // Robolectric records the permission request as a started activity with this action. It is
        // taken off the queue here so that the next read sees the Audit start.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(home).getNextStartedActivity().getAction());

        // Once every gate has passed, the tile starts Audit with kind 3.
        tile.performClick();
        Intent audit = shadowOf(home).getNextStartedActivity();
        assertEquals(Audit.class.getName(), audit.getComponent().getClassName());
        assertEquals(3, audit.getIntExtra("kind", -1));
    }

    /** Picks through the add tile and the album choice; the picker hands back n new files. */
    private ArrayList<ImageItem> pick(Audit audit, int n) throws Exception {
        // Measuring and laying out give the RecyclerView real children. Without this, getChildAt
        // would have nothing to return. The last child is the add tile.
        RecyclerView grid = audit.findViewById(R.id.recyclerView);
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        assertEquals("拍照", choices.getAdapter().getItem(0));
        // Position 0 is the camera choice, as asserted above. Position 1 is the album, which opens
        // the picker's grid activity for a result.
        choices.performItemClick(null, 1, 1);
        Intent req = shadowOf(audit).getNextStartedActivityForResult().intent;
        assertEquals(ImageGridActivity.class.getName(), req.getComponent().getClassName());
        ArrayList<ImageItem> items = photos(audit, n);
        // The items from photos(audit, n) are returned as the grid activity's answer under
        // "extra_result_items", and Audit appends them to its list.
        shadowOf(audit).receiveResult(req, 1004, new Intent().putExtra("extra_result_items", items));
        return items;
    }

    private Audit open(int kind) {
        return Robolectric.buildActivity(Audit.class, new Intent().putExtra("kind", kind)).setup().get();
    }

    @Test
    public void pickedImagesUploadWithTheFormAndOpenPay() throws Exception {
        signIn("uploader");
        // open(2) shows the image kind_3, so kind values count from zero while the kind drawables
        // count from one.
        Audit audit = open(2);
        assertEquals("书画", ((TextView) audit.findViewById(R.id.kind_name)).getText().toString());
        assertEquals(R.drawable.kind_3, shadowOf(((ImageView) audit.findViewById(R.id.kind_img)).getDrawable()).getCreatedFromResId());
        // Choosing type3 moves the check mark: type3 shows check_ok and type1 goes back to
        // check_un.
        audit.findViewById(R.id.type3).performClick();
        assertEquals(R.drawable.check_un, resOf(audit.findViewById(R.id.type1_img)));
        assertEquals(R.drawable.check_ok, resOf(audit.findViewById(R.id.type3_img)));

        RecyclerView grid = audit.findViewById(R.id.recyclerView);
        ArrayList<ImageItem> picked = pick(audit, 4);
        assertEquals(5, grid.getAdapter().getItemCount()); // 4 images and the add tile
        // 4 + 5 makes 9 images. At nine the grid drops its add tile, so it holds nine items, not
        // ten.
        pick(audit, 5);
        assertEquals(9, grid.getAdapter().getItemCount()); // full: no add tile

        // A fresh layout rebuilds the children after the adapter changed, so child 1 is the second
        // image.
        grid.layout(0, 0, 1000, 1000);
        // Tapping an image opens the preview with that image's position and the whole list of
        // nine.
        grid.getChildAt(1).performClick();
        Intent req = shadowOf(audit).getNextStartedActivityForResult().intent;
        assertEquals(ImagePreviewDelActivity.class.getName(), req.getComponent().getClassName());
        assertEquals(1, req.getIntExtra("selected_image_position", -1));
        assertEquals(9, ((ArrayList<?>) req.getSerializableExtra("extra_image_items")).size());
        // The preview's answer replaces the list. Three kept images plus the add tile gives four
        // items.
        shadowOf(audit).receiveResult(req, 1005, new Intent().putExtra("extra_image_items", new ArrayList<>(picked.subList(0, 3))));
        assertEquals(4, grid.getAdapter().getItemCount());

        ((EditText) audit.findViewById(R.id.goods_name)).setText("宋代山水图");
        ((EditText) audit.findViewById(R.id.et_note)).setText("绢本设色");
        audit.findViewById(R.id.btn_up).performClick();
        // The button label changes to the uploading text as soon as it is clicked, before the
        // network call returns.
        assertEquals("上传中...", ((TextView) audit.findViewById(R.id.btn_up)).getText().toString());
        waitFor(audit::isFinishing);
        Intent pay = shadowOf(audit).getNextStartedActivity();
        assertEquals(Pay.class.getName(), pay.getComponent().getClassName());
        // Pay receives type "1" and the id of the new goods, which is matched against the server
        // listing below.
        assertEquals("1", pay.getStringExtra("type"));

        // The new goods is read back as the first entry of the user's audit listing.
        JSONObject mine = new JSONArray(api("/wenwan/audit/main?type=1&page=1&saleType=0")).getJSONObject(0);
        assertEquals(pay.getStringExtra("id"), mine.getString("id"));
        // type3 is stored under the third appraisal type's name, and is_public is 0.
        assertEquals("宋代山水图 书画 专家会诊 绢本设色 0", mine.getString("name") + " " + mine.getString("kind") + " "
                + mine.getString("type") + " " + mine.getString("note") + " " + mine.getInt("is_public"));
        JSONArray photos = new JSONObject(api("/wenwan/goods/detail?id=" + mine.getString("id"))).getJSONObject("goods").getJSONArray("photo");
        assertEquals(3, photos.length());
        // The third stored photo serves the body "photo2", so the upload kept the order of the
        // three images the preview returned.
        assertEquals("photo2", new OkHttpClient().newCall(new Request.Builder().url(photos.getString(2)).build()).execute().body().string());
    }

    @Test
    public void submitRefusesShortFormsAndRestoresTheButtonWhenTheNetworkFails() throws Exception {
        signIn("refused");
        Audit audit = open(0);
        TextView btn = audit.findViewById(R.id.btn_up);
        pick(audit, 2);
        // Two images fail the three-image minimum first. The name check and then the description
        // check only come into play once that check passes.
        btn.performClick();
        assertEquals("请至少上传3张图片", ShadowToast.getTextOfLatestToast());
        pick(audit, 1);
        btn.performClick();
        assertEquals("藏品名称不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) audit.findViewById(R.id.goods_name)).setText("玉璧");
        btn.performClick();
        assertEquals("藏品描述不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) audit.findViewById(R.id.et_note)).setText("青玉");

        Config.url = "http://127.0.0.1:1";
        btn.performClick();
        // A second click while the upload is running only shows the please-wait toast and does not
        // send again.
        btn.performClick();
        assertEquals("上传中，请稍后。", ShadowToast.getTextOfLatestToast());
        // When the upload fails, the button label returns to its idle text and the network toast
        // shows, and Audit stays open.
        waitFor(() -> "鉴定".equals(btn.getText().toString()));
        assertEquals("网络未连接！", ShadowToast.getTextOfLatestToast());
        assertFalse(audit.isFinishing());
    }
}
