/*
 * Runs the "me" tab. It wires fixed menu entries to screens or web pages and shows either the
 * logged-in user or a login prompt. On every resume it fetches the menu, user flags and tips from
 * the server and checks for a newer app version. Navigation goes through bindClick, which requires
 * a login first (an empty Config.WenWan counts as logged out) and, for most native screens, a
 * mobile number. The server reply updates Config and the "wenwan" preferences, sets the tip texts,
 * may prompt for a store rating, and builds a menu adapter that the handler installs and sizes.
 */
package com.ralmedor.wenwan.me;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.okhttp.Request;

import com.ralmedor.wenwan.Home;
import com.ralmedor.wenwan.R;
import com.ralmedor.wenwan.base.FragmentBase;
import com.ralmedor.wenwan.find.FindSimpleAdapter;
import com.ralmedor.wenwan.tool.CommomDialog;
import com.ralmedor.wenwan.tool.Config;
import com.ralmedor.wenwan.tool.Image;
import com.ralmedor.wenwan.tool.OkHttpClientManager;
import com.ralmedor.wenwan.tool.alert.Mobile;
import com.ralmedor.wenwan.user.Login;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Me extends FragmentBase {
    /**
     * Holds this fragment, set in onActivityCreated; the click listeners start activities through
     * it.
     */
    protected Me me;
    private List<Map<String, Object>> list;
    /**
     * Menu adapter from the most recent successful reply. The handler sizes the list from this
     * field, and a code -1 reply installs it again.
     */
    protected FindSimpleAdapter adapter;
    private ListView listView;
    /**
     * Applies the adapter from the message on the thread that created the fragment, then sets the
     * list height to fit all its rows. The height is the sum of the measured row heights plus one
     * divider between each pair of rows. For example, 3 rows of 100 px with 2 px dividers give 300
     * + 2*2 = 304 px.
     */
    private Handler handler
            = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 刷新UI，并按内容高度设置列表高度
            listView.setAdapter((FindSimpleAdapter) msg.obj);
            int totalHeight = 0;
            for (int i = 0; i < adapter.getCount(); i++) {
                View listItem = adapter.getView(i, null, listView);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
            listView.setLayoutParams(params);
        }
    };

    /**
     * Makes the view with the given id open href when clicked. A value starting with "http" opens
     * in the Web activity under the extra "href"; anything else is treated as a fully qualified
     * activity class name. An empty href binds nothing, and any other href needs at least four
     * characters because its first four are compared.
     */
    protected void bindClick(int id, final String href) {
        if ("".equals(href)) return;
        View btnSwitch = getView().findViewById(id);
        btnSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!"http".equals(href.substring(0,4))){
                    // Native screens need a login. With an empty Config.WenWan a dialog is shown,
                    // and confirming it opens Login instead of the target.
                    if ("".equals(Config.WenWan)) {
                        CommomDialog dialog = new CommomDialog(getActivity(), R.style.dialog, "请先登录或注册？", new CommomDialog.OnCloseListener() {
                            @Override
                            public void onClick(Dialog dialog, boolean confirm) {
                                if(confirm){
                                    Intent intent = new Intent(me.getContext(), Login.class);
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            }
                        }).setTitle("提示");
                        dialog.show();
                        return;
                    }else if("".equals(Config.mobile) && ( href.indexOf("MeSetting") ==-1 && href.indexOf("MeFeedback") ==-1 )){
                        Mobile dialog = new Mobile(getContext(), R.style.dialog, new Mobile.OnCloseListener() {
                            @Override
                            public void onClick(Dialog dialog, boolean confirm) {
                                if(confirm){
                                    dialog.dismiss();
                                }
                            }
                        });
                        dialog.show();
                        return;
                    }
                }

                if("http".equals(href.substring(0,4))){
                    Intent intent = new Intent(getActivity(), com.ralmedor.wenwan.web.Web.class);
                    intent.putExtra("href", href);
                    me.startActivity(intent);
                }else {
                    try {
                        // Class.forName resolves href to the activity class; an unknown name is
                        // caught, and the click then does nothing.
                        Intent intent = new Intent(getActivity(), Class.forName(href));
                        me.startActivity(intent);
                    } catch (ClassNotFoundException e) {
                    }
                }

            }
        });
    }

    /**
     * Opens MeAudit with the given type as the extra "type" ("0" to "3" from onActivityCreated),
     * but only once a mobile number is set; otherwise the Mobile dialog is shown. Unlike
     * bindClick, it does not check the login.
     */
    protected void bindMyAudit(int id,final String type){
        View btnSwitch = getView().findViewById(id);
        btnSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if("".equals(Config.mobile)){
                    Mobile dialog = new Mobile(getContext(), R.style.dialog, new Mobile.OnCloseListener() {
                        @Override
                        public void onClick(Dialog dialog, boolean confirm) {
                            if(confirm){
                                dialog.dismiss();
                            }
                        }
                    });
                    dialog.show();
                    return;
                }else{
                    Intent intent = new Intent(getActivity(), MeAudit.class);
                    intent.putExtra("type", type);
                    me.startActivity(intent);
                }

            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView = getView().findViewById(R.id.menu_list);
        // me must be set before any bound click runs, since each listener starts activities
        // through it.
        me = this;
        bindClick(R.id.re_myinfo, "com.ralmedor.wenwan.me.MeEdit");
        bindClick(R.id.integral, "com.ralmedor.wenwan.me.MeIntegralMain");
        bindClick(R.id.recharge, "com.ralmedor.wenwan.me.MeRecharge");
        bindClick(R.id.real, "com.ralmedor.wenwan.me.MeUserCert");
        bindClick(R.id.privacy, "http://www.appsite.example/wenwan/slide/privacy");
        bindClick(R.id.friend, "com.ralmedor.wenwan.me.MeIntegral");
        bindClick(R.id.notice, "http://ww.appsite.example/wenwan/notice/main");
        bindClick(R.id.feedback, "com.ralmedor.wenwan.me.MeFeedback");
        bindClick(R.id.setting, "com.ralmedor.wenwan.me.MeSetting");
        bindClick(R.id.comment, "com.ralmedor.wenwan.find.Comment");
        bindClick(R.id.collect, "com.ralmedor.wenwan.find.Collect");

        bindMyAudit(R.id.audit, "0");
        bindMyAudit(R.id.no_pay, "1");
        bindMyAudit(R.id.no_audit, "2");
        bindMyAudit(R.id.complete, "3");

        ImageView iv=getView().findViewById(R.id.iv_recharge);
        //充值图标抖动动画
        TranslateAnimation translateAnimation = new TranslateAnimation(iv.getWidth(), iv.getWidth() + 10, iv.getHeight(), iv.getHeight());
        // The x offset runs from the icon's width to width+10 pixels. CycleInterpolator(2) yields
        // sine values between -1 and 1 over two full cycles, so within 400 ms the icon swings
        // twice between width-10 and width+10 and ends where it started. Both y values are equal,
        // so it moves only sideways.
        translateAnimation.setInterpolator(new CycleInterpolator(2));
        translateAnimation.setDuration(400);
        iv.startAnimation(translateAnimation);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.me_main, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the header, tips and menu reload each time the tab returns, for
        // example after coming back from Login.
        refresh();
    }



    public void refresh() {
        if("".equals(Config.WenWan)){
            // When logged out, the login button is bound again on each refresh, and the login
            // prompt replaces the user info.
            bindClick(R.id.btn_login, "com.ralmedor.wenwan.user.Login");
            getView().findViewById(R.id.re_no_login).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.re_myinfo).setVisibility(View.GONE);
        }else{
            getView().findViewById(R.id.re_no_login).setVisibility(View.GONE);
            getView().findViewById(R.id.re_myinfo).setVisibility(View.VISIBLE);

            TextView nike=getView().findViewById(R.id.tv_name);
            nike.setText(Config.nikename);

            ImageView iv = getView().findViewById(R.id.iv_avatar);
            new Image().showImageByThread(iv, Config.headimg);

            TextView userName=getView().findViewById(R.id.tv_fxid);
            userName.setText("登录名："+Config.username);
        }

        //网络获取菜单数据
        Home.home.load(View.VISIBLE);
        // Both callbacks hide the loading indicator shown before this request. A failed request
        // only logs the exception and leaves the previous menu and tips in place.
        OkHttpClientManager.getAsyn("/wenwan/me/main", new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Home.home.load(View.GONE);
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) {
                // A missing key or wrong type throws JSONException and stops processing at that
                // step. For example, a reply without "menu" still applies the tips but keeps the
                // previous menu.
                try {
                    Home.home.load(View.GONE);
                    // A reply that arrives after the fragment was detached is dropped, since the
                    // steps below need the activity for preferences and dialogs.
                    if (getActivity() == null) return;
                    JSONObject json = new JSONObject(response);
                    // code -1 stops before any data is read: the previous adapter, if any, is
                    // installed again and Config stays unchanged.
                    if(json.getInt("code")==-1){
                        listView.setAdapter(adapter);
                        return;
                    }
                    JSONObject res = json.getJSONObject("data");
                    JSONObject user = res.getJSONObject("user");
                    String mobile = user.getString("mobile");
                    // mobile feeds the checks in bindClick and bindMyAudit; it and newYear are
                    // also committed to the "wenwan" preferences.
                    Config.mobile = mobile;
                    SharedPreferences pre = getActivity().getSharedPreferences("wenwan", getContext().MODE_PRIVATE);
                    SharedPreferences.Editor editor=pre.edit();
                    Config.newYear = user.getInt("newYear");

                    editor.putString("mobile", mobile);
                    editor.putInt("newYear", user.getInt("newYear"));
                    editor.commit();

                    Integer isMarket = user.getInt("is_market");
                    Config.look_status = user.getInt("look_status");
                    Integer nowTime = Config.getSecondTimestamp();
                    Integer marketTime = pre.getInt("marketTime",0);
                    // 未评价且从未提示或距上次提示超过7天时，提示去应用市场评价
                    if (!"".equals(Config.WenWan) && isMarket==0 && (marketTime==0 || nowTime-marketTime>604800)) {
                        CommomDialog dialog = new CommomDialog(getActivity(), R.style.dialog, "\uD83D\uDE1C 五星好评可以获得20积分哦 \uD83C\uDF81 \uD83C\uDF81", new CommomDialog.OnCloseListener() {
                            @Override
                            public void onClick(Dialog dialog, boolean confirm) {
                                SharedPreferences pre = getActivity().getSharedPreferences("wenwan", getContext().MODE_PRIVATE);
                                SharedPreferences.Editor editor=pre.edit();
                                // nowTime is saved whichever button is pressed, so declining also
                                // restarts the seven-day wait.
                                editor.putInt("marketTime", nowTime);
                                editor.commit();
                                if(confirm){
                                    Uri uri = Uri.parse("market://details?id=com.ralmedor.wenwan");
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    // Starting the store intent can fail, for example when no app
                                    // handles market: links. The error is only logged, and the
                                    // request below is still sent.
                                    try {
                                        getActivity().startActivity(intent);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    OkHttpClientManager.getAsyn("/wenwan/integral/market", new OkHttpClientManager.StringCallback() {
                                        @Override
                                        public void onFailure(Request request, IOException e) {

                                        }

                                        @Override
                                        public void onResponse(String response) {

                                        }
                                    });

                                    dialog.dismiss();
                                }
                            }
                        }).setTitle("提示");
                        dialog.show();
                    }

                    // Each init entry updates the tip view whose label matches its name; entries
                    // with other names are skipped.
                    JSONArray init = res.getJSONArray("init");
                    if(init.length()>0){
                        for(int i=0;i<init.length();i++){
                            JSONObject value = init.getJSONObject(i);
                            String name = value.getString("name");
                            String tip = value.getString("tip");
                            if("邀请好友".equals(name)){
                                TextView view  =getView().findViewById(R.id.friend_tip);
                                view.setText(tip);
                            }else if("我的积分".equals(name)){
                                TextView view  =getView().findViewById(R.id.integral_tip);
                                if(view.getText().equals(tip)){
                                    // An unchanged points tip is not counted up again; the entries
                                    // after it and the menu list are still processed.
                                    continue;
                                }
                                // Counts the points tip up from 0 to its value over 500 ms. tip
                                // must be a whole number in text; for example, "120" animates from
                                // 0 to 120.
                                ValueAnimator valueAnimator = ValueAnimator.ofInt(0,tip==null ? 0 : Integer.parseInt(tip));
                                valueAnimator.setDuration(500);
                                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animator) {
                                        //动态显示
                                        view.setText(animator.getAnimatedValue()+"");
                                    }
                                });
                                valueAnimator.start();
                            }else if("鉴定须知".equals(name)){
                                TextView view  =getView().findViewById(R.id.notice_tip);
                                view.setText(tip);
                            }else if("意见反馈".equals(name)){
                                TextView view  =getView().findViewById(R.id.feedback_tip);
                                view.setText(tip);
                            }else if("我要充值".equals(name)){
                                // color must be in a format Color.parseColor accepts, such as
                                // "#ff4040".
                                String color = value.getString("color");
                                TextView view  =getView().findViewById(R.id.recharge_tip);
                                view.setText(tip);
                                view.setTextColor(Color.parseColor(color));
                            }
                        }
                    }

                    JSONArray menu = res.getJSONArray("menu");

                    // A fresh list is built for each reply, so the menu shows only the server's
                    // current entries. href is stored in each row map but is not bound to a view.
                    list = new ArrayList();
                    if(menu.length()>0){
                        for(int i=0;i<menu.length();i++){
                            Map<String, Object> listItem = new HashMap<String, Object>();
                            JSONObject value = menu.getJSONObject(i);
                            listItem.put("icon",value.getString("icon"));
                            listItem.put("name",value.getString("name"));
                            listItem.put("href",value.getString("href"));
                            listItem.put("tip",value.getString("tip"));
                            list.add(listItem);
                        }
                    }


                    adapter = new FindSimpleAdapter(getActivity(), list,
                            R.layout.me_menu_simple,
                            new String[] {"name","icon","tip"}, new int[] {R.id.me_menu_name, R.id.me_menu_img, R.id.me_menu_tip});
                    // The adapter is passed to the handler instead of being set here, so the list
                    // is updated and resized on the handler's thread.
                    Message message = Message.obtain();
                    message.obj = adapter;
                    handler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Compares the installed version code with the server's version. A higher server value,
        // for example 12 against 11, sets the settings tip to "有新版本". A failed request or any
        // parse error leaves the tip as it was.
        OkHttpClientManager.getAsyn("/wenwan/index/isNewApp", new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    JSONObject data = json.getJSONObject("data");
                    String version = data.getString("version");
                    if(Config.getVersionCode(getContext())< Integer.parseInt(version)){
                        TextView title = getView().findViewById(R.id.setting_tip);
                        title.setText("有新版本");
                    }
                } catch (Exception e) {
                }
            }
        });

    }
}
