/*
 * Shows the page for one collected item. onCreate reads the item id and an entry mode from the
 * launching intent, then fetches the item's details and fills in the owner, photos, appraisal
 * status and comments from the reply. Collecting, commenting, chat and share each check Config for
 * a login token and then for a mobile number, and show a login prompt or a mobile dialog instead
 * when either is empty. Comments sit in one shared list: rows from the reply are appended to it
 * and new posts are put at its front. Each change builds a new adapter and hands it to a Handler,
 * which applies it and sets the list view's height to the sum of its rows.
 */
package com.ralmedor.wenwan.index;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.okhttp.Request;

import com.ralmedor.wenwan.Home;
import com.ralmedor.wenwan.R;
import com.ralmedor.wenwan.audit.Pay;
import com.ralmedor.wenwan.base.ActivityBase;
import com.ralmedor.wenwan.tool.CommomDialog;
import com.ralmedor.wenwan.tool.Config;
import com.ralmedor.wenwan.tool.Image;
import com.ralmedor.wenwan.tool.OkHttpClientManager;
import com.ralmedor.wenwan.tool.Title;
import com.ralmedor.wenwan.tool.alert.Mobile;
import com.ralmedor.wenwan.tool.nineGrid.ImageInfo;
import com.ralmedor.wenwan.tool.nineGrid.NineGridView;
import com.ralmedor.wenwan.tool.nineGrid.preview.NineGridViewClickAdapter;
import com.ralmedor.wenwan.user.Login;
import com.ralmedor.wenwan.web.Web;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most of the page state is filled in from the detail reply. The collect, chat and share listeners
 * are attached only after that reply has been parsed, so they can read it; the comment send
 * listener is attached earlier and uses only the id and Config values.
 */
public class Detail extends ActivityBase {

    /**
     * Item id from the intent's "id" extra. It goes into every request address and is passed on to
     * the payment and certificate pages.
     */
    private String id;
    /**
     * Set to this in onCreate, so the anonymous callbacks and listeners can use the activity as a
     * Context.
     */
    private Detail detail;
    /**
     * Read from the goods object in the detail reply. goodsName is copied into each loaded comment
     * row.
     */
    private String goodsUserId, goodsNikename, goodsName;
    /**
     * Entry mode from the "from" extra, 0 when absent. A value of 1 makes the page scroll to the
     * bottom after loading.
     */
    private int from = 0;

    /**
     * Comment rows, each a map keyed by the adapter's field names. Loaded rows are appended in
     * reply order, and a newly posted comment is put at index 0.
     */
    private List<Map<String, Object>> list;
    private ListView listView;

    private RecyclerView mRecyclerView;
    protected DetailImageRecyclerViewAdapter mAdapter;
    /**
     * Rebuilt by showComment on every change. The handler reads this field to measure the rows.
     */
    protected CommentSimpleAdapter adapter;
    ProgressBar loading;
    /**
     * Starts empty so that only the first non-empty thumbnail address from the reply is kept.
     */
    String shareImg = "";
    /**
     * Collected state from the reply: "1" means collected and anything else means not collected.
     * It is flipped locally after each successful toggle.
     */
    String collect;
    /**
     * Guards against double submission. It is true from the moment a send passes its checks until
     * the request fails or answers, or the text is found empty.
     */
    private Boolean isCommentIng = false;

