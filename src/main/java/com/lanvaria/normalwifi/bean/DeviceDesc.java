package com.lanvaria.normalwifi.bean;

/**
 * The device description (AppUtils.parseDeviceDescTxt). Strings are never null.
 */
public class DeviceDesc {
    private String firmware_version = "";
    private String product_type = "";
    private String protocol_version = "";
    /**
     * "1" is a dashcam.
     */
    private String device_type = "";
    private boolean support_projection;
    /**
     * 0: the live stream is taken from the device's address; 1: a local port per camera
     * (2224 front, 2225 rear); other values use port 2229. Negative means not described yet.
     */
    private int netMode = -1;

    public String getFirmware_version() {
        return firmware_version;
    }

    public void setFirmware_version(String firmware_version) {
        this.firmware_version = firmware_version;
    }

    public String getProduct_type() {
        return product_type;
    }

    public void setProduct_type(String product_type) {
        this.product_type = product_type;
    }

    public String getProtocol_version() {
        return protocol_version;
    }

    public void setProtocol_version(String protocol_version) {
        this.protocol_version = protocol_version;
    }

    public String getDevice_type() {
        return device_type;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public boolean isSupport_projection() {
        return support_projection;
    }

    public void setSupport_projection(boolean support_projection) {
        this.support_projection = support_projection;
    }

    public int getNetMode() {
        return netMode;
    }

    public void setNetMode(int netMode) {
        this.netMode = netMode;
    }
}
