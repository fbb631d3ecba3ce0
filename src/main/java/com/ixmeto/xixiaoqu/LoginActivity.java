/*
 * Logs a user in with a phone number and password. Tapping the confirm control runs check(), shows
 * the progress bar and calls login(), which posts both fields from a background thread and parses
 * the JSON reply. On status "1" the user fields go into the "shared" preferences and the school id
 * and name also into "school_shared", then message 1 reaches the handler, which closes
 * LoginMainActivity.instance and opens MainActivity. Any other status sends 2 to toast the
 * server's message, and a transport or parse failure sends HandlerConstants.ERROR.
 */
package com.ixmeto.xixiaoqu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmeto.xixiaoqu.constants.HandlerConstants;
import com.ixmeto.xixiaoqu.utils.HttpTools;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
    private EditText username,password;
    /**
     * Written by the worker thread in login(); message is then read by the handler for case 2.
     */
    String mobile,sname,scid,uid,nickname,message,iconpath;
    String check_nickname;
    /**
     * Raw reply from HttpTools.getData, where the literal "error" marks a failed request.
     */
    String strResult;
    private FrameLayout login_back,login_ok;
    private TextView forget_password;
    private SharedPreferences shared,school_shared;
    protected ProgressBar mProgressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Both preference files are opened here so the worker thread can write to them later.
        school_shared = getSharedPreferences("school_shared", MODE_PRIVATE);
        shared = getSharedPreferences("shared",MODE_PRIVATE);
        shared.getString("first", String.valueOf(true));

        forget_password = (TextView)findViewById(R.id.forget_password);
        forget_password.setText("忘记密码？");
        login_back = (FrameLayout)findViewById(R.id.login_top_back);
        login_ok = (FrameLayout)findViewById(R.id.login_ok);
        username = (EditText)findViewById(R.id.login_username);
        password = (EditText)findViewById(R.id.password);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar_login);

        login_back.setOnClickListener(this);
        login_ok.setOnClickListener(this);
        forget_password.setOnClickListener(this);
        // Only the password field listens, so the phone format warning appears when the user moves
        // from the number to the password.
        password.setOnFocusChangeListener(this);
    }


    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.login_top_back:
                LoginActivity.this.finish();
                break;
            case R.id.login_ok:
                // check() only rejects empty fields; the phone format is tested just in
                // onFocusChange.
                if(check()){
                    mProgressBar.setVisibility(View.VISIBLE);
                    login();
                }
                break;
            case R.id.forget_password:
                Intent intent_forget_password = new Intent();
                intent_forget_password.setClass(LoginActivity.this,ForgetPwdActivity.class);
                // The typed number is passed under "mobile_number", and the password is cleared
                // before leaving this screen.
                intent_forget_password.putExtra("mobile_number",username.getText().toString());
                password.setText("");
                startActivity(intent_forget_password);
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Re-read and trimmed on every focus change, so the check uses the current text.
        mobile = username.getText().toString().trim();
        switch (v.getId()){
            case R.id.password:
                // Only gaining focus warns, so leaving the password field shows nothing.
                if(hasFocus && !checked(mobile)){
                    Toast.makeText(getApplicationContext(),"您输入的不是手机号！",500).show();
                }
                break;
        }
    }

    public boolean checked(String mobiles){
        // Requires exactly 11 digits: a 1, then a digit from 3 to 9, then nine more. "13812345678"
        // matches, "12812345678" fails on its second digit, and a 10-digit "1381234567" fails on
        // length.
        Pattern p = Pattern.compile("^1[3-9][0-9]\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    public boolean check(){
        boolean check = false ;
        // Trimmed input means whitespace alone counts as empty, and the number is tested first, so
        // only one toast shows.
        if(username.getText().toString().trim().equals("")){
            Toast.makeText(getApplicationContext(),"手机号不能为空！",500).show();
        }else if(password.getText().toString().trim().equals("")){
            Toast.makeText(getApplicationContext(),"密码不能为空！",500).show();
        }
        else{
            check = true;
        }
        return check;
    }

    private void login(){

        new Thread(new Runnable() {
            @Override
            public void run() {

                Map<String, String> Login = new HashMap<String, String>();
                String login_username = username.getText().toString().trim();
                String login_password = password.getText().toString().trim();
                Login.put("username", login_username);
                Login.put("password", login_password);
                //这里会返回post请求的返回信息
                strResult = HttpTools.getData(Login,"http://test.app.example/service/v22/appuserservice.php?action=login");
                // A failed request stops here with ERROR and never reaches the JSON parsing.
                if (strResult.equals("error"))
                    handler.sendEmptyMessage(HandlerConstants.ERROR);
                else {
                    JSONObject jsonObject=null;
                    String json_status=null;
                    try {
                        jsonObject = new JSONObject(strResult);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    } catch (org.json.JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // unparsable response: report it instead of failing on a null object
                        if (jsonObject == null) {
                            handler.sendEmptyMessage(HandlerConstants.ERROR);
                            return;
                        }
                        // Keys are read in order and the first missing one ends the block; uid
                        // comes before status, so a reply without uid leaves json_status null.
                        try {
                            uid = jsonObject.getString("uid");
                            json_status = jsonObject.getString("status");
                            nickname = jsonObject.getString("nickname");
                            scid = jsonObject.getString("scid");
                            sname = jsonObject.getString("sname");
                            iconpath = jsonObject.getString("iconpath");
                        } catch (org.json.JSONException e) {
                            e.printStackTrace();
                        }

                        // The null test sends a reply whose status could not be read down the
                        // rejection branch.
                        if (json_status != null && json_status.equals("1")) {
                            SharedPreferences.Editor editor = shared.edit();
                            editor.putString("uid", uid);
                            editor.putString("username",login_username);
                            editor.putString("nickname",nickname);
                            editor.putString("scid",scid);
                            editor.putString("sname",sname);
                            editor.putString("first",String.valueOf(false));  // 含义是已经不是第一次进入该程序
                            editor.putString("iconpath",iconpath);
                            // commit() writes synchronously, so the stored values exist before
                            // message 1 starts MainActivity.
                            editor.commit();

                            // The school id and name are kept in a second file alongside the
                            // copies in "shared".
                            SharedPreferences.Editor schooleditor = school_shared.edit();
                            schooleditor.putString("scid",scid);
                            schooleditor.putString("sname",sname);
                            schooleditor.commit();

                            handler.sendEmptyMessage(1);
                        } else {
                            // The finally block still sends 2 when "message" is missing, so the
                            // progress bar is always hidden; the toast then shows whatever message
                            // held before.
                            try {
                                message = jsonObject.getString("message");
                            } catch (org.json.JSONException e) {
                                e.printStackTrace();
                            } finally {
                                handler.sendEmptyMessage(2);
                            }
                        }
                    }
                }
            }

        }).start();
    }

    /**
     * Created on the main thread with the activity, so handleMessage runs there and may touch
     * views.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                mProgressBar.setVisibility(View.GONE);
                // Relies on LoginMainActivity.instance having been set before this screen was
                // reached.
                LoginMainActivity.instance.finish();
                Intent intent_login_ok = new Intent();
                intent_login_ok.setClass(LoginActivity.this,MainActivity.class);
                // CLEAR_TOP removes activities above an existing MainActivity instead of stacking
                // another.
                intent_login_ok.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_login_ok);
                LoginActivity.this.finish();
            }else if(msg.what == 2){
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(),message,1).show();
            } else if (msg.what == HandlerConstants.ERROR) {
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(
                        getApplicationContext(),
                        "您的网络出现异常，请检查！",
                        500).show();
            }
            // Unhandled codes fall through to the default Handler behaviour.
            super.handleMessage(msg);
        }
    };
}
