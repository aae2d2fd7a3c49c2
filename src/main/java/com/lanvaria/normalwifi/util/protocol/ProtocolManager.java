/*
 * Keeps four control channel bytes and three trim values, and passes user commands on to a set of
 * protocol objects. The byte channel setters add the matching trim and the current speed and clamp
 * the result, and packaging() hands the four stored bytes to protocolGps to build the control
 * packet. Commands such as take-off, landing, stop, lock and calibration go out to several
 * protocol objects, and each keeps its own flags. setSpeed should come before the byte channel
 * setters, because they read the stored speed. The update methods build fixed frames and do not
 * touch any state.
 */
package com.lanvaria.normalwifi.util.protocol;

import com.lanvaria.normalwifi.bean.GpsInfo;
import com.lanvaria.normalwifi.util.AppUtils;

public class ProtocolManager {

    /**
     * Each channel starts at 0x80 (128 unsigned), the midpoint of the 0..255 range that the
     * setters clamp to.
     */
    private byte channel1 = (byte) 0x80;
    private byte channel2 = (byte) 0x80;
    private byte channel3 = (byte) 0x80;
    private byte channel4 = (byte) 0x80;

    /**
     * Trims are centred at 128, and a setter uses trim - 128 as a signed offset, so a trim of 128
     * adds nothing. trim1 drives channel4, trim2 drives channel1 and trim4 drives channel2;
     * channel3 has no trim.
     */
    private int trim1 = 128;
    private int trim2 = 128;
    private int trim4 = 128;

    private int protocolType;
    /**
     * Set by setSpeed and passed to changeXonSpeedB by the byte channel setters, so they use the
     * speed set last, or 0 before any call.
     */
    private int speed;




    /**
     * Each protocol object keeps its own state. The command methods below call into several of
     * them, but only protocolGps builds the rocker packet and holds the GPS info.
     */
    private Protocol1 protocol1 = new Protocol1();
    private ProtocolOfQuanzhi protocolHuiYuan = new ProtocolOfQuanzhi();
    private ProtocolOfGPS protocolGps = new ProtocolOfGPS();
    private ProtocolOfGPSH protocolGps_H = new ProtocolOfGPSH();
    private ProtocolOfGPSWS protocolGps_WS = new ProtocolOfGPSWS();
    private ProtocolOfGPSD protocolGps_D = new ProtocolOfGPSD();
    private ProtocolOfGPSF protocolGps_F = new ProtocolOfGPSF();



    /**
     * Only protocolGps is asked to build the packet, from the four channel bytes as they stand.
     */
    public byte[] packaging() {

        return protocolGps.packagingRocker(channel1, channel2, channel3, channel4);
    }

    public void calibration() {

    }

    public void delAllGpsWaypoint() {
    }

    public void getWaypointParam() {
    }

    public void recoverSetting() {
    }

    /**
     * Unlike the byte overloads, the int setters take the speed factor from the caller and apply
     * no trim or clamping.
     */
    public void setChannel1(int value, double spV) {
        channel1 = AppUtils.changeXonSpeedB(value, spV);
    }

    public void setChannel2(int value, double spV) {
        channel2 = AppUtils.changeXonSpeedB(value, spV);
    }

    public void setChannel3(int value, double spV) {
        channel3 = AppUtils.changeXonSpeedB(value, spV);
    }

    public void setChannel4(int value, double spV) {
        channel4 = AppUtils.changeXonSpeedB(value, spV);
    }


    // applies the trim offset to the raw stick value, clamped at the upper and lower ends
    public void setChannel1(byte channel1) {
        // The parameter is a signed byte, but casting the sum back to byte keeps the same low 8
        // bits as the unsigned sum: with trim2 at 138 and a raw 200, (byte)(10 - 56) gives 210.
        // Only sums outside 0..255 need overriding, which the two checks on the unsigned temp1
        // handle: raw 250 with trim 138 gives 260, which becomes 0xff.
        byte temp = (byte) (trim2 - 128 + channel1);
        int temp1 = channel1 & 0xff;
        if (trim2 - 128 + (temp1) > 255) {
            temp = (byte) 0xff;
        }
        if ((temp1) + (trim2 - 128) < 0) {
            temp = 0;
        }
        // The result goes back into the parameter first, then into the field that the parameter
        // shadows.
        channel1 = AppUtils.changeXonSpeedB(temp & 0xff, speed);
        this.channel1 = channel1;

    }

