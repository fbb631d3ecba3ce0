/*
 * Displays a matched member's card with a close, a change and a connect button, and forwards every
 * button tap to the MatchListener. onCreate looks up the card's views and updateMatchedUser fills
 * them from a Member, so updateMatchedUser can be called only after the dialog has been shown
 * once. The lines, label, colors and icon follow the member's gender code.
 */
package com.ixmeto.xixiaoqu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.entity.Member;
import com.ixmeto.xixiaoqu.utils.XixiaoquUtils;

public class XixiaoquMatchDialog extends Dialog implements View.OnClickListener {

    Context context;
    private MatchListener listener;
    private ImageView topLine;
    private ImageView subLine;
    private TextView genderLabel;
    private TextView nickNameView;
    private TextView schoolName;
    private ImageView genderIcon;

    private ImageView userPhoto;

    /**
     * Each call sets every styled view in either branch, so reusing the dialog for a new match
     * leaves nothing from the previous member.
     */
    public void updateMatchedUser(Member member) {
        // Only the gender string "1" selects the blue lines, label color and male icon; any other
        // value, including null or "0", selects the pink set.
        if (member.getGender() != null && member.getGender().equals("1")) {
            topLine.setBackground(context.getResources().getDrawable(R.drawable.act_pair_maleline));
            subLine.setBackground(context.getResources().getDrawable(R.drawable.act_pair_maleline));
            genderLabel.setText("野生学长");
            genderLabel.setTextColor(context.getResources().getColor(R.color.xixiaoqu_blue_bg));
            nickNameView.setTextColor(context.getResources().getColor(R.color.xixiaoqu_blue_bg));
            genderIcon.setImageResource(R.drawable.act_pair_male_icon);
        } else {
            topLine.setBackground(context.getResources().getDrawable(R.drawable.act_pair_femaleline));
            subLine.setBackground(context.getResources().getDrawable(R.drawable.act_pair_femaleline));
            genderLabel.setText("野生学妹");
            genderLabel.setTextColor(context.getResources().getColor(R.color.xixiaoqu_text_pink));
            nickNameView.setTextColor(context.getResources().getColor(R.color.xixiaoqu_text_pink));
            genderIcon.setImageResource(R.drawable.act_pair_female_icon);
        }
        // Name, school and avatar are filled the same way for both genders.
        schoolName.setText(member.getScName());
        nickNameView.setText(member.getNickName());
        // The avatar address is a fixed base path with member.getIconPath() appended as is.
        XixiaoquUtils.displayUserImage("http://avatars.example/uc_server/data/avatar/000/00/00/" + member.getIconPath(), userPhoto);
    }

    public XixiaoquMatchDialog(Context context) {
        super(context);
        this.context = context;
    }

    public XixiaoquMatchDialog(Context context, int theme, MatchListener listener) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.join_activity_suceess_dialog);
        ImageView closeIcon = (ImageView) findViewById(R.id.close_icon);
        closeIcon.setOnClickListener(this);
        ImageView changeIcon = (ImageView) findViewById(R.id.change);
        changeIcon.setOnClickListener(this);
        ImageView connectIcon = (ImageView) findViewById(R.id.connect);
        connectIcon.setOnClickListener(this);

        userPhoto = (ImageView) findViewById(R.id.matchuserphoto);
        topLine = (ImageView) findViewById(R.id.topline);
        subLine = (ImageView) findViewById(R.id.subline);
        genderLabel = (TextView) findViewById(R.id.gener_label);
        nickNameView = (TextView) findViewById(R.id.nickname);
        genderIcon = (ImageView) findViewById(R.id.gender_icon);
        schoolName = (TextView) findViewById(R.id.schoolName);
    }

    @Override
    public void onClick(View v) {
        // All three buttons end up here, and the listener tells them apart by view id. This method
        // never dismisses the dialog, not even for close_icon, so the listener must handle
        // closing.
        listener.onClick(v);
    }

    public interface MatchListener {
        void onClick(View v);
    }
}
