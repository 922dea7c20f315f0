package com.fenlavan.app.identify.activity.school;

/**
 * 推流地址失效时（推流事件 3004）由 ZbLive 回调，宿主重新获取推流地址并重新推流
 */
public interface DLLiveVideoInterface {
    void getRtmpUrl();
}
