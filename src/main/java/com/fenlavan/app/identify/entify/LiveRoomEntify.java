/*
 * Carries the settings for one live room: room and cover data, several IM account fields, a stream
 * address field, share text, two int counters and four beauty-filter levels. Every String starts
 * as "" and both ints start at 0. As a result, getters return null only if a setter was given
 * null. The beauty levels are text defaulting to "0", so callers that need numbers must parse
 * them.
 */
package com.fenlavan.app.identify.entify;

public class LiveRoomEntify {
    /**
     * With "" as the default, callers can display or concatenate any field without a null check,
     * as long as no setter has stored null.
     */
    private String coverUrl ="";

    private String imAccountType="";

    private String imAppId="";

    private String imAutograph="";

    private String imGroupId="";

    private String imImgUrl="";

    private String imNickName="";

    private String roomId="";

    private String roomName="";

    private String rtmpUtr="";

    private String shareDesc="";

    private String shareTitle="";

    private String shareUrl="";

    /**
     * Both counters default to 0 and nothing here combines them, so any figure built from them is
     * computed by the caller.
     */
    private int baseNumber=0; //基数

    private int increase=0;//增长倍数

    /**
     * These four levels are Strings, not ints. Integer.parseInt("0") gives 0, but if a setter
     * stores "" or a non-numeric string, parsing throws NumberFormatException.
     */
    private String beautyLevel="0";

    private String beautyStyle="0";

    private String whiteningLevel="0";

    private String ruddyLevel="0";

    /**
     * Also defaults to "", so an unset value reads as empty text rather than null.
     */
    private String roomInfoUrl="";

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getImAccountType() {
        return imAccountType;
    }

    public void setImAccountType(String imAccountType) {
        this.imAccountType = imAccountType;
    }

    public String getImAppId() {
        return imAppId;
    }

    public void setImAppId(String imAppId) {
        this.imAppId = imAppId;
    }

    public String getImAutograph() {
        return imAutograph;
    }

    public void setImAutograph(String imAutograph) {
        this.imAutograph = imAutograph;
    }

    public String getImGroupId() {
        return imGroupId;
    }

    public void setImGroupId(String imGroupId) {
        this.imGroupId = imGroupId;
    }

    public String getImImgUrl() {
        return imImgUrl;
    }

    public void setImImgUrl(String imImgUrl) {
        this.imImgUrl = imImgUrl;
    }

    public String getImNickName() {
        return imNickName;
    }

    public void setImNickName(String imNickName) {
        this.imNickName = imNickName;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getRtmpUtr() {
        return rtmpUtr;
    }

    public void setRtmpUtr(String rtmpUtr) {
        this.rtmpUtr = rtmpUtr;
    }

    public String getShareDesc() {
        return shareDesc;
    }

    public void setShareDesc(String shareDesc) {
        this.shareDesc = shareDesc;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    /**
     * Returns the stored int as is, with no bounds check; negative values are kept.
     */
    public int getBaseNumber() {
        return baseNumber;
    }

    public void setBaseNumber(int baseNumber) {
        this.baseNumber = baseNumber;
    }

    public int getIncrease() {
        return increase;
    }

    public void setIncrease(int increase) {
        this.increase = increase;
    }

    public String getBeautyLevel() {
        return beautyLevel;
    }

    public void setBeautyLevel(String beautyLevel) {
        this.beautyLevel = beautyLevel;
    }

    public String getBeautyStyle() {
        return beautyStyle;
    }

    public void setBeautyStyle(String beautyStyle) {
        this.beautyStyle = beautyStyle;
    }

    public String getWhiteningLevel() {
        return whiteningLevel;
    }

    public void setWhiteningLevel(String whiteningLevel) {
        this.whiteningLevel = whiteningLevel;
    }

    public String getRuddyLevel() {
        return ruddyLevel;
    }

    public void setRuddyLevel(String ruddyLevel) {
        this.ruddyLevel = ruddyLevel;
    }

    public String getRoomInfoUrl() {
        return roomInfoUrl;
    }

    public void setRoomInfoUrl(String roomInfoUrl) {
        this.roomInfoUrl = roomInfoUrl;
    }
}
