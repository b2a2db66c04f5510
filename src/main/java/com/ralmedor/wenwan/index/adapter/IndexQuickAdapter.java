/*
 * Binds each home-feed goods item to an index_item row: the avatar through Glide, the text fields,
 * the collect state, an expert badge, a horizontal tag list, a nine-grid of photos and the vip
 * styling. convert runs for every row the list binds. Each branch sets visibility or style both
 * ways, so a recycled row never keeps an earlier item's state. The fields tv_collect and
 * rv_identification_category are overwritten on every bind, so they point at the views of the most
 * recently bound row.
 */
package com.ralmedor.wenwan.index.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralmedor.wenwan.R;
import com.ralmedor.wenwan.index.model.IndexInfoModel;
import com.ralmedor.wenwan.tool.nineGrid.ImageInfo;
import com.ralmedor.wenwan.tool.nineGrid.NineGridView;
import com.ralmedor.wenwan.tool.nineGrid.preview.NineGridViewClickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页内容的数据适配器
 */

public class IndexQuickAdapter extends BaseQuickAdapter<IndexInfoModel.DataBean.GoodsBean, BaseViewHolder> {
    private RecyclerView rv_identification_category;
    /**
     * Refers to the collect icon of whichever row convert bound last, not to a row chosen by
     * position.
     */
    public ImageView tv_collect;
    public IndexQuickAdapter() {
        super(R.layout.index_item);
    }

    /**
     * 将收藏图标设为选中状态并刷新列表
     */
    public void setCollectBg(int position, Context activity) {
        tv_collect.setSelected(true);
        // notifyDataSetChanged rebinds the visible rows, and convert then sets each row's icon
        // from its item's collect flag: 1 gives selected, any other value gives unselected.
        notifyDataSetChanged();
    }

    /**
     * 将收藏图标取消选中并刷新列表
     */
    public void setCollectBgCancel(int position, Context activity) {
        tv_collect.setSelected(false);
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, IndexInfoModel.DataBean.GoodsBean item) {
        Glide.with(mContext).load(item.getHeadimg()).into((ImageView) helper.getView(R.id.iv_goods_icon));
        // tv_collect and tv_comment are registered as child click views with the base adapter, so
        // its item-child click handling reports which row was tapped. The shown collect state uses
        // the separate collect_icon view.
        helper.setText(R.id.tv_goods_user_name, item.getNikename())
                .setText(R.id.tv_identification_name, item.getName())
                .setText(R.id.tv_identification_time, item.getCreated())
                .setText(R.id.hot_name, item.getHits()).addOnClickListener(R.id.tv_collect).addOnClickListener(R.id.tv_comment);


        tv_collect=   helper.getView(R.id.collect_icon);
        if(item.getCollect()==1){
            tv_collect.setSelected(true);
        }else{
            tv_collect.setSelected(false);
        }

        ImageView status2=helper.getView(R.id.status_2);
        ImageView status3=helper.getView(R.id.status_3);
        ImageView status4=helper.getView(R.id.status_4);
        // expert_status "2", "3" or "4" shows its badge; any other value hides all three, since a
        // recycled row may still show an earlier item's badge.
        if(item.getExpert_status().equals("2")){
            status2.setVisibility(View.VISIBLE);
            status3.setVisibility(View.GONE);
            status4.setVisibility(View.GONE);

        }else if(item.getExpert_status().equals("3")){
            status3.setVisibility(View.VISIBLE);
            status2.setVisibility(View.GONE);
            status4.setVisibility(View.GONE);

        }else if(item.getExpert_status().equals("4")){
            status4.setVisibility(View.VISIBLE);
            status3.setVisibility(View.GONE);
            status2.setVisibility(View.GONE);

        }else{
            status2.setVisibility(View.GONE);
            status3.setVisibility(View.GONE);
            status4.setVisibility(View.GONE);
        }

        //设置标签列表
        rv_identification_category = helper.getView(R.id.rv_identification_category);
        // A new layout manager and IdentificationAdapter are built on every bind, so a recycled
        // row's tag list is replaced outright by this item's tags.
        LinearLayoutManager layoutManager = new LinearLayoutManager(rv_identification_category.getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        rv_identification_category.setLayoutManager(layoutManager);
        IdentificationAdapter identificationAdapterOfficial = new IdentificationAdapter();
        rv_identification_category.setAdapter(identificationAdapterOfficial);
        identificationAdapterOfficial.replaceData(item.getTag());

        NineGridView nineGridView = helper.getView(R.id.nineGrid);
        ArrayList<ImageInfo> imageInfo = new ArrayList<>();
        List<String> photo  = item.getPhoto();
        List<String> photoBig  = item.getPhoto_big();
        // Thumbnails and large images are paired by index, so photo_big must have at least as many
        // entries as photo. For example, three thumbnails read photo_big entries 0 to 2. A null
        // photo list gives the grid an empty list.
        if(photo!=null){
            for(int i=0;i<photo.size();i++){
                ImageInfo imgInfo = new ImageInfo();
                imgInfo.setThumbnailUrl(photo.get(i));
                imgInfo.setBigImageUrl(photoBig.get(i));
                imageInfo.add(imgInfo);

            }
        }
        nineGridView.setAdapter(new NineGridViewClickAdapter(nineGridView.getContext(), imageInfo));



        // vip == 1 shows the icon and the bold red name; any other value resets both, since a
        // recycled row may have shown a vip item.
        if(item.getVip()==1){ //会员：显示会员图标，用户名加粗变色
            ImageView vip_icon=helper.getView(R.id.vip_icon); //显示会员图标
            vip_icon.setVisibility(View.VISIBLE);
            TextView tv_goods_user_name=helper.getView(R.id.tv_goods_user_name);
            tv_goods_user_name.getPaint().setFakeBoldText(true); //加粗样式
            tv_goods_user_name.setTextColor(0xffff4040); //颜色样式
        }else{
            helper.getView(R.id.vip_icon).setVisibility(View.GONE);
            TextView tv_goods_user_name=helper.getView(R.id.tv_goods_user_name);
            tv_goods_user_name.getPaint().setFakeBoldText(false);
            tv_goods_user_name.setTextColor(mContext.getResources().getColor(R.color.textColor));
        }

    }
    /**
     * Shows each tag string in its own index_goods_tag view. As an inner class, each instance is
     * tied to an outer adapter instance.
     */
    public class IdentificationAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        public IdentificationAdapter() {
            super(R.layout.index_goods_tag);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            helper.setText(R.id.tv_tag, item);
        }
    }


}
