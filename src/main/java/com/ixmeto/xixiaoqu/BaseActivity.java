/*
 * Base screen that the app's activities extend. onCreate hides the title bar and stores the screen
 * in the static instance. Except on one device brand, it also tints the status and navigation
 * bars. Subclasses use its helpers to open screens through IntentUtils with a slide animation,
 * show toasts and dialogs, and check login. Login counts as present when a non-empty "uid" value
 * is read from SharedPreferencesTools; if it is missing, LoginMainActivity is opened.
 */
package com.ixmeto.xixiaoqu;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.ixmeto.xixiaoqu.coolbeetle.wedget.IntentUtils;
import com.ixmeto.xixiaoqu.http.HttpUtil;
import com.ixmeto.xixiaoqu.utils.SharedPreferencesTools;

public class BaseActivity extends FragmentActivity
{

    /**
     * Only dismissed here; a null value means there is nothing to dismiss.
     */
    private Dialog progressDialog;
    /**
     * Overwritten by each BaseActivity's onCreate, so it refers to the most recently created one.
     */
    public static BaseActivity instance = null;
    public static final int REQUEST_CODE = 1000;
    private boolean mNeedBackGesture = false;

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
    public boolean isSupportSlide() {
        return true;
    }

    /**
     * On API 19 and above, the status bar is made translucent so the tint drawn behind it shows
     * through. Status and navigation bar tinting are then enabled with the colour #f8f8f8.
     */
    public void setStatusBarColor()
    {
        if (Build.VERSION.SDK_INT >= 19)
        {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setTintColor(Color.parseColor("#f8f8f8"));
        tintManager.setNavigationBarTintEnabled(true);
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before any content view is set, which subclasses do after calling
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        instance = this;
        // Case-insensitive brand match; on that brand both gesture setup and bar tinting are
        // skipped.
        if (!Build.BRAND.equalsIgnoreCase("Xiaomi"))
        {
            initGestureDetector();
            setStatusBarColor();
        }
    }

    private void initGestureDetector() {
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
            return super.dispatchTouchEvent(ev);
    }

    public void setNeedBackGesture(boolean needBackGesture) {
        mNeedBackGesture = needBackGesture;
    }

    /**
     * Does nothing when no dialog exists or it is already hidden; any exception from dismiss is
     * printed rather than thrown.
     */
    public void dismissProgressDialog()
    {
        try
        {
            if (progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }
    /**
     * Uses request code 0, so the three-argument overload takes its plain-start branch.
     */
    public void openActivity(Class<?> pClass)
    {
        openActivity(pClass, null,0);
    }

    public void openActivityForResult(Class<?> pClass,int requestCode)
    {
        openActivity(pClass, null,requestCode);
    }

    /**
     * Extras are copied into the intent only when a bundle is given. Both branches hand
     * requestCode to IntentUtils.startPreviewActivity. actityAnim is then called right after the
     * start, so the slide transition applies to this launch.
     */
    public void openActivity(Class<?> pClass, Bundle pBundle,int requestCode)
    {
        Intent pIntent = new Intent(this, pClass);
        if (pBundle != null)
        {
            pIntent.putExtras(pBundle);
        }
        if (requestCode==0){
            IntentUtils.startPreviewActivity(this, pIntent, 0);}
        else {IntentUtils.startPreviewActivity(this, pIntent, requestCode);}
        actityAnim();
    }

    public boolean hasNetWork()
    {
        return HttpUtil.isNetworkAvailable(this);
    }

    public void showShortToast(String pMsg)
    {
        Toast.makeText(this, pMsg, Toast.LENGTH_SHORT).show();
    }

    public void showCustomToast(String pMsg)
    {
    }

    /**
     * Calls FragmentActivity.finish directly, so any finish override in a subclass is bypassed.
     */
    public void defaultFinish()
    {
        super.finish();
    }

    public void defaultFinishNotActivityHelper()
    {
        super.finish();
    }

    public void actityAnim()
    {

         overridePendingTransition(R.anim.slide_in_right, R.anim.slide_right_out);
    }

    /**
     * The single View parameter lets a layout bind this through an android:onClick attribute.
     */
    public void doBack(View view)
    {
        this.onBackPressed();
    }
    /**
     * Reads the window attributes and writes the same object back after the window is sized to its
     * content. Decor padding is cleared so the content reaches the window edges, the window is
     * centred, and touching outside cancels it.
     */
    protected void displayDialog(Dialog dialog)
    {

        Window dialogWindow = dialog.getWindow();
        LayoutParams lp = dialog.getWindow().getAttributes();
        dialogWindow.setLayout(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        dialogWindow.setGravity(Gravity.CENTER);
        dialog.getWindow().setAttributes(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Same as displayDialog, but anchored to the bottom and with the decor padding left unchanged.
     */
    protected void displayBottomDialog(Dialog dialog){
        Window dialogWindow = dialog.getWindow();
        LayoutParams lp = dialog.getWindow().getAttributes();
        dialogWindow.setLayout(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialog.getWindow().setAttributes(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
    /**
     * 判断登陆状态
     */
    protected boolean checkLogin(){
        // Returns false and opens the login screen when "uid" is null or empty, so callers should
        // stop on false.
        boolean isLogin = false;
        SharedPreferencesTools spt = SharedPreferencesTools.getInstance(this);
        String userId = spt.getValue("uid");
        if (userId != null && !userId.isEmpty()) {
            isLogin = true;
        } else {
            Intent intent = new Intent(this, LoginMainActivity.class);
            startActivity(intent);
        }
        return isLogin;
    }

    /**
     * 启动登陆
     */
    protected void startLogin(){
        Intent intent = new Intent(this, LoginMainActivity.class);
        startActivity(intent);
    }

}
