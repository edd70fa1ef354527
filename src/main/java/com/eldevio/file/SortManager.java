/*
 * Persists the chosen sort order as its id in its own private preferences file and turns the
 * stored id back into a SortType. The preferences handle is fetched on first use and cached in a
 * static field.
 */
package com.eldevio.file;

import android.content.Context;
import android.content.SharedPreferences;

import com.eldevio.file.model.SortType;

public class SortManager {

    private static final String KEY = "type";
    private static SharedPreferences sharedPreferences;

    private static void initSharedPreferences(Context context){
        if(sharedPreferences == null){
            sharedPreferences = context.getSharedPreferences("sort",Context.MODE_PRIVATE);
        }
    }

    public static void saveType(Context context,SortType sortType){
        initSharedPreferences(context);

        sharedPreferences.edit().putInt(KEY, sortType.id).apply();
    }

    public static SortType getType(Context context){
        initSharedPreferences(context);
        // NAME is the default until a sort type has been saved.
        int id = sharedPreferences.getInt(KEY,SortType.NAME.id);
        return SortType.get(id);
    }
}
