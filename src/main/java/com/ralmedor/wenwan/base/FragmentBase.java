package com.ralmedor.wenwan.base;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.squareup.okhttp.Request;

import com.ralmedor.wenwan.R;
import com.ralmedor.wenwan.tool.CommomDialog;
import com.ralmedor.wenwan.tool.Config;
import com.ralmedor.wenwan.tool.OkHttpClientManager;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Base of the tab fragments shown by Home.
 */
public class FragmentBase extends Fragment {

    /**
     * 检查版本更新: asks the server for the newest version; when it is above this app's version
     * code, offers to open its download address.
     */
    protected void checkVersion() {
        OkHttpClientManager.getAsyn("/wenwan/index/isNewApp", new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) {
                // The fragment may have left its activity while the request ran.
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject data = new JSONObject(response).getJSONObject("data");
                    if (Config.getVersionCode(getActivity()) < Integer.parseInt(data.getString("version"))) {
                        final String down = data.getString("down");
                        new CommomDialog(getActivity(), R.style.dialog, "发现新版本，去下载？", new CommomDialog.OnCloseListener() {
                            @Override
                            public void onClick(Dialog dialog, boolean confirm) {
                                if (confirm) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(down)));
                                    dialog.dismiss();
                                }
                            }
                        }).setTitle("提示").show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