    public void setChannel2(byte channel2) {
        byte temp = (byte) (trim4 - 128 + channel2);
        int temp1 = channel2 & 0xff;
        if (trim4 - 128 + (temp1) > 255) {
            temp = (byte) 0xff;
        }
        // This channel's floor is 1, not 0: a sum of 0 or less, for example raw 10 with trim4 at
        // 100, becomes 1.
        if ((temp1) + (trim4 - 128) <= 0) {
            temp = 1;
        }
        channel2 = AppUtils.changeXonSpeedB(temp & 0xff, speed);
        this.channel2 = channel2;
    }

    public void setChannel3(byte channel3) {

        // Channel 3 is stored as given, with no trim, clamping or speed applied.
        this.channel3 = channel3;

    }


    public void setChannel4(byte channel4) {
        // Same clamping to 0..255 as setChannel1, but offset by trim1.
        byte temp = (byte) (trim1 - 128 + channel4);
        int temp1 = channel4 & 0xff;
        if (trim1 - 128 + (temp1) > 255) {
            temp = (byte) 0xff;
        }
        if ((temp1) + (trim1 - 128) < 0) {
            temp = 0;
        }

        channel4 = AppUtils.changeXonSpeedB(temp & 0xff, speed);
        this.channel4 = channel4;
    }

    public void setTrim1(int trim) {
        this.trim1 = trim;
        // Resets the channel to 128 shifted by 40% of the trim offset, truncated by the narrowing
        // cast. Trim 178 gives 128 + 20 = 148 (0x94), and trim 129 gives 128.4, stored as 128. A
        // later setChannel4 call overwrites this value.
        channel4 = (byte) (128 + (trim - 128) * 0.4);
    }

    public void setTrim2(int trim) {
        this.trim2 = trim;
        channel1 = (byte) (128 + (trim - 128) * 0.4);
    }

    public void setTrim4(int trim) {
        this.trim4 = trim;
        channel2 = (byte) (128 + (trim - 128) * 0.4);
    }

    /**
     * The getters return the raw signed byte, so mask with 0xff to read values above 127.
     */
    public byte getChannel1() {
        return channel1;
    }

    public byte getChannel2() {
        return channel2;
    }

    public byte getChannel3() {
        return channel3;
    }

    public byte getChannel4() {
        return channel4;
    }

    public void getInformation() {
        protocolGps.initGpsInfo();
    }

    public void getStatus() {
        protocolGps.requestGpsInfo();
    }

    public void setGPSMode(byte mode) {
        protocolGps.setGpsHold(mode);
    }

    /**
     * Each protocol object gets its own form of the calibration call; protocolGps_WS is not called
     * here.
     */
    public void calibrateAccelerometer() {
        protocol1.calibration();
        protocolHuiYuan.calibration();
        protocolGps.calibrateAccelerometer();
        protocolGps_H.calibrateLevel();
        protocolGps_D.calibrateImu();
        protocolGps_F.calibrateAccelerometer();

    }

    public void calibrateMagnetometer() {
        protocolGps.calibrateMagnetometer();
        protocolGps_H.calibrateCompass();
        protocolGps_D.calibrateMag();
        protocolGps_F.calibrateMagnetometer();
    }

    public void calibrateGyroscope() {
        protocolGps.calibrateGyroscope();
    }

    public void calibrateDiantiao() {
        protocolGps.calibrateDiantiao();
    }

    public void setFlightParam(boolean goalLock, int setheight, int control, int goalSpeed) {
    }

    public void setWaypointParam(byte p1, byte p2, byte p3) {
    }

    public void setWaypointLen(int len) {
        protocolGps.setWaypointLen(len);
    }


    public void startCircleFly() {

    }


    public void setWaypoint(int lon, int lat, byte x, byte y, int info) {
        protocolGps.setWaypoint(lon, lat, x, y, info);
    }

    public void setGpsHome(int lon, int lat) {

    }

    /**
     * protocolGps gets a separate lock or unlock call, while protocol1 and protocolHuiYuan receive
     * the flag itself.
     */
    public void setLock(boolean lock) {
        if (lock)
            protocolGps.setGpsLock();
        else
            protocolGps.setGpsUnlock();
        protocol1.setLock(lock);
        protocolHuiYuan.setLock(lock);
    }

    public void stop() {
        protocol1.stop();
        protocolHuiYuan.stop();
        protocolGps.setGpsStop();
        protocolGps_H.setStop();
        protocolGps_D.stop(true);
    }

