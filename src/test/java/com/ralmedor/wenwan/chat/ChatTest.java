/*
 * Covers private messages. openChat calls the chat method Web registers as "browse", as the chat
 * page would, then builds Chat from the intent Web started. send types text, presses send and
 * waits for the box to clear, which marks a finished send. Tests switch users with signIn between
 * steps, so each step acts as whoever signed in last. Home's chat tab lists conversations and
 * gates on sign-in, mobile and youth mode, while Chat prefills an item name, scrolls to the newest
 * message and deletes a conversation.
 */
package com.ralmedor.wenwan.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.ralmedor.wenwan.AppTest;
import com.ralmedor.wenwan.Home;
import com.ralmedor.wenwan.R;
import com.ralmedor.wenwan.me.MePrivacy;
import com.ralmedor.wenwan.tool.Config;
import com.ralmedor.wenwan.tool.alert.Mobile;
import com.ralmedor.wenwan.user.Login;
import com.ralmedor.wenwan.web.Web;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

public class ChatTest extends AppTest {

    /** Web's chat bridge (window.browse.chat) called by the chat page, and the Chat it starts. */
    private Chat openChat(int to, String nikename, String name) throws Exception {
        Intent i = new Intent(context(), Web.class).putExtra("href", "http://chat.example/wenwan/cang/Chat/main");
        Web web = Robolectric.buildActivity(Web.class, i).setup().get();
        // The "browse" bridge object is taken from the shadow WebView, just as the page's script
        // would see it.
        Object js = shadowOf((WebView) web.findViewById(R.id.wv_web)).getJavascriptInterface("browse");
        Method m = js.getClass().getMethod("chat", String.class, String.class, String.class);
        // setAccessible lets the reflective call through even if the bridge's class is not public.
        m.setAccessible(true);
        m.invoke(js, "" + to, nikename, name);
        // Chat is built from the intent the bridge started, so it receives exactly the extras the
        // bridge put in.
        return Robolectric.buildActivity(Chat.class, shadowOf(web).getNextStartedActivity()).setup().get();
    }

    private void send(Chat chat, String text) throws Exception {
        EditText et = chat.findViewById(R.id.et_content);
        et.setText(text);
        chat.findViewById(R.id.btn_send).performClick();
        // The box is cleared only after a send finishes, so waiting for it to empty also waits for
        // the server.
        waitFor(() -> et.length() == 0);
    }

    private static Home chatTab() throws Exception {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // The tab loads in the background, so callers wait for the list's adapter before reading
        // rows.
        home.findViewById(R.id.re_chat).performClick();
        return home;
    }

