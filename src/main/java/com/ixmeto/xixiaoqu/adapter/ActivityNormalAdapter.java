/*
 * Binds Activities into rows of R.layout.row_index_activity_normal, showing title, start time,
 * founder name, place, a category text taken from cid, a thumbnail, and two badges whose
 * visibility follows isall and istop. It keeps its own context and list fields beside the
 * parent's, and every method here reads this class's copy, so setList here changes only that copy.
 * As in the parent, the thumbnail comes from a bundled asset when thumb is empty and from the
 * network otherwise.
 */
package com.ixmeto.xixiaoqu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.coolbeetle.wedget.CircularImage;
import com.ixmeto.xixiaoqu.entity.Activities;
import com.ixmeto.xixiaoqu.utils.XixiaoquUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 普通adapter实现
 */

public class ActivityNormalAdapter extends ActivityAdapter {
	/**
	 * These fields shadow the parent's; the constructor passes the same list to both, so the two
	 * start out as one object.
	 */
	private Context context;
	private List<Activities> list;
	Drawable drawable_yel,drawable_green,drawable_red;
	Resources resources;


	public ActivityNormalAdapter(Context context, List<Activities> list) {
		super(context, list);
		this.context = context;
		this.list = list;
	}
	@Override
	public List<Activities> getList() {
		return list;
	}
	@Override
	public void setList(List<Activities> list) {
		this.list = list;
	}

	
	  /**
	   * Row holder for this layout, separate from the parent's _View and filled only on inflate.
	   */
	  class _View {
		TextView actTitle;
		TextView actTime;
		TextView memberNum;
		TextView actType;
		ImageView actImage;
		TextView actSort;
		TextView place;
		CircularImage founderIcon;
		TextView founderName;
		TextView topView;
}

	@Override
	public int getCount() {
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

	@SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A local holder, unlike the parent's shared field, so each call works on its own
		// reference.
		_View view;
		if (convertView == null) {
			view = new _View();
			convertView = LayoutInflater.from(context).inflate(R.layout.row_index_activity_normal, null);

			resources = context.getResources();
	
			drawable_red = resources.getDrawable(R.drawable.button_act_style);
			drawable_green = resources.getDrawable(R.drawable.button_style);
			drawable_yel = resources.getDrawable(R.drawable.shetuan_detail_style);

			
			view.actTitle = (TextView) convertView.findViewById(R.id.act_title);
			view.actTime = (TextView) convertView.findViewById(R.id.act_time);
			view.memberNum = (TextView) convertView.findViewById(R.id.member_num);
			view.actImage = (ImageView) convertView.findViewById(R.id.head_image);
			view.actType = (TextView) convertView.findViewById(R.id.type);
			view.actSort = (TextView) convertView.findViewById(R.id.act_sort);
			view.place = (TextView) convertView.findViewById(R.id.act_scname);
			view.topView = (TextView) convertView.findViewById(R.id.topView);

			convertView.setTag(view);
		} else {
			view = (_View) convertView.getTag();
		}

		view.actTitle.setText(list.get(position).getTitle());
		view.actTime.setText(list.get(position).getStarttime());
		// memberNum shows the founder name and falls back to a fixed label when the entity has
		// none.
		if (list.get(position).getFoundername() != null) {
			view.memberNum.setText(list.get(position).getFoundername());
		}else{
			view.memberNum.setText("官方");
		}		
		view.place.setText(list.get(position).getPlace());
		String type = list.get(position).getCid();
		// Only cid "1" to "10" set a label. Other values clear it, and a null cid throws.
		if (type.equals("1")){	
			view.actType.setText("社团");
		}else if(type.equals("2")){
			view.actType.setText("班级");
		}else if(type.equals("3")){
			view.actType.setText("晚会");	
		}else if(type.equals("4")){	
			view.actType.setText("娱乐");
		}else if(type.equals("5")){	
			view.actType.setText("联谊");
		}else if(type.equals("6")){
			view.actType.setText("比赛");
		}else if(type.equals("7")){
			view.actType.setText("公益");
		}else if(type.equals("8")){
			view.actType.setText("讲座");
		}else if(type.equals("9")){
			view.actType.setText("展览");
		}else if(type.equals("10")){
			view.actType.setText("运动");
		}else{
			view.actType.setText("");
		}
			
		// 无缩略图时使用assets中的模板图片
		if (list.get(position).getThumb().equals("")) {
			// Unlike the parent, only an exact empty string selects the asset, so a thumb of only
			// whitespace goes to the network branch. The pending load is cancelled so that an
			// earlier request for the recycled row cannot overwrite the asset image.
			ImageLoader.getInstance().cancelDisplayTask(view.actImage);
			AssetManager asm = context.getAssets();
			InputStream is = null;
			try {
				// If the asset is missing or cannot be decoded, the exception is only printed and
				// the previous bitmap stays.
				String Dtemplate = list.get(position).getDtemplate();
				is = asm.open(Dtemplate + ".png");
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				view.actImage.setImageBitmap(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		else{
			String downLoadImagePath = "http://test.campus.example/data/attachment/activity/"+list.get(position).getThumb();
			// Uses XixiaoquUtils.displaySmallRecActivityImage where the parent uses
			// displayBigActivityImage.
			XixiaoquUtils.displaySmallRecActivityImage(downLoadImagePath, view.actImage);
			
		}

		String istop=list.get(position).getIstop();
		String isall=list.get(position).getIsall();

		// An isall of "1" shows actSort and "0" hides it, and istop drives topView the same way.
		// Other values leave the recycled visibility unchanged, and null flags throw.
		if(isall.equals("0")){ 
			view.actSort.setVisibility(View.GONE);
		}else if(isall.equals("1")){
			view.actSort.setVisibility(View.VISIBLE);
		}
		if(istop.equals("1")){
			view.topView.setVisibility(View.VISIBLE);	
		}else if(istop.equals("0")){
			view.topView.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public void addNewData(List<Activities> values) {
		// Appends to this class's list, the one getCount and getView read, and then refreshes.
		list.addAll(values);
		notifyDataSetChanged();
	}
}
