/*
 * Wraps a Tencent TXLivePlayer that plays an FLV live stream into a TXCloudVideoView. The
 * constructor builds and configures the player and binds it to the view. beginWatchVideo starts a
 * given URL, and stopWatchVideo stops playback and destroys the view. On play event -2301 the
 * listener restarts playback by itself, using the entity's FLV address.
 */
package com.fenlavan.app.identify.activity.school;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.fenlavan.app.identify.entify.VideoPlayEntify;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class WatchLiveVideo {

    private Activity activity;

    private VideoPlayEntify videoPlayEntify;
    //腾讯直播播放器
    private TXLivePlayer mLivePlayer;
    //直播播放视图
    private TXCloudVideoView mVideoViewSchoolVideoPlay;

    public WatchLiveVideo(Activity activity, VideoPlayEntify videoPlayEntify, TXCloudVideoView mVideoViewSchoolVideoPlay) {
        this.activity = activity;
        this.videoPlayEntify = videoPlayEntify;
        this.mVideoViewSchoolVideoPlay = mVideoViewSchoolVideoPlay;
        // A fresh instance always has a null player, so each construction runs initVideoPlayer.
        if (mLivePlayer == null) {
            initVideoPlayer();
        }
    }

    private void initVideoPlayer() {
        mLivePlayer = new TXLivePlayer(activity);
        //设置视频配置参数
        TXLivePlayConfig mPlayConfig = new TXLivePlayConfig();
        // Cache time auto-adjusts between the minimum of 1 and the maximum of 5 set below.
        mPlayConfig.setAutoAdjustCacheTime(true);
        mPlayConfig.setMinAutoAdjustCacheTime(1);
        mPlayConfig.setMaxAutoAdjustCacheTime(5);
        mLivePlayer.setConfig(mPlayConfig);

        mLivePlayer.setPlayListener(new ITXLivePlayListener() {
            @Override
            public void onPlayEvent(int i, Bundle bundle) {
                Log.e("TAGonPlayEvent", "=====" + i + "=====" + bundle.toString());
                // The event code is compared through its string form. The restart stops playback,
                // destroys and rebinds the view, and then plays getLivePlayerFlv(), which can
                // differ from the URL last passed to beginWatchVideo.
                if ("-2301".equals(i + "")) {
                    //连接断开后重新开始播放
                    mLivePlayer.stopPlay(true);
                    mVideoViewSchoolVideoPlay.onDestroy();
                    mLivePlayer.setPlayerView(mVideoViewSchoolVideoPlay);
                    mLivePlayer.startPlay(videoPlayEntify.getLivePlayerFlv(), TXLivePlayer.PLAY_TYPE_LIVE_FLV);
                }
            }

            @Override
            public void onNetStatus(Bundle bundle) {
                Log.e("onNetStatus", "==========" + bundle.toString());
            }
        });
        // Binding the view here lets beginWatchVideo start playback without binding it again.
        mLivePlayer.setPlayerView(mVideoViewSchoolVideoPlay);
    }


    //开始观看视频
    public void beginWatchVideo(String url) {
        mLivePlayer.startPlay(url, TXLivePlayer.PLAY_TYPE_LIVE_FLV);
    }

    //停止观看视频
    public void stopWatchVideo() {
        mLivePlayer.stopPlay(true);
        mVideoViewSchoolVideoPlay.onDestroy();
    }


}
