/*
 * Tests the verification screens reached from the Me tab. MeUserCert shows the mobile and
 * real-name statuses, MeReal collects photos, a name and an id number and reflects the review
 * state, and a dialog binds a mobile with an SMS code. Tests move between screens with MeBase's
 * open, which clicks a view and builds whatever activity that click started, and they read each
 * outcome through toastAfter. server.reviewCert changes a pending application to passed between
 * two openings of the screens.
 */
package com.ralmedor.wenwan.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.lzy.imagepicker.ui.ImageGridActivity;
import com.ralmedor.wenwan.R;
import com.ralmedor.wenwan.tool.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;


public class MeCertTest extends MeBase {

    /** Picks n photos (files in the cache dir) through the add tile, the album choice and the picker's result. */
    static void pick(MeReal r, int n) throws Exception {
        // The add tile is the grid's last child. Choice 1 in the dialog list starts the image
        // picker, and the picker's result carrying n files is then delivered by hand.
        RecyclerView grid = r.findViewById(R.id.recyclerView);
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        choices.performItemClick(null, 1, 1);
        Intent picker = shadowOf(r).getNextStartedActivity();
        assertEquals(ImageGridActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(r).receiveResult(picker, 1004, new Intent().putExtra("extra_result_items", photos(r, n)));
        // Idling the main looper lets MeReal handle the result before the caller goes on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void realName_isAppliedForFromTheCertScreenAndReviewed() throws Exception {
        // meTab has already bound 13700000001, so MeUserCert reports the mobile as verified while
        // real name is still 未认证.
        meTab("applicant", "13700000001");
        MeUserCert c = open(home, me(R.id.real));
        waitFor(() -> "未认证".equals(text(c, R.id.cert_tip)));
        assertEquals("13700000001 认证成功", text(c, R.id.mobile_tip));
        MeReal r = open(c, R.id.cert_tip);
        View up = r.findViewById(R.id.btn_up);
        waitFor(() -> r.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertEquals("提交", text(r, R.id.btn_up));

        // Submission is refused in a fixed order: fewer than two photos, then an empty name, then
        // an empty id number. Each refusal is reached only once the earlier check passes.
        assertEquals("请至少上传2张图片，包含身份证正反面照片。", toastAfter(up));
        pick(r, 1);
        assertEquals("请至少上传2张图片，包含身份证正反面照片。", toastAfter(up));
        pick(r, 1);
        assertEquals("姓名不能为空", toastAfter(up));
        ((EditText) r.findViewById(R.id.real_name)).setText("张三");
        assertEquals("身份证号不能为空", toastAfter(up));
        ((EditText) r.findViewById(R.id.real_no)).setText("110101199001011234");
        // This click sends the application. The next click, made while the answer is still
        // outstanding, gets the in-progress toast; after success the button text changes and a
        // further click only reports success.
        up.performClick();
        assertEquals("提交中，请稍后。", toastAfter(up));
        waitFor(() -> "提交成功，请等待审核".equals(text(r, R.id.btn_up)));
        assertEquals("提交成功。", toastAfter(up));

        // Reopening loads the pending application from the server, with the name and id number
        // already filled in.
        MeReal pending = open(c, R.id.cert_tip);
        waitFor(() -> "审核中".equals(text(pending, R.id.btn_up)));
        assertEquals("张三", text(pending, R.id.real_name));
        assertEquals("110101199001011234", text(pending, R.id.real_no));
        // No log message may contain the id number or the name.
        for (ShadowLog.LogItem l : ShadowLog.getLogs()) {
            assertTrue(!("" + l.msg).contains("110101199001011234") && !("" + l.msg).contains("张三"));
        }
        // A pending application shows its second photo, hides the cert block and answers its
        // button with 申请中.
        assertEquals(View.VISIBLE, pending.findViewById(R.id.photo_2).getVisibility());
        assertEquals(View.GONE, pending.findViewById(R.id.cert).getVisibility());
        assertEquals("申请中。", toastAfter(pending.findViewById(R.id.btn_up)));

        // Approving with a remark on the server makes a fresh MeUserCert read 已认证, and MeReal then
        // shows the remark and the success text.
        server.reviewCert(Config.user_id, 1, "资料齐全");
        MeUserCert again = open(home, me(R.id.real));
        waitFor(() -> "已认证".equals(text(again, R.id.cert_tip)));
        MeReal passed = open(again, R.id.cert_tip);
        waitFor(() -> "认证成功".equals(text(passed, R.id.btn_up)));
        assertEquals("资料齐全", text(passed, R.id.remark));
        assertEquals(View.VISIBLE, passed.findViewById(R.id.photo_1).getVisibility());
        assertEquals("认证成功。", toastAfter(passed.findViewById(R.id.btn_up)));
    }

    @Test
    public void certScreen_bindsAMobileThroughTheDialogAndReloads() throws Exception {
        // signIn alone binds no mobile, so the cert screen shows the mobile as 未认证 and its tip
        // opens the same binding dialog that meTab uses.
        signIn("nomobile");
        MeUserCert c = Robolectric.buildActivity(MeUserCert.class).setup().get();
        waitFor(() -> "未认证".equals(text(c, R.id.mobile_tip)));
        c.findViewById(R.id.mobile_tip).performClick();
        View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) d.findViewById(R.id.et_mobile)).setText("13700000002");
        d.findViewById(R.id.getCode).performClick();
        waitFor(() -> server.smsCode("13700000002") != null);
        ((EditText) d.findViewById(R.id.et_code)).setText(server.smsCode("13700000002"));
        d.findViewById(R.id.btn_cert).performClick();
        // After binding, the screen reloads to show the number, and tapping the tip again only
        // toasts 认证成功.
        waitFor(() -> "13700000002 认证成功".equals(text(c, R.id.mobile_tip)));
        assertEquals("认证成功", toastAfter(c.findViewById(R.id.mobile_tip)));
    }

    @Test
    public void realName_waitsForItsStatus() throws Exception {
        signIn("offline");
        // Nothing listens on port 1 of the loopback address, so the status load fails; once
        // loading hides, submit still answers with the please-wait toast because no status ever
        // arrived.
        Config.url = "http://127.0.0.1:1";
        MeReal r = Robolectric.buildActivity(MeReal.class).setup().get();
        waitFor(() -> r.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertEquals("加载中，请稍等。", toastAfter(r.findViewById(R.id.btn_up)));
    }
}
