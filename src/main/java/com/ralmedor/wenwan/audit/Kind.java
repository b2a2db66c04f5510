/*
 * Shows eight appraisal categories and, on a tap, checks gates in order: login, then a bound
 * mobile, then youth mode, then privacy consent. The first gate that fails shows a dialog or toast
 * and ends that tap; only when all pass does it start Audit with the tapped index as "kind".
 * Granting consent stores it in SharedPreferences "wenwan" and in Config.is_priv, so the next tap
 * goes straight to Audit.
 */
package com.ralmedor.wenwan.audit;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ralmedor.wenwan.R;
import com.ralmedor.wenwan.tool.CommomDialog;
import com.ralmedor.wenwan.tool.Config;
import com.ralmedor.wenwan.tool.alert.Mobile;
import com.ralmedor.wenwan.tool.alert.Privacy;
import com.ralmedor.wenwan.user.Login;

public class Kind extends Fragment {
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment adds the returned view to the container
        // itself.
        return inflater.inflate(R.layout.audit_kind, container,false);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
         // Array order defines the index sent to Audit: re_kind_1 is 0 and re_kind_8 is 7,
         // matching Audit's image and name arrays.
         int[] refId = {R.id.re_kind_1,R.id.re_kind_2,R.id.re_kind_3,R.id.re_kind_4,R.id.re_kind_5,R.id.re_kind_6,R.id.re_kind_7,R.id.re_kind_8,};

         for(int i=0; i<refId.length; i++){
             // Copies the loop index into a final local, so each listener keeps its own category.
             final int kind = i;
             View view = getView().findViewById(refId[i]);
             view.setOnClickListener(new View.OnClickListener()
             {
                 @Override
                 public void onClick(View v)
                 {
                     // An empty Config.WenWan is treated as not logged in; confirming opens Login.
                     if("".equals(Config.WenWan)){
                         new CommomDialog(getActivity(), R.style.dialog, "请先登录或注册？", new CommomDialog.OnCloseListener() {
                             @Override
                             public void onClick(Dialog dialog, boolean confirm) {
                                 if (confirm) {
                                     Intent toLogin = new Intent(getContext(), Login.class);                      //新界面的activity
                                     startActivity(toLogin);
                                     dialog.dismiss();
                                 }
                             }
                         }).setTitle("提示").show();
                     }else if("".equals(Config.mobile)) {
                         new Mobile(getContext(), R.style.dialog, new Mobile.OnCloseListener() {
                             @Override
                             public void onClick(Dialog dialog, boolean confirm) {
                                 if (confirm) {
                                     dialog.dismiss();
                                 }
                             }
                         }).show();
                     }else if(Config.young) {
                         Toast.makeText(getContext(),"青少年模式禁止此功能",Toast.LENGTH_LONG).show();
                     }else{
                         //判断是否注册了权限
                         if(Config.is_priv.equals(0)){
                             new Privacy(getContext(), R.style.dialog, "欢迎来到文玩鉴定！\n为了提供优质的服务，我们会申请以下权限：\n" +
                                     "摄像头权限：保障您在上传藏品时能够拍摄藏品图片\n" +
                                     "存储权限：保障您在下载图片的时候能够保存图片\n"
                                     , new Privacy.OnCloseListener() {
                                 @Override
                                 public void onClick(Dialog dialog, boolean confirm) {
                                     if (confirm) {
                                         // On confirm, is_priv is set to 1 in both storage and
                                         // Config. commit writes synchronously before permissions
                                         // are requested, and Audit is not opened on this tap.
                                         SharedPreferences storage = getActivity().getSharedPreferences("wenwan", Context.MODE_PRIVATE);
                                         SharedPreferences.Editor storgeEdit = storage.edit();
                                         storgeEdit.putInt("is_priv",1);
                                         Config.is_priv = 1;
                                         storgeEdit.commit();
                                         Config.permission(getActivity());
                                         dialog.dismiss();
                                     }
                                 }
                             }).setTitle("权限申请").showPrivacy(false).show();
                         }else{
                             Intent toAudit = new Intent(getActivity(),Audit.class);
                             // Passes the index 0 to 7 that Audit uses to pick the category image
                             // and name.
                             toAudit.putExtra("kind",kind);
                             getActivity().startActivity(toAudit);
                         }
                     }
                 }
             });
         }

    }
}
