/*
 * Base for drone link protocols. Subclasses implement the flight, GPS, camera and calibration
 * commands and packet building, while this class keeps four stick channels, three trims and a
 * speed value. Trims are cross-wired: trim1 acts on channel4, trim2 on channel1 and trim4 on
 * channel2, and channel3 is stored as given. It also builds three fixed-layout update packets that
 * use no channel state and leave index 0 zero.
 */
package com.lanvaria.normalwifi.util.protocol;

import com.lanvaria.normalwifi.bean.GpsInfo;
import com.lanvaria.normalwifi.util.AppUtils;

public abstract class ProtocolBase {
	/**
	 * Public and also returned by getGpsInfo, so callers and subclasses share one instance.
	 */
	public GpsInfo mgpsInfo = new GpsInfo();

	public void setDataLen(int len) {

	}

	public abstract void calibrateGyroscope();

	public abstract void calibrateAccelerometer();

	public abstract void calibrateDiantiao();

	public abstract void calibrateMagnetometer();

	public abstract void roll();

	public abstract void requestInformation();

	public abstract byte[] packaging();

	public abstract void getWaypointParam();

	public abstract void setGpsHome(int lat, int lng);

	public abstract void setWaypointLen(int len);

	public abstract void delAllGpsWaypoint();

	public abstract void setWaypoint(int lat, int lng, byte alt, byte attribute, int s);

	public abstract void setPTZ(int action, int s);

	public abstract void startCircleFly();

	public abstract void startPointFly();

	public abstract void startFollowFly();

	public abstract void cancelGpsFunc();

	public abstract void setGPSMode(byte mode);

	public abstract void returnHome();

	public abstract void setWaypointParam(byte param1, byte param2, byte param3);

	public abstract void setFlightParam(boolean isautorecover, int turnRadius,
			int velocity, int returnHomeType);

	public abstract void setPhotoState(boolean state);

	public abstract void setVideoState(boolean state);

	public abstract void setLightOn(boolean state);

	public abstract void setHeadness(boolean headness);

	public abstract void sendFollow(int lat, int lng);

	public abstract void sendSelf(byte param1, byte param2, byte param3, int lat, int lng);

	private int protocolType;

	/**
	 * Byte.MIN_VALUE is 0x80, which is 128 unsigned, the centred stick value.
	 */
	private byte channel1 = Byte.MIN_VALUE; // 前后
	private byte channel2 = Byte.MIN_VALUE; // 左右
	private byte channel3 = Byte.MIN_VALUE; // 上下
	private byte channel4 = Byte.MIN_VALUE; // 转向

	private int trim1 = 128;
	private int trim2 = 128;

	private int trim4 = 128;
	/**
	 * Passed as the speed factor to AppUtils.changeXonSpeedB. It stays 0 until setSpeed is called.
	 */
	private int speed;

	public void setChannel1(int mchannel1, double spV) {
		channel1 = AppUtils.changeXonSpeedB(mchannel1, spV);
	}

	public void setChannel2(int mchannel2, double spV) {
		channel2 = AppUtils.changeXonSpeedB(mchannel2, spV);
	}

	public void setChannel3(int mchannel3, double spV) {
		channel3 = AppUtils.changeXonSpeedB(mchannel3, spV);
	}

	public void setChannel4(int mchannel4, double spV) {
		channel4 = AppUtils.changeXonSpeedB(mchannel4, spV);
	}

	/**
	 * Applies trim2, which setTrim2 pairs with channel1, and clamps using the int sum because the
	 * byte sum wraps. With trim2 = 138 and input 250, the sum 260 clamps to 255, whereas byte
	 * arithmetic alone would give 4.
	 */
	public void setChannel1(byte mchannel1) {
		int value = mchannel1 & 0xff;
		mchannel1 = (byte) (trim2 - 128 + mchannel1);

		if ((trim2 - 128) + value < 0) {
			mchannel1 = 0;
		} else if ((trim2 - 128) + value > 255) {
			mchannel1 = ((byte) 255);
		}
		channel1 = AppUtils.changeXonSpeedB(mchannel1 & 0xff, speed);
	}