    public void setOneKeyFly() {
        protocol1.setOneKeyFly(true);
        protocolHuiYuan.setOneKeyFly(true);
        protocolGps.setGpsTakeoff();
        protocolGps_H.setTakeoff();
        protocolGps_D.setGpsTakeOff();
        protocolGps_F.setGpsTakeoff();
    }

    public void setOneKeyDown() {
        protocol1.setOneKeyDown(true);
        protocolHuiYuan.setOneKeyDown(true);
        protocolGps.setGpsLand();
        protocolGps_H.setComeLand();
        protocolGps_D.setGpsLand();
        protocolGps_F.setGpsLand();
    }

    public void rth() {
        protocolGps.setGpsRth();
        protocolGps_H.setRth();
        protocolGps_D.setGpsRTH();
        protocolGps_F.setGpsRth();


    }

    public void startFollowFly() {
    }

    public void setFollow(boolean startFollow) {

    }

    public void setPhotoState(boolean state) {

    }

    public void setVideoState(boolean state) {

    }

    public void setDataLen(int len) {

    }



    public void setSpeed(int speed) {
        // protocolGps is passed true whatever the speed value; the number itself is kept here for
        // the byte channel setters.
        this.speed = speed;
        protocol1.setLocalSpeed(speed);
        protocolHuiYuan.setLocalSpeed(speed);
        protocolGps.setSpeed(true);
    }

    public void roll() {
        protocol1.roll();
        protocolHuiYuan.roll();

    }

    public void setLightOn(boolean b) {

    }


    public void noHead(boolean b) {
        protocol1.noHead(b);
        protocolHuiYuan.noHead(b);
        protocolGps.setHeadness(b);
        protocolGps_H.setNoHead(b);
        // protocolGps_D takes a mode number instead of a flag: 2 when headless is on, 0 when off.
        protocolGps_D.setGpsMode(b ? 2 : 0);
        protocolGps_F.setHeadness(b);
    }


    public void setPTZ(int userid, int pitch) {
        protocolGps.setYun(userid, pitch);
    }

    public void sendFollow(int follow, int userId) {
        protocolGps.sendFollow(follow, userId);
    }

    public void sendSelf(byte backward, byte voiceLight, byte rocker, int joyHight, int spackStoke) {
        protocolGps.sendSelf(backward, voiceLight, rocker, joyHight, spackStoke);
    }

    public void startPointFly() {
        protocolGps.startFly();
    }

    public void cancelGpsFunc() {
        protocolGps.clearGpsFunc();

    }
    /**
     * protocolGps_H is cleared here through clearGpsFunc, while clearFlag2 does not call it.
     */
    public void clearFlag1(){
        protocol1.clearFlag1();
        protocolHuiYuan.clearFlag1();
        protocolGps_H.clearGpsFunc();
        protocolGps_WS.clearFlag1();

    }
    public void clearFlag2(){
        protocol1.clearFlag2();
        protocolHuiYuan.clearFlag2();
        protocolGps_WS.clearFlag2();
    }

    public GpsInfo getGpsInfo() {

        // Returns the object held in protocolGps's field, not a copy made here.
        return protocolGps.mgpsInfo;
    }

    public byte[] packagingUpdate() {
        // Only bytes 1 to 3 are set; byte 0 and bytes 4 onwards stay zero.
        byte[] packet = new byte[1032];
        packet[1] = (byte) 0xfd;
        packet[2] = 2;
        packet[3] = 4;
        return packet;
    }

    public byte[] sendUpdateNotify() {
        byte[] packet = new byte[8];
        packet[1] = (byte) 0xfb;
        packet[2] = 2;
        packet[3] = 0;
        packet[4] = (byte) 0xff;
        packet[5] = (byte) 0xff;
        // Java bytes are signed, so this adds -1 and -1 to get -2. Masking gives 0xfe, the same as
        // 255 + 255 = 510 masked to 8 bits.
        packet[6] = (byte) ((packet[4] + packet[5]) & 0xff);
        return packet;
    }

    public byte[] sendUpdateMsg() {
        // Bytes 4 to 7 are never set and stay zero, so the checksum below works out to 0 + 0 + 0 +
        // 0 + 0 + 4 = 4.
        byte[] packet = new byte[12];
        packet[1] = (byte) 0xfc;
        packet[2] = 6;
        packet[3] = 0;
        packet[8] = 0;
        packet[9] = 4;
        // checksum over the payload bytes 4..9
        packet[10] = (byte) ((packet[4] + packet[5] + packet[6] + packet[7] + packet[8] + packet[9]) & 0xff);

        return packet;
    }

}
