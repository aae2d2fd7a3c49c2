/*
 * Builds 20-byte control frames from state held in fields. Setters change the four stick channels,
 * the flag1 and flag2 bit fields, the distance bytes and the trim-derived channels, and
 * packaging() copies that state into a new array on every call. A frame is head 0x66, the length
 * byte, sixteen payload bytes, an XOR checksum over those payload bytes and the trailer 0x99. Flag
 * setters share one read-modify-write pattern: BufChangeHex splits the current flag byte into a
 * bit array, one element is changed, and the array is packed back through setCmd or setCmd1. No
 * frame build clears a flag, so callers must clear or toggle bits themselves.
 */
package com.lanvaria.normalwifi.util.protocol;

import com.lanvaria.normalwifi.util.AppUtils;
import com.lanvaria.normalwifi.util.BufChangeHex;

public class ProtocolOfQuanzhi {
    private static  final int PKG_LEN = 20;
    private static final byte head = 0x66;//帧头
    private static final byte tail = (byte) 0xA5;//帧尾固定
    private int speed;
    /**
     * Written into byte 1 of every frame; it equals PKG_LEN.
     */
    private byte length = 20;//帧长度
    /**
     * -128 is 0x80, the same byte setTrim produces for a trim of 128, and frames carry it in bytes
     * 2 to 5 until a setter runs.
     */
    private byte channel1 = -128;
    private byte channel2 = -128;
    private byte channel3 = -128;
    private byte channel4 = -128;
    /**
     * flag1 collects one-shot actions (calibration, stop, roll, one-key) and flag2 collects on/off
     * modes (follow, palm follow, hold, headless); they go to frame bytes 6 and 7.
     */
    private byte flag1 = 0x00;
    private byte flag2 = 0x00;
    private byte DistanceH = 0x00;
    private byte DistanceL = 0x00;
    private  byte  XpointH = 0x00;//基准X点的高8位
    private  byte  XpointL = 0x00; //基准X点的低8位
    private  byte  YpointH = 0x00;//基准Y点的高8位
    private  byte  YpointL = 0x00; //基准Y点的低8位
    private byte Reserve1 = 0x00;//保留
    private byte Reserve2 = 0x00;
    private byte Reserve3 = 0x00;
    private byte Reserve4 = 0x00;
    /**
     * Recomputed on every packaging call, so the stored value is only the checksum of the last
     * frame built.
     */
    private  byte  checkSum1 = 0x00;//校验位
    private final byte tail1 = (byte) 0x99;//帧尾固定
    private byte data_h = 0x00;
    private byte data_l = 0x00;
    private byte checkSum2 = 0x00;

    private int trim1=128;
    private int trim2=128;
    private int trim4=128;

    private double speedPercent=9;

    public ProtocolOfQuanzhi() {
    }

    /**
     * Reads every field but assigns only checkSum1, so repeated calls with no setter in between
     * return equal frames in new arrays.
     */
    public byte[] packaging() {
        byte[] data = new byte[PKG_LEN];
        data[0] = head;
        data[1] = length;
        data[2] = channel1;
        data[3] = channel2;
        data[4] = channel3;
        data[5] = channel4;
        data[6] = flag1;
        data[7] = flag2;
        data[8] = DistanceH;
        data[9] = DistanceL;
        data[10] = XpointH;
        data[11] = XpointL;
        data[12] = YpointH;
        data[13] = YpointL;
        data[14] = Reserve1;
        data[15] = Reserve2;
        data[16] = Reserve3;
        data[17] = Reserve4;
        // XOR of bytes 2 to 17; head, length and trailer are left out. With the defaults the four
        // 0x80 channels cancel pairwise and everything else is zero, so the checksum is 0x00;
        // setting only channel1 to 0x81 would make it 0x01.
        checkSum1 = 0;
        checkSum1 ^= data[2];
        checkSum1 ^= data[3];
        checkSum1 ^= data[4];
        checkSum1 ^= data[5];
        checkSum1 ^= data[6];
        checkSum1 ^= data[7];
        checkSum1 ^= data[8];
        checkSum1 ^= data[9];
        checkSum1 ^= data[10];
        checkSum1 ^= data[11];
        checkSum1 ^= data[12];
        checkSum1 ^= data[13];
        checkSum1 ^= data[14];
        checkSum1 ^= data[15];
        checkSum1 ^= data[16];
        checkSum1 ^= data[17];
        data[18] = ((byte) (checkSum1 & (0xFF)));
        data[19] = tail1;
        return data;
    }

