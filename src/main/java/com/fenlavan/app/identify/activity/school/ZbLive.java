/*
 * Publishes camera or audio to RTMP through one TXLivePusher and one shared TXLivePushConfig built
 * in the constructor. startLivePusher sends camera video to a given URL with beauty settings taken
 * from LiveRoomEntify. startVoidPusher sends audio only to the constructor's rtmpUrl. pauseZbLive
 * and resumeZbLive pause or resume the preview view together with the pusher, and stopRtmpPublish
 * tears both down. Push event 3004 stops preview and pusher and calls
 * dlLiveVideoInterface.getRtmpUrl().
 */
package com.fenlavan.app.identify.activity.school;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.entify.LiveRoomEntify;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLiveBase;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class ZbLive {

    private Activity activity;
    //推流地址
    private String rtmpUrl;
    //推流器
    private TXLivePusher mLivePusher;
    //推流器配置信息
    private TXLivePushConfig mLivePushConfig;
    //摄像头视频
    private TXCloudVideoView mCaptureView;
    //接口
    private DLLiveVideoInterface dlLiveVideoInterface;
    //直播间配置
    private LiveRoomEntify liveRoomEntify;

    public ZbLive(Activity activity, TXCloudVideoView mCaptureView, String rtmpUrl, DLLiveVideoInterface dlLiveVideoInterface, LiveRoomEntify liveRoomEntify) {

        this.activity = activity;
        this.mCaptureView = mCaptureView;
        this.rtmpUrl = rtmpUrl;
        this.dlLiveVideoInterface = dlLiveVideoInterface;
        this.liveRoomEntify = liveRoomEntify;
        initZb();

    }

    private void initZb() {
        // Both fields are null on a new instance, so the whole setup runs once, from the
        // constructor.
        if (mLivePusher == null || mLivePushConfig == null) {
            mLivePusher = new TXLivePusher(activity);
            mLivePushConfig = new TXLivePushConfig();
            mLivePushConfig.setAutoAdjustBitrate(false);

            mLivePushConfig.enableNearestIP(true);
            mLivePushConfig.setHardwareAcceleration(0);

            mLivePushConfig.setVideoFPS(24);
            mLivePushConfig.setPauseImg(300, 5);

            // The pause bitmap is decoded from the bg2x drawable on each getPauseBitmap call; here
            // that happens once, before the config is applied to the pusher.
            Bitmap bitmap = getPauseBitmap();
            mLivePushConfig.setPauseImg(bitmap);
            mLivePushConfig.setPauseFlag(3);

            mLivePusher.setConfig(mLivePushConfig);
            mLivePusher.setPushListener(new ITXLivePushListener() {
                @Override
                public void onPushEvent(int i, Bundle bundle) {

                    Log.e("TAG", "=====================" + i + "==============================" + bundle.toString());
                    Log.e("TAGEVT_MSG", "YYYYYYYYYYYYYYYYYYYYYYYYYYYYYY" + bundle.getString("EVT_MSG"));
                    // The event code is matched through its string form. After stopping, control
                    // passes to the interface callback, and the listener stays attached.
                    if ("3004".equals(i + "")) {
                        mLivePusher.stopCameraPreview(true);
                        mLivePusher.stopPusher();
                        dlLiveVideoInterface.getRtmpUrl();
                    }
                }

                @Override
                public void onNetStatus(Bundle bundle) {
                    Log.e("TAG", "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx" + bundle.toString());

                }
            });

            // TXLiveBase calls are static and apply process-wide, not just to this pusher.
            TXLiveBase.setConsoleEnabled(true);
            TXLiveBase.setLogLevel(1);
        }
    }

    public Bitmap getPauseBitmap() {

        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.bg2x);
        return bitmap;
    }

    ;

    //开始推流
    public void startLivePusher(String rul) {

        // Reapplying the config before startPusher is what makes the video flag take effect; the
        // URL pushed is the argument, not the rtmpUrl field.
        mLivePushConfig.enablePureAudioPush(false);
        mLivePusher.setConfig(mLivePushConfig);
        mLivePusher.startPusher(rul);

        mLivePusher.startCameraPreview(mCaptureView);

        // Beauty style and levels arrive as strings and are parsed with Integer.parseInt. A null
        // or non-numeric value throws NumberFormatException after push and preview have already
        // started.
        mLivePusher.setBeautyFilter(Integer.parseInt(liveRoomEntify.getBeautyStyle()), Integer.parseInt(liveRoomEntify.getBeautyLevel()), Integer.parseInt(liveRoomEntify.getWhiteningLevel()), Integer.parseInt(liveRoomEntify.getRuddyLevel()));
    }

    ;

    //开始音频推流
    public void startVoidPusher(){
        // Audio-only is set on the shared config and reapplied. A later startLivePusher on this
        // instance clears it again. The constructor's rtmpUrl is used.
        mLivePushConfig.enablePureAudioPush(true);
        mLivePusher.setConfig(mLivePushConfig);
        mLivePusher.startPusher(rtmpUrl);
    }

    //切换摄像头
    public void switchCamera() {

        mLivePusher.switchCamera();
    }

    ;

    //直播暂停
    public void pauseZbLive() {

        mCaptureView.onPause(); // mCaptureView 是摄像头的图像预览组件，需要在这里主动暂停
        mLivePusher.pausePusher();
    }

    ;

    //直播恢复
    public void resumeZbLive() {

        mCaptureView.onResume(); // mCaptureView 是摄像头的图像预览组件，需要在这里主动恢复

        mLivePusher.resumePusher();
    }

    ;

    public void stopRtmpPublish() {
        if (mLivePusher != null) {
            mLivePusher.stopCameraPreview(true);
            mLivePusher.stopPusher();
            // Clearing the listener last means events raised after this no longer reach the 3004
            // handler.
            mLivePusher.setPushListener(null);
        }
    }


}
