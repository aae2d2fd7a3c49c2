package com.lanvaria.normalwifi.bean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One flight record (a line of the flight log, see FileUtil.writeFlightInfo) and the raw sensor
 * values of the debug view.
 */
public class FlightInfo {
    private String fSDate;
    private int fSite, fTime, fMaxSpeed, fMaxHeight, fMaxDistance, fMaxSatellites, fTotalTime,
            fPhotoNum, fVideoNum;
    private double fLongitude, fLatitude;

    public int gpsAccuracy;
    /**
     * When the running flight time was last counted, in ms; 0 before the first count.
     */
    public long fStartTime;
    public int tuoluoyiX, tuoluoyiY, tuoluoyiZ;
    public int shuipingyiX, shuipingyiY, shuipingyiZ;
    public int luopanX, luopanY, luopanZ;
    public int barometer, temperature, roll, pitch, yaw, height, speedV, guangliuX, guangliuY;

    /**
     * Adds the whole seconds since fStartTime to the total flight time and returns them. The
     * first call, with no start yet, returns 1 so the caller starts counting.
     */
    public long setTotalTime(long now) {
        if (fStartTime <= 0) return 1;
        long seconds = (now - fStartTime) / 1000;
        if (seconds > 0) fTotalTime += (int) seconds;
        return seconds;
    }

    public String getfSDate() {
        return fSDate;
    }

    public void setfSDate(String fSDate) {
        this.fSDate = fSDate;
    }

    public void setfSDate(Date date) {
        this.fSDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    public int getfSite() {
        return fSite;
    }

    public void setfSite(int fSite) {
        this.fSite = fSite;
    }

    public int getfTime() {
        return fTime;
    }

    public void setfTime(int fTime) {
        this.fTime = fTime;
    }

    public int getfMaxSpeed() {
        return fMaxSpeed;
    }

    public void setfMaxSpeed(int fMaxSpeed) {
        this.fMaxSpeed = fMaxSpeed;
    }

    public int getfMaxHeight() {
        return fMaxHeight;
    }

    public void setfMaxHeight(int fMaxHeight) {
        this.fMaxHeight = fMaxHeight;
    }

    public int getfMaxDistance() {
        return fMaxDistance;
    }

    public void setfMaxDistance(int fMaxDistance) {
        this.fMaxDistance = fMaxDistance;
    }

    public int getfMaxSatellites() {
        return fMaxSatellites;
    }

    public void setfMaxSatellites(int fMaxSatellites) {
        this.fMaxSatellites = fMaxSatellites;
    }

    public int getfTotalTime() {
        return fTotalTime;
    }

    public void setfTotalTime(int fTotalTime) {
        this.fTotalTime = fTotalTime;
    }

    public int getfPhotoNum() {
        return fPhotoNum;
    }

    public void setfPhotoNum(int fPhotoNum) {
        this.fPhotoNum = fPhotoNum;
    }

    public int getfVideoNum() {
        return fVideoNum;
    }

    public void setfVideoNum(int fVideoNum) {
        this.fVideoNum = fVideoNum;
    }

    public double getfLongitude() {
        return fLongitude;
    }

    public void setfLongitude(double fLongitude) {
        this.fLongitude = fLongitude;
    }

    public double getfLatitude() {
        return fLatitude;
    }

    public void setfLatitude(double fLatitude) {
        this.fLatitude = fLatitude;
    }
}