    /**
     * Same layout and checksum as packaging(), but bytes 2 to 5 come from the arguments and the
     * channel fields are not updated, so a later packaging() still sends the stored channels.
     */
    public byte[] packaging(byte Channel1, byte Channel2, byte Channel3, byte Channel4) {
        byte[] data = new byte[PKG_LEN];
        data[0] = head;
        data[1] = length;
        data[2] = Channel1;
        data[3] = Channel2;
        data[4] = Channel3;
        data[5] = Channel4;
        data[6] = flag1;
        data[7] = flag2;
        data[8] = DistanceH;
        data[9] = DistanceL;
        data[10] = XpointH;
        data[11] = XpointL;
        data[12] = YpointH;
        data[13] = YpointL;
        data[14] = Reserve1;
        data[15] = Reserve2;
        data[16] = Reserve3;
        data[17] = Reserve4;
        checkSum1 = 0;
        checkSum1 ^= data[2];
        checkSum1 ^= data[3];
        checkSum1 ^= data[4];
        checkSum1 ^= data[5];
        checkSum1 ^= data[6];
        checkSum1 ^= data[7];
        checkSum1 ^= data[8];
        checkSum1 ^= data[9];
        checkSum1 ^= data[10];
        checkSum1 ^= data[11];
        checkSum1 ^= data[12];
        checkSum1 ^= data[13];
        checkSum1 ^= data[14];
        checkSum1 ^= data[15];
        checkSum1 ^= data[16];
        checkSum1 ^= data[17];
        data[18] = ((byte) (checkSum1 & (0xFF)));
        data[19] = tail1;
        return data;
    }

    public int length() {
        return PKG_LEN;
    }

    /**
     * Replaces flag2 with the byte packed from eight bit values, d7 first; every flag2 helper
     * below ends here.
     */
    public void setCmd(byte d7, byte d6, byte d5, byte d4, byte d3, byte d2, byte d1, byte d0) {
        this.flag2 = BufChangeHex.getByteFromBit(d7, d6, d5, d4, d3, d2, d1, d0);

    }

    /**
     * Counterpart of setCmd for flag1, used by all flag1 helpers.
     */
    public void setCmd1(byte d7, byte d6, byte d5, byte d4, byte d3, byte d2, byte d1, byte d0) {
        this.flag1 = BufChangeHex.getByteFromBit(d7, d6, d5, d4, d3, d2, d1, d0);
    }

    public void setFunction1(byte d3, byte d2, byte d1, byte d0) {
        // Four '0' characters lead the four argument bits, so flag1 is rebuilt only from the
        // arguments and any bit set earlier by roll, stop or calibration is lost.
        String bit3210 = "0000" + BufChangeHex.check1Or0(d3) + BufChangeHex.check1Or0(d2) + BufChangeHex.check1Or0(d1) + BufChangeHex.check1Or0(d0);
        byte cmd = BufChangeHex.bitsToByte(bit3210);
        flag1 = cmd;
    }

    public void setLock(boolean boo){

    }

    /**
     * Stick input passes through AppUtils.changeXonSpeedB with the given percent before it reaches
     * the channel byte; the byte overloads further down store raw values instead.
     */
    public void setChannel1(int speed,double percent){
        channel1=AppUtils.changeXonSpeedB(speed,percent);
    }

    public void setChannel2(int speed,double percent){
        channel2=AppUtils.changeXonSpeedB(speed,percent);
    }

