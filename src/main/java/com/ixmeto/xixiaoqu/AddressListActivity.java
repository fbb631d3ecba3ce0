/*
 * Empty activity class with no layout or behavior of its own.
 */
package com.ixmeto.xixiaoqu;

import android.app.Activity;

public class AddressListActivity extends Activity{
}
