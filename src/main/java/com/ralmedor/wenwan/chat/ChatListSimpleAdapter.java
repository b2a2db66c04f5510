/*
 * Builds one list row per conversation map by pairing each key in flag with the view at the same
 * index in ItemIDs. Image views get either a drawable resource or an image loaded by Image; text
 * views get the string value. The "read" value also controls an unread badge. Tapping the row's
 * left area opens the Web activity on that conversation. The tap is refused in young mode and,
 * when Config.mobile is empty, the Mobile dialog is shown instead.
 */
package com.ralmedor.wenwan.chat;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmedor.wenwan.R;
import com.ralmedor.wenwan.tool.Config;
import com.ralmedor.wenwan.tool.Image;
import com.ralmedor.wenwan.tool.alert.Mobile;
import com.ralmedor.wenwan.web.Web;

import java.util.List;
import java.util.Map;

public class ChatListSimpleAdapter extends BaseAdapter {
	private LayoutInflater mInflater;   
    private List<Map<String, Object>> list;   
    private int layoutID;   
    /**
     * Keys into each row map; the loop runs over this array, so ItemIDs must have at least as many
     * entries.
     */
    private String flag[];
    private int ItemIDs[]; 
    private Context mcontext;
      
    public ChatListSimpleAdapter(Context context, List<Map<String, Object>> list, int listID, String flag[], int ItemIDs[])   
    {   
        this.mInflater = LayoutInflater.from(context);   
        this.list = list;   
        this.layoutID = listID;   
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
		// A new row is inflated on every call; convertView is not reused.
		View linearLayout = mInflater.inflate(layoutID, null);  
        
        for(int i = 0; i < flag.length; i++){   
        	// The binding depends on the found view's type; views that are neither ImageView nor
        	// TextView are left untouched.
        	if(linearLayout.findViewById(ItemIDs[i]) instanceof ImageView){   
        		ImageView imageView = linearLayout.findViewById(ItemIDs[i]);   
        		
                // An Integer value is treated as a drawable resource id; any other value is cast
                // to String and loaded as an image address.
                if(list.get(position).get(flag[i]) instanceof Integer){   
                	imageView.setImageResource((Integer)list.get(position).get(flag[i]));
                }else{   
                	Image image = new Image();
        			image.showImageByThread(imageView, (String)list.get(position).get(flag[i]));
                }             
            }else if(linearLayout.findViewById(ItemIDs[i]) instanceof TextView){   
            	TextView txt = linearLayout.findViewById(ItemIDs[i]); 
            	// The cast expects a String, which matches the values ChatList stores for every
            	// key.
            	String value = (String)list.get(position).get(flag[i]);
                txt.setText(value);
                
                if("read".equals(flag[i])){
                	// The badge shows for any value other than "0". For example, "3" shows 3
                	// unread, while "0" hides the badge.
                	if(!"0".equals(value)){
                		txt.setVisibility(View.VISIBLE);
                	}else{
                		txt.setVisibility(View.GONE);
                	}
                }               
            }   
            
            // Read from the row map so the click handler opens the conversation for this row.
            final String to = (String)list.get(position).get("to");
            final String nikename = (String)list.get(position).get("nikename");
            
            //点击消息列表项聊天
    		linearLayout.findViewById(R.id.item_left).setOnClickListener(new View.OnClickListener(){
    			
    			@Override
    			public void onClick(View v) {		
    				if(Config.young){
    					Toast.makeText(mcontext, "青少年模式禁止此功能", Toast.LENGTH_LONG).show();
    					return;
    				}
    				
    				// Without a stored mobile number the Mobile dialog opens instead of the chat,
    				// and confirming only closes it.
    				if ("".equals(Config.mobile)) {
    					new Mobile(mcontext, R.style.dialog, new Mobile.OnCloseListener() {
    		                @Override
    		                public void onClick(Dialog dialog, boolean confirm) {
    		                	if(confirm){
    		                		dialog.dismiss();
    		                	}
    		                }
    		            }).show();
    					return;
    				}
    						    				
    				Intent intent = new Intent(mcontext,
    						Web.class);
    				// Uri.encode escapes the nickname so characters such as spaces or & cannot
    				// break the query; to is appended unchanged.
    				String url = "http://chat.example/wenwan/cang/Chat/content?gid=0&to=" + to + "&nikename=" + Uri.encode(nikename);							
    				// The address and the nickname travel to Web as extras named href and title.
    				intent.putExtra("href", url);
    				intent.putExtra("title", nikename);
    				mcontext.startActivity(intent);	
    			}				
    		});
        }
        
		return linearLayout;
	}
}
