/*
 * Backs an editable list of vote options, where each row shows an option number label, an EditText
 * for the option text and an image button. Rows are recycled through a ViewHolder. Image taps are
 * forwarded, with the row position, to the ImageClickListener given to the constructor, which is
 * left to pick and store the image.
 */
package com.ixmeto.xixiaoqu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.bean.VoteOptionModel;
import com.ixmeto.xixiaoqu.common.CustomTextWatcher;
import com.ixmeto.xixiaoqu.utils.XixiaoquUtils;

import java.util.List;

public class AddOptionAdapter extends BaseAdapter{
    Context context;
    List<VoteOptionModel> voteOptions;

    ImageClickListener listener;

    /**
     * Callback the host implements; it receives the tapped ImageView and the option's position.
     */
    public interface ImageClickListener{
        public void addImageClick(ImageView image, int position);
    }

    public AddOptionAdapter(Context context, List<VoteOptionModel> voteOptions, ImageClickListener listener) {
        this.context = context;
        this.voteOptions=voteOptions;
        this.listener=listener;
    }



    @Override
    public int getCount() {
        return voteOptions.size();
    }

    @Override
    public Object getItem(int position) {
        return voteOptions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when options are inserted or removed.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final VoteOptionModel model = voteOptions.get(position);
        final int selectePotion=position;

        if (convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.option_item,null);
            holder=new ViewHolder();
            holder.optionNum=(TextView) convertView.findViewById(R.id.option_num);
            holder.optionName= (EditText) convertView.findViewById(R.id.input_option);
            holder.optionImage=(ImageView) convertView.findViewById(R.id.addImage);

            convertView.setTag(holder);
        }else {
            holder=(ViewHolder) convertView.getTag();
        }

        // The EditText's tag is set to the current model on each bind, so code that reads the tag
        // sees the option now shown, not the one the recycled row held before.
        holder.optionName.setTag(model);
        holder.optionName.addTextChangedListener(new CustomTextWatcher(holder.optionName));

        // Text is set on every bind and cleared for a null description, so a recycled row never
        // keeps the previous option's text.
        if(model.getVoteDes()!=null){
            holder.optionName.setText(model.getVoteDes());
        }else {
            holder.optionName.setText("");
        }

        if (model.getVoteIconPath()!=null && !model.getVoteIconPath().isEmpty()){
            String voteImagePath="file://"+model.getVoteIconPath();
            XixiaoquUtils.displayListImage(voteImagePath,holder.optionImage);
        }else{
            holder.optionImage.setImageResource(R.drawable.yue_post_addphoto_btm);
        }

        // An option number of 2 yields the fixed prefix followed by 2; a null number clears the
        // label.
        if (model.getOptionNum()!=null){
            holder.optionNum.setText("选项"+model.getOptionNum());
        }else {
            holder.optionNum.setText("");
        }

        // The listener is set again on each bind with the captured position, so a recycled row
        // reports its current index.
        holder.optionImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.addImageClick((ImageView)v,selectePotion);
            }
        });



        return convertView;
    }

    static class ViewHolder{
        TextView optionNum;
        EditText optionName;
        ImageView optionImage;
    }

}
