package com.dorvatro.ads;

import android.app.Activity;

/**
 * The SDK's in-app browser.
 */
public class BrowserActivity extends Activity {
}
