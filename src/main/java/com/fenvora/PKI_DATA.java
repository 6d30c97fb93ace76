/*
 * Holds one byte array, empty at start; the string setter and getter convert with the platform
 * default charset.
 */
package com.fenvora;

/**
 * 数据对象：同一份数据的字节与字符串两种形式
 */
public class PKI_DATA {

    private byte[] value = new byte[0];

    public byte[] getValue() {
        return value;
    }

    public String getValueString() {
        return new String(value);
    }

    public void setValueString(String data) {
        value = data.getBytes();
    }

    public void setByteValue(byte[] data) {
        value = data;
    }
}
