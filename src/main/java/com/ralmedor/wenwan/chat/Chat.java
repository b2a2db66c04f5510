/*
 * Shows a private conversation with the user whose id arrives in the "to" extra. refresh() loads
 * the history from the server, and new messages are sent by POST. Optional "name" and "photo"
 * extras describe an item the chat is about: they show an item header and, when the history is
 * empty, prefill the input with a quote of the item name. refresh runs on every onResume and after
 * each successful send, and rebuilds the list adapter from scratch. isSend stops sends from
 * overlapping, and the delete action clears the history and closes the screen.
 */
package com.ralmedor.wenwan.chat;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Request;

import com.ralmedor.wenwan.R;
import com.ralmedor.wenwan.base.ActivityBase;
import com.ralmedor.wenwan.tool.CommomDialog;
import com.ralmedor.wenwan.tool.Config;
import com.ralmedor.wenwan.tool.Image;
import com.ralmedor.wenwan.tool.OkHttpClientManager;
import com.ralmedor.wenwan.tool.Title;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发起聊天
 *
 */
public class Chat extends ActivityBase{
    /**
     * Rows for the adapter, each holding the keys content, right, headimg and time; the list is
     * rebuilt on each non-empty refresh.
     */
    private List<Map<String, Object>> list; 
    private ListView listView;
    private ChatSimpleAdapter adapter;
    /**
     * Same object as this, used as the Context inside anonymous callbacks and dialogs.
     */
    protected Chat chat;
    private ProgressBar loading;
    
    /**
     * Set from the start of a POST until it fails or a response arrives; while it is set, any
     * further tap on send only shows a toast.
     */
    private boolean isSend = false;
    
    /**
     * Recipient user id, used in the send body and in the delete and history URLs.
     */
    protected String to;
    private String nikename;
    private String photo;
    private String name;

