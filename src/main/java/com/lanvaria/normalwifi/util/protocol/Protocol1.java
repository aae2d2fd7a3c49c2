/*
 * Holds the state of a remote-control link and turns it into byte packets. Stick setters record
 * four channels, with trim offsets and a speed factor. Flag setters set or clear single indexes of
 * two flag bytes, by converting each byte to an array with BufChangeHex.getBooleanArray and back
 * with getByteFromBit. packaging() lays out 13 bytes: head, four channels, flag1, an XOR check,
 * tail1, two data bytes, flag2, an XOR check and the tail. packageOf8() emits only the first 8 of
 * those. Setters only change fields, and momentary flag indexes stay set until clearFlag1 or
 * clearFlag2 resets them.
 */
package com.lanvaria.normalwifi.util.protocol;

import com.lanvaria.normalwifi.util.AppUtils;
import com.lanvaria.normalwifi.util.BufChangeHex;

public class Protocol1 {

	/**
	 * Frame markers and full frame size. head opens both packet forms, tail closes only the
	 * 13-byte one, and length() reports PKG_LEN.
	 */
	private static final byte head = 0x66;
	private static final byte tail = (byte) 0xA5;
	private static final int PKG_LEN = 13;

	/**
	 * Closes the first 8-byte section, so packageOf8 ends on this byte.
	 */
	private final byte tail1 = (byte) 0x99;
	/**
	 * (byte) 128 stores -128, which masks back to 128 unsigned, so every channel starts at the
	 * centre value.
	 */
	private byte channel1 = (byte) 128; // 前后
	private byte channel2 = (byte) 128; // 左右
	private byte channel3 = (byte) 128; // 上下
	private byte channel4 = (byte) 128; // 转向

	/**
	 * Last value handed to a setter, before trim and speed scaling. Only setChannel3(int) masks it
	 * to 0..255.
	 */
	public int channelOriginal1 = 128; // 前后
	public int channelOriginal2 = 128; // 左右
	public int channelOriginal3 = 128; // 上下
	public int channelOriginal4 = 128; // 转向

	/**
	 * Sent as byte 5. data_h and data_l are sent as bytes 8 and 9.
	 */
	private byte flag1 = 0;
	/**
	 * Working copies of the checksums, overwritten by each packaging call.
	 */
	private byte checkSum1 = 0;
	private byte data_h = 0;
	private byte data_l = 0;

	/**
	 * Sent as byte 10. Its indexes are set by the follow, speed and return commands.
	 */
	private byte flag2 = 0;
	private byte checkSum2 = 0;

	/**
	 * Trim centre is 128. The one-argument setChannel1/2/4 add trim - 128 to the raw value, so a
	 * trim of 138 shifts the input by +10.
	 */
	private int trim1 = 128;
	private int trim2 = 128;
	private int trim4 = 128;

	private int speed;
	/**
	 * Speed factor that the one-argument channel setters pass to AppUtils.changeXonSpeedB.
	 * setLocalSpeed replaces it.
	 */
	private double speedPercent = 9d;

	/**
	 * 0 leaves the channels alone. rollDirect sets the values 1..4.
	 */
	private int rollMode = 0;

