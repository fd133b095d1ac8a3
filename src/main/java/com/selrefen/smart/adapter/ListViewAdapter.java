/*
 * Binds a list of Bluetooth devices to a grid-style item layout, filling each cell with a fixed
 * Bluetooth icon, the prefixed name and address, the raw RSSI as text and a chevron image. The
 * list is kept by reference and read on every call, and address lookups compare upper-cased
 * strings so letter case does not matter.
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

import java.util.ArrayList;

public class ListViewAdapter extends BaseAdapter{
    private LayoutInflater inflater;
    private ArrayList<EntityDevice> list;
    private Context mContext;
 
    public ListViewAdapter(Context context, ArrayList<EntityDevice> list) {
    	mContext = context;
        inflater = LayoutInflater.from(mContext);
        this.list = list;
    }
 
    @Override
    public int getCount()
    {
        return list.size();
    }
 
    @Override
    public EntityDevice getItem(int position)
    {
        return list.get(position);
    }
 
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    /**
     * Returns the first device whose address matches BleAddr ignoring case, or null when none
     * does.
     */
    public EntityDevice getItem(String BleAddr) {
    	for(int i  = 0;i<list.size();i++){
    		if(list.get(i).getAddr().toUpperCase().equals(BleAddr.toUpperCase())){
    			return list.get(i);
    		}
    	}
    	return null;
    }
    /**
     * Reports only whether some device already carries this address, using the same
     * case-insensitive comparison.
     */
    public boolean isRepeatAddr(String BleAddr) {
    	for(int i  = 0;i<list.size();i++){
    		if(list.get(i).getAddr().toUpperCase().equals(BleAddr.toUpperCase())){
    			return true;
    		}
    	}
    	return false;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new cell is inflated and its views cached in the tag only when there is nothing to
        // recycle; otherwise the cached holder is reused.
        if (convertView == null) {
        	holder = new ViewHolder();
        	convertView = inflater.inflate(R.layout.dve_grid, null);
        	holder.bleImage = convertView.findViewById(R.id.image_ble);
        	holder.bleName = convertView.findViewById(R.id.text_ble_name);
        	holder.Addr = convertView.findViewById(R.id.text_ble_addr);
        	holder.Rssi = convertView.findViewById(R.id.text_rssi);
        	convertView.setTag(holder);
        } else {
        	holder = (ViewHolder) convertView.getTag();
        }
 
        EntityDevice entity = list.get(position);
        holder.bleImage.setImageResource(R.drawable.ic_ble);
        holder.bleName.setText(mContext.getText(R.string.dev_name).toString()+entity.getName());
        holder.Addr.setText(mContext.getText(R.string.dev_addr).toString()+entity.getAddr());
        // The RSSI is shown as a number after a literal label, not mapped to a signal icon as the
        // list adapters do.
        holder.Rssi.setText("信号："+entity.getRSSI());
        // The chevron is not kept in the holder, so it is looked up by id on each bind.
        ImageView img = convertView.findViewById(R.id.img_goto);
    	img.setImageResource(R.drawable.ic_chevron_right_black_24dp);
        return convertView;
    }
 
    class ViewHolder {
    	ImageView bleImage;
        TextView bleName;
        TextView Addr;
        TextView Rssi;
    }
}