    public void setChannel3(int speed,double percent){
        channel3=AppUtils.changeXonSpeedB(speed,percent);
    }

    public void setChannel4(int speed,double percent){
        channel4=AppUtils.changeXonSpeedB(speed,percent);

    }

    public void setChannel1(byte b){
        this.channel1=b;
    }

    public void setChannel2(byte b){
        this.channel2=b;
    }

    public void setChannel3(byte b){
        this.channel3=b;
    }

    public void setChannel4(byte b){
        this.channel4=b;
    }

    public void setData(int distance) {
            // The low byte goes to DistanceH (frame byte 8) and the high byte to DistanceL (byte 9),
            // e.g. 0x1234 gives 0x34 then 0x12.
            DistanceH=(byte)(distance&0xFF);
            DistanceL=(byte)((distance>>8)&0xFF);


    }

    public void setFollow(boolean boo) {
        if (boo) {
            // Reads flag2 into a bit array, changes only element 5 and packs the array back in the
            // same order, so the other mode bits stay as they were.
            byte[] bit = BufChangeHex.getBooleanArray(flag2);//默认关 false  先转换
            bit[5] = 1;//对应位设置有开关 再转换到flag
            setCmd(bit[0], bit[1], bit[2], bit[3], bit[4], bit[5], bit[6], bit[7]);


        } else {
            byte[] bit = BufChangeHex.getBooleanArray(flag2);
            bit[5] = 0;
            setCmd(bit[0], bit[1], bit[2], bit[3], bit[4], bit[5], bit[6], bit[7]);
        }
    }

    public void setPalmFollow(boolean boo) {
        if (boo) {
            byte[] bit = BufChangeHex.getBooleanArray(flag2);//默认关 false  先转换
            // Palm follow uses element 2 of flag2, follow uses 5, hold 6 and headless 7, so these
            // switches can be on together.
            bit[2] = 1;//对应位设置有开关 再转换到flag
            setCmd(bit[0], bit[1], bit[2], bit[3], bit[4], bit[5], bit[6], bit[7]);


        } else {
            byte[] bit = BufChangeHex.getBooleanArray(flag2);
            bit[2] = 0;
            setCmd(bit[0], bit[1], bit[2], bit[3], bit[4], bit[5], bit[6], bit[7]);
        }
    }




    /**
     * Zeros every element except 3, so the bits set by roll (4), calibration (5), stop (6) and the
     * one-key methods (7) are cleared together while element 3 is kept.
     */
    public void clearFlag1() {
        byte[] bit = BufChangeHex.getBooleanArray(flag1);//默认关 false  先转换
        bit[0] = 0;//对应位设置有开关 再转换到flag
        bit[1] = 0;//对应位设置有开关 再转换到flag
        bit[2] = 0;//对应位设置有开关 再转换到flag
        bit[4] = 0;//对应位设置有开关 再转换到flag
        bit[5] = 0;//对应位设置有开关 再转换到flag
        bit[6] = 0;//对应位设置有开关 再转换到flag
        bit[7] = 0;//对应位设置有开关 再转换到flag
        setCmd1(bit[0], bit[1], bit[2], bit[3], bit[4], bit[5], bit[6], bit[7]);
    }

    /**
     * Clears only element 7 of flag2, the bit noHead switches; follow, palm follow and hold stay
     * as they are.
     */
    public void clearFlag2() {
        byte[] bit = BufChangeHex.getBooleanArray(flag2);//默认关 false  先转换
        bit[7] = 0;//对应位设置有开关 再转换到flag
        setCmd(bit[0], bit[1], bit[2], bit[3], bit[4], bit[5], bit[6], bit[7]);
    }

    /**
     * Sets element 7 of flag1 whatever boo is; the bit stays in every later frame until clearFlag1
     * or setFunction1 runs.
     */
    public void setOneKeyFly(boolean boo) {
        byte[] bit = BufChangeHex.getBooleanArray(flag1);//默认关 false  先转换
        bit[7] = 1;//对应位设置有开关 再转换到flag
        setCmd1(bit[0], bit[1], bit[2], bit[3], bit[4], bit[5], bit[6], bit[7]);
    }