	/**
	 * Builds a new 13-byte array from the current fields on each call. Only the checksum copies
	 * change, so it can be called repeatedly.
	 */
	public byte[] packaging() {
		// 13
		byte[] send = new byte[PKG_LEN];
		// Head
		send[0] = head;
		// CH1
		send[1] = channel1;
		// CH2
		send[2] = channel2;
		// CH3
		send[3] = channel3;
		// CH4
		send[4] = channel4;

		// temp_check
		if (lockMode) {
			// When lockMode is true, the four channel bytes are replaced with fixed values. The
			// stick fields themselves keep their values.
			send[1] = (byte) 217;
			send[2] = (byte) 0x25;
			send[3] = (byte) 0x25;
			send[4] = (byte) 0x25;
		}

		// Runs after the lock override, so a roll mode wins on CH1 or CH2. For example, rollMode 2
		// sends 0xFF as CH1 whatever channel1 holds.
		if (rollMode == 1) {
			send[1] = 0;
		} else if (rollMode == 2) {
			send[1] = (byte) 0xff;
		} else if (rollMode == 3) {
			send[2] = 0;
		} else if (rollMode == 4) {
			send[2] = (byte) 0xff;
		}

		// Flag1
		send[5] = flag1;

		checkSum1 = 0;
		// Check1
		checkSum1 = (byte) (send[1] ^ send[2] ^ send[3] ^ send[4] ^ send[5]);
		// The XOR covers bytes 1..5 (not the head) and runs after all overrides, so it matches the
		// bytes actually sent. For example, four channels at 0x80 and flag1 0x00 give a check of
		// 0x00, since equal bytes cancel in pairs.
		send[6] = (byte) (checkSum1 & 0xff);

		// Tail1
		send[7] = tail1;

		// Data_H
		send[8] = data_h;
		// Data_L
		send[9] = data_l;

		// Flag2
		send[10] = flag2;

		checkSum2 = 0;
		// The second check covers only bytes 8..10, the data and flag2 section, independently of
		// the first check.
		checkSum2 = (byte) (send[8] ^ send[9] ^ send[10]);
		// 计算Check2
		send[11] = (byte) (checkSum2 & 0xff);

		// Tail
		send[12] = tail;

		return send;
	}

	/**
	 * Same first 8 bytes as packaging(), with the same overrides and check. It has no data or
	 * flag2 section and no closing tail.
	 */
	public byte[] packageOf8() {
		byte[] send = new byte[8];
		// Head
		send[0] = head;
		// CH1
		send[1] = channel1;
		// CH2
		send[2] = channel2;
		// CH3
		send[3] = channel3;
		// CH4
		send[4] = channel4;

		// temp_check
		if (lockMode) {
			send[1] = (byte) 217;
			send[2] = (byte) 0x25;
			send[3] = (byte) 0x25;
			send[4] = (byte) 0x25;
		}

		if (rollMode == 1) {
			send[1] = 0;
		} else if (rollMode == 2) {
			send[1] = (byte) 0xff;
		} else if (rollMode == 3) {
			send[2] = 0;
		} else if (rollMode == 4) {
			send[2] = (byte) 0xff;
		}

		// Flag1
		send[5] = flag1;

		checkSum1 = 0;
		// Check1
		checkSum1 = (byte) (send[1] ^ send[2] ^ send[3] ^ send[4] ^ send[5]);
		send[6] = (byte) (checkSum1 & 0xff);

		// Tail1
		send[7] = tail1;

		return send;
	}

	/**
	 * A single zero byte, with no head or checksum.
	 */
	public byte[] packageOf0() {
		byte[] send = new byte[1];
		send[0] = 0;
		return send;
	}

	/**
	 * Uses the given speed factor instead of speedPercent and applies no trim.
	 */
	public void setChannel1(int value, double spV) {
		channelOriginal1 = value;
		this.channel1 = AppUtils.changeXonSpeedB(value, spV);
	}

	public void setChannel2(int value, double spV) {
		channelOriginal2 = value;
		this.channel2 = AppUtils.changeXonSpeedB(value, spV);
	}

	public void setChannel3(int value, double spV) {
		channelOriginal3 = value;
		this.channel3 = AppUtils.changeXonSpeedB(value, spV);
	}

	public void setChannel4(int value, double spV) {
		channelOriginal4 = value;
		this.channel4 = AppUtils.changeXonSpeedB(value, spV);
	}

	/**
	 * Adds the trim offset before scaling. With trim1 = 120 and value 200, changeXonSpeedB
	 * receives 192, while channelOriginal1 keeps the untrimmed 200.
	 */
	public void setChannel1(int value) {
		channelOriginal1 = value;
		// 修改校准
		value += trim1 - 128;
		this.channel1 = AppUtils.changeXonSpeedB(value, speedPercent);

		if ((this.channel1 & 0xff) < 0) {
			this.channel1 = 0;
		} else if ((this.channel1 & 0xff) > 255) {
			this.channel1 = ((byte) 255);
		}
	}

	public void setChannel2(int value) {
		channelOriginal2 = value;

		// 修改校准
		value += trim2 - 128;

		this.channel2 = AppUtils.changeXonSpeedB(value, speedPercent);

		if ((this.channel2 & 0xff) < 0) {
			this.channel2 = 0;
		} else if ((this.channel2 & 0xff) > 255) {
			this.channel2 = ((byte) 255);
		}
	}

