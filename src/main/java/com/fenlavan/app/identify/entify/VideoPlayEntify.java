/*
 * Groups the strings that describe one live room: a cover image, the im-prefixed account and group
 * values, three player addresses, the room id and name, an rtmpUtr value, sharing text and link,
 * and a room info address. Every field starts as an empty string and is read and written only
 * through its matching getter and setter, with no validation or conversion.
 */
package com.fenlavan.app.identify.entify;

public class VideoPlayEntify {
    private String coverUrl = "";
    /**
     * The seven im-prefixed fields are independent strings; nothing here checks that they belong
     * together.
     */
    private String imAccountType = "";
    private String imAppId = "";
    private String imAutograph = "";
    private String imGroupId = "";
    private String imImgUrl = "";
    private String imNickName = "";
    /**
     * Three separate stream addresses, one per field; the class neither chooses between them nor
     * fills one from another.
     */
    private String livePlayerFlv = "";
    private String livePlayerHls = "";
    private String livePlayerRtmp = "";
    private String roomId = "";
    private String roomName = "";
    private String rtmpUtr = "";
    /**
     * Share title, description and link are stored exactly as given, with no length or format
     * limit.
     */
    private String shareDesc = "";
    private String shareTitle = "";
    private String shareUrl = "";
    private String roomInfoUrl = "";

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

    public String getLivePlayerFlv() {
        return livePlayerFlv;
    }

    public void setLivePlayerFlv(String livePlayerFlv) {
        this.livePlayerFlv = livePlayerFlv;
    }

    public String getLivePlayerHls() {
        return livePlayerHls;
    }

    public void setLivePlayerHls(String livePlayerHls) {
        this.livePlayerHls = livePlayerHls;
    }

    public String getLivePlayerRtmp() {
        return livePlayerRtmp;
    }

    public void setLivePlayerRtmp(String livePlayerRtmp) {
        this.livePlayerRtmp = livePlayerRtmp;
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

    public String getRoomInfoUrl() {
        return roomInfoUrl;
    }

    public void setRoomInfoUrl(String roomInfoUrl) {
        this.roomInfoUrl = roomInfoUrl;
    }
}
