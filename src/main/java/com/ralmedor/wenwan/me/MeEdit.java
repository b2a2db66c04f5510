package com.ralmedor.wenwan.me;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Request;

import com.ralmedor.wenwan.R;
import com.ralmedor.wenwan.base.ActivityBase;
import com.ralmedor.wenwan.tool.Config;
import com.ralmedor.wenwan.tool.Image;
import com.ralmedor.wenwan.tool.OkHttpClientManager;
import com.ralmedor.wenwan.tool.Title;
import com.ralmedor.wenwan.tool.widget.GlideImageLoader;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile screen, opened from the Me tab's header: the nickname and the head image can be changed;
 * the login name is only shown.
 */
public class MeEdit extends ActivityBase {

    public static final int REQUEST_CODE_SELECT = 100;

    /**
     * The picked head image's path, or null while none is picked.
     */
    private String headPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_edit);

        Title title = new Title();
        title.init(this).name("个人资料");

        ((EditText) findViewById(R.id.et_nikename)).setText(Config.nikename);
        ((TextView) findViewById(R.id.tv_fxid)).setText("登录名：" + Config.username);
        new Image().showImageByThread((ImageView) findViewById(R.id.iv_avatar), Config.headimg);

        findViewById(R.id.iv_avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePicker imagePicker = ImagePicker.getInstance();
                imagePicker.setImageLoader(new GlideImageLoader());
                imagePicker.setCrop(false);
                imagePicker.setSelectLimit(1);
                startActivityForResult(new Intent(MeEdit.this, ImageGridActivity.class), REQUEST_CODE_SELECT);
            }
        });

        findViewById(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nikename = ((EditText) findViewById(R.id.et_nikename)).getText().toString().trim();
                if ("".equals(nikename)) {
                    Toast.makeText(MeEdit.this, "昵称不能为空", Toast.LENGTH_LONG).show();
                    return;
                }

                final ProgressBar loading = findViewById(R.id.loading);
                loading.setVisibility(View.VISIBLE);

                // The head image goes up as part file0 only when a new one was picked.
                File[] files = headPath == null ? new File[0] : new File[]{new File(headPath)};
                String[] fileKeys = headPath == null ? new String[0] : new String[]{"file0"};
                OkHttpClientManager.postAsyn("/wenwan/me/edit", new OkHttpClientManager.StringCallback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        loading.setVisibility(View.GONE);
                        Toast.makeText(MeEdit.this, "网络未连接！", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            loading.setVisibility(View.GONE);
                            JSONObject result = new JSONObject(response);
                            if (result.getInt("code") == -1) {
                                Toast.makeText(MeEdit.this, result.getString("msg"), Toast.LENGTH_LONG).show();
                                return;
                            }
                            // Stored under the keys WXEntryActivity.loginComplete writes, so the Me
                            // tab shows them on its next resume.
                            JSONObject data = result.getJSONObject("data");
                            SharedPreferences.Editor editor = getSharedPreferences("wenwan", MODE_PRIVATE).edit();
                            editor.putString("nikename", data.getString("nikename"));
                            editor.putString("headimg", data.getString("headimg"));
                            editor.commit();
                            Config.nikename = data.getString("nikename");
                            Config.headimg = data.getString("headimg");

                            Toast.makeText(MeEdit.this, "修改成功！", Toast.LENGTH_LONG).show();
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, files, fileKeys, new OkHttpClientManager.Param("nikename", nikename));
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null && requestCode == REQUEST_CODE_SELECT) {
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
            if (images != null && images.size() > 0) {
                headPath = images.get(0).path;
                ImageView head = findViewById(R.id.iv_avatar);
                // A download of the old head image that ends later no longer wants this view.
                head.setTag(null);
                ImagePicker.getInstance().getImageLoader().displayImage(this, headPath, head, 0, 0);
            }
        }
    }
}
