/*
 * Holds the device's settings as plain fields that callers fill one by one from notifications and
 * read back through the getters. The class checks no value and converts nothing, and it keeps no
 * state beyond its own fields. The defaults give a usable state before any notification arrives:
 * front camera, not recording, and for both cameras rate 30, sample rate 8000, format 1 and level
 * 2. The Wi-Fi mode starts as "0", every flag is false and every other number is 0.
 */
package com.lanvaria.normalwifi.bean;

/**
 * The device's settings as its notifications report them (CommandHandler).
 */
public class DeviceSettingInfo {
    /**
     * 0 front, 1 rear.
     */
    private int cameraType;
    /**
     * 1 recording, 2 not recording.
     */
    private int recordState = 2;
    /**
     * Frame rates are divisors, so they start above 0.
     */
    private int frontRate = 30, rearRate = 30;
    /**
     * Per-camera sample rates in the same front/rear layout as the frame rates, each 8000 until a
     * notification sets it.
     */
    private int frontSampleRate = 8000, rearSampleRate = 8000;
    /**
     * Per-camera format codes, 1 until set; they are kept exactly as the setters receive them.
     */
    private int frontFormat = 1, rearFormat = 1;
    /**
     * Highest live resolution level of each camera (AppUtils levels 0..2), and the level the
     * device records at, which caps the live stream while it records.
     */
    private int frontLevel = 2, rearLevel = 2;
    /**
     * Both start at 2, the same as the live levels, so the recording cap removes nothing until the
     * device reports a lower record level.
     */
    private int frontRecordLevel = 2, rearRecordLevel = 2;
    /**
     * These flags start false, so existRearView, openProjection, rtVoice and support5G read as off
     * until the device reports them.
     */
    private boolean existRearView, openProjection, rtVoice, support5G;
    /**
     * Video and photo option switches, each false until its setter is called.
     */
    private boolean videoMic, videoParCar, videoDate, videoWdr, moveCheck, burstShot, antiTremor,
            photoDate, keyVoice, openBootSound, doubleVideo;
    /**
     * Photo options, 0 until set; any int is stored as given.
     */
    private int photoQualityIndex, photoReso, photoIso, photoExp, photoSharpness, selfTime;
    /**
     * Video and system options as plain ints, 0 until set; no range is enforced here, so whatever
     * value the notification carries is kept.
     */
    private int videoLoop, videoInv, videoExp, gravitySensor, batStatus, lightFrequece,
            autoShutdown, screenOn, tvMode;
    /**
     * Storage figures, 0 until the device reports them; they keep whatever unit the notification
     * uses.
     */
    private int leftStorage, totalStorage;
    /**
     * "0" or "1", the position of the Wi-Fi channel choice.
     */
    private String wifiMode = "0";

    /**
     * Returns 0, the front camera, before any notification has set it.
     */
    public int getCameraType() {
        return cameraType;
    }

    public void setCameraType(int cameraType) {
        this.cameraType = cameraType;
    }

    /**
     * Accepts any int, although only 1 and 2 have a documented meaning.
     */
    public void setRecordState(int recordState) {
        this.recordState = recordState;
    }

    public int getFrontRate() {
        return frontRate;
    }

    /**
     * Stored unchecked, so the caller must keep the rate above 0 for the divisions the field
     * comment describes.
     */
    public void setFrontRate(int frontRate) {
        this.frontRate = frontRate;
    }

    public int getRearRate() {
        return rearRate;
    }

    /**
     * The same rule as setFrontRate applies: the value must stay above 0.
     */
    public void setRearRate(int rearRate) {
        this.rearRate = rearRate;
    }

    public void setFrontSampleRate(int frontSampleRate) {
        this.frontSampleRate = frontSampleRate;
    }

    public void setRearSampleRate(int rearSampleRate) {
        this.rearSampleRate = rearSampleRate;
    }

    public void setFrontFormat(int frontFormat) {
        this.frontFormat = frontFormat;
    }

    public void setRearFormat(int rearFormat) {
        this.rearFormat = rearFormat;
    }

    public int getFrontLevel() {
        return frontLevel;
    }

    /**
     * Not clamped to 0..2 here, so the caller must pass a level that is in range.
     */
    public void setFrontLevel(int frontLevel) {
        this.frontLevel = frontLevel;
    }

    public int getRearLevel() {
        return rearLevel;
    }

