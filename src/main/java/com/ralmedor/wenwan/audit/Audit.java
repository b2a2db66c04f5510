/*
 * Collects photos and details of a collectible for appraisal, uploads them in one multipart
 * request, and moves to the payment screen on success. onCreate configures the shared ImagePicker
 * and builds the grid. The grid's adapter shows selImageList, which onActivityResult extends after
 * picking and replaces after preview. onStart reads the category index from the launching intent,
 * fills the header, and wires the three appraisal-type toggles and the submit button. Submitting
 * requires no upload in progress, at least three images, and a non-empty name and note. The
 * callbacks then clear the busy state and either show the server message or open Pay and finish.
 */
package com.ralmedor.wenwan.audit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.okhttp.Request;

import com.ralmedor.wenwan.R;
import com.ralmedor.wenwan.audit.adapter.ImagePickerAdapter;
import com.ralmedor.wenwan.base.ActivityBase;
import com.ralmedor.wenwan.tool.OkHttpClientManager;
import com.ralmedor.wenwan.tool.RoundImageView;
import com.ralmedor.wenwan.tool.Title;
import com.ralmedor.wenwan.tool.widget.GlideImageLoader;
import com.ralmedor.wenwan.tool.widget.SelectDialog;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.lzy.imagepicker.view.CropImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Audit extends ActivityBase implements ImagePickerAdapter.OnRecyclerViewItemClickListener {
    /**
     * Set in onCreate to the latest instance and used as the Context for toasts and the Pay intent
     * inside the upload callbacks.
     */
    public static Audit audit;
    /**
     * onItemClick treats this position as the add tile; any other position is the index of an
     * existing image to preview.
     */
    public static final int IMAGE_ITEM_ADD = -1;
    /**
     * Request codes that onActivityResult matches together with the picker's result code before
     * touching selImageList.
     */
    public static final int REQUEST_CODE_SELECT = 100;
    public static final int REQUEST_CODE_PREVIEW = 101;

    private ImagePickerAdapter adapter;
    private ArrayList<ImageItem> selImageList; //当前选择的所有图片
    /**
     * Also passed to the adapter, and used to compute how many more images the picker may return:
     * with 6 selected, the next pick is limited to 3.
     */
    private int maxImgCount = 9;               //允许选择图片最大数

    /**
     * Holds the last list returned by the picker or preview, only until it is copied into
     * selImageList.
     */
    ArrayList<ImageItem> images = null;
    /**
     * True from just before postAsyn until either callback runs; while true the submit button only
     * shows a toast, so at most one upload is sent at a time.
     */
    private Boolean isUp = false;
    /**
     * Sent as the "type" form field; starts as "1", the same value the first toggle sets.
     */
    private String type = "1";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initWidget looks up the RecyclerView, and audit must be
        // assigned before any toast uses it.
        setContentView(R.layout.audit_up);
        audit = this;
        new Title().init(this).name("鉴定");
        initImagePicker();
        initWidget();
    }

    public void selectType(){

    }

    /**
     * 初始化图片选择器
     */
    private void initImagePicker(){
        // getInstance returns one shared picker, so these settings apply to each ImageGridActivity
        // started later; onItemClick overwrites the select limit before every launch.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        imagePicker.setShowCamera(true);                          //显示拍照按钮
        imagePicker.setCrop(false);
        imagePicker.setSaveRectangle(true);  //是否按矩形区域保存
        imagePicker.setSelectLimit(maxImgCount);                            //选中数量
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);    //裁剪框的形状
        imagePicker.setFocusWidth(800);                              //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(800);                             //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(1000);                           //保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);
    }

    /**
     * 初始化组件
     */
    private void initWidget(){
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        // The adapter keeps this list, and onActivityResult and the upload code read and modify
        // this same object, so it is created once here and never reassigned.
        selImageList = new ArrayList<>();
        adapter = new ImagePickerAdapter(this, selImageList, maxImgCount);
        adapter.setOnItemClickListener(this);

        // Shows the images in a four-column grid.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 选择照片
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener selectDialogListener, List<String> names) {
        // The dialog is shown only while the activity is not finishing, so no window is opened on
        // a closing screen; it is returned either way.
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle,
                selectDialogListener, names);
        if (!isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    @Override
    public void onItemClick(View view, int position) {
        // The add tile offers camera or album, in the order of names below.
        if (position == IMAGE_ITEM_ADD) {
            List<String> names = new ArrayList<>();
            names.add("拍照");
            names.add("相册");
            showDialog(new SelectDialog.SelectDialogListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions match the names list: 0 is camera, 1 is album.
                    switch (position) {
                        case 0: // 直接调起相机
                            //打开选择,本次允许选择的数量
                            ImagePicker.getInstance().setSelectLimit(maxImgCount - selImageList.size());
                            Intent intent = new Intent(Audit.this, ImageGridActivity.class);
                            intent.putExtra("TAKE", true); // 是否是直接打开相机
                            startActivityForResult(intent, REQUEST_CODE_SELECT);
                            break;
                        case 1:
                            //打开选择,本次允许选择的数量
                            ImagePicker.getInstance().setSelectLimit(maxImgCount - selImageList.size());
                            Intent intent1 = new Intent(Audit.this, ImageGridActivity.class);
                            startActivityForResult(intent1, REQUEST_CODE_SELECT);
                            break;
                    }
                }
            }, names);

        } else {
            //打开预览
            Intent intentPreview = new Intent(this, ImagePreviewDelActivity.class);
            // The preview gets the adapter's current images and the tapped index, and returns an
            // edited list handled under REQUEST_CODE_PREVIEW.
            intentPreview.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, (ArrayList<ImageItem>) adapter.getImages());
            intentPreview.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, position);
            intentPreview.putExtra("extra_from_items", true);
            startActivityForResult(intentPreview, REQUEST_CODE_PREVIEW);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker's RESULT_CODE_ITEMS means new images to append, and RESULT_CODE_BACK from
        // preview means the whole edited list. Each case also needs the matching request code and
        // non-null data; anything else is ignored.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            //添加图片返回
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                if (images != null) {
                    // Appends, so 3 existing images plus 2 picked gives 5.
                    selImageList.addAll(images);
                    adapter.setImages(selImageList);
                }
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            //预览图片返回
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS);
                if (images != null) {
                    // Clears and refills instead of assigning, so the list object shared with the
                    // adapter and the upload code stays the same.
                    selImageList.clear();
                    selImageList.addAll(images);
                    adapter.setImages(selImageList);
                }
            }
        }
    }

    /**
     * 收到分类消息
     */
    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs every time the screen becomes visible again, so the header and all
        // listeners are set again on each return.
        Intent intent = getIntent();
        // kind indexes both arrays below, so it must be 0 to 7; for example, kind 2 shows kind_3
        // and "书画". A value outside that range throws ArrayIndexOutOfBoundsException.
        int kind = intent.getIntExtra("kind",1);
        String[] names = {"陶瓷","玉器","书画","铜器","钱币","木器","杂项","邮币"};
        //设置kind
        RoundImageView kind_img = findViewById(R.id.kind_img);
        int[] kind_img_res = {R.drawable.kind_1,R.drawable.kind_2,R.drawable.kind_3,R.drawable.kind_4,R.drawable.kind_5,R.drawable.kind_6,R.drawable.kind_7,R.drawable.kind_8};
        kind_img.setImageResource(kind_img_res[kind]);
        TextView kind_name = findViewById(R.id.kind_name);
        kind_name.setText(names[kind]);

        //设置鉴定类别
        findViewById(R.id.type1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = "1";
                ((ImageView) findViewById(R.id.type1_img)).setImageResource(R.drawable.check_ok);
                ((ImageView) findViewById(R.id.type2_img)).setImageResource(R.drawable.check_un);
                ((ImageView) findViewById(R.id.type3_img)).setImageResource(R.drawable.check_un);
            }
        });
        findViewById(R.id.type2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = "2";
                ((ImageView) findViewById(R.id.type1_img)).setImageResource(R.drawable.check_un);
                ((ImageView) findViewById(R.id.type2_img)).setImageResource(R.drawable.check_ok);
                ((ImageView) findViewById(R.id.type3_img)).setImageResource(R.drawable.check_un);
            }
        });
        findViewById(R.id.type3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = "3";
                ((ImageView) findViewById(R.id.type1_img)).setImageResource(R.drawable.check_un);
                ((ImageView) findViewById(R.id.type2_img)).setImageResource(R.drawable.check_un);
                ((ImageView) findViewById(R.id.type3_img)).setImageResource(R.drawable.check_ok);
            }
        });

        //点击鉴定按钮，提交图片数据
        Button btn_up = findViewById(R.id.btn_up);
        btn_up.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(isUp){
                    Toast.makeText(Audit.audit, "上传中，请稍后。",Toast.LENGTH_LONG).show();
                    return;
                }
                // Fewer than three images stops submission here, before any field is read.
                int size = selImageList.size();
                if(size<3){
                    Toast.makeText(Audit.audit, "请至少上传3张图片",Toast.LENGTH_LONG).show();
                    return;
                }
                //所有验证
                String goods_name = ((EditText) findViewById(R.id.goods_name)).getText().toString();
                String goods_size = ((EditText) findViewById(R.id.et_size)).getText().toString();
                String goods_note = ((EditText) findViewById(R.id.et_note)).getText().toString();
                CheckBox is_public = findViewById(R.id.is_public);
                if("".equals(goods_name)){
                    Toast.makeText(Audit.audit, "藏品名称不能为空",Toast.LENGTH_LONG).show();
                    return;
                }
                if("".equals(goods_note)){
                    Toast.makeText(Audit.audit, "藏品描述不能为空",Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    // Builds parallel arrays of files and part keys "file0", "file1", ..., one per
                    // selected image in list order.
                    String[] fileKeyArr = new String[size];
                    File[] files = new File[size];
                    for (int i = 0; i < size; i++) {
                        String tmp_path = selImageList.get(i).path;
                        // Keeps the text after the first colon, so "x:/sdcard/a.jpg" becomes
                        // "/sdcard/a.jpg". With no colon, indexOf gives -1 and the whole path is
                        // kept.
                        String path = tmp_path.substring(tmp_path.indexOf(":") + 1, tmp_path.length());
                        files[i] = new File(path);
                        fileKeyArr[i] = "file" + i;
                    }
                    // The busy state is set before the request starts, and both callbacks undo it.
                    ProgressBar loading = findViewById(R.id.loading);
                    loading.setVisibility(View.VISIBLE);
                    isUp = true;
                    btn_up.setText("上传中...");
                    // Maps the checkbox to "1" when checked and "0" otherwise for the "public"
                    // field.
                    String is_pub = is_public.isChecked()?"1":"0";
                    // Sends the files under their keys with six text fields; kind is read from the
                    // intent again with the same default of 1 and sent as a decimal string.
                    OkHttpClientManager.postAsyn("/wenwan/upload/main",
                            new OkHttpClientManager.StringCallback() {
                                @Override
                                public void onFailure(Request request, IOException e) {
                                    // On a network failure, the busy state is reset so the user
                                    // can press the button again.
                                    Toast.makeText(Audit.audit, "网络未连接！",Toast.LENGTH_LONG).show();
                                    //加载样式
                                    loading.setVisibility(View.GONE);
                                    isUp = false;
                                    btn_up.setText("鉴定");

                                }

                                @Override
                                public void onResponse(String response) {
                                    try {
                                        // The busy state is reset before parsing, so a malformed
                                        // response still leaves the button usable.
                                        isUp = false;
                                        btn_up.setText("鉴定");
                                        //加载样式
                                        loading.setVisibility(View.GONE);
                                        JSONObject obj = new JSONObject(response);
                                        int code = obj.getInt("code");
                                        // Only code -1 counts as an error, and its msg is shown.
                                        // Any other code is treated as success, with data holding
                                        // the goods id.
                                        if(code==-1){
                                            String msg = obj.getString("msg");
                                            Toast.makeText(Audit.audit, msg,Toast.LENGTH_LONG).show();
                                        }else{
                                            btn_up.setText("上传成功");
                                            //跳转到支付页面
                                            String goods_id = obj.getString("data");
                                            Intent toPay = new Intent(Audit.audit, Pay.class);
                                            toPay.putExtra("id",goods_id);
                                            toPay.putExtra("type","1");
                                            // Pay receives the id and type "1"; finish removes
                                            // this screen, so going back from Pay does not return
                                            // to the filled form.
                                            startActivity(toPay);
                                            finish();
                                        }
                                    } catch (JSONException e) {
                                        // isUp was already cleared above, so only the toast is
                                        // needed here.
                                        Toast.makeText(Audit.audit, "上传失败，请稍后重试。",Toast.LENGTH_LONG).show();
                                        e.printStackTrace();
                                    }
                            }
                        }, files, fileKeyArr,new OkHttpClientManager.Param("name",goods_name),
                            new OkHttpClientManager.Param("size", goods_size),
                            new OkHttpClientManager.Param("note", goods_note),
                            new OkHttpClientManager.Param("type", type),
                            new OkHttpClientManager.Param("kind",intent.getIntExtra("kind",1)+""),
                            new OkHttpClientManager.Param("public",is_pub));
                } catch (Exception e) {

                }
            }
        });
    }
}
