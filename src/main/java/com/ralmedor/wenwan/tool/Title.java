/*
 * Sets up the title bar shared by activities: the title text, a back button that finishes the
 * activity, a promotional image that opens MeRecharge when Config.newYear is 1, and the visibility
 * of the whole bar. init must run after the layout is set and before name, noBack, show or hide,
 * which use the views it finds; each returns this for chaining. invade separately tints the status
 * bar.
 */
package com.ralmedor.wenwan.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import com.ralmedor.wenwan.R;
import com.ralmedor.wenwan.me.MeRecharge;

public class Title {

    private Activity activity;
    private TextView name;
    private  ImageView back ;
    private RelativeLayout relativeLayout;

    public static  void invade(Activity activity){
        // 版本大于等于19的
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 透明状态栏
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            SystemBarTintManager statusBar = new SystemBarTintManager(activity);
            statusBar.setStatusBarTintEnabled(true);
            //设置状态栏背景颜色
            statusBar.setStatusBarTintResource(R.color.title);

        }

    }

    public Title init(Context context){
        activity = (Activity)context;
        name = activity.findViewById(R.id.title_name);
        relativeLayout =  activity.findViewById(R.id.title);
        back =  activity.findViewById(R.id.iv_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        ImageView newYear = activity.findViewById(R.id.newYear);
        // With newYear on, the image is shown and the back button keeps the visibility the layout
        // gives it. Inside MeRecharge the image gets no click listener, so it does not open
        // another MeRecharge.
        if(Config.newYear == 1){
            newYear.setVisibility(View.VISIBLE);
            if(!(activity instanceof MeRecharge)){
                newYear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity,MeRecharge.class);
                        activity.startActivity(intent);
                    }
                });
            }
        }else{
            newYear.setVisibility(View.GONE);
            back.setVisibility(View.VISIBLE);
        }

        return this;
    }

    public Title name(String title){
        // An empty title keeps the text already in the layout.
        if("".equals(title)){
            return this;
        }
        name.setText(title);
        return this;
    }

    public Title noBack(){
        back.setVisibility(View.GONE);
        return this;
    }

    public Title show(){
        relativeLayout.setVisibility(View.VISIBLE);
        return this;
    }

    public Title hide(){
        relativeLayout.setVisibility(View.GONE);
        return this;
    }


}
