package com.lanvaria.normalwifi.util.protocol;

/**
 * GPS protocol of the H models: Protocol1's 13-byte frame and flag bytes under this protocol's
 * command names. Compass calibration uses flag1 index 1 (0x40), which Protocol1 leaves free.
 */
public class ProtocolOfGPSH extends Protocol1 {

    private boolean compass;

    public void calibrateLevel() {
        calibration();
    }

    public void calibrateCompass() {
        compass = true;
    }

    public void setStop() {
        stop();
    }

    public void setTakeoff() {
        setOneKeyFly(true);
    }

    public void setComeLand() {
        setOneKeyDown(true);
    }

    public void setRth() {
        rth();
    }

    public void setNoHead(boolean value) {
        noHead(value);
    }

    // drops the one-shot commands of both flag bytes; headless (flag1 index 3) stays
    public void clearGpsFunc() {
        compass = false;
        clearFlag1();
        clearFlag2();
    }

    @Override
    public byte[] packaging() {
        byte[] send = super.packaging();
        if (compass) {
            // the bit was 0, so check1 flips with it
            send[5] |= 0x40;
            send[6] ^= 0x40;
        }
        return send;
    }
}
