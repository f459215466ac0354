/*
 * Activity whose action bar shows a custom layout with two image buttons instead of the title and
 * home icon. onCreate calls initActionBar, which installs the layout and makes this activity the
 * click listener of both buttons. onClick then switches MainActivity's shared slidingMenu between
 * screens 0 and 1, or shows a toast.
 */
package com.solrevo.medicalrecord.app.controller;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.solrevo.medicalrecord.app.R;

public class ActivityActionBar extends Activity implements View.OnClickListener {

    private ImageView menuButton, displayButton;

    private ActionBar actionBar;
    
    private void initActionBar() {
        // getActionBar returns null when the theme has no action bar, so this activity needs a
        // theme that provides one.
        actionBar = getActionBar();
        // 设置自定义的ActionBar
        actionBar.setCustomView(R.layout.actionbar);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        // Custom display must be enabled or the layout set above is not shown.
        actionBar.setDisplayShowCustomEnabled(true);

        menuButton = (ImageView) findViewById(R.id.actionbar_menu);
        displayButton = (ImageView) findViewById(R.id.actionbar_display);

        menuButton.setOnClickListener(this);
        displayButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 处理侧滑菜单逻辑
            case R.id.actionbar_menu: {
                // Screen 1 goes to screen 0, and any other screen goes to screen 1.
                if (MainActivity.slidingMenu.getCurrentScreen() == 1) {
                    MainActivity.slidingMenu.setCurrentScreen(0);
                } else {
                    MainActivity.slidingMenu.setCurrentScreen(1);
                }
                break;
            }
            case R.id.actionbar_display: {
                Toast.makeText(getApplicationContext(), "显示方式",
                        Toast.LENGTH_SHORT).show();
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
    }
}
