/*
 * Binds a list of Activities into recycled rows of R.layout.row_index_activity, caching each row's
 * child views in a _View holder stored as the row's tag. getView fills a row from the entity at
 * that position: the text fields, a category icon chosen by cid, a thumbnail from either the
 * network or a bundled asset, a label and background chosen from istop and isall, and the
 * founder's name and avatar. Tapping the avatar starts UserCenter with that row's uid. addNewData
 * appends a page and refreshes the widget. setList only swaps the reference, so the caller must
 * trigger the refresh.
 */
package com.ixmeto.xixiaoqu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.UserCenter;
import com.ixmeto.xixiaoqu.XixiaoquApp;
import com.ixmeto.xixiaoqu.XixiaoquDataHolder;
import com.ixmeto.xixiaoqu.coolbeetle.wedget.CircularImage;
import com.ixmeto.xixiaoqu.entity.Activities;
import com.ixmeto.xixiaoqu.utils.XixiaoquUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ActivityAdapter extends BaseAdapter {
	private Context context;
	private List<Activities> list;

	/**
	 * Three label backgrounds shared by all rows; they are reloaded from resources whenever a new
	 * row is inflated, and getView picks one per row from istop and isall.
	 */
	Drawable drawable_yel,drawable_green,drawable_red;
	Resources resources;

	/**
	 * Holder of the row being bound in the current getView call; each call overwrites it, so it
	 * only has meaning inside getView.
	 */
	_View view = null;

	public ActivityAdapter(Context context, List<Activities> list) {
		super();
		this.context = context;
		this.list = list;
	}
	
	public List<Activities> getList() {
		return list;
	}

	public void setList(List<Activities> list) {
		this.list = list;
	}
	
	  /**
	   * Keeps a row's child views so that recycled rows skip findViewById; one instance is
	   * attached to each inflated row through setTag.
	   */
	  static class _View {
		TextView zhuti_item_txt;
		TextView time_item_txt;
		TextView renshu_item_txt;
		CircularImage founder_photo;
		TextView founder_name;
		ImageView huodong_thumb;
		ImageView allactivity_type;
		TextView act_sort;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns no entity, so code that needs the row's Activities must use
		// getList().get(position).
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup parent) {
	
		// A null convertView means there is no row to recycle, so one is inflated and its holder
		// is built; otherwise the holder saved in the tag is reused.
		if (convertView == null) {
			view = new _View();
			convertView = LayoutInflater.from(context).inflate(R.layout.row_index_activity, null);

			resources = context.getResources();
	
				drawable_red = resources.getDrawable(R.drawable.button_act_big_style);
				drawable_green = resources.getDrawable(R.drawable.button_style);
				drawable_yel = resources.getDrawable(R.drawable.shetuan_detail_style);
				
			view.zhuti_item_txt = (TextView) convertView.findViewById(R.id.zhuti_item_txt);
			view.time_item_txt = (TextView) convertView.findViewById(R.id.time_item_txt);
			view.renshu_item_txt = (TextView) convertView.findViewById(R.id.renshu_item_txt);
			view.founder_photo = (CircularImage) convertView.findViewById(R.id.founder_photo);
			view.founder_name =(TextView) convertView.findViewById(R.id.founder_name);
			view.huodong_thumb = (ImageView) convertView.findViewById(R.id.huodong_thumb);
			view.allactivity_type = (ImageView) convertView.findViewById(R.id.iv_allactivity_type);
			view.act_sort = (TextView) convertView.findViewById(R.id.act_sort);
	
			convertView.setTag(view);
		} else {
			view = (_View) convertView.getTag();
		}
		
		// A new listener is set on every bind because the row may be recycled for another
		// position, and the captured position keeps the tap correct; for example, reusing the row
		// from position 3 for position 12 opens position 12's uid.
		view.founder_photo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(context, UserCenter.class);
				intent.putExtra("uid", list.get(position).getUid());
				context.startActivity(intent);
				
			}
		});

			view.zhuti_item_txt.setText(list.get(position).getTitle());
			view.time_item_txt.setText(list.get(position).getStarttime());
			view.renshu_item_txt.setText(list.get(position).getAttendnum());	
			
			// cid must not be null because equals is called on it. Only "1" to "10" set an icon;
			// any other value clears it.
			String type = list.get(position).getCid();

			if (type.equals("1")){	
				view.allactivity_type.setImageResource(R.drawable.template_group_icon);
			}else if(type.equals("2")){
				view.allactivity_type.setImageResource(R.drawable.template_class_icon);
			}else if(type.equals("3")){
				view.allactivity_type.setImageResource(R.drawable.template_party_icon);	
			}else if(type.equals("4")){	
				view.allactivity_type.setImageResource(R.drawable.template_play_icon);
			}else if(type.equals("5")){	
				view.allactivity_type.setImageResource(R.drawable.template_friendship_icon);
			}else if(type.equals("6")){
				view.allactivity_type.setImageResource(R.drawable.template_match_icon);
			}else if(type.equals("7")){
				view.allactivity_type.setImageResource(R.drawable.template_charity_icon);
			}else if(type.equals("8")){
				view.allactivity_type.setImageResource(R.drawable.template_lecture_icon);
			}else if(type.equals("9")){
				view.allactivity_type.setImageResource(R.drawable.template_exhibition_icon);
			}else if(type.equals("10")){
				view.allactivity_type.setImageResource(R.drawable.template_sports_icon);
			}else{
				view.allactivity_type.setImageDrawable(null);
			}
			
			// 无缩略图时使用assets中的模板图片
			if (list.get(position).getThumb().trim().isEmpty()) {
				// Reached when thumb is empty after trimming, so a thumb of only whitespace also
				// counts as empty, and a null thumb throws. The pending network load is cancelled
				// so that a request made while the row showed another item cannot later replace
				// the asset image.
				ImageLoader.getInstance().cancelDisplayTask(view.huodong_thumb);
				AssetManager asm = context.getAssets();
				InputStream is = null;
				try {
					// Opens the asset named by dtemplate plus .png, so a dtemplate of x reads
					// x.png. If the asset is missing or cannot be decoded, the exception is only
					// printed and the ImageView keeps its previous image.
					String Dtemplate = list.get(position).getDtemplate();
					is = asm.open(Dtemplate + ".png");
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					view.huodong_thumb.setImageBitmap(bitmap);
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
				// A non-blank thumb is appended to a fixed attachment base path and loaded
				// asynchronously through XixiaoquUtils.
				String downLoadImagePath = "http://test.campus.example/data/attachment/activity/"+list.get(position).getThumb();
				XixiaoquUtils.displayBigActivityImage(downLoadImagePath, view.huodong_thumb);
				
			}
		

		String istop=list.get(position).getIstop();
		String isall=list.get(position).getIsall();
		
			// Both flags must be non-null. An istop of "1" wins whatever isall is, and an istop of
			// "0" picks by isall. Any other combination sets nothing, so a recycled row keeps the
			// label it last showed.
			if(istop.equals("0") && isall.equals("0")){ 
					view.act_sort.setBackground(drawable_green);
					view.act_sort.setText("校园");
			}else if(istop.equals("0") && isall.equals("1")){
					view.act_sort.setBackground(drawable_red);	
					view.act_sort.setText("全国");
			}else if(istop.equals("1")){
				
					view.act_sort.setBackground(drawable_yel);	
					view.act_sort.setText("置顶");
			}
			
		// A null founder name clears the text so that a recycled row does not show the previous
		// founder.
		if (list.get(position).getFoundername() != null) {
			view.founder_name.setText(list.get(position).getFoundername());
		}else{
			view.founder_name.setText("");
		}	

		
		// Runs after the default name, so a non-empty remark in XixiaoquDataHolder.markUserList
		// replaces it, but only for uids that are keys in the app's contact list.
		if (XixiaoquApp.getInstance().getContactList().containsKey(list.get(position).getUid())){
			if(XixiaoquDataHolder.markUserList.get(list.get(position).getUid())!=null && !XixiaoquDataHolder.markUserList.get(list.get(position).getUid()).isEmpty()){
				view.founder_name.setText(XixiaoquDataHolder.markUserList.get(list.get(position).getUid()));
			}
		}
		
	
			
		// The literal string "null" is handled like a missing icon: null, empty and "null" all
		// show the default drawable instead of requesting a path.
		if (list.get(position).getFoundericon()!=null && !list.get(position).getFoundericon().isEmpty() &&!list.get(position).getFoundericon().equals("null")){
			String founderIcon = "http://test.campus.example/uc_server/data/avatar/000/00/00/"+list.get(position).getFoundericon();
			XixiaoquUtils.displayUserImage(founderIcon, view.founder_photo);
		}else{
			view.founder_photo.setImageResource(R.drawable.yunshu_icon);
		}

		return convertView;
	}
/**
 * Appends to the same list object that getView reads and then refreshes, so the list given to the
 * constructor or to setList must accept addAll.
 */
public void addNewData(List<Activities> values) {
		
		list.addAll(values);
		notifyDataSetChanged();
		
	}
}
