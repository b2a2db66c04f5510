/*
 * Fills one row layout per map in a list. In each row, the value under key flag[i] goes into the
 * view with id ItemIDs[i]. Image views take an Integer as a drawable resource, or a String loaded
 * through Image. Text views take a String.
 */
package com.ralmedor.wenwan.index;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmedor.wenwan.tool.Image;

import java.util.List;
import java.util.Map;

public class IndexSimpleAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<Map<String, Object>> list;
    private String[] flag;
    private int layoutID;
    private int[] ItemIDs;
    private Context mcontext;

    /**
     * flag and ItemIDs are read in pairs by index, so ItemIDs needs at least as many entries as
     * flag.
     */
    public IndexSimpleAdapter(Context context, List<Map<String, Object>> list, int layoutID, String[] flag, int[] ItemIDs) {
        this.mInflater = LayoutInflater.from(context);
        this.list = list;
        this.layoutID = layoutID;
        this.flag = flag;
        this.ItemIDs = ItemIDs;
        mcontext = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        convertView = mInflater.inflate(layoutID, null);

        // A view that is neither an ImageView nor a TextView is left as inflated.
        for (int i = 0; i < flag.length; i++)
            if (convertView.findViewById(ItemIDs[i]) instanceof ImageView) {
                ImageView image = convertView.findViewById(ItemIDs[i]);

                // Any value that is not an Integer is cast to String and passed to Image as its
                // source.
                if (this.list.get(position).get(flag[i]) instanceof Integer) {
                    image.setImageResource((Integer) this.list.get(position).get(flag[i]));
                } else {
                    new Image().showImageByThread(image, (String) this.list.get(position).get(flag[i]));
                }

            } else if (convertView.findViewById(ItemIDs[i]) instanceof TextView) {
                TextView text = convertView.findViewById(ItemIDs[i]);
                text.setText((String) this.list.get(position).get(flag[i]));
            }
        return convertView;
    }
}
