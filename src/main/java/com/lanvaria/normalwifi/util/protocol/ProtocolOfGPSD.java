/*
 * Builds outgoing command frames and decodes incoming ones for a byte protocol in which every
 * frame is head 0xA5, total length, function code, command length, payload, XOR checksum and tail
 * 0x5A. Command methods fill a Javolution Struct or a small byte array and pass it through
 * packageCaliMessage. The finished frame is left in cData, or in followData for follow updates,
 * and callers collect it through getCData or getFollowData after making the call. The mode setters
 * for flag1 and flag2 rewrite one or two bits each and keep the rest, while the trim setters
 * derive channel values. setPlaneData walks a received buffer frame by frame and dispatches
 * payloads to unpackers that overwrite mgpsInfo and flightInfo in place, reusing lazily created
 * structs between calls.
 */
package com.lanvaria.normalwifi.util.protocol;

import com.lanvaria.normalwifi.bean.FlightInfo;
import com.lanvaria.normalwifi.bean.GpsInfo;
import com.lanvaria.normalwifi.util.BufChangeHex;
import com.lanvaria.normalwifi.util.Dbug;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;

import javolution.io.Struct;

/**
 * 协议封装
 */
public class ProtocolOfGPSD {

    //解析数据用临时变量
    public GpsInfo mgpsInfo = new GpsInfo();
    /**
     * Both objects are overwritten in place by the unpackers and by writeDebug, so callers read
     * the latest decoded values from them after each setPlaneData call.
     */
    public FlightInfo flightInfo = new FlightInfo();



    //===数据包格式标识===

    private byte head = (byte) 0xA5;

    /**
     * Every frame ends with this byte, right after the checksum; setPlaneData stops at the first
     * frame whose last byte differs.
     */
    private byte tail = 0x5A;

    /**
     * sendNavCmd writes this function code into byte 2 of navigation frames; incoming frames
     * carrying the same code (0x22) are routed to unpackNavData.
     */
    private byte CI_NavCmd      = 0x22;

    /**
     * Frames built with this code are stored in followData instead of cData, so a follow frame and
     * a calibration or navigation frame can be held at the same time.
     */
    private byte CI_FollowMe3   = 0x25;

    private byte CI_virtualJoystick     = 0x2F; //Joystick cmd

    /**
     * calibrateImu sends this code with payload 3, and calibrateMag sends it with payload 2.
     */
    private byte CI_Calibrate   = 0x06;

    /**
     * setGpsParam and writeGpsParam both send this code with the payload {0, 22, 100}.
     */
    private byte CI_SimplePram1 = 0x18;

    private byte CI_RecoverSys  = 0x15;

    /**
     * unpackNavData sets this from the first (index) byte of an incoming navigation reply whose
     * NavType is 1. It stays 0 until such a reply arrives.
     */
    public int waypointNum = 0;


//==============按键定义=========================================

    private byte funcPosi = 0x00;

    //摇杆通道数据
    private byte channel1 = 0x7E;
    private byte channel2 = 0x7E;
    /**
     * channel3 starts at 0x80 (128) while the others start at 0x7E (126). The trim setters only
     * ever rewrite channel1, channel2 and channel4.
     */
    private byte channel3 = (byte) 0x80;
    private byte channel4 = 0x7E;

    //号标志位
    private byte flag1 = 0x00;
    //高速、慢速、灯光、 云台
    private byte data_h = 0x00;
    private byte data_l = 0x00;
    //号标志位
    private byte flag2 = 0x00;
    //微调的数值
    private int trim1 = 128;
    /**
     * These hold raw trim inputs. A value of 128 is the neutral point, which setTrim1, setTrim2
     * and setTrim4 map to a channel value of exactly 128.
     */
    private int trim2 = 128;
    private int trim4 = 128;

    //============================================
    public boolean rewriteDebug = false;


//=========================头尾包=============================================

    private byte[] rockerData;
    /**
     * Decoding target reused for every incoming navigation frame. unpackNavData creates it on
     * first use together with navBuffer, its backing buffer.
     */
    private NavData navData;//导航指令解包
    private ByteBuffer navBuffer;
    /**
     * Holds the last non-follow frame built by packageCaliMessage. getCData hands out a one-byte
     * zero array until the first such frame exists.
     */
    private byte[] cData;
    /**
     * Holds the last frame built by setGpsFollowData and is null until that method runs.
     */
    private byte[] followData;

    /**
     * Returns the same 10-byte array on every call, created zero-filled on first use. Any trims
     * written by the four-argument overload remain in it.
     */
    public byte[] packageRockerData(){
        if(rockerData == null){
            rockerData = new byte[10];
        }
        return rockerData;
    }

    //打包视纹摇杆默认数据
    public byte[] packageRockerData(byte trim1, byte trim2, byte trim3, byte trim4){
        if(rockerData == null){
            rockerData = new byte[10];
        }
        // Bytes 4 and 5 receive trim2 then trim1, the reverse of the parameter order; bytes 6 and
        // 7 take trim3 and trim4 in order. Bytes 0–3 and 8–9 keep whatever they held. The array is
        // shared with the no-argument overload, so references returned earlier see these writes.
        rockerData[4] = trim2;
        rockerData[5] = trim1;
        rockerData[6] = trim3;
        rockerData[7] = trim4;

        return rockerData;
    }

    //获取校准指令
    public byte[] getCData(){
        // Before any frame has been packaged this lazily supplies a single zero byte. Afterwards
        // cData is the last frame from packageCaliMessage called with isFollow false.
        if(cData == null){
            cData = new byte[1];
        }
        return cData;
    }

    //获取跟随指令
    public byte[] getFollowData(){
        // Null until setGpsFollowData has run at least once.
        return followData;
    }

    //封包校准指令
    public byte[] packageCaliMessage(byte protocolId, byte[] newData, boolean isFollow){
        // For an n-byte payload the frame is n+6 bytes long. The two length bytes are cast to
        // byte, so a payload above 249 bytes wraps the total length (250 gives 6+250=256, which
        // becomes 0).
        Dbug.i("ProtocolOfGpsDa", "package data.length: " +  newData.length + " = " + BufChangeHex.toHex(newData));

        byte sum = 0;
        byte[] packageData = new byte[newData.length + 6];
        packageData[0] = head;//包头
        packageData[1] = (byte) (6 + newData.length);//数据长度 = 数据区(4字节的包头和1字节的校验) + 命令区长度 + 1字节的包尾
        packageData[2] = protocolId;//地址阶段 功能代码
        packageData[3] = (byte) (1 + 1 + newData.length);//命令阶段 数据长度1字节和1字节的索引程序id号 + 数据区长度

        // The checksum starts with the function code XOR the command-length byte, and every
        // payload byte is then folded in. The head, total length and tail are not included.
        sum = (byte) (packageData[2] ^ packageData[3]);//地址阶段 + 命令阶段
        //数据区
        for(int i = 0; i < newData.length; i++){
            packageData[4+i] = newData[i];
            sum ^= newData[i];
        }

        // The checksum sits directly after the payload and the tail comes last. The total of 6+n
        // therefore counts head, total length, code, command length, checksum and tail.
        packageData[4+newData.length] = (byte) (sum & 0xff);
        packageData[5+newData.length] = tail;
        // The frame replaces whichever stored frame isFollow selects and is also returned, so
        // callers can use either the return value or the getter.
        if(!isFollow)
            cData = packageData;
        else
            followData = packageData;

        return packageData;
    }

