package com.eldevio.file.adapter.holder;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.eldevio.file.R;

public class PathHolder extends RecyclerView.ViewHolder {
    private TextView textView;
    private View arrowView;

    public TextView getTextView() {
        return textView;
    }

    public PathHolder(@NonNull View view) {
        super(view);
        textView = view.findViewById(R.id.text);
        arrowView = view.findViewById(R.id.arrow);
    }

    /**
     * The text is escaped, and entries without an arrow are wrapped in <b>. The text is then parsed
     * as HTML, so the tag renders as bold rather than showing.
     */
    public void set(String text, boolean showArrow) {
        text = TextUtils.htmlEncode(text);
        if (!showArrow) text = "<b>" + text + "</b>";
        textView.setText(Html.fromHtml(text));

        // GONE rather than INVISIBLE, so the arrow takes no space on the last entry.
        arrowView.setVisibility(showArrow ? View.VISIBLE : View.GONE);
    }

    public void setOnClickListener(final Runnable action) {
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null action makes the tap do nothing.
                if (action != null) action.run();
            }
        });
    }
}
