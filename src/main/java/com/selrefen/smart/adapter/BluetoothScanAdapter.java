/*
 * Feeds a ListView with scanned Bluetooth devices from a list the caller passes in, showing per
 * row a signal icon chosen from the RSSI, the name and address after string-resource prefixes, and
 * a right chevron. The list is held by reference and read directly by getCount and getView, so
 * changes the caller makes appear once the view is refreshed. Lookups by address compare
 * upper-cased strings, so matching ignores letter case. An optional click listener, given at
 * construction or later, is attached to each row's chevron, whose tag carries the row position.
 */
package com.selrefen.smart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrefen.smart.R;
import com.selrefen.smart.blemanager.EntityDevice;

import java.util.List;

public class BluetoothScanAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater = null;
    private List<EntityDevice> list = null;
    private View.OnClickListener listener;

    public BluetoothScanAdapter(Context context, List<EntityDevice> list) {
        // Delegates with a null listener, so chevrons get no click handler until
        // setOnClickListener is called.
        this(context, list, null);
    }

    public BluetoothScanAdapter(Context context, List<EntityDevice> list, View.OnClickListener listener) {
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
        this.list = list;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public EntityDevice getItem(int position) {
        return list.get(position);
    }

    /**
     * Linear search returning the first device whose address equals BleAddr ignoring case, or null
     * when none matches or the list is null; BleAddr itself must be non-null.
     */
    public EntityDevice getItem(String BleAddr) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getAddr().toUpperCase().equals(BleAddr.toUpperCase())) {
                    return list.get(i);
                }
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the index of the first case-insensitive address match, which is the same id
     * getItemId(int) gives that row, or -1 when there is no match or no list.
     */
    public long getItemId(String BleAddr) {
        if (list != null) {
            String upperAddr = BleAddr.toUpperCase();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getAddr().toUpperCase().equals(upperAddr)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Same case-insensitive scan as getItemId(String), but it yields only whether some device
     * already has this address.
     */
    public boolean isRepeatAddr(String BleAddr) {
        String upperAddr = BleAddr.toUpperCase();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getAddr().toUpperCase().equals(upperAddr)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes effect for rows bound after the call; rows already on screen keep the listener they
     * were given.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ble_list, null);
            holder = new ViewHolder(convertView);
        }
        // Reading the tag works for both new and recycled views because the ViewHolder constructor
        // stores itself as the view's tag.
        holder = (ViewHolder) convertView.getTag();
        EntityDevice entity = list.get(position);
        int ImageResource = getImgResId(entity.getRSSI());
        holder.imgSignal.setImageResource(ImageResource);
        String temptext = mContext.getString(R.string.dev_name);
        holder.bleName.setText(temptext + entity.getName());
        temptext = mContext.getString(R.string.dev_addr);
        holder.bleAddr.setText(temptext + entity.getAddr());
        holder.imgRight.setImageResource(R.drawable.ic_chevron_right_black_24dp);
        // Without a listener the chevron keeps whatever handler a recycled row already had.
        if (listener != null) {
            holder.imgRight.setOnClickListener(listener);
        }
        // The position tag lets one shared listener tell which row's chevron was tapped.
        holder.imgRight.setTag(position);
        return convertView;
    }

    /**
     * 根据信号强度显示图片等级
     */
    private int getImgResId(short DBM) {
        //信号强度格式化为等级
        if (DBM >= -64) {
            // Bands are 14 dBm wide: for example -70 fails the first test and falls in [-78, -64),
            // giving stat_4_1, while anything below -120 gives stat_0_1.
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
     * Caches the row's child views; the room and type text views of the shared ble_list layout are
     * hidden because these rows show only name and address.
     */
    class ViewHolder {
        ImageView imgSignal;
        TextView bleName;
        TextView bleAddr;
        ImageView imgRight;

        public ViewHolder(View convertView) {
            imgSignal = convertView.findViewById(R.id.img_left);
            bleName = convertView.findViewById(R.id.text_name);
            bleAddr = convertView.findViewById(R.id.text_addr);
            imgRight = convertView.findViewById(R.id.img_right);
            convertView.findViewById(R.id.text_room).setVisibility(View.GONE);
            convertView.findViewById(R.id.text_type).setVisibility(View.GONE);
            convertView.setTag(this);
        }
    }
}
