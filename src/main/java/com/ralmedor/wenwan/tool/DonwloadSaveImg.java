/*
 * Downloads an image from a URL on a background thread, saves it as a JPEG in the DCIM/Camera
 * folder of external storage and reports the result with a toast. The entry points store the
 * context and URL in static fields, show a progress dialog and start saveFileRunnable. That
 * runnable fills mBitmap and mSaveMessage, then messages messageHandler, which dismisses the
 * dialog and shows the message. All of this state is static and shared between calls.
 */
package com.ralmedor.wenwan.tool;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.UUID;

public class DonwloadSaveImg {

    private static ProgressDialog mSaveDialog = null;
    private static Bitmap mBitmap;
    private static String mSaveMessage = "失败";
    private static final String TAG = "PictureActivity";
    private static Context context;
    private static String filePath;


    public static void donwloadImg(Context contex,String path){

        boolean granted = Config.hasPermission(contex, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(!granted){
            Toast.makeText(contex,"没有相册权限", Toast.LENGTH_LONG).show();
            return;
        }

        context = contex;
        filePath = path;
        mSaveDialog = ProgressDialog.show(context, "保存图片", "图片正在保存中，请稍等...", true);
        new Thread(saveFileRunnable).start();
    }

    /**
     * Skips the permission check and dismisses the dialog as soon as it is shown, so only the
     * final toast tells the user anything.
     */
    public static void donwloadImg(Context contex,String path, Boolean isShow){
        context = contex;
        filePath = path;
        mSaveDialog = ProgressDialog.show(context, "保存图片", "图片正在保存中，请稍等...", true);
        mSaveDialog.dismiss();
        new Thread(saveFileRunnable).start();
    }


    /** * 保存文件 * @param bm * @throws IOException */
    public static void saveFile(Bitmap bm) throws IOException { File dirFile = new File(Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/");
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        // A random UUID name keeps each save from overwriting an earlier file.
        String fileName = UUID.randomUUID() + ".jpg";
        File myCaptureFile = new File(Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/"+fileName);
        try (BufferedOutputStream bos = new BufferedOutputStream(
                new FileOutputStream(myCaptureFile))) {
            bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
        }
        // Broadcasts a media scan so the new file shows up in the gallery.
        Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scannerIntent.setData(Uri.fromFile(myCaptureFile));
        context.sendBroadcast(scannerIntent);

    }

    /**
     * The no-argument Handler binds to the looper of the thread that initializes this class, so
     * the dialog and toast run there rather than on the worker thread.
     */
    private static Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            mSaveDialog.dismiss();
            Log.d(TAG, mSaveMessage);
            Toast.makeText(context, mSaveMessage, Toast.LENGTH_LONG).show();
        }
    };

    private static Runnable saveFileRunnable = new Runnable(){
        @Override
        public void run() {
            try {
                // With an empty path nothing is downloaded and saveFile gets whatever mBitmap last
                // held; a null bitmap throws in compress and ends in the failure message.
                if (!TextUtils.isEmpty(filePath)) {
                    URL url = new URL(filePath);  //获取url解析图片内容

                    InputStream is =  url.openStream(); //获取图片二进制流
                    mBitmap = BitmapFactory.decodeStream(is);//解内容码二进制流图片
                    is.close();
                }

                saveFile(mBitmap);
                mSaveMessage = "图片已保存到相册！";

            } catch (IOException e) {
                mSaveMessage = "图片保存失败！";
                e.printStackTrace();

            }catch (Exception ex){
                mSaveMessage = "图片保存失败！";
                ex.printStackTrace();
            }

            messageHandler.sendMessage(messageHandler.obtainMessage());
        }

    };

}
