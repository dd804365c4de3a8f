/*
 * An Activity subclass that adds nothing to Activity.
 */
package com.TordeLio;

import android.app.Activity;

public class myTrackedActivity extends Activity {
}
