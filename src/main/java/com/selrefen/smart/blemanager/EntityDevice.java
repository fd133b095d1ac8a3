/*
 * Holds one Bluetooth device's name, address, signal strength and type, plus an optional room
 * assignment, and keeps a BluetoothDevice handle matched to the address. The address constructors
 * and setAddr resolve the handle from the default adapter; setDevice goes the other way, filling
 * name, address and type from a given handle.
 */
package com.selrefen.smart.blemanager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;

public class EntityDevice {

	private static final String TAG = "EntityDevice";
	
	private String Name;  
	private String Addr;  
	private short Rssi;  
	private int DeviceType;  
	/**
	 * Null after the no-argument constructor until setAddr or setDevice supplies it.
	 */
	private BluetoothDevice device;
	
	/**
	 * room stays null and roomType stays -1 until they are assigned.
	 */
	private String room = null;
	private int roomType = -1;
	
	public EntityDevice()
	{
		
	}
	
	public EntityDevice(String name, String addr, int deviceType) {  
		Name = name;  
		Addr = addr;  
		Rssi = 0;  
		DeviceType = deviceType;  
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(addr);
	}  
	
	public EntityDevice(String name, String addr, short rssi, int deviceType) {  
		Name = name;  
		Addr = addr;  
		Rssi = rssi;  
		DeviceType = deviceType; 
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(addr);
	}
  
	public String getName() {  
		return Name;  
	}  
  
	public void setName(String name) {  
		Name = name;  
	}  
  
	public String getAddr() {  
		return Addr;  
	}  
  
	public void setAddr(String addr) {  
		
		Addr = addr;  
		
		// A new handle is resolved only when none exists or the address differs ignoring case, so
		// a matching address keeps the current object.
		if(device == null)
		{
			device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(addr);
		}
		else
		{
			if(!device.getAddress().toLowerCase().equals(addr.toLowerCase()))
			{
				device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(addr);
			}
		}
	}  
  
	public short getRSSI() {  
		return Rssi;  
	}  
  
	public void setRSSI(short rssi) {  
		Rssi = rssi;  
	}
	
	public int getDeviceType() {  
		return DeviceType;  
	}  
	  
	public void setDeviceType(int deviceType) {  
		DeviceType = deviceType;  
	}
	
	public BluetoothDevice getDevice(){
		return device;
	}
	
	public void setRoom(String value){
		this.room = value;
	}
	
	public String getRoom(){
		return this.room;
	}
	
	public void setRoomType(int value){
		this.roomType = value;
	}

	public int getRoomType(){
		return this.roomType;
	}
	
	public void setDevice(BluetoothDevice device) {
		
		// A null device is ignored; setAddr then sees the same address and keeps this handle, and
		// a missing BluetoothClass leaves DeviceType unchanged.
		if(device != null)
		{
			this.device = device;
			this.setName(this.device.getName());
			this.setAddr(this.device.getAddress());
			
			BluetoothClass bluetoothClass = this.device.getBluetoothClass();
			
			if(bluetoothClass != null)
			{
				this.setDeviceType(bluetoothClass.getMajorDeviceClass());
			}
		}
	}

	
}
