/*
 * Binds each collected item to a row by pairing flag keys with view IDs at the same index, as
 * ChatListSimpleAdapter does. Each row has two tap targets. Tapping collect_content asks for
 * confirmation and sends a removal request for that goods_id; on success it removes the row from
 * the list it shares with Collect and redraws. Tapping collect_goods opens Detail for the item.
 */
package com.ralmedor.wenwan.find;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Request;

import com.ralmedor.wenwan.R;
import com.ralmedor.wenwan.index.Detail;
import com.ralmedor.wenwan.tool.CommomDialog;
import com.ralmedor.wenwan.tool.Image;
import com.ralmedor.wenwan.tool.OkHttpClientManager;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectSimpleAdapter extends BaseAdapter {
	private LayoutInflater mInflater;   
    private List<Map<String, Object>> list;   
    private int layoutID;   
    private String flag[];
    private int ItemIDs[]; 
    private Context mcontext;
      
    public CollectSimpleAdapter(Context context, List<Map<String, Object>> list, int layoutID, String flag[], int ItemIDs[])   
    {   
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is not reused.
		View linearLayout = mInflater.inflate(layoutID, null);  
        
        for(int i = 0; i < flag.length; i++){   
        	if(linearLayout.findViewById(ItemIDs[i]) instanceof ImageView){   
        		ImageView imageView = linearLayout.findViewById(ItemIDs[i]);   
        		
                // An Integer value is used as a drawable resource id; anything else is loaded as
                // an image address.
                if(list.get(position).get(flag[i]) instanceof Integer){   
                	imageView.setImageResource((Integer)list.get(position).get(flag[i]));
                }else{   
                	new Image().showImageByThread(imageView, (String)list.get(position).get(flag[i]));
                }             
            }else if(linearLayout.findViewById(ItemIDs[i]) instanceof TextView){   
            	TextView txt = linearLayout.findViewById(ItemIDs[i]);   
                txt.setText((String)list.get(position).get(flag[i]));               
            }   
            
            // Read from the row map so both click handlers act on this row's goods.
            final String goods_id = (String)list.get(position).get("goods_id");
    		
    		//点击取消收藏
    		linearLayout.findViewById(R.id.collect_content).setOnClickListener(new View.OnClickListener(){
    			
    			@Override
    			public void onClick(View v) {		
    				new CommomDialog(mcontext, R.style.dialog, "确定取消收藏？",
    						new CommomDialog.OnCloseListener() {
    							@Override
    							public void onClick(final Dialog dialog, boolean confirm) {
    								if (confirm) {
    									// The removal request goes to the collect/main endpoint
    									// with this row's goods_id, and the dialog is closed as
    									// soon as the request is sent, without waiting for the
    									// reply.
    									OkHttpClientManager.getAsyn("/wenwan/collect/main?goods_id=" + goods_id, new OkHttpClientManager.StringCallback(){

    										// On a network failure the row stays and the user is
    										// told.
    										@Override
    										public void onFailure(Request request,
    												IOException e) {
    											Toast.makeText(mcontext, "网络未连接！", Toast.LENGTH_LONG).show();
    										}

    										@Override
    										public void onResponse(String str) {
    											try{
    												JSONObject json = new JSONObject(str);
    												int code = json.getInt("code");
    												// A code of -1 leaves the row in place without a
    												// message; any other code counts as success.
    												if(code == -1){
    													return;
    												}else{
    													// The list is the same object Collect fills, so the
    													// removal shortens it too. For example, removing
    													// position 1 of 4 shifts the later rows up and
    													// getCount becomes 3.
    													list.remove(position);
    													notifyDataSetChanged();
    													
    													Toast.makeText(mcontext, "取消收藏成功", Toast.LENGTH_LONG).show();
    												}
    											}catch (JSONException e){
    												e.printStackTrace();
    											}
    										}
    										
    									});
    									dialog.dismiss();
    								}
    							}
    						}).setTitle("提示").show();				
    			}				
    		});
    		
    		//点击藏品查看详情
    		linearLayout.findViewById(R.id.collect_goods).setOnClickListener(new View.OnClickListener(){
    			
    			@Override
    			public void onClick(View v) {		
    				Intent intent = new Intent(mcontext, Detail.class);
    				// goods_id is passed as a String extra named id.
    				intent.putExtra("id", goods_id);
    				mcontext.startActivity(intent);
    			}				
    		});
        }
        
		return linearLayout;
	}
}