	/**
	 * Throttle skips trim and speed scaling: the low 8 bits go straight in. For example, value 300
	 * stores 44 in both fields.
	 */
	public void setChannel3(int value) {
		channelOriginal3 = value & 0xff;
		this.channel3 = (byte) value;
	}

	/**
	 * Same steps as setChannel1(int), but uses trim4.
	 */
	public void setChannel4(int value) {
		channelOriginal4 = value;
		// 修改校准
		value += trim4 - 128;
		this.channel4 = AppUtils.changeXonSpeedB(value, speedPercent);
		if ((this.channel4 & 0xff) < 0) {
			this.channel4 = 0;
		} else if ((this.channel4 & 0xff) > 255) {
			this.channel4 = ((byte) 255);
		}
	}

	/**
	 * Splits a 16-bit value, putting the low byte in data_h (sent at index 8) and bits 8..15 in
	 * data_l (index 9). For example, 0x1234 gives 0x34 and then 0x12. Higher bits are dropped.
	 */
	public void setData(int value) {
		data_h = (byte) (value & 0xff);
		data_l = (byte) ((value >> 8) & 0xff);
	}

	/**
	 * Writes index 2 of flag2's bit array and keeps the other indexes as read.
	 */
	public void setFollow(boolean value) {
		if (value) {
			byte[] temp_byte_array = BufChangeHex.getBooleanArray(flag2);
			temp_byte_array[2] = 0x01;
			flag2 = BufChangeHex.getByteFromBit(temp_byte_array[0],
					temp_byte_array[1], temp_byte_array[2], temp_byte_array[3],
					temp_byte_array[4], temp_byte_array[5], temp_byte_array[6],
					temp_byte_array[7]);
		} else {
			byte[] temp_byte_array = BufChangeHex.getBooleanArray(flag2);
			temp_byte_array[2] = 0x00;
			flag2 = BufChangeHex.getByteFromBit(temp_byte_array[0],
					temp_byte_array[1], temp_byte_array[2], temp_byte_array[3],
					temp_byte_array[4], temp_byte_array[5], temp_byte_array[6],
					temp_byte_array[7]);
		}
	}

	/**
	 * Same round trip as setFollow, on index 3 of flag2.
	 */
	public void setPalmFollow(boolean value) {
		if (value) {
			byte[] temp_byte_array = BufChangeHex.getBooleanArray(flag2);
			temp_byte_array[3] = 0x01;
			flag2 = BufChangeHex.getByteFromBit(temp_byte_array[0],
					temp_byte_array[1], temp_byte_array[2], temp_byte_array[3],
					temp_byte_array[4], temp_byte_array[5], temp_byte_array[6],
					temp_byte_array[7]);
		} else {
			byte[] temp_byte_array = BufChangeHex.getBooleanArray(flag2);
			temp_byte_array[3] = 0x00;
			flag2 = BufChangeHex.getByteFromBit(temp_byte_array[0],
					temp_byte_array[1], temp_byte_array[2], temp_byte_array[3],
					temp_byte_array[4], temp_byte_array[5], temp_byte_array[6],
					temp_byte_array[7]);
		}
	}

	/**
	 * Sets or clears index 5 of flag1, whereas the no-argument stop() can only set it.
	 */
	public void stop(boolean value) {
		byte[] temp_byte_array = BufChangeHex.getBooleanArray(flag1);
		temp_byte_array[5] = (byte) (value ? 0x01 : 0x00);
		flag1 = BufChangeHex.getByteFromBit(temp_byte_array[0],
				temp_byte_array[1], temp_byte_array[2], temp_byte_array[3],
				temp_byte_array[4], temp_byte_array[5], temp_byte_array[6],
				temp_byte_array[7]);
	}

	/**
	 * The argument is not read. Index 7 of flag1 is set, and only clearFlag1 resets it.
	 */
	public void setOneKeyFly(boolean value) {
		byte[] temp_byte_array = BufChangeHex.getBooleanArray(flag1);
		temp_byte_array[7] = 0x01;
		flag1 = BufChangeHex.getByteFromBit(temp_byte_array[0],
				temp_byte_array[1], temp_byte_array[2], temp_byte_array[3],
				temp_byte_array[4], temp_byte_array[5], temp_byte_array[6],
				temp_byte_array[7]);
	}

