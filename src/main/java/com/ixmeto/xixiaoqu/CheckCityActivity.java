/*
 * Shows the activity_check_city layout and has no other behaviour.
 */
package com.ixmeto.xixiaoqu;

import android.app.Activity;
import android.os.Bundle;

public class CheckCityActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_city);
    }
}
