/*
 * Shows devices by room: each row of the shared ble_list layout displays the room name in bold
 * white, the device address, the room type's name from a string array, a room-type picture
 * resolved by name at runtime and a signal icon from the RSSI. The adapter also keeps one selected
 * position; setSelectPosition stores it and refreshes the list, getView paints that row with a
 * highlight colour and the rest with the customer drawable, and getSelectItem returns the device
 * there. The list is held by reference, and count and item lookups tolerate a null list.
 */
package com.selrefen.smart.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrefen.smart.R;
import com.selrefen.smart.blemanager.EntityDevice;
import com.selrefen.smart.util.BasicsUtil;

import java.util.List;

public class RoomDeviceAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater = null;
    private List<EntityDevice> deviceList = null;
    //默认选中项
    private int defaultSelection = -1;

    /**
     * ViewHolder
     */
    class ViewHolder {
        ImageView imgSignal;

        TextView bleAddr;
        ImageView imgRoomType;
        TextView roomName;
        TextView roomType;

        /**
         * Styles the row once at inflation: hides the name text, makes the room name bold white,
         * clears the right image's background and sizes the room-type image to 58 dp square; it
         * reads the outer adapter's context, so it is created through an adapter instance.
         */
        public ViewHolder(View convertView) {
            imgRoomType = convertView.findViewById(R.id.img_left);//房间类型图片
            roomName = convertView.findViewById(R.id.text_room);//房间名称
            roomType = convertView.findViewById(R.id.text_type);//房间类型
            bleAddr = convertView.findViewById(R.id.text_addr);//蓝牙mac地址
            // Here the right-hand image shows signal strength rather than a chevron.
            imgSignal = convertView.findViewById(R.id.img_right);

            convertView.findViewById(R.id.text_name).setVisibility(View.GONE);

            //修改room name 字体
            roomName.setTextColor(Color.WHITE); //设置字体颜色
            roomName.setTextSize(16);//设置字体大小
            TextPaint tp = roomName.getPaint();
            tp.setFakeBoldText(true);//设置加粗

            imgSignal.setBackgroundResource(0);
            imgSignal.setColorFilter(0xffffff);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imgRoomType.getLayoutParams();
            layoutParams.width = BasicsUtil.dp2px(context, 58);
            // Height copies the converted width so the picture stays square at any screen density.
            layoutParams.height = layoutParams.width;
            imgRoomType.setLayoutParams(layoutParams);
            imgRoomType.requestLayout();

            // Storing the holder as the tag lets getView fetch it for both new and recycled rows.
            convertView.setTag(this);
        }
    }

    public RoomDeviceAdapter(Context context, List<EntityDevice> list) {
        this.context = context;
        deviceList = list;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // A null list shows as empty instead of failing.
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ble_list, null);
            holder = new ViewHolder(convertView);
        }
        holder = (ViewHolder) convertView.getTag();
        EntityDevice entity = deviceList.get(position);
        int ImageResource = getImgResId(entity.getRSSI());
        holder.imgSignal.setImageResource(ImageResource);

        holder.roomName.setText(entity.getRoom());
        String temp = context.getString(R.string.dev_addr);
        holder.bleAddr.setText(temp + entity.getAddr());
        temp = context.getString(R.string.dev_room_type);
        String[] roomTypes = context.getResources().getStringArray(R.array.type_list);
        // The room type is used directly as an index into type_list, so it must lie between 0 and
        // that array's length minus one.
        holder.roomType.setText(temp + roomTypes[entity.getRoomType()]);
        // The picture is found by building a resource name from the room type, e.g. type 3 gives
        // icon_yeelight_room_type_3, and looking it up among the app package's mipmaps;
        // getIdentifier returns 0 when no such resource exists.
        String pictureName = "icon_yeelight_room_type_" + entity.getRoomType();
        Log.e("getView", "图片名称:" + pictureName);
        int RoomImage = context.getResources().getIdentifier(pictureName, "mipmap", "com.selrefen.smart");
        holder.imgRoomType.setImageResource(RoomImage);
        //显示选中背景颜色
        if (position == defaultSelection) {
            convertView.setBackgroundColor(0x46ddffac);
        } else {
            convertView.setBackgroundResource(R.drawable.customer);
        }
        return convertView;
    }

    /**
     * Returns the row index of the first address match ignoring case, or -1 when there is none or
     * the list is null.
     */
    public long getItemId(String BleAddr) {
        if (deviceList != null) {
            String upperAddr = BleAddr.toUpperCase();
            for (int i = 0; i < deviceList.size(); i++) {
                if (deviceList.get(i).getAddr().toUpperCase().equals(upperAddr)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Reports only whether some device already has this address, comparing upper-cased strings.
     */
    public boolean isRepeatAddr(String BleAddr) {
        String upperAddr = BleAddr.toUpperCase();
        for (int i = 0; i < deviceList.size(); i++) {
            if (deviceList.get(i).getAddr().toUpperCase().equals(upperAddr)) {
                return true;
            }
        }
        return false;
    }


    /**
     * 设置选中的position.
     */
    public void setSelectPosition(int position) {
        // A position outside the list is ignored and the selection stays as it was.
        // notifyDataSetChanged redraws the rows so the highlight moves.
        if (position < 0 || position >= deviceList.size()) {
            return;
        }
        defaultSelection = position;
        notifyDataSetChanged();
    }

    public int getSelectPosition() {
        // Stays -1 until a valid position has been set.
        return defaultSelection;
    }

    /**
     * 获取当前选中的item
     *
     * @return 选中的item
     */
    public EntityDevice getSelectItem() {
        int selectPosition = getSelectPosition();

        // A negative position means nothing has been selected, so null is returned without reading
        // the list.
        if (selectPosition < 0) {
            return null;
        }

        return getItem(selectPosition);
    }

    /**
     * 根据信号强度显示图片等级
     */
    private int getImgResId(short DBM) {
        //信号强度格式化为等级
        if (DBM >= -64) {
            // Same 14 dBm bands as the scan list: -100 lies in [-106, -92) and maps to stat_2_1.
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
}
