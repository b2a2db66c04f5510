/*
 * Drives an activity's empty-state view: sets its text, shows or hides it, and sets what tapping
 * it opens. init must be called first, since every other method looks up views through the stored
 * activity; all methods return this for chaining.
 */
package com.ralmedor.wenwan.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralmedor.wenwan.Home;
import com.ralmedor.wenwan.R;
import com.ralmedor.wenwan.web.Web;

public class Empty {

    private Activity activity;

    public Empty init(Context context){
        activity = (Activity)context;
        return this;
    }

    public Empty setText(String text){
        TextView empty = activity.findViewById(R.id.tv_empty);
        empty.setText(text);
        return this;
    }


    public Empty setHref(final String href){
        View linearLayout = activity.findViewById(R.id.re_empty);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first four characters decide the target: http opens the Web page with the
                // href, and anything else is taken as a fully qualified activity class name. A
                // href shorter than four characters makes substring throw on tap, and an unknown
                // class name opens nothing.
                String h = href.substring(0,4);
                if("http".equals(h)){
                    Intent intent = new Intent(activity, Web.class);
                    intent.putExtra("href", href);
                    activity.startActivity(intent);
                }else{
                    Class cls = null;
                    try {
                        cls = Class.forName(href);
                        Intent intent = new Intent(activity, cls);
                        activity.startActivity(intent);
                    } catch (ClassNotFoundException e) {

                    }
                }
            }
        });
        return this;
    }

    public Empty home(final int page){
        View linearLayout = activity.findViewById(R.id.re_empty);
        // Replaces any listener set by setHref, since both use the same view; the last call wins.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, Home.class);
                intent.putExtra("page", page);
                activity.startActivity(intent);
            }
        });
        return this;
    }

    public Empty show(){
        View linearLayout = activity.findViewById(R.id.re_empty);
        linearLayout.setVisibility(View.VISIBLE);
        return this;
    }

    public Empty hide(){
        View linearLayout = activity.findViewById(R.id.re_empty);
        linearLayout.setVisibility(View.GONE);
        return this;
    }
}