    /**
     * Wraps a serialized struct as a navigation payload and leaves the resulting frame in cData,
     * replacing any earlier calibration or navigation frame.
     */
    public void sendNavCmd(ByteBuffer byteBuffer, int index, int cmd) {
        // The array is sized by limit alone, so the buffer must be at position 0 or get throws
        // BufferUnderflowException. Reading advances the buffer's position.
        byte[] bufData = new byte[byteBuffer.limit()];
        byteBuffer.get(bufData);
        Dbug.i("ProtocolOfGpsDa", "Nav data.length: " +  bufData.length + " = " + BufChangeHex.toHex(bufData));

        // A 4-byte header is prepended: index, the constant 1, cmd and 0. unpackNavData skips
        // these four bytes on incoming replies. A 20-byte NavData thus gives a 24-byte payload and
        // a 30-byte frame.
        byte[] byteData = new byte[bufData.length + 4];

        byteData[0] = (byte) index;
        byteData[1] = 1;
        byteData[2] = (byte) cmd;
        byteData[3] = (byte) 0;

        System.arraycopy(bufData, 0, byteData, 4, bufData.length);

        packageCaliMessage(CI_NavCmd, byteData, false);
    }

    /**
     * 设置 GPS模式 标志
     * @param flag
     */
    public void setGpsMode(int flag){
        // Only elements 0 and 1 of flag2's bit array change: mode 0 gives (0,0), mode 1 gives
        // (1,0) and mode 2 gives (0,1). Any other flag value repacks flag2 unchanged.
        byte[] boo = BufChangeHex.getBooleanArray(flag2);
        //     00=ATTI ；       01= 半自动（对应LED灯常颜色，有GPS有电子罗盘）；                  10= 自动（对应LED灯常亮蓝色，除了常开GPS、电子罗盘外还用光流也在工作）；      11：无效
        if(flag == 0){
            boo[0] = 0;
            boo[1] = 0;
        }else if(flag == 1){
            boo[0] = 1;
            boo[1] = 0;
        }else if(flag == 2){
            boo[0] = 0;
            boo[1] = 1;
        }

        // Bits are re-packed in the order getBooleanArray gives them, element 0 as the top bit, as
        // in every flag setter and clearFlag1/clearFlag2 of this class, so other bits stay in place.
        flag2 = BufChangeHex.getByteFromBit(boo[0], boo[1], boo[2], boo[3], boo[4], boo[5], boo[6], boo[7]);
    }

    /**
     * 设置 特殊功能模式 标志
     * @param flag
     */
    public void setFuncMode(int flag){
        // Uses the same scheme as setGpsMode, applied to elements 2 and 3 of flag2. Values other
        // than 0–2 leave them as they are, so this method never writes the 11 combination listed
        // below.
        byte[] boo = BufChangeHex.getBooleanArray(flag2);
        //     00= none ；       01= 翻滚（单击一次连续左右侧翻一次）；                  10= 摇摆（伴随音乐节奏摇摆 图形界面可选摇摆速度）；      11：自拍模式
        if(flag == 0){

            boo[2] = 0;
            boo[3] = 0;
        }else if(flag == 1){

            boo[2] = 1;
            boo[3] = 0;
        }else if(flag == 2){

            boo[2] = 0;
            boo[3] = 1;
        }

        flag2 = BufChangeHex.getByteFromBit(boo[0], boo[1], boo[2], boo[3], boo[4], boo[5], boo[6], boo[7]);
    }

    /**
     * 设置 拍照模式 标志
     * @param flag
     */
    public void setTakeMode(int flag){
        // Uses elements 4 and 5 of flag2 with the same 0/1/2 scheme. clearFlag2 zeroes element 5
        // but not element 4, so it cancels mode 2 while mode 1 survives.
        byte[] boo = BufChangeHex.getBooleanArray(flag2);
        if(flag == 0){

            boo[4] = 0;
            boo[5] = 0;
        }else if(flag == 1){

            boo[4] = 1;
            boo[5] = 0;
        }else if(flag == 2){

            boo[4] = 0;
            boo[5] = 1;
        }

        flag2 = BufChangeHex.getByteFromBit(boo[0], boo[1], boo[2], boo[3], boo[4], boo[5], boo[6], boo[7]);
    }

    /**
     * 设置 F5的停止功能 标志
     * @param flag
     */
    public void stop(boolean flag){
        // Sets or clears element 6 of flag2 only; clearFlag2 also zeroes this element.
        byte[] boo = BufChangeHex.getBooleanArray(flag2);
        if(flag){
            boo[6] = 1;
        }else{
            boo[6] = 0;
        }

        flag2 = BufChangeHex.getByteFromBit(boo[0], boo[1], boo[2], boo[3], boo[4], boo[5], boo[6], boo[7]);
    }



    /**
     * 设置 xiaoFei模式 标志
     * @param flag
     */
    public void setSpeedMode(int flag){
        // Unlike the setters above, this one works on flag1, using elements 0 and 1 with the 0/1/2
        // scheme. clearFlag1 resets both elements.
        byte[] boo = BufChangeHex.getBooleanArray(flag1);
        if(flag == 0){

            boo[0] = 0;
            boo[1] = 0;
        }else if(flag == 1){

            boo[0] = 1;
            boo[1] = 0;
        }else if(flag == 2){

            boo[0] = 0;
            boo[1] = 1;
        }

        flag1 = BufChangeHex.getByteFromBit(boo[0], boo[1], boo[2], boo[3], boo[4], boo[5], boo[6], boo[7]);
    }

    /**
     * 设置 灯光 标志
     * @param flag
     */
    public void setLight(boolean flag){
        // The bit is inverted: passing true clears element 2 of flag1 and passing false sets it.
        // After clearFlag1 the state therefore matches setLight(true).
        byte[] boo = BufChangeHex.getBooleanArray(flag1);

        if(flag){
            boo[2] = 0;
        }else{
            boo[2] = 1;
        }

        flag1 = BufChangeHex.getByteFromBit(boo[0], boo[1], boo[2], boo[3], boo[4], boo[5], boo[6], boo[7]);
    }


