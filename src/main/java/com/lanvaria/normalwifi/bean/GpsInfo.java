package com.lanvaria.normalwifi.bean;

/**
 * Telemetry of the aircraft, filled from the flight state frames.
 */
public class GpsInfo {
    public byte rollGps, pitchGps, speedGpsV;
    public short yawGps, speedGpsH;
    public int distanceGps;
    /**
     * Volts, metres, degrees.
     */
    public double planeBatVal, heightGps, latitudePlane, longitudePlane;
    public byte planeSign, planeGpsNum, planeFlyMode, IsMotoUnlock, IsImuCalReq, IsMagCalReq,
            IsLowVoltage, MagCalState, RcIsFailed, IsAhrsRst, IsAltFailed, navState, IsAccCalReq,
            GyroFailed, BarometerFailed, MagFailed, OptFlowFailed, GpsFailed, isLanding, isUping,
            isReturn, isCircleFly, IsLowVtg2;
}
