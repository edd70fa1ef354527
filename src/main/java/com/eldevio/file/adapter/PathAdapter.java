/*
 * Shows a list of files as a tappable path trail in a RecyclerView. Each row gets the file's
 * display name from AppFileUtils, an arrow after every entry except the last, and a tap handler
 * that passes the row's File to the listener. The list is held by reference, not copied.
 */
package com.eldevio.file.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.eldevio.file.R;
import com.eldevio.file.adapter.holder.PathHolder;
import com.eldevio.file.adapter.model.ItemPathClickListener;
import com.eldevio.file.base.BaseActivity;
import com.eldevio.file.utils.AppFileUtils;

import java.io.File;
import java.util.ArrayList;

public class PathAdapter extends RecyclerView.Adapter<PathHolder> {
    private final ArrayList<File> files;
    private final LayoutInflater inflater;
    private  BaseActivity activity;
    private final ItemPathClickListener itemPathClickListener;

    public PathAdapter(Context context, ArrayList<File> f, ItemPathClickListener listener) {
        files = f;
        inflater = LayoutInflater.from(context);
        // The context must be a BaseActivity or this cast throws; its dark-mode flag picks the
        // text color.
        activity = (BaseActivity) context;
        itemPathClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return files == null ? 0 : files.size();
    }

    @NonNull
    @Override
    public PathHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View row = inflater.inflate(R.layout.cell_path, null);
        return new PathHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull PathHolder holder, int position) {
        final File file = files.get(position);

        if (activity.isDarkMode()) {
            holder.getTextView().setTextColor(BaseActivity.TEXT_COLOR_DARK_MODE);
        }
        // With three files, positions 0 and 1 show an arrow, while position 2 is shown bold with
        // no arrow.
        holder.set(AppFileUtils.getFileName(holder.itemView.getContext(), file), position < getItemCount() - 1);
        holder.setOnClickListener(new Runnable() {
            @Override
            public void run() {
                // The File is captured at each bind, so a recycled holder reports the file it now
                // shows.
                itemPathClickListener.onItemClick(file);
            }
        });
    }
}