    /**
     * 设置 云台 标志
     * @param flag
     */
    public void setYun(int flag){
        // Writes elements 3 and 4 of flag1. clearFlag1 zeroes element 3 but not element 4, so mode
        // 2 survives it.
        byte[] boo = BufChangeHex.getBooleanArray(flag1);

        if(flag == 0){

            boo[3] = 0;
            boo[4] = 0;
        }else if(flag == 1){

            boo[3] = 1;
            boo[4] = 0;
        }else if(flag == 2){

            boo[3] = 0;
            boo[4] = 1;
        }

        flag1 = BufChangeHex.getByteFromBit(boo[0], boo[1], boo[2], boo[3], boo[4], boo[5], boo[6], boo[7]);
    }

    /**
     * 校准 IMU
     */
    public void calibrateImu(){
        // Leaves A5 07 06 03 03 06 5A in cData; the checksum is 0x06 ^ 0x03 ^ 0x03 = 0x06.
        byte[] data = {3};
        packageCaliMessage(CI_Calibrate, data, false);
    }

    /**
     * 校准 地磁
     */
    public void calibrateMag(){
        // Leaves A5 07 06 03 02 07 5A in cData; the checksum is 0x06 ^ 0x03 ^ 0x02 = 0x07.
        byte[] data = {2};
        packageCaliMessage(CI_Calibrate, data, false);
    }

    /**
     * 恢复系统设置
     */
    public void recoverSetting(){
        // Leaves A5 07 15 03 00 16 5A in cData; the checksum is 0x15 ^ 0x03 ^ 0x00 = 0x16.
        byte[] data = {0};
        packageCaliMessage(CI_RecoverSys, data, false);
    }

    public void setGpsParam(){
        // The 3-byte payload gives a 9-byte frame, A5 09 18 05 00 16 64 6F 5A, whose checksum is
        // 0x18^0x05^0x00^0x16^0x64 = 0x6F. writeGpsParam builds a byte-for-byte identical frame.
        byte[] data = {0, 22, 100};
        packageCaliMessage(CI_SimplePram1, data, false);
    }

    public void writeGpsParam(){
        byte[] data = {0, 22, 100};
        packageCaliMessage(CI_SimplePram1, data, false);
    }

    /**
     * 自动起飞
     */
    public void setGpsTakeOff(){
        // Altitude1 is written raw as 150. setWaypoint and setGpsCircular multiply their altitude
        // argument by 100, so this equals an argument of 1.5 in those methods.
        NavData navData = new NavData();
        navData.NavType.set((short) 2);
        navData.Altitude1.set(150);
        navData.getByteBuffer();
        sendNavCmd(navData.getByteBuffer(), 0, 1);
    }

    /**
     * 降落
     */
    public void setGpsLand(){
        // Every NavData field except NavType stays zero, and index 0 with cmd 1 fill the prepended
        // header. The following one-field commands differ only in their NavType value.
        NavData navData = new NavData();
        navData.NavType.set((short) 3);
        sendNavCmd(navData.getByteBuffer(), 0, 1);
    }

    /**
     * 返航
     */
    public void setGpsRTH(){
        NavData navData = new NavData();
        navData.NavType.set((short) 4);
        sendNavCmd(navData.getByteBuffer(), 0, 1);
    }

    /**
     * 解锁
     */
    public void setGpsUnlock(){
        NavData navData = new NavData();
        navData.NavType.set((short) 7);
        sendNavCmd(navData.getByteBuffer(), 0, 1);
    }

    /**
     * 暂停
     */
    public void setGpsPause(){
        NavData navData = new NavData();
        navData.NavType.set((short) 8);
        sendNavCmd(navData.getByteBuffer(), 0, 1);
    }

    /**
     * 继续
     */
    public void setGpsGo(){
        NavData navData = new NavData();
        navData.NavType.set((short) 9);
        sendNavCmd(navData.getByteBuffer(), 0, 1);
    }

    /**
     * 清除所有航点
     */
    public void setGpsDelAllWaypoint(){
        NavData navData = new NavData();
        navData.NavType.set((short) 10);
        sendNavCmd(navData.getByteBuffer(), 0, 1);
    }

    /**
     * 绕飞
     */
    public void setGpsCircular(int altitude, int distance, int speed, int lat, int lng){
        // speed is multiplied by 10 (5 becomes 50) and altitude by 100 (30 becomes 3000). distance
        // goes unscaled into the one-byte CirDist field, and lat and lng pass through unchanged.
        NavData navData = new NavData();
        navData.NavType.set((short) 6);
        navData.Id.set((short) 0);
        navData.CirDist.set((short) distance);
        navData.Speed.set((short) (speed * 10));
        navData.Altitude1.set(altitude * 100);
        navData.Lng.set(lng);
        navData.Lat.set(lat);
        sendNavCmd(navData.getByteBuffer(), 0, 1);
    }

    /**
     * 设置RTH位置
     */
    public void setGpsHome(int lng, int lat){
        // This method takes longitude first, unlike setGpsCircular, setWaypoint and
        // setGpsFollowData, which take latitude first.
        NavData navData = new NavData();
        navData.NavType.set((short) 11);
        navData.Id.set((short) 0);
        navData.Lng.set(lng);
        navData.Lat.set(lat);
        sendNavCmd(navData.getByteBuffer(), 0, 1);
    }

    /**
     * 跟随数据
     */
    public void setGpsFollowData(int lat, int lng, int speed, int header, int gpsNum){
        // Fills the 20-byte GpsFollowData with KeyState fixed at 4 and BarAlt at 0. Speed and
        // header are scaled by 100 (speed 3 becomes 300, header 90 becomes 9000). No 4-byte index
        // header is prepended, so the frame is 26 bytes with code 0x25 and goes to followData.
        GpsFollowData followData = new GpsFollowData();
        followData.RawGpsNum.set((short) gpsNum);
        followData.KeyState.set((short) 4);
        followData.BarAlt.set(0);
        followData.Raw_Int_Speed.set(speed * 100);
        followData.Raw_Int_Header.set(header * 100);
        followData.Raw_Int_Longitude.set(lng);
        followData.Raw_Int_Latitude.set(lat);

        byte[] bufData = new byte[followData.getByteBuffer().limit()];
        followData.getByteBuffer().get(bufData);
        packageCaliMessage(CI_FollowMe3, bufData, true);
    }