	/**
	 * Sets index 7 of flag2, the only index clearFlag2 clears.
	 */
	public void rth() {
		byte[] temp_byte_array = BufChangeHex.getBooleanArray(flag2);
		temp_byte_array[7] = 0x01;
		flag2 = BufChangeHex.getByteFromBit(temp_byte_array[0],
				temp_byte_array[1], temp_byte_array[2], temp_byte_array[3],
				temp_byte_array[4], temp_byte_array[5], temp_byte_array[6],
				temp_byte_array[7]);
	}

	/**
	 * Clears every flag1 index except 3. The noHead mode therefore survives, while noHead_old's
	 * index 2 does not.
	 */
	public void clearFlag1() {
		byte[] temp_byte_array = BufChangeHex.getBooleanArray(flag1);
		temp_byte_array[0] = 0x00;
		temp_byte_array[1] = 0x00;
		temp_byte_array[2] = 0x00;
		// bit 3 (headless mode) is kept
		temp_byte_array[4] = 0x00;
		temp_byte_array[5] = 0x00;
		temp_byte_array[6] = 0x00;
		temp_byte_array[7] = 0x00;
		flag1 = BufChangeHex.getByteFromBit(temp_byte_array[0],
				temp_byte_array[1], temp_byte_array[2], temp_byte_array[3],
				temp_byte_array[4], temp_byte_array[5], temp_byte_array[6],
				temp_byte_array[7]);
	}

	public void clearFlag2() {
		byte[] temp_byte_array = BufChangeHex.getBooleanArray(flag2);
		temp_byte_array[7] = 0x00;
		flag2 = BufChangeHex.getByteFromBit(temp_byte_array[0],
				temp_byte_array[1], temp_byte_array[2], temp_byte_array[3],
				temp_byte_array[4], temp_byte_array[5], temp_byte_array[6],
				temp_byte_array[7]);
	}

	/**
	 * Encodes the speed level in flag2 indexes 4 and 5: 0 -> (1,0), 1 -> (0,1), 2 -> (1,1). Other
	 * values rewrite flag2 unchanged, and the speed field is never touched.
	 */
	public void setSpeed(int speed) {
		byte[] temp_byte_array = BufChangeHex.getBooleanArray(flag2);
		switch (speed) {
		case 0:
			temp_byte_array[4] = 0x01;
			temp_byte_array[5] = 0x00;
			break;
		case 1:
			temp_byte_array[4] = 0x00;
			temp_byte_array[5] = 0x01;
			break;
		case 2:
			temp_byte_array[4] = 0x01;
			temp_byte_array[5] = 0x01;
			break;
		default:
			break;
		}
		flag2 = BufChangeHex.getByteFromBit(temp_byte_array[0],
				temp_byte_array[1], temp_byte_array[2], temp_byte_array[3],
				temp_byte_array[4], temp_byte_array[5], temp_byte_array[6],
				temp_byte_array[7]);
	}

	/**
	 * Only affects later one-argument setChannel calls. The current channel bytes keep their old
	 * scaling.
	 */
	public void setLocalSpeed(int value) {
		speedPercent = value;

	}

	/**
	 * The argument is not read. Sets index 6 of flag1 until clearFlag1 runs.
	 */
	public void setOneKeyDown(boolean value) {
		byte[] temp_byte_array = BufChangeHex.getBooleanArray(flag1);
		temp_byte_array[6] = 0x01;
		flag1 = BufChangeHex.getByteFromBit(temp_byte_array[0],
				temp_byte_array[1], temp_byte_array[2], temp_byte_array[3],
				temp_byte_array[4], temp_byte_array[5], temp_byte_array[6],
				temp_byte_array[7]);
	}

	/**
	 * Sets index 0 of flag1 until clearFlag1 runs.
	 */
	public void calibration() {
		byte[] temp_byte_array = BufChangeHex.getBooleanArray(flag1);
		temp_byte_array[0] = 0x01;
		flag1 = BufChangeHex.getByteFromBit(temp_byte_array[0],
				temp_byte_array[1], temp_byte_array[2], temp_byte_array[3],
				temp_byte_array[4], temp_byte_array[5], temp_byte_array[6],
				temp_byte_array[7]);
	}

