/*
 * Binds a list of ZiliaoDto entries to ziliao_item rows, each showing an image resource, a label
 * and an emoji-capable name, with child views cached in a ViewHolder kept as the row's tag. Only
 * the row at index 6 gets a bottom drawable on its name view.
 */
package com.ixmeto.xixiaoqu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconTextView;
import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.dto.ZiliaoDto;

import java.util.ArrayList;
import java.util.List;

public class ZiliaoAdapter extends BaseAdapter {

	static class ViewHolder {
		ImageView ziliaoIcon;
		TextView ziliaoLabel;
		EmojiconTextView ziliaoName;
	}

	List<ZiliaoDto> values = new ArrayList<ZiliaoDto>();
	
	private Context context;
	
	public ZiliaoAdapter(final Context context, List<ZiliaoDto> dtos) {
		this.context = context;
		// The given list is kept by reference, replacing the empty default list.
		values = dtos;
	}
  @Override
  public int getCount() {
    return values.size();
  }

  @Override
  public Object getItem(int position) {
    return values.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
		final ZiliaoDto model = values.get(position);
	    
	    ViewHolder viewHolder;
	    if(convertView == null) {
	    	viewHolder = new ViewHolder();
	    	convertView = LayoutInflater.from(context).inflate(R.layout.ziliao_item, null);
	    	viewHolder.ziliaoIcon = (ImageView)convertView.findViewById(R.id.ziliaoIcon);
	    	viewHolder.ziliaoLabel = (TextView)convertView.findViewById(R.id.ziliaoLabel);
	    	viewHolder.ziliaoName = (EmojiconTextView)convertView.findViewById(R.id.ziliaoName);
	    	convertView.setTag(viewHolder);
	    } else {
	    	viewHolder = (ViewHolder)convertView.getTag();
	    }
	    
	    viewHolder.ziliaoLabel.setText(model.getLabel());
	    viewHolder.ziliaoName.setText(model.getName());
	    viewHolder.ziliaoIcon.setImageResource(model.getImageDrawableId());
	    // Index 6 is the seventh row; the drawable is sized to its intrinsic bounds, so no
	    // separate setBounds call is needed.
	    if(position == 6) {
	    	viewHolder.ziliaoName.setCompoundDrawablesWithIntrinsicBounds(null, null, null,context.getResources().getDrawable(R.drawable.general_goto_btn));
	    } else {
	    	// Clearing is needed because a recycled view may have been row 6 and would otherwise
	    	// keep the drawable.
	    	viewHolder.ziliaoName.setCompoundDrawables(null, null, null, null);
	    }
	    
	    return convertView;
  }
}
