/*
 * A popup for choosing a college by name on a PickerView wheel, filled from the shared list
 * MyselfActivity.xueyuan. The constructor copies each entry's getSdname into the wheel and presets
 * checked_college to the middle name. The picker's select callback then updates that field.
 * getcollege returns the chosen name, while getcollege_id maps the name back to an id by scanning
 * the same list. A touch released above pop_layout dismisses the window.
 */
package com.ixmeto.xixiaoqu.myself.popupwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixmeto.xixiaoqu.MyselfActivity;
import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.entity.Xueyuan;
import com.ixmeto.xixiaoqu.utils.PickerView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ClickableViewAccessibility") public class PopupWindow_Myself_College extends PopupWindow
{
    private View CollegeView;
    PickerView minute_pv;
    private TextView finish;
    public String checked_college = null;
    String initxueyuaninfo;
    List<String> data = null;
    /**
     * Public field last written by getcollege_id; it holds the id as a decimal string.
     */
    public String college_id;

    List<Xueyuan> xueyuan;

    public PopupWindow_Myself_College(Activity context, View.OnClickListener itemsOnClick)
    {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        CollegeView = inflater.inflate(R.layout.select_entencetime, null);
        finish = (TextView) CollegeView.findViewById(R.id.finish);
        finish.setOnClickListener(itemsOnClick);
        minute_pv = (PickerView) CollegeView.findViewById(R.id.minute_pv);

        data = new ArrayList<String>();
        xueyuan = new ArrayList<Xueyuan>();


        // The field now refers to the list held by MyselfActivity, which must be filled before
        // construction. A null list fails at size(), and an empty list makes the data.get call
        // below throw IndexOutOfBoundsException. Because the reference is shared, getcollege_id
        // later scans whatever that list holds at the time of the call.
        xueyuan = MyselfActivity.xueyuan;
        int size = xueyuan.size();
        String xueyuan_name[] = new String[size];
        for (int i = 0; i < size; i++)
        {
            xueyuan_name[i] = xueyuan.get(i).getSdname();
            data.add(xueyuan_name[i].toString());
        }
        // Middle index by integer division: seven colleges give 7 / 2 = 3, the fourth name.
        checked_college = data.get((int) Math.floor(data.size() / 2));
        minute_pv.setData(data);

        minute_pv.setOnSelectListener(new PickerView.onSelectListener()
        {
            @Override
            public void onSelect(String text)
            {
                // Only the name is kept; the matching id is looked up afterwards by getcollege_id.
                checked_college = text;
            }
        });

        // 设置选择器的布局
        this.setContentView(CollegeView);
        // 设置弹出窗口的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置弹出窗口可点击
        this.setFocusable(true);
        // 设置弹出窗口动画
        this.setAnimationStyle(R.style.AnimBottom);
        // 实例化一个颜色驱动
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置弹出窗口的背景
        this.setBackgroundDrawable(dw);
        // 销毁弹出窗口
        CollegeView.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // The release point's y, in root-view coordinates, is compared with pop_layout's
                // top from getTop. Only an ACTION_UP above that edge dismisses the window, and
                // returning true keeps the gesture's events coming to this listener.
                int height = CollegeView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    if (y < height)
                    {
                        dismiss();
                    }
                }
                return true;
            }
        });
    }

    public String getcollege()
    {
        return checked_college;
    }

    /**
     * Scans every entry without stopping, so when names repeat, the last matching entry's getSdid
     * wins. If no name matches, college_id keeps its previous value, which is null until some call
     * has found a match.
     */
    public String getcollege_id()
    {
        for (int j = 0; j < xueyuan.size(); j++)
        {
            // checked_college is the receiver of equals, so a null name from getSdname simply
            // fails to match instead of throwing.
            if (checked_college.equals(xueyuan.get(j).getSdname()))
            {
                college_id = Integer.toString(xueyuan.get(j).getSdid());
            }
        }
        return college_id;
    }

}