    @Test
    public void chatTab_listsConversations_andARowOpensTheChatPage() throws Exception {
        int b = signIn("listB");
        int a = signIn("listA");
        // listA sends to listB. listB then signs in with a mobile number so that opening the row
        // is not stopped by the Mobile dialog.
        send(openChat(b, "listB", ""), "在吗");
        signInWithMobile("listB", "13800000001");

        Home home = chatTab();
        ListView list = home.findViewById(R.id.chat_list);
        waitFor(() -> list.getAdapter() != null);
        View row = row(list, 0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("listA", text(row, R.id.nikename));
        assertEquals("在吗", text(row, R.id.content));
        // The time is shown as month-day hours:minutes.
        assertTrue(text(row, R.id.time).matches("\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        // One unread message gives the badge "1".
        assertEquals("1", text(row, R.id.msg_number));
        assertEquals(View.VISIBLE, row.findViewById(R.id.msg_number).getVisibility());

        row.findViewById(R.id.item_left).performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(Web.class.getName(), web.getComponent().getClassName());
        // The row opens Web on the chat page with to = listA's id and nikename = listA, and uses
        // the nickname as the title.
        assertTrue(web.getStringExtra("href").endsWith("to=" + a + "&nikename=listA"));
        assertEquals("listA", web.getStringExtra("title"));

        // read on the chat page: the tab's next load hides the badge
        api("/wenwan/chat/chat?to=" + a);
        home.findViewById(R.id.re_chat).performClick();
        waitFor(() -> View.GONE == row(list, 0).findViewById(R.id.msg_number).getVisibility());
    }

    @Test
    public void chatTab_gates_signedOutPanel_noMobile_youthMode_andEmptyNotice() throws Exception {
        Home home = chatTab();
        // Signed out, the tab shows the no-login panel instead of the list, and its button asks to
        // sign in before starting Login.
        assertEquals(View.VISIBLE, home.findViewById(R.id.re_no_login).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.chat_list).getVisibility());
        home.findViewById(R.id.btn_login).performClick();
        confirm("请先登录或注册？");
        assertEquals(Login.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        int b = signIn("gateB");
        home = chatTab();
        ListView list = home.findViewById(R.id.chat_list);
        waitFor(() -> list.getAdapter() != null);
        // An empty conversation list shows the empty notice. Clicking it starts Home on page 0.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.re_empty).getVisibility());
        assertEquals("您还没有私信哦，快去鉴定藏品吧！", text(home.findViewById(R.id.re_empty), R.id.tv_empty));
        home.findViewById(R.id.re_empty).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("page", -1));

        signIn("gateA");
        send(openChat(b, "gateB", ""), "你好");
        signIn("gateB");
        home = chatTab();
        ListView rows = home.findViewById(R.id.chat_list);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        row(rows, 0).findViewById(R.id.item_left).performClick();
        // gateB signed in without a mobile number, so opening the row shows the Mobile dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof Mobile);

        MePrivacy privacy = Robolectric.buildActivity(MePrivacy.class).setup().get();
        // Turning on the youth switch in MePrivacy makes the same row answer with the youth-mode
        // toast.
        privacy.findViewById(R.id.young_switch).performClick();
        row(rows, 0).findViewById(R.id.item_left).performClick();
        assertEquals("青少年模式禁止此功能", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chatFromTheWebBridge_prefillsTheItem_sends_andTheOtherSideReadsAndDeletes() throws Exception {
        int b = signIn("talkB");
        int a = signIn("talkA");
        Chat chat = openChat(b, "talkB", "青花碗");
        EditText et = chat.findViewById(R.id.et_content);
        waitFor(() -> et.length() > 0);
        // The item name is prefilled as a quoted header followed by a dashed line. With no photo,
        // the goods card stays hidden.
        assertEquals("「 青花碗 」\n- - - - - - - - - - - - - - -\n\n", et.getText().toString());
        assertEquals(View.GONE, chat.findViewById(R.id.chat_goods).getVisibility());

        et.setText("这个碗怎么卖");
        chat.findViewById(R.id.btn_send).performClick();
        // A second click while the first send is running shows the sending toast and does not send
        // twice.
        chat.findViewById(R.id.btn_send).performClick();
        assertEquals("发送中...", ShadowToast.getTextOfLatestToast());
        ListView list = chat.findViewById(R.id.chat_list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", et.getText().toString());
        // The sender's own message uses view type 1. On the other side, the same messages use view
        // type 0.
        assertEquals(1, list.getAdapter().getItemViewType(0));
        // Eight more sends make nine messages in the conversation.
        for (int i = 0; i < 8; i++) send(chat, "包老吗" + i);

        signIn("talkB");
        Chat other = openChat(a, "talkA", "");
        ListView rows = other.findViewById(R.id.chat_list);
        // The other side's list scrolls to the newest message. Its last visible row is 8 and its
        // first is above 0.
        waitFor(() -> rows.getAdapter() != null && rows.getLastVisiblePosition() == 8);
        assertTrue(rows.getFirstVisiblePosition() > 0);
        assertEquals(9, rows.getAdapter().getCount());
        assertEquals(0, rows.getAdapter().getItemViewType(8));
        // Row 8 holds the final message of the loop, the one sent with i = 7.
        assertEquals("包老吗7", text(row(rows, 8), R.id.tv_content));

        other.findViewById(R.id.delete).performClick();
        // Confirming the delete closes Chat, and talkB's conversation list becomes empty.
        confirm("确定删除与“talkA”的聊天记录？");
        assertTrue(other.isFinishing());
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[]", api("/wenwan/chat/main"));
    }

    @Test
    public void chatRules_selfChatRefused_emptySendRefused_goodsCardWithPhotoAndName() throws Exception {
        int me = signIn("selfA");
        Chat self = openChat(me, "selfA", "");
        // Chatting with your own id shows a refusal dialog, and confirming it closes Chat.
        confirm("自己不能给自己发私信");
        assertTrue(self.isFinishing());

        // This Chat gets no item name, so its box stays empty.
        Chat plain = Robolectric.buildActivity(Chat.class,
                new Intent(context(), Chat.class).putExtra("to", "1").putExtra("nikename", "聚宝斋")).setup().get();
        Intent i = new Intent(context(), Chat.class).putExtra("to", "1").putExtra("nikename", "聚宝斋")
                .putExtra("name", "乾隆通宝").putExtra("photo", Config.url + "/files/coin1.png");
        Chat chat = Robolectric.buildActivity(Chat.class, i).setup().get();
        // With a photo extra, the goods card is shown with the item name.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_goods).getVisibility());
        assertEquals("乾隆通宝", text(chat.findViewById(R.id.chat_goods), R.id.chat_name));
        EditText et = chat.findViewById(R.id.et_content);
        waitFor(() -> et.length() > 0);
        assertEquals("", text(plain, R.id.et_content)); // no item name: nothing pre-filled
        et.setText("");
        chat.findViewById(R.id.btn_send).performClick();
        // Sending an empty box only shows the empty-content toast.
        assertEquals("发送内容不能为空", ShadowToast.getTextOfLatestToast());
    }
}
