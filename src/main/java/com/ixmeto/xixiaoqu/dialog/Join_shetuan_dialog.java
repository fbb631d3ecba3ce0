/*
 * Dialog for applying to a club that prefills the real name from the static baomingResult JSON of
 * ShetuanDetailActivity. It fills a spinner with department names from that activity's static
 * zuzhilist_id, with a prompt entry at index 0. Spinner and checkbox listeners keep the chosen
 * department name and the adjustment choice in fields. A click on the join button or root layout
 * copies the inputs into result fields, looks up the department id by name and forwards the view
 * to the DialogListener, after which the getters return those results.
 */
package com.ixmeto.xixiaoqu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.ShetuanDetailActivity;
import com.ixmeto.xixiaoqu.entity.ZuzhiKuangjia;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Join_shetuan_dialog extends Dialog implements View.OnClickListener {

	public Join_shetuan_dialog(Context context) {
		super(context);
	}

	Button join_shetuan_button;
    private EditText realname_edit,enroll_liyou;
    private Spinner enroll_bumen;
    private CheckBox istiaoji;
    LinearLayout shetuan_dialog;
    /**
     * che mirrors the checkbox, while check holds "0" when checked and "1" when not, and stays
     * null until the box is first toggled.
     */
    boolean che;
    String enrollbumen,enrollliyou,check,check_num,realname,bumen_id,bumen;
    /**
     * Starts as an empty string so getname returns "" rather than null before the first click.
     */
    String enrollrealname="";
    List<ZuzhiKuangjia> list=null;
    Context context;
    private DialogListener listener;   
 
    
    public Join_shetuan_dialog(Context context, int theme,DialogListener listener) {
		super(context, theme); 
		this.context=context;
		this.listener=listener;
	}
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.join_shetuan_dialog);
		try {
			JSONObject jsonObject=new JSONObject(ShetuanDetailActivity.baomingResult);		
	        // A JSON error is only logged, realname stays null and the name box starts empty.
	        realname=jsonObject.getString("realname");			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		realname_edit=(EditText) findViewById(R.id.realname_edit);
		realname_edit.setText(realname);
		//初始spinner	
		enroll_bumen=(Spinner) findViewById(R.id.bumen);
        enroll_liyou=(EditText) findViewById(R.id.enroll_liyou);
        istiaoji=(CheckBox) findViewById(R.id.fucongtiaoji_check_box);
        join_shetuan_button=(Button) findViewById(R.id.join_shetuan_button);
        shetuan_dialog=(LinearLayout) findViewById(R.id.shetuan_dialog); 
        //从组织框架中拿到部门数据
        list=new ArrayList<ZuzhiKuangjia>();

        // The department list is ShetuanDetailActivity's static field, so it must be loaded before
        // the dialog is created.
        list=ShetuanDetailActivity.zuzhilist_id;
        // One extra slot holds the prompt, so for 3 departments the array has 4 entries, with the
        // prompt at 0 and names at 1 to 3.
        String []zuzhi=new String[list.size()+1];
        //去除部门信息中的id信息
        zuzhi[0]="请选择部门";
        // i indexes the array and j the list, one behind it, and both bounds end the loop after
        // list.size() iterations.
        for(int i=1,j=0;i<list.size()+1&&j<zuzhi.length-1;i++,j++){
        	zuzhi[i]=list.get(j).getFsname();     	
        }
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(getContext(),android.R.layout.simple_spinner_item,zuzhi); 
		//设置下拉列表的风格  
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
        //将adapter加入到spinner中
        enroll_bumen.setAdapter(adapter2);
        // Starts on the prompt entry, and Spinner reports this initial selection, so enrollbumen
        // holds the prompt text even if the user picks nothing.
        enroll_bumen.setSelection(0);
        enroll_bumen.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {                    	
            	    ((TextView) view).setTextColor(Color.BLACK);//设置颜色 
            	    // The selected label is stored rather than its index, and the department id is
            	    // resolved from that name on click.
            	    enrollbumen = parent.getItemAtPosition(position).toString();                	               	
            }
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        istiaoji.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {    
            @Override   
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	che=isChecked;

        		// Checked maps to "0" and unchecked to "1".
        		check=isChecked?"0":"1";
            }    
        });
		//添加监听器
		join_shetuan_button.setOnClickListener(this);
		shetuan_dialog.setOnClickListener(this);
	}
	 //设置取消监听器，初始化spinner部门，申请理由
	@Override
	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		// The spinner and reason box are reset when a dismiss listener is set, which needs
		// onCreate to have run already because the views are found there.
		enroll_bumen.setSelection(0);
		enroll_liyou.setText("");
		super.setOnDismissListener(listener);
	}
    public interface DialogListener{
    	public void onClick(View view);
    }
	@Override
	public void onClick(View v) {
		//获取输入框的内容
		enrollrealname=realname_edit.getText().toString();
	  	enrollliyou = enroll_liyou.getText().toString();
        // An empty reason is replaced with a fixed placeholder string before it is returned.
        if(enrollliyou.equals("")){
        	enrollliyou="无";
        }
        bumen=enrollbumen;
        check_num=check;
        // Linear search by name: with repeated names the last match's fsid wins, and the prompt
        // entry matches nothing, so bumen_id keeps its previous value, which is null at first.
        for(int j=0;j<list.size();j++){
        	if(enrollbumen.equals(list.get(j).getFsname())){
        	    bumen_id=Integer.toString(list.get(j).getFsid());  		
        	}
        }        
        // The listener is called without a null check, so the three-argument constructor must be
        // given a non-null listener.
        listener.onClick(v);        
	}
	//将实名制，服从调剂，部门，理由返回
	public String getname(){
		return enrollrealname;
	}
	public String getbumen(){
		return bumen;
	}
	public String getliyou(){
		return enrollliyou;
	}
	public String getcheck(){
		// Returns "0" only when the box is checked and check recorded the checked state; every
		// other case, including a box never toggled, gives "1".
		if(che==true){
			if(check_num.equals("0")){
				return "0";
			} 
			return "1";
		}
  	  return "1";
	}
	public String getbumenid(){
		return bumen_id;
	}
}
