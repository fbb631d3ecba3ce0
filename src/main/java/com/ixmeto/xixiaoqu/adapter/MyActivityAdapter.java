/*
 * Shows one row per Activities item with title, start time, place and a picture, recycling rows
 * through a ViewHolder kept in the view tag. When an item has no thumbnail, the picture is a
 * bundled asset named after its template. Otherwise it is a remote attachment loaded through
 * XixiaoquUtils.displayListImage.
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

import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.entity.Activities;
import com.ixmeto.xixiaoqu.utils.XixiaoquUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class MyActivityAdapter extends BaseAdapter {

	private Context context;
	private List<Activities> list;

	public MyActivityAdapter(Context context,List<Activities> list_join) {
		this.context=context;
		this.list= list_join;
	}

	public List<Activities> getList() {
		return list;
	}

	public void setList(List<Activities> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position. The items themselves can be reached through getList.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder view;
		// Only a newly inflated row looks up its views. A recycled row reuses the holder from its
		// tag.
		if (convertView == null) {
			view = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.myjoin_activitieslist, null);
			view.zhuti_item_txt = (TextView) convertView
					.findViewById(R.id.zhuti_item_myjoin);
			view.time_item_txt = (TextView) convertView
					.findViewById(R.id.time_item_myjoin);
			view.place_item_txt = (TextView) convertView
					.findViewById(R.id.place_item_myjoin);
			view.myjoin_huodong = (ImageView) convertView
					.findViewById(R.id.myjoin_huodong);
			convertView.setTag(view);
		} else {
			view = (ViewHolder) convertView.getTag();
		}

		view.zhuti_item_txt.setText(list.get(position).getTitle());
		view.time_item_txt.setText(list.get(position).getStarttime());
		view.place_item_txt.setText(list.get(position).getPlace());
		// An empty thumb takes the asset path, so a template "a" loads asset a.png. Any pending
		// ImageLoader work on this recycled ImageView is cancelled first, so a network image
		// started for an earlier row cannot land on top of the asset picture.
		if (list.get(position).getThumb().equals("")) {
			String Dtemplate = list.get(position).getDtemplate();
			ImageLoader.getInstance().cancelDisplayTask(view.myjoin_huodong);
			AssetManager asm = context.getAssets();
			InputStream is = null;
			try {
				is = asm.open(Dtemplate + ".png");
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				view.myjoin_huodong.setImageBitmap(bitmap);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// If the open or the decode fails, the stack trace is printed and the image is
				// left unchanged. The stream is closed in finally whenever it was opened.
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			// The thumb name is appended to the attachment path, and loading and display are left
			// to XixiaoquUtils.displayListImage.
			XixiaoquUtils.displayListImage("http://test.campus.example/data/attachment/activity/"+list.get(position).getThumb(), view.myjoin_huodong);
		}
		return convertView;
	}

	class ViewHolder {
		TextView zhuti_item_txt, time_item_txt, place_item_txt;
		ImageView myjoin_huodong;
	}

}
