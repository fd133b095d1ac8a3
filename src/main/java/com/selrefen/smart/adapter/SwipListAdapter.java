/*
 * Supplies rows for a swipe-menu list of devices, showing a signal icon from the RSSI, the
 * prefixed name, room and address, and a chevron that can carry a click listener. It extends
 * BaseSwipListAdapter, enabling swipe on every row and returning false from both menu callbacks.
 * The device list is held by reference, and count and item lookups return 0 or null when it is
 * null.
 */
package com.selrefen.smart.adapter;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrefen.smart.R;
import com.selrefen.smart.blemanager.EntityDevice;
import com.selrefen.smart.userview.swipemenulistview.BaseSwipListAdapter;

import java.util.List;

public class SwipListAdapter extends BaseSwipListAdapter {
    private Context mContext;
    private List<EntityDevice> deviceList = null;
    private View.OnClickListener listener;

    public SwipListAdapter(Context context, List<EntityDevice> list) {
        // Delegates with a null listener, so chevrons stay without a handler until
        // setOnClickListener is called.
        this(context, list, null);
    }

    public SwipListAdapter(Context context, List<EntityDevice> list, View.OnClickListener listener) {
        this.mContext = context;
        this.deviceList = list;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return deviceList != null ? deviceList.size() : 0;
    }

    @Override
    public EntityDevice getItem(int position) {
        return deviceList != null ? deviceList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Affects only rows bound after the call.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflated with the application context; the holder constructor then tags the view
            // with itself, which the next line reads back.
            convertView = View.inflate(mContext.getApplicationContext(), R.layout.ble_list, null);
            holder = new ViewHolder(convertView);
        }
        holder = (ViewHolder) convertView.getTag();
        EntityDevice entity = deviceList.get(position);
        int ImageResource = getImgResId(entity.getRSSI());
        holder.imgSignal.setImageResource(ImageResource);
        String temp = mContext.getString(R.string.dev_name);
        holder.bleName.setText(temp + entity.getName());
        temp = mContext.getString(R.string.dev_room);
        // With a null room the room text is left untouched, so a recycled row keeps what that view
        // last displayed.
        if (entity.getRoom() != null) {
            holder.roomName.setText(temp + entity.getRoom());
        }
        temp = mContext.getString(R.string.dev_addr);
        holder.bleAddr.setText(temp + entity.getAddr());
        holder.imgRight.setImageResource(R.drawable.ic_chevron_right_black_24dp);
        // Only set when present, so a recycled chevron keeps its earlier listener if none is
        // configured.
        if (listener != null) {
            holder.imgRight.setOnClickListener(listener);
        }
        // The position tag lets the shared listener find which row's chevron was tapped.
        holder.imgRight.setTag(position);
        return convertView;
    }

    @Override
    public boolean getSwipEnableByPosition(int position) {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    /**
     * 根据信号强度显示图片等级
     */
    private int getImgResId(short DBM) {
        //信号强度格式化为等级
        if (DBM >= -64) {
            // A reading of exactly -64 already counts as the strongest band, and -121 fails every
            // range and gets stat_0_1.
            return R.mipmap.stat_5_1;
        } else if (DBM < -64 && DBM >= -78) {
            return R.mipmap.stat_4_1;
        } else if (DBM < -78 && DBM >= -92) {
            return R.mipmap.stat_3_1;
        } else if (DBM < -92 && DBM >= -106) {
            return R.mipmap.stat_2_1;
        } else if (DBM < -106 && DBM >= -120) {
            return R.mipmap.stat_1_1;
        } else {
            return R.mipmap.stat_0_1;
        }
    }

    /**
     * Holds the row's views and hides only the type text, since these rows show name, room and
     * address.
     */
    class ViewHolder {
        ImageView imgSignal;
        TextView bleName;
        TextView roomName;
        TextView bleAddr;
        ImageView imgRight;

        public ViewHolder(View convertView) {
            imgSignal = convertView.findViewById(R.id.img_left);
            bleName = convertView.findViewById(R.id.text_name);
            roomName = convertView.findViewById(R.id.text_room);
            bleAddr = convertView.findViewById(R.id.text_addr);
            imgRight = convertView.findViewById(R.id.img_right);
            convertView.findViewById(R.id.text_type).setVisibility(View.GONE);
            convertView.setTag(this);
        }
    }
}
