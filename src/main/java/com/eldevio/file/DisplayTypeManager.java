/*
 * Persists the chosen file display type as its id in a private preferences file and reads it back.
 * The preferences handle is fetched once, from the first context given, and kept in a static field
 * for later calls.
 */
package com.eldevio.file;

import android.content.Context;
import android.content.SharedPreferences;

import com.eldevio.file.model.DisplayType;

public class DisplayTypeManager {

    private static final String KEY = "type";
    private static SharedPreferences sharedPreferences;

    private static void initSharedPreferences(Context context){
        if(sharedPreferences == null){
            sharedPreferences = context.getSharedPreferences("display_type",Context.MODE_PRIVATE);
        }
    }

    public static void saveType(Context context,DisplayType displayType){
        initSharedPreferences(context);

        sharedPreferences.edit().putInt(KEY, displayType.id).apply();
    }

    public static DisplayType getType(Context context){
        initSharedPreferences(context);
        // Only the grid id maps to GRID; a missing value or any other id falls back to LIST.
        int type = sharedPreferences.getInt(KEY,DisplayType.LIST.id);
        if(type == DisplayType.GRID.id){
            return DisplayType.GRID;
        }
        return DisplayType.LIST;
    }
}