    /**
     * 航点
     */
    public void setWaypoint(int lat, int lng, int altitude, int hoverTime, int speed, int id, int cmd){
        // id is written both into the struct's Id field and, through sendNavCmd, as the header's
        // first byte, which unpackNavData later copies into waypointNum on replies. cmd takes the
        // header slot that the other navigation commands fill with 1.
        NavData navData = new NavData();
        navData.NavType.set((short) 1);
        navData.Id.set((short) id);
        navData.Speed.set((short) (speed * 10));
        navData.Altitude1.set(altitude * 100);
        navData.HoveTime.set((short) hoverTime);
        navData.Head.set(0);
        navData.Lng.set(lng);
        navData.Lat.set(lat);
        sendNavCmd(navData.getByteBuffer(), id, cmd);
    }



    /**
     * 设置 通道1 数据
     * @param value
     */
    public void setChannel1(byte value){
        this.channel1 = value;
    }

    /**
     * 设置 通道2 数据
     * @param value
     */
    public void setChannel2(byte value){
        this.channel2 = value;
    }

    /**
     * 设置 通道3 数据
     * @param value
     */
    public void setChannel3(byte value){
        this.channel3 = value;
    }

    /**
     * 设置 通道4 数据
     * @param value
     */
    public void setChannel4(byte value){
        this.channel4 = value;
    }


    /**
     * 设置 channel4的微调 数据
     * @param value
     */
    public void setTrim1(int value){
        this.trim1 = value;
        // The offset from 128 is scaled by 0.4 and truncated. Value 255 gives 128 + 50.8 = 178.8,
        // stored as 178 (byte 0xB2, -78). Value 0 gives 76.8, stored as 76. Value 128 gives 0x80.
        channel4 = (byte) (int) (128 + (double)(value - 128) * 0.4);
    }

    /**
     * 设置 channel1的微调 数据
     * @param value
     */
    public void setTrim2(int value){
        this.trim2 = value;
        // Uses the same mapping as setTrim1, here applied to channel1.
        channel1 = (byte) (int) (128 + (double)(value - 128) * 0.4);
    }

    /**
     * 设置 channel2的微调 数据
     * @param value
     */
    public void setTrim4(int value){
        this.trim4 = value;
        channel2 = (byte) (int) (128 + (double)(value - 128) * 0.4);
    }

    /**
     * 设置 flag2 数据 按位写入
     * @param b0
     * @param b1
     * @param b2
     * @param b3
     * @param b4
     * @param b5
     * @param b6
     * @param b7
     */
    public void setCmd(byte b0, byte b1, byte b2, byte b3, byte b4, byte b5, byte b6, byte b7){

        // Replaces all eight flag2 bits at once and discards what the individual mode setters
        // wrote. The arguments go to getByteFromBit in the same element order the setters use.
        flag2 = BufChangeHex.getByteFromBit(b0, b1, b2, b3, b4, b5, b6, b7);
    }

    /**
     * 设置 flag1 数据 按位写入
     * @param b0
     * @param b1
     * @param b2
     * @param b3
     * @param b4
     * @param b5
     * @param b6
     * @param b7
     */
    public void setCmd1(byte b0, byte b1, byte b2, byte b3, byte b4, byte b5, byte b6, byte b7){

        // Replaces all eight flag1 bits at once, overriding setSpeedMode, setLight and setYun.
        flag1 = BufChangeHex.getByteFromBit(b0, b1, b2, b3, b4, b5, b6, b7);
    }

    /**
     * 清空 flag1
     */
    public void clearFlag1(){
        // Only elements 0–3 are zeroed: the speed mode bits, the light bit and the first gimbal
        // bit. Elements 4–7 are kept.
        byte[] boo = BufChangeHex.getBooleanArray(flag1);
        boo[0] = 0;
        boo[1] = 0;
        boo[2] = 0;
        boo[3] = 0;

        setCmd1(boo[0], boo[1], boo[2], boo[3], boo[4], boo[5], boo[6], boo[7]);
    }

    /**
     * 清空 flag2
     */
    public void clearFlag2(){
        // Zeroes elements 5, 6 and 7, which are the upper take-mode bit and the stop bit. GPS
        // mode, function mode and element 4 of take mode are kept.
        byte[] boo = BufChangeHex.getBooleanArray(flag2);
        boo[7] = 0;
        boo[6] = 0;
        boo[5] = 0;

        setCmd(boo[0], boo[1], boo[2], boo[3], boo[4], boo[5], boo[6], boo[7]);
    }

    int limit = 0;


    /**
     * 拆包
     * @param buf 未处理包
     * @return 解锁数据返回 0/1/2，航点数据返回 NavType + 2，否则返回 -1
     */
    public int setPlaneData(byte[] buf){
        int r = -1;
        int index = 0;

        // This pre-check reads the first length byte as signed, so a length of 0, or of 0x80 and
        // above, returns -1 before the loop, even though the loop reads lengths unsigned.
        if(buf == null || buf.length < 2 || buf[index + 1] < 1) return -1;

        int l = buf[index + 1];

        // Walks back-to-back frames. Each frame needs the head byte at index, a length of at least
        // 6 that fits inside buf, and the tail at index + length - 1; the first frame failing a
        // test ends the walk. Example: A5 07 28 03 01 2A 5A is one 7-byte frame whose payload is
        // the single byte 01, so r = 1.
        while(index + 1 < buf.length && buf[index] == head){
            int length = buf[index + 1] & 0xFF;
            l = length;

            if(length < 6 || index + length > buf.length){
                break;
            }

            if(buf[index + length - 1] != tail){
                break;
            }

            // The payload spans bytes index+4 through index+length-3. The command-length byte and
            // the checksum are not read here.
            byte[] cmdInfobuf = new byte[length - 6];
            System.arraycopy(buf, index + 4, cmdInfobuf, 0, cmdInfobuf.length);

            // r keeps the value from the last navigation or unlock frame in buf; fly-state and
            // sensor frames leave it alone. Unknown codes are skipped but still advance index.
            switch (buf[index + 2]) {
                case 0x1D://飞机发出数据状态

                    unpackFlyData(cmdInfobuf);
                    break;
                case 0x09://校准数据

                    unpackSensorData(cmdInfobuf);
                    break;

                case 0x22://航点数据
                    r = unpackNavData(cmdInfobuf);
                    break;

                case 0x28://解锁数据
                    // An empty unlock payload, or a first byte other than 0, 1 or 2, leaves r
                    // unchanged.
                    if(cmdInfobuf.length == 0){
                        break;
                    }
                    if(cmdInfobuf[0] == (byte) 0){

                        r = 0;
                    }else if(cmdInfobuf[0] == (byte) 1){

                        r = 1;
                    }else if(cmdInfobuf[0] == (byte) 2){

                        r = 2;
                    }
                    break;

                default:
                    break;
            }

            Dbug.i("ProtocolOfGpsDa", "buf - 循环 = " + BufChangeHex.toHex(cmdInfobuf));
            // l equals this frame's length, so index lands on the next frame's head byte.
            index += l;
        }

        // Logs the byte where the walk stopped and the byte where a tail would sit if the last
        // length were reused.
        if(index < buf.length){
            Dbug.i("ProtocolOfGpsDa", "buf -while data[headFlag] = " + index + " - " + buf[index] + " == -91");
        }
        if(index + l - 1 >= 0 && index + l - 1 < buf.length){
            Dbug.i("ProtocolOfGpsDa", "buf -while data[length - 1] = " + (index + l -1) + " - " + buf[index + l -1] + " == 90");
        }

        // Runs after every parse, whether or not any frame was found.
        writeDebug(rewriteDebug);

        return r;
    }

