package com.selrefen.smart;

/*
 *
 *写数据回调数据接口
 * */
public interface OnWriteDataListener {

    /**
     * 有数据可写入设备
     *
     * @param mTypeWrite 数据交互类型
     * @param mDataWrite 即将写入数据
     * @param isResponse 是否有应答
     */
    void onWriteData(byte mTypeWrite, byte[] mDataWrite, boolean isResponse);
}
