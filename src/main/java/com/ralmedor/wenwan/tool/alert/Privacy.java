/*
 * A modal dialog that shows a privacy text with agree and cancel buttons, plus two links that open
 * pages in the Web activity. Callers set the text, title and button labels through chained setters
 * before showing it; onCreate inflates the layout and initView applies them. Three static flags
 * are shared across all instances. They decide whether agreeing requires opening a link first, and
 * whether the link row is shown and cancelling clears the stored login. Both buttons report the
 * choice to the OnCloseListener; only cancel dismisses the dialog itself.
 */
package com.ralmedor.wenwan.tool.alert;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmedor.wenwan.Home;
import com.ralmedor.wenwan.R;
import com.ralmedor.wenwan.tool.Config;
import com.ralmedor.wenwan.tool.HookUtils;
import com.ralmedor.wenwan.web.Web;

/**
 * 隐私政策对话框
 *
 */
public class Privacy extends Dialog implements View.OnClickListener {
    /**
     * These flags are static and shared by every Privacy instance. setMust and showPrivacy also affect
     * dialogs created later, and isRead stays true until cancel resets it.
     */
    protected static Boolean must = false;
    /**
     * Set to true by a tap on either link; it stays true across instances until cancel resets it.
     */
    protected static Boolean isRead = false;
    /**
     * Controls two things: whether the link row is shown, and whether cancel wipes the saved user
     * data.
     */
    protected static Boolean mPrivacy = true;
    /**
     * The title, labels and content are only read in initView during onCreate, so changing them
     * after the first show does not update the views.
     */
    private String title;
    private String content;
    private String positiveName;
    private String negativeName;
    private TextView titleTxt;
    private TextView submitTxt;
    private TextView cancelTxt;
    private TextView contentTxt;
    private Context mContext;
    private OnCloseListener listener;

    public Privacy(Context context) {
        super(context);

        mContext = context;
    }

    public Privacy(Context context, int themeResId, String content) {
        super(context, themeResId);

        mContext = context;
        this.content = content;

    }
    public Privacy(Context context, int themeResId, String content, OnCloseListener listener
    ) {
        super(context, themeResId);

        mContext = context;
        this.content = content;
        this.listener = listener;
    }
    protected Privacy(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }
    /**
     * 为确认按钮设置文字
     *
     * @param name
     */
    public Privacy setPositiveButton(String name) {
        positiveName = name;
        return this;
    }

    /**
     * 为取消按钮设置文字
     *
     * @param name
     */
    public Privacy setNegativeButton(String name) {
        negativeName = name;
        return this;
    }

    public Privacy setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * Writes the static flag, so every later Privacy dialog inherits the setting.
     */
    public Privacy setMust(Boolean must) {
        Privacy.must = must;
        return this;
    }
    public Privacy showPrivacy(Boolean display) {
        mPrivacy = display;
        return this;
    }

    /**
     * Empty title or labels leave the layout's default text in place.
     */
    private void initView() {
        contentTxt = findViewById(R.id.content);
        titleTxt = findViewById(R.id.title);
        submitTxt = findViewById(R.id.submit);
        submitTxt.setOnClickListener(this);

        cancelTxt = findViewById(R.id.cancel);
        cancelTxt.setOnClickListener(this);

        contentTxt.setText(content);
        if (!TextUtils.isEmpty(positiveName)) {
            submitTxt.setText(positiveName);
        }
        if (!TextUtils.isEmpty(negativeName)) {
            cancelTxt.setText(negativeName);
        }
        // Lets long policy text scroll inside its TextView.
        contentTxt.setMovementMethod(ScrollingMovementMethod.getInstance());
        if (!TextUtils.isEmpty(title)) {
            titleTxt.setText(title);
        }

        // Hiding the row also blocks its clicks, since a GONE view receives none; the listener
        // below is still attached.
        if (!mPrivacy){
            LinearLayout privacy  = findViewById(R.id.privacy);

            privacy.setVisibility(View.GONE);
        }

        final Activity activity = (Activity) mContext;
        findViewById(R.id.privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap counts as having read the policy, whether or not the page is scrolled
                // through.
                isRead = true;

                Intent h5 = new Intent(activity, Web.class);
                h5.putExtra("href", "http://docs.example/wenwan/slide/privacy");
                h5.putExtra("title", "隐私政策");
                activity.startActivity(h5);
            }
        });

        // Tapping the minors' rules link counts as reading too, so either link unlocks the agree
        // button.
        findViewById(R.id.young).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isRead = true;

                Intent h5 = new Intent(activity, Web.class);
                h5.putExtra("href", "http://docs.example/wenwan/slide/young");
                h5.putExtra("title", "未成年人个人信息处置规则");
                activity.startActivity(h5);
            }
        });



    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                // 必须同意
                if (must && !isRead) {
                    Toast.makeText(mContext, "请先阅读隐私政策后，再同意！", Toast.LENGTH_LONG).show();
                    return;
                }

                // Config.is_privacy is set only when a listener exists. Agreeing does not dismiss
                // the dialog.
                if (listener != null) {
                    Config.is_privacy = 1;
                    listener.onClick(this, true);
                }
                break;
            case R.id.cancel:
                if (listener != null) {
                    listener.onClick(this, false);
                }

                // Resets the shared flag, so the next dialog again requires opening a link.
                isRead = false;
                dismiss();

                // The login state is cleared both on disk and in memory. For example, user_id
                // becomes 0 and the stored nickname becomes "", while Config.nikename gets the
                // login prompt text.
                if (mPrivacy){
                    SharedPreferences pref = mContext.getSharedPreferences("wenwan", Context.MODE_PRIVATE);
                    SharedPreferences.Editor ed = pref.edit();
                    ed.putInt("user_id", 0);
                    ed.putString("username", "");
                    ed.putString("nikename", "");
                    ed.putString("headimg", "");
                    ed.putString("WenWan", "");
                    ed.commit();

                    Config.WenWan = "";
                    Config.username = "";
                    Config.nikename = "请登录或注册";
                    Config.user_id = 0;
                }
                // Refreshes Home's badges when Home exists (not at the first launch).
                if (Home.home != null) Home.home.msg();


                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.alert_privacy);

        HookUtils.hookMacAddress("Z-Application", mContext.getApplicationContext());
        HookUtils.hookMacAddress("Z-PrivacyActivity", mContext);

        this.setCanceledOnTouchOutside(false);
        // The back key cannot dismiss the dialog; only the cancel button closes it.
        this.setCancelable(false);
        initView();
    }

    /**
     * confirm is true for agree and false for cancel.
     */
    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }
}