	public void stop() {
		byte[] temp_byte_array = BufChangeHex.getBooleanArray(flag1);
		temp_byte_array[5] = 0x01;
		flag1 = BufChangeHex.getByteFromBit(temp_byte_array[0],
				temp_byte_array[1], temp_byte_array[2], temp_byte_array[3],
				temp_byte_array[4], temp_byte_array[5], temp_byte_array[6],
				temp_byte_array[7]);
	}

	/**
	 * Sets index 4 of flag1. The channel override used while rolling comes from rollDirect
	 * instead.
	 */
	public void roll() {
		byte[] temp_byte_array = BufChangeHex.getBooleanArray(flag1);
		temp_byte_array[4] = 0x01;
		flag1 = BufChangeHex.getByteFromBit(temp_byte_array[0],
				temp_byte_array[1], temp_byte_array[2], temp_byte_array[3],
				temp_byte_array[4], temp_byte_array[5], temp_byte_array[6],
				temp_byte_array[7]);
	}

	// 1..4 push CH1 or CH2 to an extreme value when packaging
	public void rollDirect(int value) {
		rollMode = value;
	}

	/**
	 * 旧的方法
	 */
	public void noHead_old(boolean value) {
		// Toggles index 2 of flag1, which clearFlag1 also clears.
		if (value) {
			byte[] temp_byte_array = BufChangeHex.getBooleanArray(flag1);
			temp_byte_array[2] = 0x01;
			flag1 = BufChangeHex.getByteFromBit(temp_byte_array[0],
					temp_byte_array[1], temp_byte_array[2], temp_byte_array[3],
					temp_byte_array[4], temp_byte_array[5], temp_byte_array[6],
					temp_byte_array[7]);
		} else {
			byte[] temp_byte_array = BufChangeHex.getBooleanArray(flag1);
			temp_byte_array[2] = 0x00;
			flag1 = BufChangeHex.getByteFromBit(temp_byte_array[0],
					temp_byte_array[1], temp_byte_array[2], temp_byte_array[3],
					temp_byte_array[4], temp_byte_array[5], temp_byte_array[6],
					temp_byte_array[7]);
		}
	}

	/**
	 * Toggles index 3 of flag1, the one index clearFlag1 keeps, so the mode lasts until
	 * noHead(false).
	 */
	public void noHead(boolean value) {
		if (value) {
			byte[] temp_byte_array = BufChangeHex.getBooleanArray(flag1);
			temp_byte_array[3] = 0x01;
			flag1 = BufChangeHex.getByteFromBit(temp_byte_array[0],
					temp_byte_array[1], temp_byte_array[2], temp_byte_array[3],
					temp_byte_array[4], temp_byte_array[5], temp_byte_array[6],
					temp_byte_array[7]);
		} else {
			byte[] temp_byte_array = BufChangeHex.getBooleanArray(flag1);
			temp_byte_array[3] = 0x00;
			flag1 = BufChangeHex.getByteFromBit(temp_byte_array[0],
					temp_byte_array[1], temp_byte_array[2], temp_byte_array[3],
					temp_byte_array[4], temp_byte_array[5], temp_byte_array[6],
					temp_byte_array[7]);
		}
	}

	/**
	 * Stores the trim for later channel setters and at once moves the sent channel to 128 + 0.4 *
	 * (value - 128), bypassing speed scaling. For example, 148 gives 136, and 0 gives 76.8, which
	 * is truncated to 76.
	 */
	public void setTrim1(int value) {
		trim1 = value;

		double temp = (value - 128) * 0.4;

		channel1 = (byte) (128 + temp);
	}

	public void setTrim2(int value) {
		trim2 = value;
		double temp = (value - 128) * 0.4;
		channel2 = (byte) (128 + temp);
	}

	public void setTrim4(int value) {
		trim4 = value;
		double temp = (value - 128) * 0.4;
		channel4 = (byte) (128 + temp);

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

	/**
	 * Size of the packaging() output. packageOf8 returns 8 bytes regardless.
	 */
	public int length() {
		return PKG_LEN;
	}

	public void setLock(boolean value) {

	}

	/**
	 * Read by both packaging methods and false by default. Only when true does it replace the
	 * channel bytes.
	 */
	private boolean lockMode;

}