	/**
	 * Uses trim4. Unlike channels 1 and 4, the low clamp here is 1, so with trim4 = 118 both input
	 * 5 (sum -5) and input 10 (sum 0) give 1.
	 */
	public void setChannel2(byte mchannel2) {
		int value = mchannel2 & 0xff;
		mchannel2 = (byte) (trim4 - 128 + mchannel2);

		if ((trim4 - 128) + value <= 0) {
			mchannel2 = 0 + 1;
		} else if ((trim4 - 128) + value > 255) {
			mchannel2 = ((byte) 255);
		}
		channel2 = AppUtils.changeXonSpeedB(mchannel2 & 0xff, speed);
	}

	/**
	 * Throttle is stored raw, with no trim or speed factor.
	 */
	public void setChannel3(byte mchannel3) {
		channel3 = mchannel3;
	}

	/**
	 * Uses trim1, matching setTrim1, which writes channel4.
	 */
	public void setChannel4(byte mchannel4) {
		int value = mchannel4 & 0xff;
		mchannel4 = (byte) (trim1 - 128 + mchannel4);

		if ((trim1 - 128) + value < 0) {
			mchannel4 = 0;
		} else if ((trim1 - 128) + value > 255) {
			mchannel4 = ((byte) 255);
		}
		channel4 = AppUtils.changeXonSpeedB(mchannel4 & 0xff, speed);
	}

	public abstract void clearFlag1();

	public abstract void clearFlag2();

	public abstract void setLock(boolean value);

	public abstract void setOneKeyDown();

	public abstract void requestDroneStatus();

	public abstract void stop();

	public abstract void setFollow(boolean mFollow);

	public abstract void setPalmFollow(boolean mPalmFollow);

	public abstract void setOneKeyFly();

	public GpsInfo getGpsInfo() {
		return mgpsInfo;
	}

	/**
	 * 1032-byte buffer with a fixed header at indexes 1..3. Index 0 and every later byte are left
	 * zero.
	 */
	public byte[] packagingUpdate() {
		byte[] send = new byte[1032];
		send[1] = (byte) 0xFD;
		send[2] = (byte) 0x02;
		send[3] = (byte) 0x04;

		return send;
	}

	public abstract void recoverSetting();

	public byte[] sendUpdateNotify() {
		byte[] send = new byte[8];
		send[1] = (byte) 0xFB;
		send[2] = (byte) 0x02;
		send[3] = (byte) 0x00;
		send[4] = (byte) 0xff;
		send[5] = (byte) 0xff;
		// The check is the byte sum of indexes 4 and 5, so 0xFF + 0xFF wraps to 0xFE.
		byte sum = (byte) (send[4] + send[5]);
		send[6] = (byte) (sum & 0xff);

		return send;
	}

	public byte[] sendUpdateMsg() {
		byte[] send = new byte[12];
		send[1] = (byte) 0xFC;
		send[2] = (byte) 0x06;
		send[3] = (byte) 0x00;
		// 是否强制执行 ，0是非强制执行
		send[8] = (byte) 0x00;

		// 区分 遥控器 和 飞机的 byte 以为区分
		send[9] = (byte) 0x04;

		// Sums indexes 4..9 into one byte. Indexes 4..7 are zero as built here, so the check comes
		// out as 0x04.
		byte sum = (byte) (send[4] + send[5] + send[6] + send[7] + send[8] + send[9]);

		send[10] = (byte) (sum & 0xff);

		return send;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	/**
	 * Stores the trim for setChannel4 and moves channel4 to 128 + 0.4 * (trim - 128) right away.
	 * For example, a trim of 108 gives 120.
	 */
	public void setTrim1(int trim) {
		trim1 = trim;

		double temp = (trim - 128) * 0.40;

		channel4 = (byte) (128 + temp);
	}

	/**
	 * trim2 drives channel1 and is used by setChannel1(byte).
	 */
	public void setTrim2(int trim) {
		trim2 = trim;

		double temp = (trim - 128) * 0.40;

		channel1 = (byte) (128 + temp);
	}

	/**
	 * trim4 drives channel2 and is used by setChannel2(byte).
	 */
	public void setTrim4(int trim) {
		trim4 = trim;

		double temp = (trim - 128) * 0.40;

		channel2 = (byte) (128 + temp);

	}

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
}
