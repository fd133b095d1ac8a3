package com.selrefen.smart.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Room types of the register dialogs' spinner; the position is the stored RoomType.
 */
public class RoomTypeListAdapter extends ArrayAdapter<String> {

    public RoomTypeListAdapter(Context context, String[] typeList) {
        super(context, android.R.layout.simple_spinner_item, typeList);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
