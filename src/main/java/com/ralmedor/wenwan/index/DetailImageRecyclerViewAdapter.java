package com.ralmedor.wenwan.index;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralmedor.wenwan.R;

import java.util.List;
import java.util.Map;

/**
 * Grid of a goods' photos. Each row of the list is a map holding the image address under "photo"
 * and its id under "id"; a tap reports the view, the position and that id.
 */
public class DetailImageRecyclerViewAdapter extends RecyclerView.Adapter<DetailImageRecyclerViewAdapter.ViewHolder> {

    private List<Map<String, Object>> list;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position, String id);
    }

    public DetailImageRecyclerViewAdapter(List<Map<String, Object>> list) {
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        // Square-ish cells: the grid sets the width, the height is fixed at 100dp.
        int height = (int) (100 * parent.getResources().getDisplayMetrics().density);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setPadding(2, 2, 2, 2);
        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Map<String, Object> item = list.get(position);
        Glide.with(holder.imageView.getContext())
                .load(String.valueOf(item.get("photo")))
                .placeholder(R.drawable.ic_default_image)
                .error(R.drawable.ic_default_image)
                .into(holder.imageView);
        final String id = String.valueOf(item.get("id"));
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, position, id);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        public ViewHolder(ImageView itemView) {
            super(itemView);
            imageView = itemView;
        }
    }
}
