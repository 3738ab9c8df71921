/*
 * Base for single-fragment activities that keep the screen on while their window is shown, by
 * adding FLAG_KEEP_SCREEN_ON in onCreate.
 */
package com.android.boxlocking.ui;

import android.os.Bundle;
import android.view.WindowManager;

public abstract class WakefulActivity extends SingleFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
