package com.lanvaria.normalwifi.util.protocol;

/**
 * GPS protocol of the WS models: Protocol1's 13-byte frame and flag bytes, cleared through
 * Protocol1's clearFlag1 and clearFlag2.
 */
public class ProtocolOfGPSWS extends Protocol1 {
}
