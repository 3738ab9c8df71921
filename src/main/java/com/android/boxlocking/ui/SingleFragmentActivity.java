/*
 * Base activity that shows the single fragment returned by createFragment inside
 * R.id.fragment_container, which the activity_fragment layout must provide.
 */
package com.android.boxlocking.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.android.boxlocking.R;

public abstract class SingleFragmentActivity extends FragmentActivity implements BoxLocked {

    public abstract Fragment createFragment();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager restores the earlier fragment into the container,
        // so adding another here would stack two; BoxLockedActivityTest checks that there is one
        // child after recreate.
        if (fragmentManager.findFragmentById(R.id.fragment_container) == null) {
            fragmentManager.beginTransaction()
                    .add(R.id.fragment_container, createFragment())
                    .commit();
        }
    }
}