    public void setSpeed(int speed){
        byte[] bit=BufChangeHex.getBooleanArray(flag2);
        setCmd(bit[0], bit[1], bit[2], bit[3], bit[4], bit[5], bit[6], bit[7]);
    }

    public void setLocalSpeed(int speed){
        speedPercent=speed;
    }

    /**
     * Like setOneKeyFly, sets element 7 of flag1 regardless of boo.
     */
    public void setOneKeyDown(boolean boo) {
        byte[] bit = BufChangeHex.getBooleanArray(flag1);//默认关 false  先转换
        bit[7] = 1;//对应位设置有开关 再转换到flag
        setCmd1(bit[0], bit[1], bit[2], bit[3], bit[4], bit[5], bit[6], bit[7]);
    }

    /**
     * Sets element 5 of flag1; stop sets 6 and roll sets 4, and none of these three methods clears
     * the bits the others set.
     */
    public void calibration() {
        byte[] bit = BufChangeHex.getBooleanArray(flag1);//默认关 false  先转换
        bit[5] = 1;//对应位设置有开关 再转换到flag
        setCmd1(bit[0], bit[1], bit[2], bit[3], bit[4], bit[5], bit[6], bit[7]);

    }

    public void stop() {
        byte[] bit = BufChangeHex.getBooleanArray(flag1);//默认关 false  先转换
        bit[6] = 1;//对应位设置有开关 再转换到flag
        setCmd1(bit[0], bit[1], bit[2], bit[3], bit[4], bit[5], bit[6], bit[7]);
    }

    public void roll() {
        byte[] bit = BufChangeHex.getBooleanArray(flag1);//默认关 false  先转换
        bit[4] = 1;//对应位设置有开关 再转换到flag
        setCmd1(bit[0], bit[1], bit[2], bit[3], bit[4], bit[5], bit[6], bit[7]);

    }

    public void noHead(boolean boo) {
        if (boo) {
            byte[] bit = BufChangeHex.getBooleanArray(flag2);//默认关 false  先转换
            bit[7] = 1;//对应位设置有开关 再转换到flag
            setCmd(bit[0], bit[1], bit[2], bit[3], bit[4], bit[5], bit[6], bit[7]);


        } else {
            byte[] bit = BufChangeHex.getBooleanArray(flag2);
            bit[7] = 0;
            setCmd(bit[0], bit[1], bit[2], bit[3], bit[4], bit[5], bit[6], bit[7]);
        }
    }

    public void hold(boolean boo) {
        if (boo) {
            byte[] bit = BufChangeHex.getBooleanArray(flag2);//默认关 false  先转换
            bit[6] = 1;//对应位设置有开关 再转换到flag
            setCmd(bit[0], bit[1], bit[2], bit[3], bit[4], bit[5], bit[6], bit[7]);


        } else {
            byte[] bit = BufChangeHex.getBooleanArray(flag2);
            bit[6] = 0;
            setCmd(bit[0], bit[1], bit[2], bit[3], bit[4], bit[5], bit[6], bit[7]);
        }
    }


    /**
     * Scales trim around 128 by 0.4: (trim - 128) * 0.4 + 128 is truncated to int and then to
     * byte, so 255 gives 178.8, then 178, stored as 0xB2; 128 gives 0x80; 0 gives 76. trim1 drives
     * channel4, trim2 channel1 and trim4 channel2.
     */
    public void setTrim1(int trim){
        trim1=trim;
        channel4=(byte)((trim-128)*0.4+128);
    }

    public void setTrim2(int trim){
        trim2=trim;
        channel1=(byte)((trim-128)*0.4+128);
    }

    public void setTrim4(int trim){
        trim4=trim;
        channel2=(byte)((trim-128)*0.4+128);
    }

}
