/*
 * Binds a list of Activities entries to list rows, filling the title, start time, place, a
 * category icon chosen by cid and a thumbnail. Rows are inflated once and then recycled through a
 * ViewHolder stored as the view tag. When the thumb is empty, the thumbnail comes from a bundled
 * asset PNG named by the entry's template. Otherwise the shared Universal Image Loader loads it
 * asynchronously from huodong_image_url plus the thumb path. setList replaces the backing list,
 * and addNewData appends to it and refreshes the view.
 */
package com.ixmeto.xixiaoqu.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.entity.Activities;
import com.ixmeto.xixiaoqu.utils.Options;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class AllActivityAdapter extends BaseAdapter {
	private Context context;
	private List<Activities> list;
	/**
	 * Process-wide ImageLoader singleton that every row uses for network thumbnails.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions options;

	public AllActivityAdapter(Context context, List<Activities> list) {
		super();
		this.context = context;
		this.list = list;
		// Display options are fetched once per adapter and reused for every row's thumbnail load.
		options = Options.getListactOptions();
	}

	public List<Activities> getList() {
		return list;
	}

	public void setList(List<Activities> list) {
		// Replaces the backing list without calling notifyDataSetChanged, so the caller must
		// refresh the view itself.
		this.list = list;
	}

	@Override
	public int getCount() {
		// The row count follows the backing list, so the list must be non-null once the view
		// starts querying the adapter.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder view;
		// A null convertView means there is no recycled row, so the layout is inflated and its
		// child views are cached in a holder; otherwise the holder is read back from the tag.
		if (convertView == null) {
			view = new ViewHolder();
			convertView = LayoutInflater.from(context)
					.inflate(R.layout.allactivitieslist, null);
			view.zhuti_item_txt = (TextView) convertView
					.findViewById(R.id.zhuti_item_txt);
			view.time_item_txt = (TextView) convertView
					.findViewById(R.id.time_item_txt);
			view.place_item_txt = (TextView) convertView
					.findViewById(R.id.place_item_txt);
			view.huodong_thumb = (ImageView) convertView
					.findViewById(R.id.huodong_thumb);
			view.allactivity_type = (ImageView) convertView
					.findViewById(R.id.iv_allactivity_type);
			convertView.setTag(view);
		} else {
			view = (ViewHolder) convertView.getTag();
		}
		// Every bound field is set on each call because a recycled row still shows the previous
		// entry's values.
		view.zhuti_item_txt.setText(list.get(position).getTitle());
		view.time_item_txt.setText(list.get(position).getStarttime());
		view.place_item_txt.setText(list.get(position).getPlace());
		// Cids "1" to "10" each map to one icon. Any other value clears the icon.
		String type=list.get(position).getCid();
		if(type.equals("1")){
			view.allactivity_type.setImageResource(R.drawable.template_group_icon);
		}else if(type.equals("2")){
		   view.allactivity_type.setImageResource(R.drawable.template_class_icon);
		}else if (type.equals("3")){
		   view.allactivity_type.setImageResource(R.drawable.template_party_icon);
		}else if (type.equals("4")){
		   view.allactivity_type.setImageResource(R.drawable.template_play_icon);
		}else if (type.equals("5")){
		   view.allactivity_type.setImageResource(R.drawable.template_friendship_icon);
		}else if (type.equals("6")){
			   view.allactivity_type.setImageResource(R.drawable.template_match_icon);
		}else if (type.equals("7")){
			   view.allactivity_type.setImageResource(R.drawable.template_charity_icon);
		}else if (type.equals("8")){
			   view.allactivity_type.setImageResource(R.drawable.template_lecture_icon);
		}else if (type.equals("9")){
			   view.allactivity_type.setImageResource(R.drawable.template_exhibition_icon);
		}else if (type.equals("10")){
			   view.allactivity_type.setImageResource(R.drawable.template_sports_icon);
		}else{
			   view.allactivity_type.setImageDrawable(null);
		}
		// An empty thumb string selects the asset path, so getThumb must return a non-null value
		// here.
		if (list.get(position).getThumb().equals("")) {
			// No uploaded thumbnail: show the template image from assets
			imageLoader.cancelDisplayTask(view.huodong_thumb);
			AssetManager asm = context.getAssets();
			InputStream is = null;
			try {
				String Dtemplate = list.get(position).getDtemplate();
				is = asm.open(Dtemplate + ".png");
				Bitmap bitmap = null;
				bitmap = BitmapFactory.decodeStream(is);
				view.huodong_thumb.setImageBitmap(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The stream is closed in finally whether or not opening and decoding succeeded.
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			// The thumb value is appended to the base address field to form the full image
			// address, and the loader handles threading and caching.
			imageLoader.displayImage(
					huodong_image_url + list.get(position).getThumb(),
					view.huodong_thumb, this.options);
		}
		return convertView;
	}

	public void addNewData(List<Activities> list) {
		// Mutates the current backing list in place, which is the same list object the caller
		// supplied, then tells the view to redraw.
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Caches a row's child views so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		TextView zhuti_item_txt, time_item_txt, place_item_txt;
		ImageView huodong_thumb,allactivity_type;
	}

	String huodong_image_url = "http://test.campus.example/data/attachment/activity/";
}
