/*
 * Builds an image pager with a row of indicator dots beneath it. The constructor fills imgArray
 * with three drawable ids. onCreate wraps each id in an ImageView for the pager adapter, then
 * creates one 10 by 10 pixel dot per image inside pointgroup. pointarr is shared with the page
 * listener and keeps the dots in page order, so onPageSelected can restyle them by index.
 */
package com.ralmedor.wenwan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class Demo extends Activity {
    private ViewPager viewpager;
    private int[] imgArray;
    private ImageView imageView;
    private ArrayList<View> viewlist;
    private ViewGroup pointgroup;//点的容器
    private ImageView[] pointarr;//放置点的容器

    /**
     * Runs before onCreate, so the length of imgArray sets both the page count and the dot count
     * used there.
     */
    public Demo(){
        imgArray = new int[]{R.drawable.ic_launcher, R.drawable.ic_launcher, R.drawable.ic_launcher};
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.demo);

        viewpager = findViewById(R.id.viewpager);
        pointgroup = findViewById(R.id.pointgroup);
        viewlist = new ArrayList<View>();
        for (int i = 0; i < imgArray.length; i++) {
            imageView = new ImageView(Demo.this);//申明一个imageview
            imageView.setBackgroundResource(imgArray[i]);//将图片加入到imageview的背景中
            // Each page view gets its index as its id, so the ids run 0, 1, 2 for the three
            // images.
            imageView.setId(i);
            viewlist.add(imageView);//将每个imageview加入到viewlist中

        }
        viewpager.setAdapter(new MyPageAdapter(viewlist, Demo.this));//把viewlist和this作为初始化数据导入MyPageAdapter。在MyPageAdapter类里会读取这些数据。
        //初始化点
        pointarr = new ImageView[imgArray.length];
        for (int i = 0; i < imgArray.length; i++) {
            ImageView point = new ImageView(Demo.this);
            ViewGroup.LayoutParams params = point.getLayoutParams();
            //新建的ImageView还没有布局参数
            if (params == null) {
                params = new ViewGroup.LayoutParams(10, 10);
            }
            //设置点的宽和高
            params.height = 10;
            params.width = 10;
            point.setLayoutParams(params);

            //绑定点数组
            pointarr[i] = point;
            // Page 0 is shown first, so only dot 0 starts with check_un and the rest start with
            // check_ok; onPageSelected keeps the same pairing.
            if (i == 0) {//当第一个被选中 把第一个点的背景设置为选中状态下 后面的为未选中
                pointarr[i].setBackgroundResource(R.drawable.check_un);
            } else {
                pointarr[i].setBackgroundResource(R.drawable.check_ok);
            }
            //将绑定好的点放入点的容器中
            pointgroup.addView(pointarr[i]);


        }
        //初始化画面变化监听器
        viewpager.setOnPageChangeListener(new pointChangeListener());
    }

    public class pointChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            //遍历所有的点
            for (int i = 0; i < pointarr.length; i++) {
                // For position 1 of 3, dot 1 gets check_un and dots 0 and 2 get check_ok.
                pointarr[position].setBackgroundResource(R.drawable.check_un);
                if (position != i) {
                    pointarr[i].setBackgroundResource(R.drawable.check_ok);
                }
            }
        }


        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    }
}
