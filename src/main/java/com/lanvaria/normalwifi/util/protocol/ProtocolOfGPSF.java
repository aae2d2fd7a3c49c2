package com.lanvaria.normalwifi.util.protocol;

/**
 * GPS protocol of the F models: the same frames as ProtocolOfGPS, which holds the calibrate,
 * take-off, land, return-home and headless commands ProtocolManager sends here.
 */
public class ProtocolOfGPSF extends ProtocolOfGPS {
}
