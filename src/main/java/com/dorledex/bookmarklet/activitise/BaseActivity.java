/*
 * Shared base for the app's screens: setUpToolbar installs the layout's toolbar as the support
 * action bar with a title, optionally showing the Up button.
 */
package com.dorledex.bookmarklet.activitise;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dorledex.bookmarklet.R;

public class BaseActivity extends AppCompatActivity {
    private Toolbar mToolbar;

    public void setUpToolbar(String title, boolean addActionBar) {
        // Call only after setContentView with a layout holding R.id.toolbar, or setTitle fails on
        // null.
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle(title);
        setSupportActionBar(mToolbar);
        if (addActionBar) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }
}
