/*
 * Shows a single-choice list of sort orders with the saved one preselected. Picking a different
 * order saves it through SortManager and then notifies the listener; picking the current one
 * changes nothing.
 */
package com.eldevio.file.dialog;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.eldevio.file.R;
import com.eldevio.file.SortManager;
import com.eldevio.file.base.BaseActivity;
import com.eldevio.file.dialog.model.SortChangedListener;
import com.eldevio.file.model.SortType;

public class SortDialog {
    private MaterialDialog dialog;

    public static void show(BaseActivity a, SortChangedListener l) {
        new SortDialog(a, l).show();
    }

    private SortDialog(final BaseActivity context,final  SortChangedListener listener) {
        final SortType type = SortManager.getType(context);
        dialog = new MaterialDialog.Builder(context)
                .theme(context.isDarkMode() ? Theme.DARK : Theme.LIGHT)
                .title(R.string.sort_title)
                .items(R.array.sort_items)
                .itemsCallbackSingleChoice(type.id, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        if (type.id != which) {
                            // The chosen index maps back to a type: index 4 gives SIZE, and an
                            // index outside 0 to 5 would give NAME.
                            SortType t = SortType.get(which);

                            SortManager.saveType(context, t);

                            // A null listener is allowed; the choice is still saved.
                            if (listener != null) {
                                listener.onChanged(t);
                            }
                        }

                        return true;
                    }
                })
                .negativeText(R.string.cancel)
                .negativeColor(context.isDarkMode() ? BaseActivity.TEXT_COLOR_DARK_MODE : ContextCompat.getColor(context, R.color.accent))
                .build();
    }

    private void show() {
        dialog.show();
    }
}
