/*
 * Feeds a list of Storage entries to an AdapterView, one row per entry with its icon, its name,
 * and its total and free space as readable sizes. A null list counts as empty.
 */
package com.eldevio.file.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevio.file.R;
import com.eldevio.file.model.Storage;
import com.eldevio.file.utils.AppFileUtils;

import java.util.ArrayList;

public class StorageAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Storage> data;
    private LayoutInflater inflater;

    public StorageAdapter(Context context, ArrayList<Storage> list) {
        this.context = context;
        data = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids do not stay stable across list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View row = inflater.inflate(R.layout.cell_storage, null);

        Storage st = (Storage) getItem(i);

        ImageView iconView = row.findViewById(R.id.icon);
        TextView nameView = row.findViewById(R.id.name);
        TextView desView = row.findViewById(R.id.des);

        iconView.setImageResource(st.res);
        nameView.setText(st.name);
        // Builds two lines: the total-space label with the volume's total bytes, then the
        // available label with its free bytes, each formatted by getFileSizeString.
        desView.setText(context.getString(R.string.total_space) + ": " + AppFileUtils.getFileSizeString(st.file.getTotalSpace()) + "\n" +
                context.getString(R.string.available) + ": " + AppFileUtils.getFileSizeString(st.file.getFreeSpace()));

        return row;
    }
}