    /**
     * unpackFlyData, test and test_ all use this field. After test() replaces it with another
     * struct's buffer, unpackFlyData binds an existing flyStateData to whatever buffer the field
     * holds.
     */
    private ByteBuffer flyStatBuffer;
    private FlyStateData flyStateData;

    /**
     * Packed little-endian layout of 34 bytes: eight single bytes, four 16-bit fields,
     * HomeDestance, HomeHead and FlyTime_Sec, two single bytes, the two 32-bit coordinates, then
     * SysState2.
     */
    public static class FlyStateData extends Struct {

        public final Signed8            ATTPicth    = new Signed8(); // 1字节
        public final Signed8            ATTRoll     = new Signed8(); // 1字节
        public final Unsigned8          FlySpeed    = new Unsigned8(); // 1字节
        public final Unsigned8          Voltage     = new Unsigned8(); // 1字节  /10 改为电压值

        public final Unsigned8          InGas       = new Unsigned8(); // 1字节
        public final Signed8             VSpeed      = new Signed8(); // 1字节
        public final Unsigned8          VDOP        = new Unsigned8(); // 1字节
        public final Unsigned8          SysState0   = new Unsigned8(); // 1字节

        public final Unsigned16         SysState1   = new Unsigned16(); //2字节
        public final Signed16           Altitude    = new Signed16(); //2字节    组包 原数据/10 算出高度值
        public final Signed16           GpsHead     = new Signed16(); //2字节
        public final Signed16           ATTYaw      = new Signed16(); //2字节

        public final Unsigned16          HomeDestance = new Unsigned16(); //2字节
        public final Signed16            HomeHead     = new Signed16(); //2字节
        public final Unsigned16          FlyTime_Sec  = new Unsigned16(); //2字节
        public final Unsigned8           VoltageHigh  = new Unsigned8(); //1字节
        public final Unsigned8           reserve2     = new Unsigned8(); //1字节  (预留)

        public final Signed32            Lon         = new Signed32(); //4字节
        public final Signed32            Lat         = new Signed32(); //4字节

        public final Unsigned16          SysState2   = new Unsigned16(); //2字节

        @Override
        public ByteOrder byteOrder()
        {
            return ByteOrder.LITTLE_ENDIAN;
        }
        @Override
        public boolean isPacked()
        {
            return true;
        }
        @Override
        public boolean isUnion()
        {
            return false;
        }
    }

    private byte[] testData;

    /**
     * Builds sample NavData, SimpleFcParameter and FlyStateData structs and logs their encodings.
     * Only the FlyStateData encoding is kept, both in flyStatBuffer and in the first bytes of
     * testData.
     */
    public void test(){

        NavData navData = new NavData();
        navData.NavType.set((short) 255);
        navData.Id.set((short) 0);
        navData.Speed.set((short) 255);
        navData.CirDist.set((short) 0);

        navData.HoveTime.set((short) 15);
        navData.reserve1.set((short) 0);
        navData.Altitude1.set(255);
        navData.Head.set(0);

        navData.reserve2.set((short) 255);
        navData.reserve3.set((short) 15);
        navData.Lng.set(-16715521);
        navData.Lat.set(-16715521);

        SimpleFcParameter simpleFcParameter = new SimpleFcParameter();
        simpleFcParameter.Flag1.set((short) 255);
        simpleFcParameter.WorkMode.set((short) 15);
        simpleFcParameter.Ver_hw.set((short) 255);
        simpleFcParameter.Ver_fw.set((short) 240);
        simpleFcParameter.DevId.set(772);
        simpleFcParameter.FlyTime.set(772);
        simpleFcParameter.BuildTime.set(772);

        simpleFcParameter.ProductName[0].set((short) 254);
        simpleFcParameter.ProductName[1].set((short) 253);
        simpleFcParameter.ProductName[14].set((short) 252);
        simpleFcParameter.ProductName[15].set((short) 251);
        simpleFcParameter.OsdUpdatePre.set((short) 255);

        simpleFcParameter.ParVar.Gain_Gyro_pitch.set((short) 255);
        simpleFcParameter.ParVar.Gain_Gyro_roll.set((short) 255);
        simpleFcParameter.ParVar.Gain_Attitude.set((short) 15);
        simpleFcParameter.ParVar.Gain_Position.set((short) 255);
        simpleFcParameter.ParVar.AlarmVoltage.set((short) 240);
        simpleFcParameter.ParVar.MaxFlySpeed.set((short) 255);
        simpleFcParameter.ParVar.Limit_Distance.set((short) 15);
        simpleFcParameter.ParVar.MotorBias.set((short) 255);

        simpleFcParameter.ParVar.ModeCtrMap[0].set((short) 204);
        simpleFcParameter.ParVar.ModeCtrMap[1].set((short) 205);
        simpleFcParameter.ParVar.ModeCtrMap[4].set((short) 205);

        simpleFcParameter.ParVar.MotorMixMap[0][0].set((byte) 0xBB);
        simpleFcParameter.ParVar.MotorMixMap[1][1].set((byte) 0xBC);
        simpleFcParameter.ParVar.MotorMixMap[1][2].set((byte) 0xBD);

        simpleFcParameter.ParVar.FrameNum.set((short) 238);
        simpleFcParameter.ParVar.reserve1.set((short) 236);

        FlyStateData flyStateData = new FlyStateData();

        flyStateData.ATTPicth.set((byte) 0x10);
        flyStateData.ATTRoll.set((byte) 0x11);
        flyStateData.FlySpeed.set((short) 0x12);
        flyStateData.Voltage.set((short) 0x13);

        flyStateData.VSpeed.set((byte) 0x14);
        flyStateData.Altitude.set((short) 0x15);
        flyStateData.ATTYaw.set((short) 0x16);
        flyStateData.ATTYaw.set((short) 0x17);

        flyStateData.HomeDestance.set(0x18);

        flyStatBuffer = flyStateData.getByteBuffer();

        Dbug.i("ProtocolOfGpsDa", "size = " + flyStateData.size() + " -- " + flyStateData);
        Dbug.i("ProtocolOfGpsDa", "byteBuffer = " + flyStatBuffer.array().length
                + " -- " + flyStatBuffer.toString() + " -- " + BufChangeHex.toHex(flyStatBuffer.array()));

        byte[] buf = new byte[flyStatBuffer.limit()];
        flyStatBuffer.get(buf);

        Dbug.i("ProtocolOfGpsDa", "bufData = " + BufChangeHex.toHex(buf));
        Dbug.i("ProtocolOfGpsDa", "bufData.length = " + buf.length);

        // The array is buf.length + 20 = 54 bytes; test_ only checks that it is non-null before
        // replacing it.
        testData = new byte[buf.length + 20];
        System.arraycopy(buf, 0, testData, 0, buf.length);

    }

