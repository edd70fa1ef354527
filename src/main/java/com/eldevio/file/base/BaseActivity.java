/*
 * Base for app activities that applies the cached dark-theme choice on creation and exposes it to
 * adapters and dialogs.
 */
package com.eldevio.file.base;

import android.graphics.Color;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.eldevio.file.R;
import com.eldevio.file.utils.AppUtils;
import com.eldevio.file.utils.CacheUtils;

public abstract class BaseActivity extends AppCompatActivity {
    public static final int TEXT_COLOR_DARK_MODE = Color.parseColor("#F4F4F4");
    private boolean darkMode = false;

    public boolean isDarkMode() {
        return darkMode;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.initValues(this);

        darkMode = CacheUtils.isDarkTheme(this);
        // The theme is set after super.onCreate but before a subclass inflates its content, so its
        // views use the dark style.
        if (darkMode) setTheme(R.style.AppThemeDark);
    }

    public BaseActivity getActivity() {
        return this;
    }
}
