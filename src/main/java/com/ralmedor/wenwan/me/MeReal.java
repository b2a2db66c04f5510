/*
 * Real-name verification screen. On creation it configures the image picker, sets up a grid of
 * picked photos and asks the server for the current verification status. The reply fills in the
 * name, ID number and remark, and for pending or approved records it shows the two stored photos
 * and hides the upload area. The submit button is gated by flags that those callbacks set (loaded,
 * status, already submitted, upload running). When they allow it, the button posts the name, the
 * number and every picked image file in one request. Picked images reach selImageList through
 * onActivityResult, driven by the adapter's item clicks.
 */
package com.ralmedor.wenwan.me;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.ralmedor.wenwan.tool.Image;
import com.ralmedor.wenwan.tool.OkHttpClientManager;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeReal extends ActivityBase implements ImagePickerAdapter.OnRecyclerViewItemClickListener {

    /**
     * Request codes that onActivityResult uses to tell a picker result from a preview result.
     */
    public static final int REQUEST_CODE_SELECT = 100;
    public static final int REQUEST_CODE_PREVIEW = 101;
    /**
     * Position the adapter reports for its add cell, as distinct from the 0-based positions of
     * picked images.
     */
    public static final int IMAGE_ITEM_ADD = -1;

    /**
     * The same value caps both the picker and the adapter, and submit requires at least 2, so
     * exactly two images are sent.
     */
    private int maxImgCount = 2;               //允许选择图片最大数

    /**
     * Holds the last list returned by the picker or preview; submit reads selImageList, not this
     * field.
     */
    ArrayList<ImageItem> images = null;
    private ImagePickerAdapter adapter;
    private ArrayList<ImageItem> selImageList; //当前选择的所有图片

    /**
     * isUp is true while the upload request runs; isOk becomes true once the server accepts it,
     * and both block further submits.
     */
    private Boolean isUp = false,isOk = false;
    /**
     * Stays -1 until the status reply supplies a value; -1 and 2 both let the user submit.
     */
    private Integer status = -1;

    private ProgressBar loading;
    /**
     * Set only when the status reply arrives; if that request fails it stays false, so submit
     * keeps answering with the loading message.
     */
    private Boolean isLoad = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_real);

        Title title = new Title();
        title.init(this).name("实名认证");

        //初始化控件
        initImagePicker();
        // The picker must be configured and selImageList created here, before any click or
        // activity result can reach them.
        initWidget();

        final Button submit = findViewById(R.id.btn_up);

        loading = findViewById(R.id.loading);
        loading.setVisibility(View.VISIBLE);

        // The status request runs once per creation; the submit listener below reads the flags
        // this callback sets.
        OkHttpClientManager.getAsyn("/wenwan/cert/status", new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                loading.setVisibility(View.GONE);
                Toast.makeText(MeReal.this, "加载失败，请稍后重试。", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("xxx:实名认证", "status reply");
                    isLoad = true;
                    // The button text is reset here and overwritten below when the record carries
                    // a status.
                    submit.setText("提交");
                    loading.setVisibility(View.GONE);
                    JSONObject data = new JSONObject(response);
                    // An error code or an empty data object leaves the form blank and status at
                    // -1, so a fresh application can be submitted.
                    if (data.getInt("code") == -1) {
                        return;
                    }

                    data = data.getJSONObject("data");
                    if (data.length() <= 0) {
                        return;
                    }

                    ((EditText) findViewById(R.id.real_name)).setText(data.getString("name"));
                    ((EditText) findViewById(R.id.real_no)).setText(data.getString("card_num"));
                    ((TextView) findViewById(R.id.remark)).setText(data.getString("remark"));

                    status = data.getInt("status");
                    // 0-审核中，1-通过，2-未通过
                    switch (status) {
                        case 0:
                            submit.setText("审核中");

                            break;
                        case 1:

                            submit.setText("认证成功");

                            break;
                        case 2:
                            submit.setText("提交");
                            break;
                    }

                    // For pending or approved records the server's photos at indexes 0 and 1 of
                    // "photo" are shown, and the upload area is hidden.
                    if (status == 0 || status == 1) {

                        JSONArray photo = data.getJSONArray("photo");

                        findViewById(R.id.photo_1).setVisibility(View.VISIBLE);
                        findViewById(R.id.photo_2).setVisibility(View.VISIBLE);
                        findViewById(R.id.cert).setVisibility(View.GONE);


                        new Image().showImageByThread((ImageView) findViewById(R.id.photo_1_img), photo.get(0).toString());
                        new Image().showImageByThread((ImageView) findViewById(R.id.photo_2_img), photo.get(1).toString());

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order and return at the first that applies, so a pending record
                // (status 0) never reaches the image or field checks.
                if(!isLoad){
                    Toast.makeText(MeReal.this, "加载中，请稍等。", Toast.LENGTH_LONG).show();
                    return;
                }

                if(status==0){
                    Toast.makeText(MeReal.this, "申请中。", Toast.LENGTH_LONG).show();
                    return;
                }

                if(status==1){
                    Toast.makeText(MeReal.this, "认证成功。", Toast.LENGTH_LONG).show();
                    return;
                }

                if (isOk) {
                    Toast.makeText(MeReal.this, "提交成功。", Toast.LENGTH_LONG).show();
                    return;
                }

                if(isUp){
                    Toast.makeText(MeReal.this, "提交中，请稍后。", Toast.LENGTH_LONG).show();
                    return;
                }

                // The two-image minimum is checked before the text fields, so an empty form
                // reports the missing images first.
                Integer imgNum = selImageList.size();
                if (imgNum < 2) {
                    Toast.makeText(MeReal.this, "请至少上传2张图片，包含身份证正反面照片。", Toast.LENGTH_LONG).show();
                    return;
                }

                EditText e_real_name = findViewById(R.id.real_name);
                EditText e_real_no = findViewById(R.id.real_no);

                final String real_name = e_real_name.getText().toString();
                final String real_no = e_real_no.getText().toString();

                if ("".equals(real_name)) {
                    Toast.makeText(MeReal.this, "姓名不能为空", Toast.LENGTH_LONG).show();
                    return;
                }

                if ("".equals(real_no)) {
                    Toast.makeText(MeReal.this, "身份证号不能为空", Toast.LENGTH_LONG).show();
                    return;
                }

                try {

                    File[] files = new File[imgNum];
                    String[] fileKeys = new String[imgNum];

                    for (int i = 0; i < imgNum; i++) {

                        ImageItem item = selImageList.get(i);

                        String path = item.path;

                        // Drops everything up to and including the first colon:
                        // "file:/sdcard/a.jpg" becomes "/sdcard/a.jpg", while a path with no colon
                        // gives indexOf -1, plus 1 is 0, and stays whole.
                        path = path.substring(path.indexOf(":") + 1, path.length());

                        files[i] = new File(path);
                        // Parts are named file0, file1 and so on, matched by index to the files
                        // array.
                        fileKeys[i] = "file" + i;
                    }


                    loading.setVisibility(View.VISIBLE);
                    // Set before the request starts, so a second tap during the upload hits the
                    // isUp check.
                    isUp = true;
                    submit.setText("提交中...");

                    OkHttpClientManager.Param p1 = new OkHttpClientManager.Param("real_name", real_name);
                    OkHttpClientManager.Param p2 = new OkHttpClientManager.Param("real_no", real_no);
                    OkHttpClientManager.postAsyn("/wenwan/cert/app", new OkHttpClientManager.StringCallback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            Toast.makeText(MeReal.this, "网络未连接！", Toast.LENGTH_LONG).show();
                            loading.setVisibility(View.GONE);
                            // On a network failure isUp, the spinner and the button text are all
                            // reset, so the user can tap again.
                            isUp = false;
                            submit.setText("提交");
                        }

                        @Override
                        public void onResponse(String response) {
                            try {
                                isUp = false;
                                submit.setText("提交");
                                loading.setVisibility(View.GONE);

                                JSONObject result = new JSONObject(response);
                                // Code -1 shows the server message and leaves isOk false, which
                                // allows another try; any other code marks the submission done.
                                if (result.getInt("code") == -1) {
                                    Toast.makeText(MeReal.this, result.getString("msg"), Toast.LENGTH_LONG).show();
                                    return;
                                }

                                isOk = true;
                                submit.setText("提交成功，请等待审核");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }, files, fileKeys, p1, p2);

                } catch (Exception e) {

                }
            }
        });

    }

    /**
     * Configures the instance returned by ImagePicker.getInstance(); the select limit set here is
     * replaced before each pick by the number of slots still free.
     */
    private void initImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);                         //显示拍照按钮
        imagePicker.setCrop(false);                         //允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(true);                       //是否按矩形区域保存
        imagePicker.setSelectLimit(maxImgCount);             //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(800);                 //裁剪框的宽度。单位像素
        imagePicker.setFocusHeight(800);                 //裁剪框的高度。单位像素
        imagePicker.setOutPutX(1000);                   //保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);                   //保存文件的高度。单位像素

    }

    private void initWidget() {

        RecyclerView recyclerView = findViewById(R.id.recyclerView);

        selImageList = new ArrayList<>();
        // The adapter is given the same list object that onActivityResult fills, and setImages
        // passes it again after each change.
        adapter = new ImagePickerAdapter(this, selImageList, maxImgCount);
        adapter.setOnItemClickListener(this);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    public void selectType() {
    }

    /**
     * The dialog is shown only while the activity is not finishing, but it is returned in either
     * case.
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle,
                listener, names);
        if (!this.isFinishing()) {
            dialog.show();
        }

        return dialog;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Results are matched on both the result code and the request code; any other combination
        // is ignored.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            //添加图片返回
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                if (images != null) {
                    // Picker results are appended to the images already selected.
                    selImageList.addAll(images);
                    adapter.setImages(selImageList);
                }
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            //预览图片返回
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS);
                if (images != null) {
                    // The preview returns the whole remaining list, so it replaces the selection
                    // instead of adding to it; this is how deletions made in the preview take
                    // effect.
                    selImageList.clear();
                    selImageList.addAll(images);
                    adapter.setImages(selImageList);
                }
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The add cell opens a camera/album chooser; any other position opens the preview on that
        // image.
        switch (position) {
            case IMAGE_ITEM_ADD: //打开选择,本次允许选择的数量
                List<String> names = new ArrayList<>();
                names.add("拍照");
                names.add("相册");
                showDialog(new SelectDialog.SelectDialogListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0: // 直接调起相机
                                Intent intentCamera = new Intent(MeReal.this, ImageGridActivity.class);
                                // Limits this pick to the free slots: with maxImgCount 2 and one
                                // image already chosen, only 1 more can be selected.
                                ImagePicker.getInstance().setSelectLimit(maxImgCount - selImageList.size());
                                // This extra is set only for the camera option; the album option
                                // below leaves it out.
                                intentCamera.putExtra(ImageGridActivity.EXTRAS_TAKE_PICKERS, true);
                                startActivityForResult(intentCamera, REQUEST_CODE_SELECT);
                                break;
                            case 1:
                                //打开相册
                                Intent intentPhoto = new Intent(MeReal.this, ImageGridActivity.class);
                                ImagePicker.getInstance().setSelectLimit(maxImgCount - selImageList.size());
                                startActivityForResult(intentPhoto, REQUEST_CODE_SELECT);
                                break;
                        }

                    }
                }, names);
                break;
            default:

                //打开预览
                Intent intentPreview = new Intent(this, ImagePreviewDelActivity.class);
                intentPreview.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, (ArrayList<ImageItem>) adapter.getImages());
                intentPreview.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, position);
                // Passes the adapter's current list, so the preview opens on the same images and
                // returns the edited list under REQUEST_CODE_PREVIEW.
                intentPreview.putExtra("extra_from_items", true);
                startActivityForResult(intentPreview, REQUEST_CODE_PREVIEW);

                break;
        }
    }

}