    /**
     * 初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.chat_chat);
        
        chat = this;
        loading = findViewById(R.id.loading);
        
        Intent intent = getIntent();
        nikename = intent.getStringExtra("nikename");
        photo = intent.getStringExtra("photo");
        name = intent.getStringExtra("name");
        
        // 是否有物品
        if(photo != null && !"".equals(photo) && !"".equals(name)){
            findViewById(R.id.chat_goods).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.chat_name)).setText(name);
            new Image().showImageByThread(((ImageView)findViewById(R.id.chat_photo)), photo);
            
            // 消息框
            FrameLayout layout = findViewById(R.id.chat_data);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
            // Pushes the message area down by 250 pixels so that the item header does not cover
            // it.
            params.setMargins(0, 250, 0, 0);
            layout.requestLayout();
        }
        
        listView = findViewById(R.id.chat_list);
        
        // 接收人
        to = intent.getStringExtra("to");
        // The recipient is compared with the current user's id as a string; if they match, a
        // dialog appears and either of its buttons closes the screen. Setup carries on behind the
        // dialog.
        if(to.equals(Config.user_id + "")){
            new CommomDialog(chat, R.style.dialog, "自己不能给自己发私信",new CommomDialog.OnCloseListener() {
                @Override
                public void onClick(Dialog dialog, boolean confirm) {
                    dialog.dismiss();
                    
                    finish();
                }
            }).setTitle("提示").show();
        }

        // 标题
        new Title().init(this).name(nikename);
    }

    @Override
    public void onResume(){
        super.onResume();
        
        // Reloads the history every time the screen comes to the foreground, which includes the
        // first display after onCreate.
        refresh();
    }
    
    @Override
    protected void onStart() {
        // The listeners are set here, so each onStart replaces them.
        super.onStart();
        
        // 发送
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Declared final so the response callback can clear the input after a successful
                // send.
                final EditText content = findViewById(R.id.et_content);
                String c = content.getText().toString();
                // The in-flight check comes before the empty check, so a tap during a send always
                // shows "sending", whatever the input holds.
                if(isSend){
                    Toast.makeText(chat, "发送中...", Toast.LENGTH_LONG).show();
                    return;
                }
                // Only exactly empty text is rejected; text made only of spaces or newlines is
                // still sent.
                if("".equals(c)){
                    Toast.makeText(chat, "发送内容不能为空", Toast.LENGTH_LONG).show();
                    return;
                }
                
                loading.setVisibility(View.VISIBLE);
                isSend = true;
                String url = "/wenwan/chat/send";
                // Posts content and to as form parameters; on success the input is cleared and the
                // history is reloaded.
                OkHttpClientManager.postAsyn(url, new OkHttpClientManager.StringCallback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        // The flag is reset on failure as well as on response, so the user can
                        // retry after a network error.
                        isSend = false;
                        loading.setVisibility(View.GONE);
                    }
                    @Override
                    public void onResponse(String response){
                        try {
                            loading.setVisibility(View.GONE);
                            isSend = false;
                            JSONObject json = new JSONObject(response);
                            if(json.getInt("code") == -1){
                                Toast.makeText(chat, json.getString("msg"), Toast.LENGTH_LONG).show();
                            }else{
                                Toast.makeText(chat, "发送成功", Toast.LENGTH_LONG).show();
                                content.setText("");
                                refresh();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new OkHttpClientManager.Param("content", c), new OkHttpClientManager.Param("to", to));
            }
        });
        
        // 删除
        ImageView delete = findViewById(R.id.delete);
        delete.setVisibility(View.VISIBLE);
        delete.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Only a confirmed choice acts. The delete request is fired, then the dialog is
                // dismissed and the screen finished at once, without waiting for the reply.
                new CommomDialog(chat, R.style.dialog, "确定删除与“" + nikename + "”的聊天记录？",new CommomDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        if (confirm) {
                            String url = "/wenwan/chat/delete?to=" + to;
                            OkHttpClientManager.getAsyn(url, new OkHttpClientManager.StringCallback() {
                                @Override
                                public void onFailure(Request request, IOException e) {
                                    Toast.makeText(chat, "网络未连接！", Toast.LENGTH_LONG).show();
                                }
                    
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        JSONObject json = new JSONObject(response);
                                        if(json.getInt("code") == -1){
                                            Toast.makeText(chat, json.getString("msg"), Toast.LENGTH_LONG).show();
                                        }else{
                                            // On success, the server's data field is shown as the
                                            // message text.
                                            Toast.makeText(chat, json.getString("data"), Toast.LENGTH_LONG).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            dialog.dismiss();
                            finish();
                        }
                    }
                }).setTitle("提示").show();
            }
        });

    }

    /**
     * 刷新聊天记录
     */
     public void refresh(){
        String url = "/wenwan/chat/chat?to=" + to;
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if(json.getInt("code") == -1){
                        Toast.makeText(chat, json.getString("msg"), Toast.LENGTH_LONG).show();
                    }else{
                        JSONArray data = json.getJSONArray("data");
                        // With an empty history the adapter is left untouched. If an item name
                        // exists, the input is prefilled with a quote block and the cursor is put
                        // at its end. Example: the name "Jade" gives "「 Jade 」", a dashed line and
                        // two newlines, with the selection at the string's length.
                        if(data.length() == 0){
                            if(name != null && !"".equals(name)){
                                final EditText content = findViewById(R.id.et_content);
                                String string = "「 " + name + " 」\n- - - - - - - - - - - - - - -\n\n";
                                content.setText(string);
                                content.setSelection(string.length());
                            }
                            
                            return;
                        }
                        
                        list = new ArrayList<Map<String, Object>>();
                        for(int i = 0;i < data.length();i ++){
                            JSONObject d = data.getJSONObject(i);
                            // Entries whose type is 1 are skipped and never shown.
                            if(d.getInt("type") == 1){
                                continue;
                            }
                            
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("content", d.getString("content"));
                            map.put("right", d.getInt("right"));
                            map.put("headimg", d.getString("headimg"));
                            map.put("time", d.getString("time"));
                            
                            list.add(map);
                        }
                        
                        // 数据
                        adapter = new ChatSimpleAdapter(list, chat);
                        listView.setAdapter(adapter);
                        listView.setSelection(adapter.getCount() - 1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
