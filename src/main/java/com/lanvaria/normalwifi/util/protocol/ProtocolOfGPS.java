package com.lanvaria.normalwifi.util.protocol;

/**
 * GPS flight protocol. Commands go out as the A5 ... 5A frames of ProtocolOfGPSD (the last one
 * is kept for getCData); the sticks, speed, headless and gimbal state go in a virtual-joystick
 * frame built on each call to packagingRocker.
 */
public class ProtocolOfGPS extends ProtocolOfGPSD {

    private static final byte CI_FLY_STATE = 0x1D;
    private static final byte CI_CALIBRATE = 0x06;
    private static final byte CI_JOYSTICK = 0x2F;

    // 0x01 high speed, 0x02 headless
    private byte flag = 0;
    private byte yunAction = 0;
    private byte yunValue = 0;

    private int waypointLen;
    private int waypointIndex;

    /**
     * Data is CH1..CH4, flag, gimbal action and gimbal value: A5 0D 2F 09 [7 bytes] XOR[2..10] 5A.
     */
    public byte[] packagingRocker(byte c1, byte c2, byte c3, byte c4) {
        byte[] send = {(byte) 0xA5, 13, CI_JOYSTICK, 9, c1, c2, c3, c4, flag, yunAction, yunValue, 0, 0x5A};
        for (int i = 2; i < 11; i++) {
            send[11] ^= send[i];
        }
        return send;
    }

    // asks for the simple parameters (version, product, limits)
    public void initGpsInfo() {
        setGpsParam();
    }

    // asks for a fly-state frame, which setPlaneData reads into mgpsInfo
    public void requestGpsInfo() {
        packageCaliMessage(CI_FLY_STATE, new byte[0], false);
    }

    // position hold, the mode in the command byte of the nav prefix
    public void setGpsHold(byte mode) {
        nav(5, mode);
    }

    public void calibrateAccelerometer() {
        calibrateImu();
    }

    public void calibrateMagnetometer() {
        calibrateMag();
    }

    public void calibrateGyroscope() {
        packageCaliMessage(CI_CALIBRATE, new byte[]{1}, false);
    }

    // ESC calibration
    public void calibrateDiantiao() {
        packageCaliMessage(CI_CALIBRATE, new byte[]{4}, false);
    }

    /**
     * Starts a new route: the following setWaypoint calls are numbered from 0 and carry len as
     * the command byte.
     */
    public void setWaypointLen(int len) {
        waypointLen = len;
        waypointIndex = 0;
    }

    public void setWaypoint(int lng, int lat, byte altitude, byte hoverTime, int speed) {
        setWaypoint(lat, lng, altitude & 0xff, hoverTime & 0xff, speed, waypointIndex++, waypointLen);
    }

    public void setGpsLock() {
        nav(7, 0);
    }

    public void setGpsStop() {
        setGpsPause();
    }

    public void setGpsTakeoff() {
        setGpsTakeOff();
    }

    public void setGpsRth() {
        setGpsRTH();
    }

    public void setSpeed(boolean fast) {
        flag = (byte) (fast ? flag | 0x01 : flag & ~0x01);
    }

    public void setHeadness(boolean headless) {
        flag = (byte) (headless ? flag | 0x02 : flag & ~0x02);
    }

    public void setYun(int action, int value) {
        yunAction = (byte) action;
        yunValue = (byte) value;
    }

    public void sendFollow(int lat, int lng) {
        setGpsFollowData(lat, lng, 0, 0, 0);
    }

    public void sendSelf(byte speed, byte header, byte gpsNum, int lat, int lng) {
        setGpsFollowData(lat, lng, speed & 0xff, header & 0xff, gpsNum & 0xff);
    }

    public void startFly() {
        setGpsGo();
    }

    public void clearGpsFunc() {
        setGpsDelAllWaypoint();
    }

    private void nav(int type, int cmd) {
        NavData navData = new NavData();
        navData.NavType.set((short) type);
        sendNavCmd(navData.getByteBuffer(), 0, cmd);
    }
}
