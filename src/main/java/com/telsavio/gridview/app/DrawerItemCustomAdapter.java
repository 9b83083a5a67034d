/*
 * Builds navigation drawer rows from an array of index items, choosing a layout from each item's
 * action. An empty action makes a title row, showArticles and openURL make regular rows tinted
 * with the MenuBGColor preference, and any other action makes an action row with optional left or
 * right text alignment. Every row shows the item name rendered from HTML at 18 sp and, from API
 * 11, at 80 percent opacity.
 */
package com.telsavio.gridview.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsavio.gridview.app.model.indexItem;

public class DrawerItemCustomAdapter extends ArrayAdapter<indexItem> {
    Context mContext;
    int layoutResourceId;
    indexItem data[] = null;
    SharedPreferences prefs;
  
    /**
     * The constructor reads data[0], so the array must hold at least one item.
     */
    public DrawerItemCustomAdapter(Context mContext, int layoutResourceId, indexItem[] data) {
        super(mContext, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.data = data;
        Log.d("D", "15487 datalength = "+data.length);
        Log.d("D", "15487 datalength = "+data[0].getName());
        prefs = mContext.getSharedPreferences("enter2", Context.MODE_PRIVATE);


    }
    
    

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	
        Log.d("D", "15487 getView 1");
        // Each branch below inflates a fresh row, so the passed-in recycled view is replaced every
        // time.
        View listItem = convertView;
        
        //Menu background color
        SharedPreferences prefs = getContext().getSharedPreferences("enter2", Context.MODE_PRIVATE);

        // Parsed only for showArticles and openURL rows, where a malformed value makes
        // Color.parseColor throw.
        String indexColorItem = prefs.getString("MenuBGColor", "#FFFFFF");
        
        indexItem folder = data[position];

        Log.d("D", "drawerDebug with textAlign = "+folder.getAlignment());
        Log.d("D", "drawerDebug with action = "+folder.getAction());

        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
       
        Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/OpenSans.ttf");

        if (folder.getAction().equals("") ||  folder.getAction().equals(null)) {
            listItem = inflater.inflate(R.layout.listview_item_title, parent, false);
        } else if (folder.getAction().equals("showArticles") ||  folder.getAction().equals("openURL")){
            listItem = inflater.inflate(R.layout.listview_item_row, parent, false);
        } else {
            listItem = inflater.inflate(R.layout.listview_item_actionitem, parent, false);
        }
        // words and textViewName refer to the same TextView. The typeface is applied only when the
        // template style is "2.0_consenda".
        TextView words = (TextView) listItem.findViewById(R.id.textViewName);
        if(prefs.getString("app_template_style", "null").equals("2.0_consenda")) words.setTypeface(tf);
        
        Log.d("D", "15487 getView 2 + position = "+position);

        RelativeLayout indexRowItem = (RelativeLayout) listItem.findViewById(R.id.indexRowItem);
        ImageView view = (ImageView)listItem.findViewById(R.id.imageViewIcon);
        TextView textViewName = (TextView)listItem.findViewById(R.id.textViewName);

        Log.d("D", "15487 folder name = "+folder.getName()+" "+folder.getAction());

        if (!folder.getAction().equals("") &&  !folder.getAction().equals(null)) {
            if(folder.getAction().equals("showArticles") ||  folder.getAction().equals("openURL")){
                indexRowItem.setBackgroundColor(Color.parseColor(indexColorItem));
            } else {
                indexRowItem.setBackgroundColor(Color.parseColor("#FFFFFF"));
                // Any exception here, such as one from a null alignment, is swallowed, and the
                // text keeps the position given by its layout.
                try {
                    if (!folder.getAlignment().equals("")) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)textViewName.getLayoutParams();

                        // "left" pins the text to the parent's start with a 50-pixel left margin,
                        // and "right" pins it to the end with a 30-pixel right margin. Other
                        // values leave the params unchanged.
                        if (folder.getAlignment().equalsIgnoreCase("left")) {
                            params.addRule(RelativeLayout.ALIGN_PARENT_START);
                            params.setMargins(50, 0, 0, 0);
                        }
                        else if (folder.getAlignment().equalsIgnoreCase("right")) {
                            params.addRule(RelativeLayout.ALIGN_PARENT_END);
                            params.setMargins(0, 0, 30, 0);
                        }
                        textViewName.setLayoutParams(params);
                    }
                } catch (Exception e) {

                }
            }
        } else {
            indexRowItem.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        // View.setAlpha exists only from API 11, so on older devices the row stays fully opaque.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) indexRowItem.setAlpha(.8f);
       
        // Names may carry HTML markup, which Html.fromHtml turns into styled text.
        textViewName.setText(Html.fromHtml(folder.getName()));
        textViewName.setTextSize(18);
        
        return listItem;
    }

}