    public void setRearLevel(int rearLevel) {
        this.rearLevel = rearLevel;
    }

    public int getFrontRecordLevel() {
        return frontRecordLevel;
    }

    /**
     * Also unchecked; this level is the one that caps the front live stream while the device
     * records.
     */
    public void setFrontRecordLevel(int frontRecordLevel) {
        this.frontRecordLevel = frontRecordLevel;
    }

    public int getRearRecordLevel() {
        return rearRecordLevel;
    }

    public void setRearRecordLevel(int rearRecordLevel) {
        this.rearRecordLevel = rearRecordLevel;
    }

    public boolean isExistRearView() {
        return existRearView;
    }

    public void setExistRearView(boolean existRearView) {
        this.existRearView = existRearView;
    }

    public boolean isOpenProjection() {
        return openProjection;
    }

    public void setOpenProjection(boolean openProjection) {
        this.openProjection = openProjection;
    }

    public boolean isRTVoice() {
        return rtVoice;
    }

    public void setRTVoice(boolean rtVoice) {
        this.rtVoice = rtVoice;
    }

    public void setSupport5G(boolean support5G) {
        this.support5G = support5G;
    }

    /**
     * Never null unless a caller sets null, because the field starts as "0".
     */
    public String getWifiMode() {
        return wifiMode;
    }

    /**
     * Keeps the string as given; callers pass "0" or "1" to match the field comment.
     */
    public void setWifiMode(String wifiMode) {
        this.wifiMode = wifiMode;
    }

    public int getPhotoQualityIndex() {
        return photoQualityIndex;
    }

    public void setPhotoQualityIndex(int photoQualityIndex) {
        this.photoQualityIndex = photoQualityIndex;
    }

    public void setVideoMic(boolean videoMic) {
        this.videoMic = videoMic;
    }

    public void setVideoParCar(boolean videoParCar) {
        this.videoParCar = videoParCar;
    }

    public void setVideoDate(boolean videoDate) {
        this.videoDate = videoDate;
    }

    public void setVideoWdr(boolean videoWdr) {
        this.videoWdr = videoWdr;
    }

    public void setMoveCheck(boolean moveCheck) {
        this.moveCheck = moveCheck;
    }

    public void setBurstShot(boolean burstShot) {
        this.burstShot = burstShot;
    }

    public void setAntiTremor(boolean antiTremor) {
        this.antiTremor = antiTremor;
    }

    public void setPhotoDate(boolean photoDate) {
        this.photoDate = photoDate;
    }

    public void setKeyVoice(boolean keyVoice) {
        this.keyVoice = keyVoice;
    }

    public void setOpenBootSound(boolean openBootSound) {
        this.openBootSound = openBootSound;
    }

    public void setDoubleVideo(boolean doubleVideo) {
        this.doubleVideo = doubleVideo;
    }

    public void setPhotoReso(int photoReso) {
        this.photoReso = photoReso;
    }

    public void setPhotoIso(int photoIso) {
        this.photoIso = photoIso;
    }

    public void setPhotoExp(int photoExp) {
        this.photoExp = photoExp;
    }

    public void setPhotoSharpness(int photoSharpness) {
        this.photoSharpness = photoSharpness;
    }

    public void setSelfTime(int selfTime) {
        this.selfTime = selfTime;
    }

    public void setVideoLoop(int videoLoop) {
        this.videoLoop = videoLoop;
    }

    public void setVideoInv(int videoInv) {
        this.videoInv = videoInv;
    }

    public void setVideoExp(int videoExp) {
        this.videoExp = videoExp;
    }

    public void setGravitySensor(int gravitySensor) {
        this.gravitySensor = gravitySensor;
    }

    public void setBatStatus(int batStatus) {
        this.batStatus = batStatus;
    }

    public void setLightFrequece(int lightFrequece) {
        this.lightFrequece = lightFrequece;
    }

    public void setAutoShutdown(int autoShutdown) {
        this.autoShutdown = autoShutdown;
    }

    public void setScreenOn(int screenOn) {
        this.screenOn = screenOn;
    }

    public void setTvMode(int tvMode) {
        this.tvMode = tvMode;
    }

    public void setLeftStorage(int leftStorage) {
        this.leftStorage = leftStorage;
    }

    public void setTotalStorage(int totalStorage) {
        this.totalStorage = totalStorage;
    }
}