    public void test_(){

        // Does nothing until test() has run, because testData is only assigned there, and test()
        // also sets the flyStatBuffer used below.
        if(testData != null){

            // Resized to the struct size of 34 bytes, so the put below fills the whole buffer.
            // Only bytes 0 and 5 are non-zero, which decode as ATTPicth = 15 and VSpeed = 14.
            testData = new byte[flyStatBuffer.limit()];
            Dbug.i("ProtocolOfGpsDa", "testData.length = " + testData.length);

            testData[0] = 0x0F;
            testData[5] = 0x0E;

            FlyStateData testFlyStateData = new FlyStateData();

            flyStatBuffer.clear();
            flyStatBuffer.put(testData, 0, testData.length);

            try {

                testFlyStateData.setByteBuffer(flyStatBuffer, 0);
            }catch (Exception e){
                e.printStackTrace();
                Dbug.i("ProtocolOfGpsDa", "***** Exception ***** - " + e.getMessage());
            }

            Dbug.i("ProtocolOfGpsDa", "size 1 = " + testFlyStateData.size());

            Dbug.i("ProtocolOfGpsDa", "byteBuffer_.limit 1 = " + flyStatBuffer.limit());

            Dbug.i("ProtocolOfGpsDa", "byteBuffer_ 1 = " + flyStatBuffer.array().length
                    + " -- " + flyStatBuffer.toString() + " -- " + BufChangeHex.toHex(flyStatBuffer.array()));

            Dbug.i("ProtocolOfGpsDa", "simpleFcParameter " + testFlyStateData);

            Dbug.i("ProtocolOfGpsDa", "Flag1 " + testFlyStateData.ATTYaw);
            Dbug.i("ProtocolOfGpsDa", "WorkMode " + testFlyStateData.ATTRoll);
            Dbug.i("ProtocolOfGpsDa", "ParVar.reserve1 " + testFlyStateData.ATTPicth);

        }
    }