    /**
     * Must run after the collect field has been read from the reply, because it uses that field
     * for the first state. Only the collected look is set here; the not-collected look is whatever
     * the layout starts with.
     */
    private void collect() {
        final ImageView icon = findViewById(R.id.collect_icon);
        final TextView name = findViewById(R.id.collect_name);
        if ("1".equals(this.collect)) {
            name.setText("已收藏");
            icon.setImageResource(R.drawable.collect);
        }
        RelativeLayout collectButton = findViewById(R.id.collect);
        collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login check comes first. With no token a confirm prompt is shown, confirming
                // opens Login, and the click ends without a request.
                if ("".equals(Config.WenWan)) {
                    new CommomDialog(Detail.this, R.style.dialog, "请先登录或注册？", new CommomDialog.OnCloseListener() {
                        @Override
                        public void onClick(Dialog dialog, boolean confirm) {
                            if (confirm) {
                                Intent i = new Intent(Detail.this, Login.class);
                                startActivity(i);
                                dialog.dismiss();
                            }
                        }
                    }).setTitle("提示").show();
                    return;
                }
                // A mobile number is required next. When it is missing the Mobile dialog is shown
                // and no request is made.
                if ("".equals(Config.mobile)) {
                    new Mobile(Detail.this, R.style.dialog, new Mobile.OnCloseListener() {
                        @Override
                        public void onClick(Dialog dialog, boolean confirm) {
                            if (confirm) {
                                dialog.dismiss();
                            }

                        }
                    }).show();
                    return;
                }
                // The same address is called whatever the current state, so the server does the
                // toggle. The reply only reports success or gives a message.
                OkHttpClientManager.getAsyn("/wenwan/collect/main?goods_id=" + id, new OkHttpClientManager.StringCallback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            loading.setVisibility(View.GONE);
                            JSONObject json = new JSONObject(response);
                            int code = json.getInt("code");
                            // Code -1 means the server refused, and its msg is shown. Any other
                            // code flips the local state: for example, collect "0" with a
                            // successful reply becomes "1", with the collected label and icon.
                            if (code == -1) {
                                Toast.makeText(detail, json.getString("msg"), Toast.LENGTH_LONG).show();
                            } else {
                                if ("1".equals(collect)) {
                                    collect = "0";
                                    name.setText("收藏");
                                    icon.setImageResource(R.drawable.collect_no);
                                } else {
                                    collect = "1";
                                    name.setText("已收藏");
                                    icon.setImageResource(R.drawable.collect);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Looks up a TextView by resource id and sets its text. The parameter id hides the item id
     * field inside this method.
     */
    private void setText(int id, String str) {
        TextView t = findViewById(id);
        t.setText(str);
    }

    /**
     * The handler is created in a field initializer while the activity is built on the main
     * thread, so it is bound to the main looper and handleMessage runs there, whichever thread
     * called showComment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The adapter arrives in the message, but the row measuring below goes through the
            // adapter field. showComment sets that field to the same object before sending.
            listView.setAdapter((CommentSimpleAdapter) msg.obj);
            //重新调节listview高度
            int totalHeight = 0;
            for (int i = 0; i < adapter.getCount(); i++) {
                //此处view传null即可，listView会自适应宽度
                View listItem = adapter.getView(i, null, listView);
                //计算子项View 的宽高
                listItem.measure(0, 0);
                //计算所有子项的高度
                totalHeight += listItem.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            //listView.getDividerHeight()获取子项间分隔符的高度
            params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
            listView.setLayoutParams(params);
        }
    };

    /**
     * Binds each row's headimg, nikename, created and content to the four views of the comment
     * item layout. It does not touch the list view itself: the new adapter goes through the
     * handler, which applies it and resizes the list.
     */
    private void showComment(List<Map<String, Object>> list) {
        adapter = new CommentSimpleAdapter(detail, list, R.layout.index_detail_comment, new String[]{"headimg", "nikename", "created", "content"}, new int[]{R.id.headimg, R.id.nikename, R.id.time, R.id.content});
        Message message = Message.obtain();
        message.obj = adapter;
        handler.sendMessage(message);
    }

    /**
     * The vertical linear manager set first is replaced at once by a three-column grid manager, so
     * the items show in a grid of three.
     */
    private void showImg(List<Map<String, Object>> list) {
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getBaseContext(), 3));

        mAdapter = new DetailImageRecyclerViewAdapter(list);
        mAdapter.setOnItemClickListener(new DetailImageRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, String id) {

            }
        });
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mAdapter);//给RecyclerView设置适配器
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.index_detail);
        detail = this;
        new Title().init(this).name("藏品信息");
        Intent i = getIntent();
        this.id = i.getStringExtra("id");
        this.from = i.getIntExtra("from", 0);
        listView = findViewById(R.id.comment_list);
        this.list = new ArrayList<>();
        loading = findViewById(R.id.loading);
        // Checks run in this order: login token, mobile number, young mode, a send already in
        // progress, empty text. Each failing check returns before any request is made.
        findViewById(R.id.comment_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("".equals(Config.WenWan)) {
                    new CommomDialog(Detail.this, R.style.dialog, "请先登录或注册？", new CommomDialog.OnCloseListener() {
                        @Override
                        public void onClick(Dialog dialog, boolean confirm) {
                            if (confirm) {
                                Intent i = new Intent(Detail.this, Login.class);
                                startActivity(i);
                                dialog.dismiss();
                            }
                        }
                    }).setTitle("提示").show();
                    return;
                }
                if ("".equals(Config.mobile)) {
                    new Mobile(Detail.this, R.style.dialog, new Mobile.OnCloseListener() {
                        @Override
                        public void onClick(Dialog dialog, boolean confirm) {
                            if (confirm) {
                                dialog.dismiss();
                            }

                        }
                    }).show();
                    return;
                }
                // Config.young blocks commenting entirely, with a toast.
                if (Config.young) {
                    Toast.makeText(detail, "青少年模式禁止此功能", Toast.LENGTH_LONG).show();
                    return;
                }
                if (isCommentIng) {
                    Toast.makeText(detail, "评论正在提交！", Toast.LENGTH_LONG).show();
                    return;
                }
                // The flag and the spinner are set before the empty-text check, so that path has
                // to reset both.
                isCommentIng = true;
                loading.setVisibility(View.VISIBLE);
                final EditText et = findViewById(R.id.et_content);
                String content = et.getText().toString();
                // Only exactly empty text is refused. Text made only of spaces is sent.
                if ("".equals(content)) {
                    isCommentIng = false;
                    loading.setVisibility(View.GONE);
                    Toast.makeText(detail, "评论内容不能为空！", Toast.LENGTH_LONG).show();
                    return;
                }
                // Sends the box's text and the item id as the content and goods_id parameters.
                OkHttpClientManager.postAsyn("/wenwan/comment/main", new OkHttpClientManager.StringCallback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        // On failure only the spinner and the flag are reset, so the user can send
                        // again. No message is shown.
                        loading.setVisibility(View.GONE);
                        isCommentIng = false;
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            // The flag is cleared before parsing, so a malformed reply still
                            // allows another send.
                            isCommentIng = false;
                            loading.setVisibility(View.GONE);
                            JSONObject json = new JSONObject(response);
                            if (json.getInt("code") == -1) {
                                Toast.makeText(detail, json.getString("msg"), Toast.LENGTH_LONG).show();
                            } else {
                                // On success the empty-comments placeholder is hidden and the
                                // server's data string is shown. A local row is then built from
                                // Config's avatar and nickname and the current time, so the new
                                // comment appears without a reload.
                                findViewById(R.id.no_comment).setVisibility(View.GONE);
                                Toast.makeText(detail, json.getString("data"), Toast.LENGTH_LONG).show();
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("headimg", Config.headimg);
                                map.put("created", Config.getNowTime("MM-dd HH:mm"));
                                // The text that was posted, not what the box holds now. The
                                // box is only cleared after the entry is built.
                                map.put("content", content);
                                map.put("nikename", Config.nikename);
                                // Index 0 puts the new comment above all loaded ones. This row has
                                // only the four bound keys and lacks the chat, name, to and gid
                                // keys that loaded rows carry.
                                list.add(0, map);
                                showComment(list);
                                et.setText("");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new OkHttpClientManager.Param("content", et.getText().toString()),
                        new OkHttpClientManager.Param("goods_id", id));
            }
        });
        // The spinner covers the detail fetch. It is hidden on failure, or at the start of any
        // response before parsing.
        loading.setVisibility(View.VISIBLE);
        OkHttpClientManager.getAsyn("/wenwan/goods/detail?id=" + id, new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(String response) {
                try {
                    loading.setVisibility(View.GONE);
                    JSONObject json = new JSONObject(response);
                    int code = json.getInt("code");
                    // Any code other than -1 is taken to mean the reply carries data.goods.
                    if (code == -1) {
                        Toast.makeText(detail, json.getString("msg"), Toast.LENGTH_LONG).show();
                    } else {
                        JSONObject data = json.getJSONObject("data");
                        JSONObject goods = data.getJSONObject("goods");
                        // These reads sit outside the inner try blocks. If user_id or nikename is
                        // missing, control jumps to the outer catch and nothing else is filled in.
                        goodsUserId = goods.getString("user_id");
                        goodsNikename = goods.getString("nikename");
                        // The VIP badge has its own try, which catches any Exception. A missing or
                        // non-numeric vip leaves the name's default look, and setup goes on.
                        try {
                            if (goods.getInt("vip") == 1) {
                                ((ImageView) findViewById(R.id.vip_icon)).setVisibility(View.VISIBLE);
                                TextView name = ((TextView) findViewById(R.id.tv_name));
                                name.getPaint().setFakeBoldText(true);
                                // VIP owners get the badge, and their name is drawn bold in a
                                // fixed opaque ARGB colour.
                                name.setTextColor(0xFFFF4040);
                            }
                        } catch (Exception e) {

                        }
                        // Everything from here through the comments shares one try. A
                        // JSONException at any key ends the rest of the page setup at that point:
                        // photos, listeners, appraisal section, comments and scrolling.
                        try {

                            // These two values are only read here, but getString throws when a key
                            // is absent, so the reply must carry both shareUrl and note for the
                            // setup to continue.
                            goods.getString("shareUrl");
                            goodsName = goods.getString("name");
                            goods.getString("note");
                            new Image().showImageByThread(((ImageView) findViewById(R.id.iv_avatar)), goods.getString("headimg"));
                            setText(R.id.note, goods.getString("note"));
                            setText(R.id.tv_name, goodsNikename);
                            setText(R.id.tv_time, goods.getString("created"));
                            setText(R.id.goods_type, goods.getString("type"));
                            setText(R.id.tip, goods.getString("tip"));
                            // type_key "2" hides the year and price rows. Any other value leaves
                            // them visible.
                            if (goods.getString("type_key").equals("2")) {
                                findViewById(R.id.year).setVisibility(View.GONE);
                                findViewById(R.id.price).setVisibility(View.GONE);
                            }
                            // collect must be assigned before collect() is called, because that
                            // method reads this field for the first state.
                            collect = goods.getString("collect");
                            collect();

                            // photo and photo_big are paired by index. photo_big needs at least as
                            // many entries as photo, or get(j) throws and the catch below ends the
                            // setup. Extra photo_big entries are ignored.
                            JSONArray photo = goods.getJSONArray("photo");
                            JSONArray photoBig = goods.getJSONArray("photo_big");
                            NineGridView nineGrid = findViewById(R.id.nineGrid);
                            ArrayList<ImageInfo> imageInfo = new ArrayList<>();
                            for (int j = 0; j < photo.length(); j++) {
                                ImageInfo info = new ImageInfo();
                                info.setThumbnailUrl(photo.get(j).toString());
                                info.setBigImageUrl(photoBig.get(j).toString());
                                imageInfo.add(info);
                                // Set only while shareImg is still empty. If the first thumbnail
                                // is an empty string, the next one is tried.
                                if ("".equals(shareImg)) {
                                    shareImg = photo.get(j).toString();
                                }
                            }
                            nineGrid.setAdapter(new NineGridViewClickAdapter(nineGrid.getContext(), imageInfo));

                            // Chat repeats the login and mobile checks, then opens the web page
                            // for a conversation with the owner.
                            findViewById(R.id.chat).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if ("".equals(Config.WenWan)) {
                                        new CommomDialog(Detail.this, R.style.dialog, "请先登录或注册？", new CommomDialog.OnCloseListener() {
                                            @Override
                                            public void onClick(Dialog dialog, boolean confirm) {
                                                if (confirm) {
                                                    Intent i = new Intent(Detail.this, Login.class);
                                                    startActivity(i);
                                                    dialog.dismiss();
                                                }
                                            }
                                        }).setTitle("提示").show();
                                        return;
                                    }
                                    if ("".equals(Config.mobile)) {
                                        new Mobile(Detail.this, R.style.dialog, new Mobile.OnCloseListener() {
                                            @Override
                                            public void onClick(Dialog dialog, boolean confirm) {
                                                if (confirm) {
                                                    dialog.dismiss();
                                                }
                                            }
                                        }).show();
                                        return;
                                    }
                                    Intent i = new Intent(detail, Web.class);
                                    // goodsUserId and goodsNikename come from the detail reply.
                                    // This listener is only attached after they are parsed. The
                                    // nickname goes into the address encoded as a query value.
                                    i.putExtra("href", "http://collection.example/wenwan/cang/Chat/content?gid=" + id + "&to=" + goodsUserId + "&nikename=" + Uri.encode(goodsNikename));
                                    i.putExtra("title", goodsNikename);
                                    detail.startActivity(i);
                                }
                            });

                            findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if ("".equals(Config.WenWan)) {
                                        new CommomDialog(Detail.this, R.style.dialog, "请先登录或注册？", new CommomDialog.OnCloseListener() {
                                            @Override
                                            public void onClick(Dialog dialog, boolean confirm) {
                                                if (confirm) {
                                                    Intent i = new Intent(Detail.this, Login.class);
                                                    startActivity(i);
                                                    dialog.dismiss();
                                                }
                                            }
                                        }).setTitle("提示").show();
                                        return;
                                    }
                                    if ("".equals(Config.mobile)) {
                                        new Mobile(Detail.this, R.style.dialog, new Mobile.OnCloseListener() {
                                            @Override
                                            public void onClick(Dialog dialog, boolean confirm) {
                                                if (confirm) {
                                                    dialog.dismiss();
                                                }
                                            }
                                        }).show();
                                        return;
                                    }
                                }
                            });

                            TextView no = ((TextView) findViewById(R.id.no_audit));
                            // A status above 0 requires an audit object and shows the expert
                            // section. Status 2 also shows the certificate entry. A status of 0 or
                            // below counts as not appraised and hides the tip.
                            if (goods.getInt("status") > 0) {
                                JSONObject audit = data.getJSONObject("audit");

                                findViewById(R.id.expert).setVisibility(View.VISIBLE);
                                findViewById(R.id.expert_audit).setVisibility(View.VISIBLE);
                                no.setVisibility(View.GONE);
                                setText(R.id.expert_name, audit.getString("name"));
                                setText(R.id.expert_time, audit.getString("expert_time"));
                                if (!"".equals(audit.getString("headimg"))) {
                                    new Image().showImageByThread((((ImageView) findViewById(R.id.expert_headimg))), audit.getString("headimg"));
                                }
                                setText(R.id.goods_name, audit.getString("goods_name"));

                                setText(R.id.goods_size, audit.getString("size"));
                                // An empty year from the audit is shown as "--".
                                String year = audit.getString("year").equals("")?"--":audit.getString("year");
                                setText(R.id.goods_year, year);
                                setText(R.id.goods_status, audit.getString("expert_status_txt"));
                                setText(R.id.goods_price, audit.getString("price"));
                                setText(R.id.goods_report, audit.getString("report"));


                                // Opens Home on page index 2.
                                findViewById(R.id.to_audit).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent i = new Intent(detail, Home.class);
                                        i.putExtra("page", 2);
                                        detail.startActivity(i);
                                    }
                                });

                                if (goods.getInt("status") == 2) {
                                    // Shows the item id followed by a view label. Tapping the
                                    // certificate row opens the certificate page for this id.
                                    setText(R.id.goods_id, id + "  查看");
                                    LinearLayout cert = findViewById(R.id.goods_cert);
                                    cert.setVisibility(View.VISIBLE);
                                    cert.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent i = new Intent(detail, Web.class);
                                            i.putExtra("href", "http://collection.example/wenwan/cert_new/detail?queryNum=" + id);
                                            i.putExtra("title", "证书");
                                            startActivity(i);
                                        }
                                    });
                                }
                            } else {
                                findViewById(R.id.expert).setVisibility(View.GONE);
                                findViewById(R.id.expert_audit).setVisibility(View.GONE);
                                findViewById(R.id.tip).setVisibility(View.GONE);
                                no.setVisibility(View.VISIBLE);
                                // charge_status 0 turns the placeholder into a tappable line, in a
                                // fixed colour, that opens Pay with this id and type "1". Any
                                // other value shows an in-progress text that cannot be tapped.
                                if (goods.getInt("charge_status") == 0) {
                                    no.setText("未鉴定，去支付鉴定费用>>");
                                    no.setTextColor(0xFFFFC125);
                                    no.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent i = new Intent(detail, Pay.class);
                                            i.putExtra("id", id);
                                            i.putExtra("type", "1");
                                            startActivity(i);
                                        }
                                    });
                                } else {
                                    no.setText("鉴定中...");
                                }
                            }

                            // The reply must contain a comment array. When it is empty the
                            // placeholder is shown and showComment is not called, so the list view
                            // keeps its layout height.
                            JSONArray comment = data.getJSONArray("comment");
                            if (comment.length() == 0) {
                                findViewById(R.id.no_comment).setVisibility(View.VISIBLE);
                            } else {
                                findViewById(R.id.no_comment).setVisibility(View.GONE);
                                for (int j = 0; j < comment.length(); j++) {
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    JSONObject ct = comment.getJSONObject(j);
                                    map.put("headimg", ct.getString("headimg"));
                                    map.put("created", ct.getString("created"));
                                    map.put("content", ct.getString("content"));
                                    map.put("nikename", ct.getString("nikename"));
                                    // Loaded rows carry extra keys beyond the four bound fields:
                                    // chat, the item name, the poster's user id as "to", and the
                                    // item id as "gid".
                                    map.put("chat", ct.getString("chat"));
                                    map.put("name", goodsName);
                                    map.put("to", ct.getString("user_id"));
                                    map.put("gid", id);

                                    // Appended after any row posted earlier in this session, since
                                    // a send can finish before this reply arrives.
                                    list.add(map);
                                }
                                // The adapter is rebuilt once, after every row has been added.
                                showComment(list);
                            }
                            // from == 1 opens the page scrolled to the bottom, where the comments
                            // are: posted behind the comment message, then through the view, so it
                            // runs once the page and the comment list's height are laid out.
                            if (from == 1) {
                                final ScrollView sv = ((ScrollView) findViewById(R.id.sv));
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        sv.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                sv.fullScroll(View.FOCUS_DOWN);
                                            }
                                        });
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // The inner catch keeps whatever views were already filled in before
                            // the key that failed.
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    // The outer catch covers parsing the reply, the code check, and the reads of
                    // data, goods, user_id and nikename.
                    e.printStackTrace();
                }
            }
        });
    }
}
