/*
 * Drop-down menu offering two actions: opening the sort dialog and toggling dark mode. The layout
 * variant follows the activity's current mode, and each action dismisses the popup before acting.
 * Toggling mode restarts the main screen so the new theme is applied.
 */
package com.eldevio.file.popup;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

import com.eldevio.file.ActivityMain;
import com.eldevio.file.R;
import com.eldevio.file.base.BaseActivity;
import com.eldevio.file.dialog.SortDialog;
import com.eldevio.file.dialog.model.SortChangedListener;
import com.eldevio.file.utils.AppUtils;
import com.eldevio.file.utils.CacheUtils;

public class MenuPopup extends PopupWindow {

    private MenuPopup(final BaseActivity activity) {
        super(activity);

        View contentView = LayoutInflater.from(activity).inflate(
                activity.isDarkMode() ? R.layout.popup_menu_dark : R.layout.popup_menu,
                null);
        contentView.findViewById(R.id.sort).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The cast requires the hosting activity to implement SortChangedListener; any
                // other activity throws ClassCastException here.
                SortDialog.show(activity, (SortChangedListener) activity);
            }
        });

        contentView.findViewById(R.id.darkMode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Stores the inverted mode before relaunching, so the new ActivityMain reads the
                // updated value.
                CacheUtils.saveMode(activity, !activity.isDarkMode());
                Intent intent = new Intent(activity, ActivityMain.class);
                // CLEAR_TOP reuses or clears down to an existing ActivityMain instead of stacking
                // a second copy; finishing this activity removes the old themed screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.finish();
                // Zero transitions make the restart look like an in-place switch.
                activity.overridePendingTransition(0, 0);
            }
        });

        // Focusable lets a touch outside the popup or the Back key dismiss it.
        setFocusable(true);
        // 180 dp converted to pixels for the current screen density.
        setWidth(AppUtils.dp2px(180));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(ContextCompat.getDrawable(activity,  R.drawable.bg_popup_transparent));

        setContentView(contentView);
    }

    /**
     * A fresh popup is built per call and anchored directly under parent with no offset.
     */
    public static void show(BaseActivity activity, View parent) {
        MenuPopup menuPopup = new MenuPopup(activity);
        menuPopup.showAsDropDown(parent, 0, 0);
    }
}
