/*
 * Plays one room's live stream and runs the chat around it. onCreate reads the room id and the
 * school login flag from the intent, binds the views, and asks the server for the room's details.
 * The success callback fills the header, builds a WatchLiveVideo and a WatchImLive from the
 * returned VideoPlayEntify, starts playback and logs into chat. The click handler, the editor's
 * send action and the keyboard listener share the input bar state held in
 * llSendMessageEditTextFlag. In school login mode, posting goes through a login check first; the
 * share action and the profile popup are skipped while VideoPlayEntify is still null.
 */
package com.fenlavan.app.identify.activity.school;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.adapter.IndetifySchoolListviewAdapter;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.IndetifySchoolMessageEntify;
import com.fenlavan.app.identify.entify.InitConfig;
import com.fenlavan.app.identify.entify.VideoPlayEntify;
import com.fenlavan.app.identify.util.DBUtil;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.ImageUtil;
import com.fenlavan.app.identify.util.ShowPopuWindow;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.library.dialog.AlertDialog;
import com.fenlavan.app.library.dialog.AlertDialogListener;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * watchLiveVideo, watchImLive and videoPlayEntify stay null until the room request succeeds, so
 * each use of them outside that callback checks for null first.
 */
public class SchoolVideoPlayActivity extends BaseActivity implements View.OnClickListener{
    private EditText etInputSchoolVideoPlay;
    private LinearLayout llSendMessageEditText;
    private ImageView ivLoveMessageSchoolVideoPlay;
    private TXCloudVideoView mVideoViewSchoolVideoPlay;
    private ImageView ivHeaderSchoolVideoPlay;
    private TextView tvNameSchoolVideoPlay;
    private TextView tvPersonCountSchoolVideoPlay;
    private LinearLayout llFinishSchoolVideoPlay;
    private ListView lvMessageSchoolVideoPlay;
    private ImageView ivMessageSendSchoolVideoPlay;
    private LinearLayout llShareOutSchoolVideoPlay;
    private TextView tvSendMessageSchoolVideoPlay;
    private ShowPopuWindow showPopuWindow;

    /**
     * Comes from the "roomId" intent extra; it is sent with the room request and handed on to the
     * login screen together with the school flag.
     */
    private String roomId = "";
    private WatchLiveVideo watchLiveVideo;

