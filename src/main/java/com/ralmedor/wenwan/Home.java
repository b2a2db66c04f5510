/*
 * Hosts five tab fragments in one container and switches between them from a bottom bar of icons
 * and labels. On a fresh start it builds new fragments and adds them under fixed tags. After
 * recreation it finds them again by those tags, so the tags tie the two paths together. fragments,
 * imagebuttons and textviews are all indexed 0 to 4 in the same tab order, and selected() uses
 * currentTabIndex to move the highlight and switch visibility. Unread counts are fetched on each
 * resume through msg(), and load() toggles a shared progress bar.
 */
package com.ralmedor.wenwan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.okhttp.Request;

import com.ralmedor.wenwan.audit.Kind;
import com.ralmedor.wenwan.base.FragmentActivityBase;
import com.ralmedor.wenwan.chat.ChatList;
import com.ralmedor.wenwan.find.Find;
import com.ralmedor.wenwan.index.Index;
import com.ralmedor.wenwan.me.Me;
import com.ralmedor.wenwan.tool.Config;
import com.ralmedor.wenwan.tool.OkHttpClientManager;
import com.ralmedor.wenwan.tool.Title;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class Home extends FragmentActivityBase {
    /**
     * Set in onCreate to the latest instance, giving other code static access to this activity.
     */
    public static Home home;
    public Index indexfragment;
    public ChatList chatfragment;
    public Kind kindfragment;
    public Find findfragment;
    public Me mefragment;
    private ImageView[] imagebuttons;
    private TextView[] textviews;
    /**
     * index is the tab chosen by the latest click. currentTabIndex is the tab now highlighted; it
     * starts at 0 and is the value onSaveInstanceState stores.
     */
    private int index, currentTabIndex;
    private Fragment[] fragments;
    /**
     * Becomes true only when onCreate receives saved state; msg() returns early while it is true.
     */
    private Boolean isSaved = false;
    /**
     * Once-only guards for the tab refreshes in onTabClicked; the find and me branches check
     * theirs before refreshing.
     */
    private boolean indexRefreshed = false,
            chatRefreshed = false,
            auditRefreshed = false,
            findRefreshed = false,
            meRefreshed = false;

    /**
     * page is the default tab, but an intent extra named page replaces it when present. For
     * example, an intent carrying page 3 opens the find tab even after a restore. first chooses
     * between creating fresh fragments and looking up the restored ones by tag. Any exception is
     * swallowed, so a failure part way through leaves the later views unset.
     */
    private void initView(Integer page, boolean first) {
        try {
            Intent intent = getIntent();
            page = intent.getIntExtra("page", page);
            if (first) {
                indexfragment = new Index();
                chatfragment = new ChatList();
                kindfragment = new Kind();
                findfragment = new Find();
                mefragment = new Me();
                fragments = new Fragment[]{
                        indexfragment,
                        chatfragment,
                        kindfragment,
                        findfragment,
                        mefragment
                };
            } else {
                indexfragment = (Index) getSupportFragmentManager().findFragmentByTag("index");
                chatfragment = (ChatList) getSupportFragmentManager().findFragmentByTag("chat");
                kindfragment = (Kind) getSupportFragmentManager().findFragmentByTag("kind");
                findfragment = (Find) getSupportFragmentManager().findFragmentByTag("find");
                mefragment = (Me) getSupportFragmentManager().findFragmentByTag("me");
                fragments = new Fragment[]{indexfragment, chatfragment, kindfragment, findfragment, mefragment};
                // Restored fragments keep their own hidden state, so all five are hidden
                // explicitly and only the requested one is shown.
                getSupportFragmentManager().beginTransaction().hide(indexfragment).hide(chatfragment).hide(kindfragment)
                        .hide(findfragment).hide(mefragment).show(fragments[page]).commit();
            }
            imagebuttons = new ImageView[5];
            imagebuttons[0] = findViewById(R.id.ib_index);
            imagebuttons[1] = findViewById(R.id.ib_chat);
            imagebuttons[2] = findViewById(R.id.ib_audit);
            imagebuttons[3] = findViewById(R.id.ib_find);
            imagebuttons[4] = findViewById(R.id.ib_me);
            // Tab 0 is highlighted to match the initial currentTabIndex of 0; selected(page) then
            // moves the highlight.
            imagebuttons[0].setSelected(true);

            textviews = new TextView[5];
            textviews[0] = findViewById(R.id.tv_index);
            textviews[1] = findViewById(R.id.tv_chat);
            textviews[2] = findViewById(R.id.tv_audit);
            textviews[3] = findViewById(R.id.tv_find);
            textviews[4] = findViewById(R.id.tv_me);

            // The tags "index", "chat", "kind", "find" and "me" must match the findFragmentByTag
            // lookups above. Only new fragments are added; restored ones are already there.
            if (first) getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, indexfragment, "index")
                    .hide(indexfragment)
                    .add(R.id.fragment_container, chatfragment, "chat")
                    .hide(chatfragment)
                    .add(R.id.fragment_container, kindfragment, "kind")
                    .hide(kindfragment)
                    .add(R.id.fragment_container, findfragment, "find")
                    .hide(findfragment)
                    .add(R.id.fragment_container, mefragment, "me")
                    .hide(mefragment)
                    .show(fragments[page])
                    .commit();
            // Runs after the arrays are filled, because selected() indexes imagebuttons, textviews
            // and fragments. Since currentTabIndex is still 0, page 0 skips the transaction and
            // only sets the title and highlight.
            selected(page);
        } catch (Exception e) {

        }
    }

    public void load(int stat) {
        final ProgressBar loading = findViewById(R.id.loading);
        // stat is a View visibility value. Hiding waits 300 ms; any other value applies at once.
        if (stat == View.GONE) {
            Handler handler = new Handler();
            // The runnable holds on to loading, so a hide still lands 300 ms later even if
            // load(View.VISIBLE) is called in between, which leaves the bar hidden.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loading.setVisibility(View.GONE);
                }
            }, 300);
        } else {
            loading.setVisibility(stat);
        }
    }

    /**
     * Refreshes the three tab badges. Only a logged-in user, meaning user_id above 0, triggers the
     * request; otherwise any badges found are hidden at once.
     */
    public void msg() {
        try {
            if (isSaved) return;
            final TextView chatNumber = findViewById(R.id.chat_number);
            final TextView meNumber = findViewById(R.id.me_number);
            final TextView auditNumber = findViewById(R.id.audit_number);
            if (Config.user_id > 0) {
                OkHttpClientManager.getAsyn("/wenwan/index/msg", new OkHttpClientManager.StringCallback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject res = new JSONObject(response);
                            // A code of -1 leaves every badge as it was.
                            if (res.getInt("code") == -1) return;
                            JSONObject data = res.getJSONObject("data");
                            // getInt throws JSONException when a key is missing, which skips the
                            // remaining badge updates.
                            Integer chat = data.getInt("chat");
                            if (chat > 0) {
                                chatNumber.setText(chat + "");
                                chatNumber.setVisibility(View.VISIBLE);
                            } else {
                                chatNumber.setVisibility(View.GONE);
                            }
                            // One audit count drives both the me badge and the audit badge. For
                            // example, audit 2 shows "2" on both, and audit 0 hides both.
                            Integer audit = data.getInt("audit");
                            if (audit > 0) {
                                meNumber.setText(audit + "");
                                meNumber.setVisibility(View.VISIBLE);
                                auditNumber.setText(audit + "");
                                auditNumber.setVisibility(View.VISIBLE);
                            } else {
                                meNumber.setVisibility(View.GONE);
                                auditNumber.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                if (meNumber != null) {
                    meNumber.setVisibility(View.GONE);
                }
                if (auditNumber != null) {
                    auditNumber.setVisibility(View.GONE);
                }
                if (chatNumber != null) {
                    chatNumber.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        home = this;
        if (savedInstanceState != null) {
            // Reopens the tab saved in onSaveInstanceState, with the fragments restored under their tags.
            initView(savedInstanceState.getInt("lastVisibleFragment"), false);
            // Set after initView, so a restored activity skips the badge fetch that onResume
            // starts through msg().
            isSaved = true;
        } else {
            initView(0, true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs on first start, because onResume follows onCreate, so the badges load without
        // a tab click.
        msg();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // currentTabIndex is the tab being shown, and onCreate reads it back as the default page.
        outState.putInt("lastVisibleFragment", currentTabIndex);
    }

    /**
     * Maps the clicked bar item to a tab index. The chat tab refreshes on every click, while find
     * and me refresh only on their first click in each activity instance. An unrecognised id keeps
     * the previous index, so that tab is selected again.
     */
    public void onTabClicked(View view) {
        try {
            switch (view.getId()) {
                case R.id.re_index:
                    index = 0;
                    break;
                case R.id.re_chat:
                    index = 1;
                    chatfragment.refresh();
                    if (!chatRefreshed) {
                        chatRefreshed = true;
                    }
                    break;
                case R.id.re_audit:
                    index = 2;
                    break;
                case R.id.re_find:
                    index = 3;
                    if (!findRefreshed) {
                        findfragment.refresh();
                        findRefreshed = true;
                    }
                    break;
                case R.id.re_me:
                    index = 4;
                    if (!meRefreshed) {
                        mefragment.refresh();
                        meRefreshed = true;
                    }
                    break;
            }
            selected(index);
        } catch (Exception e) {

        }
    }

    /**
     * Shows fragment i and hides the other four, skipping the transaction when i is already
     * current. It then sets the title for i, moves the icon and label highlight from
     * currentTabIndex to i, and records i in currentTabIndex and Config.menu. i must be 0 to 4 to
     * stay within the arrays.
     */
    public void selected(int i) {
        if (currentTabIndex != i) {
            FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
            for (int j = 0; j <= 4; j++) {
                if (j == i) {
                    trx.show(fragments[j]);
                } else {
                    trx.hide(fragments[j]);
                }
            }
            trx.commit();
        }

        Title title = new Title().init(this).noBack();
        switch (i) {
            case 0:
                title.name("文玩鉴定").show();
                break;
            case 1:
                title.name("私信").show();
                break;
            case 2:
                // Unlike the other tabs, tab 2 sets a name but hides the title bar.
                title.name("文玩鉴定").hide();
                break;
            case 3:
                title.name("发现").show();
                break;
            case 4:
                title.name("我的").show();
                break;
        }
        imagebuttons[currentTabIndex].setSelected(false);
        imagebuttons[i].setSelected(true);
        // Labels are opaque grey when not selected and 0xffffc125 when selected.
        textviews[currentTabIndex].setTextColor(0xff999999);
        textviews[i].setTextColor(0xffffc125);
        currentTabIndex = i;
        Config.menu = i;
    }
}