    private void unpackFlyData(byte[] buf){

        // Creates the struct and its buffer together on first use and reuses them for every later
        // fly-state frame.
        if(flyStateData == null || flyStatBuffer == null){
            flyStateData = new FlyStateData();
            flyStatBuffer = flyStateData.getByteBuffer();
        }

        flyStatBuffer.clear();
        try {
            // Copies exactly the struct size of 34 bytes from the payload and ignores any extra
            // bytes. A shorter payload makes put throw before copying; the exception is logged,
            // and the fields below are read from whatever bytes the buffer already held.
            flyStatBuffer.put(buf, 0, flyStatBuffer.limit());

            flyStateData.setByteBuffer(flyStatBuffer, 0);
            Dbug.i("ProtocolOfGpsDa", "size = " + flyStateData.size());

            Dbug.i("ProtocolOfGpsDa", "flyStateData = " + flyStateData);

        }catch (Exception e){

            e.printStackTrace();
            Dbug.i("ProtocolOfGpsDa", "Exception - " + e.getMessage());
        }

        mgpsInfo.rollGps = flyStateData.ATTRoll.get();
        mgpsInfo.pitchGps = flyStateData.ATTPicth.get();
        mgpsInfo.yawGps = flyStateData.ATTYaw.get();

        mgpsInfo.speedGpsH = flyStateData.FlySpeed.get();

        // Scaling examples: voltage byte 123 becomes 12.3, altitude -25 becomes -2.5 and latitude
        // 225000000 becomes 22.5. Speeds, attitude and home distance are copied unscaled.
        mgpsInfo.planeBatVal = flyStateData.Voltage.get() / 10.0;

        mgpsInfo.speedGpsV = flyStateData.VSpeed.get();

        mgpsInfo.heightGps = flyStateData.Altitude.get() / 10.0;

        mgpsInfo.distanceGps = flyStateData.HomeDestance.get();

        mgpsInfo.latitudePlane  = (double) flyStateData.Lat.get() / 10000000.0;
        mgpsInfo.longitudePlane = (double) flyStateData.Lon.get() / 10000000.0;

        // The status fields are split into five bytes: SysState0 as is, then the low and high
        // bytes of SysState1 (sysState1, sysState2) and of SysState2 (sysState3, sysState4). Each
        // byte is expanded into an 8-element bit array whose elements are assigned below.
        byte sysState0 = (byte) (flyStateData.SysState0.get());
        byte sysState1 = (byte) (flyStateData.SysState1.get() & 0xFF);
        byte sysState2 = (byte) ((flyStateData.SysState1.get() >> 8) & 0xFF);
        byte sysState3 = (byte) (flyStateData.SysState2.get() & 0xFF);
        byte sysState4 = (byte) ((flyStateData.SysState2.get() >> 8) & 0xFF);

        byte[] buf0 = BufChangeHex.getBooleanArray(sysState0);
        byte[] buf1 = BufChangeHex.getBooleanArray(sysState1);
        byte[] buf2 = BufChangeHex.getBooleanArray(sysState2);
        byte[] buf3 = BufChangeHex.getBooleanArray(sysState3);
        byte[] buf4 = BufChangeHex.getBooleanArray(sysState4);

        // The two four-element halves of sysState0's array become separate values: elements 4–7
        // feed planeSign and elements 0–3 feed planeGpsNum. Each half is passed as the last four
        // bits, with the first four forced to 0.
        mgpsInfo.planeSign = BufChangeHex.getByteFromBit((byte)0, (byte)0, (byte)0, (byte)0, buf0[4], buf0[5], buf0[6], buf0[7]);
        mgpsInfo.planeGpsNum = BufChangeHex.getByteFromBit((byte)0, (byte)0, (byte)0, (byte)0, buf0[0], buf0[1], buf0[2], buf0[3]);
        mgpsInfo.planeFlyMode = BufChangeHex.getByteFromBit((byte)0, (byte)0, (byte)0, (byte)0, buf1[4], buf1[5], buf1[6], buf1[7]);
        mgpsInfo.IsMotoUnlock = buf1[3];
        mgpsInfo.IsImuCalReq = buf1[2];
        mgpsInfo.IsMagCalReq = buf1[1];
        mgpsInfo.IsLowVoltage = buf1[0];

        // MagCalState and navState each take two elements of sysState2's array, with the other six
        // bits forced to 0.
        mgpsInfo.MagCalState = BufChangeHex.getByteFromBit((byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, buf2[6], buf2[7]);
        mgpsInfo.RcIsFailed = buf2[5];
        mgpsInfo.IsAhrsRst = buf2[4];
        mgpsInfo.IsAltFailed = buf2[3];
        mgpsInfo.navState = BufChangeHex.getByteFromBit((byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, buf2[1], buf2[2]);
        mgpsInfo.IsAccCalReq = buf2[0];

        mgpsInfo.GyroFailed = buf3[7];
        mgpsInfo.BarometerFailed = buf3[6];
        mgpsInfo.MagFailed = buf3[5];
        mgpsInfo.OptFlowFailed = buf3[4];
        mgpsInfo.GpsFailed = buf3[3];
        mgpsInfo.isLanding = buf3[2];
        mgpsInfo.isUping = buf3[1];
        mgpsInfo.isReturn = buf3[0];

        // Only elements 6 and 7 of sysState4's array are read.
        mgpsInfo.isCircleFly = buf4[7];
        mgpsInfo.IsLowVtg2 = buf4[6];


        /*
         * 日志信息放在 flightInfo解析
         */
        flightInfo.setfLatitude(mgpsInfo.latitudePlane);
        // flightInfo receives the same position and satellite count just decoded into mgpsInfo,
        // and gpsAccuracy is reset to 0 on every fly-state frame.
        flightInfo.setfLongitude(mgpsInfo.longitudePlane);
        flightInfo.setfMaxSatellites(mgpsInfo.planeGpsNum);
        flightInfo.gpsAccuracy = 0;

    }


    private void unpackSensorData(byte[] buf){

        // Needs at least 36 payload bytes, read as 18 two-byte signed values: buf[2k] and
        // buf[2k+1] feed the k-th field below. A shorter payload returns early and leaves every
        // field at its previous value; bytes beyond 36 are ignored.
        if(buf == null || buf.length < 36){
            return;
        }

        /*
         * 从数据包解析
         */
        flightInfo.tuoluoyiX = BufChangeHex.convertTwoSignInt(buf[0],buf[1]);
        flightInfo.tuoluoyiY = BufChangeHex.convertTwoSignInt(buf[2],buf[3]);
        flightInfo.tuoluoyiZ = BufChangeHex.convertTwoSignInt(buf[4],buf[5]);

        flightInfo.shuipingyiX = BufChangeHex.convertTwoSignInt(buf[6],buf[7]);
        flightInfo.shuipingyiY = BufChangeHex.convertTwoSignInt(buf[8],buf[9]);
        flightInfo.shuipingyiZ = BufChangeHex.convertTwoSignInt(buf[10],buf[11]);

        flightInfo.luopanX = BufChangeHex.convertTwoSignInt(buf[12],buf[13]);
        flightInfo.luopanY = BufChangeHex.convertTwoSignInt(buf[14],buf[15]);
        flightInfo.luopanZ = BufChangeHex.convertTwoSignInt(buf[16],buf[17]);

        flightInfo.barometer = BufChangeHex.convertTwoSignInt(buf[18],buf[19]);
        flightInfo.temperature = BufChangeHex.convertTwoSignInt(buf[20],buf[21]);

        flightInfo.roll = BufChangeHex.convertTwoSignInt(buf[22],buf[23]);
        flightInfo.pitch = BufChangeHex.convertTwoSignInt(buf[24],buf[25]);
        flightInfo.yaw = BufChangeHex.convertTwoSignInt(buf[26],buf[27]);

        flightInfo.height = BufChangeHex.convertTwoSignInt(buf[28],buf[29]);
        flightInfo.speedV = BufChangeHex.convertTwoSignInt(buf[30],buf[31]);

        flightInfo.guangliuX = BufChangeHex.convertTwoSignInt(buf[32],buf[33]);
        flightInfo.guangliuY = BufChangeHex.convertTwoSignInt(buf[34],buf[35]);
    }

    public void writeDebug(boolean flag){

        if(flightInfo != null){
            // When setTotalTime, given the current time, returns 1 or more, both the start date
            // and the start timestamp are reset to now. Otherwise flightInfo is left untouched
            // here.
            if(flightInfo.setTotalTime(System.currentTimeMillis()) >= 1)
            {
                flightInfo.setfSDate(new Date());
                flightInfo.fStartTime = System.currentTimeMillis();
            }

        }
    }

    /**
     * 解析航点数据
     * @param buf 命令数据区，前4字节为索引信息
     * @return NavType + 2
     */
    private int unpackNavData(byte[] buf){

        // Creates the struct and its buffer together on first use and reuses them for every later
        // navigation frame.
        if(navData == null || navBuffer == null){
            navData = new NavData();
            navBuffer = navData.getByteBuffer();
        }

        navBuffer.clear();
        try {
            // Skips the first 4 payload bytes, the same index/1/cmd/0 header that sendNavCmd
            // prepends, and copies the 20 NavData bytes after them, so the payload needs at least
            // 24 bytes. A shorter payload throws, is logged, and NavType is then read from the
            // previous contents.
            navBuffer.put(buf, 4, navBuffer.limit());

            navData.setByteBuffer(navBuffer, 0);

        }catch (Exception e){

            e.printStackTrace();
            Dbug.i("ProtocolOfGpsDa", "Exception - " + e.getMessage());
        }

        // NavType 1 returns 3 and NavType 7 returns 9, so NavType 1 and above never coincide with
        // the unlock codes 0–2 from setPlaneData. NavType 0 would return 2.
        int r = navData.NavType.get() + 2;

        if(navData.NavType.get() == 1 && buf.length > 0){
            // buf[0] is the header's index byte, read as a signed byte, so an index of 200 is
            // stored as -56.
            waypointNum = buf[0];
        }

        Dbug.i("ProtocolOfGpsDa", "size = " + navData.size());
        Dbug.i("ProtocolOfGpsDa", "navData = " + navData);
        Dbug.i("ProtocolOfGpsDa", "navData.NavType = " + (int) navData.NavType.get());
        Dbug.i("ProtocolOfGpsDa", "navData.ID = " + (int) navData.Id.get());
        Dbug.i("ProtocolOfGpsDa", "r = " + r);

        return r;
    }


    /**
     * Packed little-endian 20-byte layout: six single bytes, Altitude1 and Head as 16-bit values,
     * two more single bytes, then Lng and Lat as signed 32-bit values. sendNavCmd and
     * unpackNavData both depend on this size.
     */
    public static class NavData extends Struct {

        public final Unsigned8            NavType   = new Unsigned8(); // 1字节 导航指令（0x01 航点 0x02 自动起飞 0x03 降落 0x04 RTH 0x05定点 0x06 绕飞 0x07 解锁 0x08 暂停 0x09 继续 0x0A 清除所有航点 0x0B 设置RTH位置）
        public final Unsigned8            Id       = new Unsigned8(); // 1字节     序号
        public final Unsigned8            Speed    = new Unsigned8(); // 1字节
        public final Unsigned8            CirDist  = new Unsigned8(); // 1字节

        public final Unsigned8        HoveTime    = new Unsigned8(); // 1字节
        public final Unsigned8        reserve1    = new Unsigned8(); // 1字节
        public final Unsigned16       Altitude1       = new Unsigned16(); //2字节
        public final Unsigned16       Head        = new Unsigned16(); //2字节

        public final Unsigned8        reserve2    = new Unsigned8(); // 1字节
        public final Unsigned8        reserve3    = new Unsigned8(); // 1字节

        public final Signed32         Lng         = new Signed32(); //4字节
        public final Signed32         Lat         = new Signed32(); //4字节

        @Override
        public ByteOrder byteOrder()
        {
            return ByteOrder.LITTLE_ENDIAN;
        }
        @Override
        public boolean isPacked()
        {
            return true;
        }
        @Override
        public boolean isUnion()
        {
            return false;
        }

    }

    /**
     * This struct does not override byteOrder, so DevId, FlyTime and BuildTime use Struct's
     * default order rather than the little-endian order of the other structs. It totals 92 bytes:
     * 8 single bytes, three 32-bit values, 16 name bytes, 2 bytes and the 54-byte ParVarData.
     */
    public static class SimpleFcParameter extends Struct {

        public final Unsigned8      Flag1   = new Unsigned8(); //1字节
        public final Unsigned8      BatteryVoltage = new Unsigned8();
        public final Unsigned8      WorkMode  = new Unsigned8();
        public final Unsigned8      State2 = new Unsigned8();

        public final Unsigned8      Ver_hw = new Unsigned8();
        public final Unsigned8      Ver_mid = new Unsigned8();
        public final Unsigned8      Ver_fw = new Unsigned8();
        public final Unsigned8      reserve1 = new Unsigned8();

        public final Signed32       DevId = new Signed32(); //4字节
        public final Signed32       FlyTime = new Signed32(); //4字节
        public final Signed32       BuildTime = new Signed32(); //4字节

        public final Unsigned8[]    ProductName     = array(new Unsigned8[16]);

        public final Unsigned8      OsdVer = new Unsigned8();
        public final Unsigned8      OsdUpdatePre = new Unsigned8();

        public final ParVarData     ParVar =  inner(new ParVarData());


        @Override
        public boolean isPacked()
        {
            return true;
        }
        @Override
        public boolean isUnion()
        {
            return false;
        }
    }


    /**
     * Every field is a single byte, 54 in all: 14 named bytes, the 5-entry ModeCtrMap, the 8×4
     * MotorMixMap (32 bytes) and three trailing bytes.
     */
    public static class ParVarData extends Struct {

        public final Unsigned8      Gain_Gyro_pitch = new Unsigned8();
        public final Unsigned8      Gain_Gyro_roll = new Unsigned8();
        public final Unsigned8      Gain_Gyro_yaw = new Unsigned8();
        public final Unsigned8      Gain_Attitude = new Unsigned8();

        public final Unsigned8      Gain_Altitude = new Unsigned8();
        public final Unsigned8      Gain_Position = new Unsigned8();
        public final Unsigned8      JoystickScale = new Unsigned8();
        public final Unsigned8      AlarmVoltage = new Unsigned8();

        public final Unsigned8      LandVoltage = new Unsigned8();
        public final Unsigned8      MaxFlySpeed = new Unsigned8();
        public final Unsigned8      Limit_Height = new Unsigned8();
        public final Unsigned8      Limit_Distance = new Unsigned8();

        public final Unsigned8      RTH_Height = new Unsigned8();
        public final Unsigned8      MotorBias = new Unsigned8();

        public final Unsigned8[]    ModeCtrMap = array(new Unsigned8[5]);

        public final Signed8[][]     MotorMixMap = array(new Signed8[8][4]);

        public final Unsigned8      FrameNum = new Unsigned8();
        public final Unsigned8      RadiusLimit_LV = new Unsigned8();
        public final Unsigned8      reserve1 = new Unsigned8();



        @Override
        public ByteOrder byteOrder()
        {
            return ByteOrder.LITTLE_ENDIAN;
        }
        @Override
        public boolean isPacked()
        {
            return true;
        }
        @Override
        public boolean isUnion()
        {
            return false;
        }
    }

    /**
     * Packed little-endian 20-byte layout sent as-is as the follow payload. It holds two single
     * bytes, 16-bit speed and header, two spare bytes, then three signed 32-bit values.
     */
    public static class GpsFollowData extends Struct {

        public final Unsigned8            RawGpsNum   = new Unsigned8(); // 1字节
        public final Unsigned8            KeyState    = new Unsigned8(); // 1字节
        public final Unsigned16           Raw_Int_Speed    = new Unsigned16(); // 2字节
        public final Unsigned16           Raw_Int_Header   = new Unsigned16(); // 2字节

        public final Unsigned8            reserve1   = new Unsigned8(); // 1字节
        public final Unsigned8            reserve2     = new Unsigned8(); // 1字节

        public final Signed32         BarAlt      = new Signed32(); //4字节
        public final Signed32         Raw_Int_Longitude         = new Signed32(); //4字节
        public final Signed32         Raw_Int_Latitude         = new Signed32(); //4字节

        @Override
        public ByteOrder byteOrder()
        {
            return ByteOrder.LITTLE_ENDIAN;
        }
        @Override
        public boolean isPacked()
        {
            return true;
        }
        @Override
        public boolean isUnion()
        {
            return false;
        }

    }

}
