/*
 * Binds each goods item to a list row: an avatar image loaded with Glide, the name, price and
 * remark text, a horizontal list of tag strings and a nine-picture grid of its photos.
 * IdentificationAdapter renders the tags as one text view per string, and each bind builds a fresh
 * one for that row.
 */
package com.ralmedor.wenwan.shop.home.adapter;

import android.widget.ImageView;

import androidx.annotation.IntRange;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralmedor.wenwan.R;
import com.ralmedor.wenwan.shop.home.model.HomeInfoModel;
import com.ralmedor.wenwan.tool.nineGrid.ImageInfo;
import com.ralmedor.wenwan.tool.nineGrid.NineGridView;
import com.ralmedor.wenwan.tool.nineGrid.preview.NineGridViewClickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class HomeQuickAdapter extends BaseQuickAdapter<HomeInfoModel.DataBean.GoodsBean, BaseViewHolder> {

    public ImageView tv_collect;
    private RecyclerView rv_identification_category;


    public HomeQuickAdapter() {
        super(R.layout.shop_index_item );
    }

    @Override
    protected void convert(final BaseViewHolder helper, final HomeInfoModel.DataBean.GoodsBean item) {
        ImageView iv_goods_icon = helper.getView(R.id.iv_goods_icon);
        Glide.with(mContext).load(item.getHeadimg()).into(iv_goods_icon);
        helper.setText(R.id.tv_goods_user_name,item.getNikename())
                .setText(R.id.tv_goods_price,item.getPrice())
                .setText(R.id.goods_node,item.getRemark());


        //设置标签
        RecyclerView rv_identification_category = helper.getView(R.id.rv_identification_category);
        // Tags are laid out in a single sideways-scrolling row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(rv_identification_category.getContext());
        layoutManager.setOrientation(OrientationHelper.HORIZONTAL);
        rv_identification_category.setLayoutManager(layoutManager);

        // The field ends up holding the tag list of whichever row was bound last.
        this.rv_identification_category = rv_identification_category;
        // A new adapter is made on every bind, so a recycled row never keeps the previous item's
        // tags.
        HomeQuickAdapter.IdentificationAdapter identificationAdapter = new HomeQuickAdapter.IdentificationAdapter();
        rv_identification_category.setAdapter(identificationAdapter);
        identificationAdapter.replaceData(item.getTag());

        //展示九宫格图片
        NineGridView nineGrid = helper.getView(R.id.nineGrid);

        //创建各种图片的预览范例
        ArrayList<ImageInfo> imageInfo = new ArrayList<>();
        List<String> photos = item.getPhoto();
        // Null photos leave imageInfo empty, so the grid is given no pictures; each URL serves as
        // both thumbnail and full-size image.
        if(photos !=  null){
            for (String photo : photos) {
                ImageInfo info = new ImageInfo();
                info.setThumbnailUrl(photo);
                info.setBigImageUrl(photo);
                imageInfo.add(info);
            }
        }

        //点击后把图片放大
        nineGrid.setAdapter(new NineGridViewClickAdapter(nineGrid.getContext(), imageInfo));

    }

    @Nullable
    @Override
    public HomeInfoModel.DataBean.GoodsBean getItem(@IntRange(from = 0) int position) {
        // Delegates unchanged; the override only adds the nullability and range annotations.
        return super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the same id, 0, for every position.
        return 0;
    }

    public class IdentificationAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public IdentificationAdapter() {
            super(R.layout.index_goods_tag);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {

            helper.setText(R.id.tv_tag,item);

        }
    }
}
