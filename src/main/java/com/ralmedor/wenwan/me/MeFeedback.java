package com.ralmedor.wenwan.me;

import android.content.Intent;
import android.os.Bundle;

import com.ralmedor.wenwan.base.ActivityBase;
import com.ralmedor.wenwan.web.Web;

/**
 * 意见反馈: opens the feedback h5 page in Web, the page MeSetting's feedback links show, and
 * closes itself so going back from Web returns to the caller.
 */
public class MeFeedback extends ActivityBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(this, Web.class);
        intent.putExtra("href", "http://app.example/wenwan/feedback/h5");
        intent.putExtra("title", "意见反馈");
        startActivity(intent);
        finish();
    }
}
