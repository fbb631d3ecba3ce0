/*
 * Builds one chat row per Message and picks the left or right bubble layout by whether the sender
 * matches the uid saved in SharedPreferencesTools. Each getView call inflates a new row and a new
 * ViewHolder, so convertView is never reused and no state passes between rows.
 */
package com.ixmeto.xixiaoqu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.entity.Message;
import com.ixmeto.xixiaoqu.utils.SharedPreferencesTools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Shows chat messages as left or right bubbles depending on the sender, labelled with my stored
 * nickname or the other person's name.
 */
public class MessageAdapter extends BaseAdapter {

	private Context context;
	/**
	 * This is the caller's own list, not a copy, so messages the caller adds to it show up on the
	 * next redraw.
	 */
	List<Message> listmessage;
	private String nickName;

	public MessageAdapter(Context context, List<Message> listmessage, String nickName) {
		this.listmessage = listmessage;
		this.nickName = nickName;
		this.context = context;
	}

	@Override
	public int getCount() {
		return listmessage.size();
	}

	@Override
	public Object getItem(int position) {
		return listmessage.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Message message = listmessage.get(position);
		View view;
		// 判断消息是收到的还是发送的
		SharedPreferencesTools sp = SharedPreferencesTools.getInstance(context);
		// A message counts as mine when its from_username equals the stored uid. For example, a
		// sender equal to the stored uid gets the right-hand layout and the stored nickname as its
		// label.
		boolean mine = sp.getValue("uid").equals(message.getFrom_username());
		if (!mine) {
			view = View.inflate(context, R.layout.list_message_item_left, null);
		} else {
			view = View
					.inflate(context, R.layout.list_message_item_right, null);
		}
		// 初始化布局控件
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.iv_userhead = (ImageView) view
				.findViewById(R.id.iv_userhead);
		viewHolder.tv_chatcontent = (TextView) view
				.findViewById(R.id.tv_chatcontent);
		viewHolder.tv_sendtime = (TextView) view
				.findViewById(R.id.tv_sendtime);
		viewHolder.tv_username = (TextView) view
				.findViewById(R.id.tv_username);
		view.setTag(viewHolder);

		// 消息的文本
		viewHolder.tv_chatcontent.setText(message.getText());
		// 消息的发送时间
		viewHolder.tv_sendtime.setText(new SimpleDateFormat("yy-MM-dd HH:mm")
				.format(new Date(message.getCreate_time())));
		// The stored nickname is read again for every own message. Any other sender is labelled
		// with the nickName given to the constructor.
		viewHolder.tv_username.setText(mine ? sp.getValue("nickname") : nickName);

		return view;
	}


	class ViewHolder {
		public ImageView iv_userhead;
		public TextView tv_sendtime;
		public TextView tv_username;
		public TextView tv_chatcontent;
	}
}