    private IndetifySchoolListviewAdapter indetifySchoolListviewAdapter;
    /**
     * The same list object is given to the adapter and to WatchImLive; this activity never adds to
     * it itself.
     */
    private List<IndetifySchoolMessageEntify> indetifySchoolMessageEntifies=new ArrayList<>();
    private WatchImLive watchImLive;
    private VideoPlayEntify videoPlayEntify;
    private InputMethodManager imm;
    /**
     * True while the input bar is shown. The write button toggles it and a closing keyboard resets
     * it to false, so both paths must keep it in step with the bar's visibility.
     */
    private boolean llSendMessageEditTextFlag = false;
    /**
     * Read from the intent. When true, the viewer's identity comes from the school account keys in
     * local storage, and posting needs all of those keys to be filled.
     */
    private boolean schoolLoginFlag = false;
    private DBUtil dbUtil;
    private String userName;
    private String userPhone;
    /**
     * The nickname this viewer uses in chat; it replaces the nickname inside the returned
     * VideoPlayEntify before chat starts.
     */
    private String nickName = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_video_play);
        initStatusBar(this,R.color.theme_white,true);
        // Keeps the display from dimming or locking while the stream plays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        roomId = getIntent().getStringExtra("roomId");
        schoolLoginFlag = getIntent().getBooleanExtra("schoolLoginFlag",false);

        // initView must run first, because initDate and setListener both use the views it looks
        // up. initDate also creates imm, which the send paths need.
        initView();
        initDate();
        setListener();
    }
    private void setListener() {
        tvSendMessageSchoolVideoPlay.setOnClickListener(this);
        llFinishSchoolVideoPlay.setOnClickListener(this);
        ivLoveMessageSchoolVideoPlay.setOnClickListener(this);
        llShareOutSchoolVideoPlay.setOnClickListener(this);
        ivMessageSendSchoolVideoPlay.setOnClickListener(this);
        ivHeaderSchoolVideoPlay.setOnClickListener(this);

        etInputSchoolVideoPlay.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME send action is consumed; other actions return false so the editor's
                // default handling still applies.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendIMMessage();
                    handled = true;
                }
                return handled;
            }
        });
        // Activity监听软件盘的开启和关闭的具体使用方法
        SoftKeyboardStateHelper softKeyboardStateHelper = new SoftKeyboardStateHelper(findViewById(R.id.llRootViewSchoolVideoPlay));
        // However the keyboard is closed, the draft is cleared and the input bar hidden, so
        // dismissing the keyboard also dismisses the bar.
        softKeyboardStateHelper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                Log.e("TAG", "键盘打开");
            }
            @Override
            public void onSoftKeyboardClosed() {
                Log.e("TAG", "键盘关闭");
                etInputSchoolVideoPlay.setText("");
                llSendMessageEditText.setVisibility(View.GONE);
                llSendMessageEditTextFlag = false;
            }
        });
    }
    private void initDate() {
        showDialogLoadView();
        // onCreate calls this before any click can set the flag, so the bar always starts hidden
        // here.
        if (llSendMessageEditTextFlag){
            llSendMessageEditText.setVisibility(View.VISIBLE);
        }else {
            llSendMessageEditText.setVisibility(View.GONE);
        }
        imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        indetifySchoolListviewAdapter = new IndetifySchoolListviewAdapter(this,indetifySchoolMessageEntifies);
        lvMessageSchoolVideoPlay.setAdapter(indetifySchoolListviewAdapter);

        // The request body is serialized to JSON below. It always carries roomId, and gains
        // nickName only when the config table has a row.
        Map<String, Object> map = new HashMap<String, Object>();
        String bsxm_view_liveroom  = "";
        dbUtil = new DBUtil();
        List<InitConfig> config = dbUtil.findAll(InitConfig.class);
        // The endpoint and the nickname depend on the first stored InitConfig row. With no rows
        // the URL stays an empty string and nickName stays empty.
        if (config!=null&&config.size()>0) {
            if (schoolLoginFlag){
                String schoolUserPhone = mLocalStorage.getString("schoolUserPhone", "");
                String schoolUserPwd = mLocalStorage.getString("schoolUserPwd", "");
                String schoolNickName = mLocalStorage.getString("schoolNickName", "");
                // All three school keys must be non-empty for a logged-in viewer. If any one is
                // missing the viewer is a guest, who gets the alternate endpoint and a nickname
                // made of a fixed prefix plus Utils.nickNum.
                if (schoolNickName != null && !"".equals(schoolNickName) && schoolUserPhone != null && !"".equals(schoolUserPhone)
                        && schoolUserPwd != null && !"".equals(schoolUserPwd)){
                    bsxm_view_liveroom =config.get(0).getBsxm_view_liveroom();
                    map.put("nickName", schoolNickName);
                    nickName = schoolNickName;
                }else {
                    bsxm_view_liveroom =config.get(0).getBsxm_view_liveroom_null();
                    map.put("nickName", "游客"+Utils.nickNum);
                    nickName = "游客"+Utils.nickNum;
                }
            }else{
             bsxm_view_liveroom = config.get(0).getBsxm_view_liveroom();
             userName = mLocalStorage.getString("user_name", "");
             userPhone = mLocalStorage.getString("user_phone", "");
            // An empty stored name, or the literal placeholder "未知姓名", makes the phone number the
            // nickname. For example, user_name "" with user_phone "123" gives nickName "123";
            // otherwise the stored name is used.
            if ("".equals(userName)||"未知姓名".equals(userName)) {
                map.put("nickName", userPhone);
                nickName = userPhone;
            }else {
                map.put("nickName", userName);
                nickName = userName;
            }
         }
        }
        map.put("roomId", roomId);
        Log.e("bsxm_view_liveroom","-----------------------"+bsxm_view_liveroom);
        String paramsJson = JSON.toJSONString(map);

        HttpUtil.callServiceUrl(this, bsxm_view_liveroom, paramsJson, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("TAGbsxm_view_liveroom", result);
                JSONObject jsonObject = JSON.parseObject(result);
                // Only errorType "SUCCESS" builds the player. Any other value shows the server's
                // msg field as a toast and leaves the video and chat objects null.
                String type = jsonObject.getString("errorType");
                if ("SUCCESS".equals(type)) {
                    String obj = jsonObject.getString("obj");
                    videoPlayEntify = JSON.parseObject(obj, VideoPlayEntify.class);
                    if (videoPlayEntify!=null){
                        // The header shows the room's own nickname before it is overwritten with
                        // the viewer's nickName. This order matters: the entity handed to
                        // WatchImLive then carries the viewer's name.
                        tvNameSchoolVideoPlay.setText(videoPlayEntify.getImNickName());
                        videoPlayEntify.setImNickName(nickName);
                        String userIcon = videoPlayEntify.getImImgUrl();
                        // An empty or null icon URL falls back to the default circle image.
                        if (!"".equals(userIcon)&&userIcon!=null){
                            ImageUtil.display(ivHeaderSchoolVideoPlay,userIcon,true,R.drawable.image_default_circle);
                        }else {
                            ivHeaderSchoolVideoPlay.setImageResource(R.drawable.image_default_circle);
                        }
                        //初始化Video和IM
                        watchLiveVideo = new WatchLiveVideo(SchoolVideoPlayActivity.this,videoPlayEntify,mVideoViewSchoolVideoPlay);
                        // imAppId arrives as a string and is parsed to an int here;
                        // Integer.parseInt throws NumberFormatException on a non-numeric value.
                        watchImLive = new WatchImLive(SchoolVideoPlayActivity.this,Integer.parseInt(videoPlayEntify.getImAppId()),videoPlayEntify,indetifySchoolListviewAdapter,indetifySchoolMessageEntifies,lvMessageSchoolVideoPlay,tvPersonCountSchoolVideoPlay);
                        //视频播放地址
                        String flvUrl = videoPlayEntify.getLivePlayerFlv();
                        // Playback is started from the FLV address first, and chat login follows.
                        watchLiveVideo.beginWatchVideo(flvUrl);
                        //IM登录
                        watchImLive.loginIm();
                    }
                }else {
                    toast(jsonObject.getString("msg"));
                }
            }
            @Override
            public void onFinished() {
                super.onFinished();

                // The loading view shown at the start of initDate is removed in the finish
                // callback rather than in onSuccess, so a non-SUCCESS response also clears it.
                removeLoadView();
            }
        });
    }

    private void initView() {
        etInputSchoolVideoPlay = (EditText)findViewById(R.id.etInputSchoolVideoPlay);
        llSendMessageEditText = (LinearLayout)findViewById(R.id.llSendMessageEditText);
        ivLoveMessageSchoolVideoPlay = (ImageView)findViewById(R.id.ivLoveMessageSchoolVideoPlay);
        mVideoViewSchoolVideoPlay = (TXCloudVideoView)findViewById(R.id.mVideoViewSchoolVideoPlay);
        ivHeaderSchoolVideoPlay = (ImageView)findViewById(R.id.ivHeaderSchoolVideoPlay);
        tvNameSchoolVideoPlay = (TextView)findViewById(R.id.tvNameSchoolVideoPlay);
        tvPersonCountSchoolVideoPlay = (TextView)findViewById(R.id.tvPersonCountSchoolVideoPlay);
        llFinishSchoolVideoPlay = (LinearLayout)findViewById(R.id.llFinishSchoolVideoPlay);
        lvMessageSchoolVideoPlay = (ListView)findViewById(R.id.lvMessageSchoolVideoPlay);
        ivMessageSendSchoolVideoPlay = (ImageView)findViewById(R.id.ivMessageSendSchoolVideoPlay);
        llShareOutSchoolVideoPlay = (LinearLayout)findViewById(R.id.llShareOutSchoolVideoPlay);
        tvSendMessageSchoolVideoPlay = (TextView)findViewById(R.id.tvSendMessageSchoolVideoPlay);
    }
    @Override
    public void onClick(View view) {
        // The send, write and like buttons pass codes 1, 2 and 3 into the login check; the back
        // area simply finishes the activity.
        switch (view.getId()){
            case R.id.tvSendMessageSchoolVideoPlay:
                checkAllowSendMessage(1);
                break;
            case R.id.llFinishSchoolVideoPlay:
                finish();
                break;
            case R.id.ivMessageSendSchoolVideoPlay:
                checkAllowSendMessage(2);
                break;
            case R.id.ivLoveMessageSchoolVideoPlay:
                checkAllowSendMessage(3);
                break;
            case R.id.llShareOutSchoolVideoPlay:
                // The popup helper is created on first use and then reused by both the share case
                // and the profile case.
                if (showPopuWindow==null){
                    showPopuWindow = new ShowPopuWindow(this);
                }
                showPopuWindow.showWatchSchoolSharePopuWidow(llShareOutSchoolVideoPlay);
                break;
            case R.id.ivHeaderSchoolVideoPlay:
                if (showPopuWindow==null){
                    showPopuWindow = new ShowPopuWindow(this);
                }
                // The profile popup needs the room info URL, so it is skipped until the room
                // request has filled videoPlayEntify.
                if (videoPlayEntify!=null){
                    showPopuWindow.showCenterPersonalProfileSchoolPopuWidow(ivHeaderSchoolVideoPlay,videoPlayEntify.getRoomInfoUrl());
                }
                break;
        }
    }
    //发送消息之前判断用户是否已经登录
    private void checkAllowSendMessage(final int type) {
        // Outside school mode any viewer may post. In school mode the same three non-empty keys
        // checked in initDate are required; otherwise a dialog offers the login screen.
        if (schoolLoginFlag){
            String schoolUserPhone = mLocalStorage.getString("schoolUserPhone", "");
            String schoolUserPwd = mLocalStorage.getString("schoolUserPwd", "");
            String schoolNickName = mLocalStorage.getString("schoolNickName", "");
            if (schoolNickName != null && !"".equals(schoolNickName) && schoolUserPhone != null && !"".equals(schoolUserPhone)
                    && schoolUserPwd != null && !"".equals(schoolUserPwd)){
                afterCheckAllowSendMessage(type);
            }else {  //跳转到登录界面
                AlertDialog.showDialog(SchoolVideoPlayActivity.this,"提示","您还没有登录，是否前往？登录后可与主播互动喔~",
                        "取消", "确定", new AlertDialogListener() {
                            @Override
                            public void onFirst(DialogInterface dialog) {
                            }
                            @Override
                            public void onSecond(DialogInterface dialog) {
                                // Confirming opens the login screen with the same roomId and flag,
                                // then finishes this activity so its onDestroy stops the stream;
                                // cancelling only closes the dialog.
                                Intent intent = new Intent(SchoolVideoPlayActivity.this,SchoolLoginMainActivity.class);
                                intent.putExtra("roomId",roomId);
                                intent.putExtra("schoolLoginFlag",schoolLoginFlag);
                                startActivity(intent);
                                finish();
                            }
                        });
            }
        }else {
            afterCheckAllowSendMessage(type);
        }
    }
    private void afterCheckAllowSendMessage(int type) {
        // Type 1 sends the typed text, 2 toggles the input bar and keyboard, and 3 sends the fixed
        // "love_msg" payload; any other value does nothing.
        if (type==1){
            sendIMMessage();
        }else if (type ==2){
            if (llSendMessageEditTextFlag){
                // Hiding flips the flag, hides the bar and dismisses the keyboard. The
                // keyboard-closed listener then sees the keyboard close and repeats the same
                // reset.
                llSendMessageEditTextFlag = false;
                llSendMessageEditText.setVisibility(View.GONE);
                imm.hideSoftInputFromWindow(etInputSchoolVideoPlay.getWindowToken(), 0);
            }else {
                llSendMessageEditTextFlag = true;
                llSendMessageEditText.setVisibility(View.VISIBLE);
                // The field is made focusable and focused before the keyboard is shown, so typing
                // goes into it. toggleSoftInput flips the keyboard's current state rather than
                // forcing it open.
                etInputSchoolVideoPlay.setFocusable(true);
                etInputSchoolVideoPlay.setFocusableInTouchMode(true);
                etInputSchoolVideoPlay.requestFocus();
                imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }else if (type == 3){
            if (watchImLive!=null){
                watchImLive.sendIMMessage("love_msg");
            }
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // watchLiveVideo is null when the room request never succeeded, hence the check before
        // stopping playback.
        if (watchLiveVideo!=null){
            watchLiveVideo.stopWatchVideo();
        }

    }
    //分享的链接地址文字
    public void setShareToWhat(int shareType) {
        // Returns quietly until the room details have arrived.
        if (videoPlayEntify==null){
            return;
        }
        ShareAction shareAction =new ShareAction(this);
        String shareTitle = videoPlayEntify.getRoomName();
        // For each optional share field, the literal "empty" is treated the same as a null or
        // empty value, and that field is left out.
        if (shareTitle!=null&&!"".equals(shareTitle)&&!"empty".equals(shareTitle)){
            shareAction.withTitle(shareTitle);
        }
        String shareText = "empty";
        if (shareText!=null&&!"".equals(shareText)&&!"empty".equals(shareText)){
            shareAction.withText(shareText);
        }
        //shareType ==1 微信好友   =2微信朋友圈
        if (shareType==1){
            // Any shareType other than 1 or 2 leaves the platform unset.
            shareAction.setPlatform(SHARE_MEDIA.WEIXIN);
        }
        if (shareType==2){
            shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
        }
        String shareImage = videoPlayEntify.getCoverUrl();
        if (shareImage!=null&&!"".equals(shareImage)&&!"empty".equals(shareImage)){
            // The same cover URL serves as both the image and its thumbnail.
            UMImage image = new UMImage(this, shareImage);
            UMImage thumb =  new UMImage(this,shareImage);
            image.setThumb(thumb);
            shareAction.withMedia(image);
        }
        //分享链接
        String shareUrl = videoPlayEntify.getShareUrl();
        Log.e("shareUrl",String.valueOf(shareUrl));
        // Without a share URL nothing is shared and a failure toast appears, even if the title and
        // image were set.
        if (shareUrl!=null&&!"".equals(shareUrl)&&!"empty".equals(shareUrl)){
            shareAction.withTargetUrl(shareUrl);
            shareAction.setCallback(shareListener).setCallback(shareListener).share();
        }else {
            toast("分享失败");
        }
    }
    /**
     * Reports the outcome of share() with a toast for success, error or cancellation.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            toast("分享成功");
        }
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(SchoolVideoPlayActivity.this,"非常抱歉，分享失败", Toast.LENGTH_LONG).show();
        }
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(SchoolVideoPlayActivity.this,"取消了分享", Toast.LENGTH_LONG).show();
        }
    };

    private void sendIMMessage() {
        if (watchImLive==null){
            return;
        }
        // Trimming means input made only of whitespace counts as empty and is refused with a
        // toast.
        String str = etInputSchoolVideoPlay.getText().toString().trim();
        if (str !=null&&!"".equals(str)){
            // After a send the draft is cleared, the bar hidden and the keyboard dismissed.
            // llSendMessageEditTextFlag is reset by the keyboard-closed listener rather than here.
            watchImLive.sendIMMessage(str);
            etInputSchoolVideoPlay.setText("");
            llSendMessageEditText.setVisibility(View.GONE);
            imm.hideSoftInputFromWindow(etInputSchoolVideoPlay.getWindowToken(), 0);
        }else {
            toast("不能发送空消息");
        }
    }


}
