/*
 * Runs the host side of a live appraisal-room broadcast. On create it reads the stored phone and
 * password and sends them to the "bsxm_get_liveroom" service. The reply fills the setup screen and
 * builds the ZbLive pusher and the IMLive chat object. Starting needs a non-empty title and a
 * cover URL and a reply from "bsxm_add_liveroom" that accepts the start. Then pushing begins, the
 * chat logs in and the setup view gives way to the live view. Ending goes through a confirm dialog
 * and "bsxm_close_liveroom". liveRoomEntify, zbLive and imLive stay null until the first lookup
 * succeeds, so most handlers check them first.
 */
package com.fenlavan.app.identify.activity.school;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.activity.user.ClipImageActivity;
import com.fenlavan.app.identify.adapter.IndetifySchoolListviewAdapter;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.IndetifySchoolMessageEntify;
import com.fenlavan.app.identify.entify.LiveRoomEntify;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.ImageUtil;
import com.fenlavan.app.identify.util.ShowPopuWindow;
import com.fenlavan.app.library.dialog.AlertDialog;
import com.fenlavan.app.library.dialog.AlertDialogListener;
import com.fenlavan.app.library.imageselecter.MultiImageSelector;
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
 * 鉴定室视频直播
 */
public class IndetifySchoolActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvStartIndetifySchool;//开始直播
    private LinearLayout llFinishIndetifySchool;//开始页退出
    private ImageView ivHeaderIndetifySchool;
    private ImageView ivAddCoverSchool;//选择封面
    private EditText etTitleSchool;//标题
    private TextView tvNameIndetifySchool;//昵称
    private LinearLayout llStartVideoVisiable;//开始直播视图
    private LinearLayout llShareOutSchool;//分享
    private RelativeLayout llVideoVisiable;//直播过程视图
    private LinearLayout llFinishIndetifySchoolStart;//直播过程中结束直播
    private TextView tvNameIndetifySchoolStart;
    private ImageView ivHeaderIndetifySchoolStart;
    /**
     * Filled from local storage in onCreate and sent with every room lookup, both the initial one
     * and the one in getRtmpUrl; they stay empty strings when nothing is stored.
     */
    private String user_phone = "";
    private String user_pass = "";
    private TXCloudVideoView mCaptureView;
    /**
     * Set to this in onCreate and used as the Context for requests, the dialog, the adapter and
     * the ZbLive and IMLive constructors.
     */
    private IndetifySchoolActivity activity;
    /**
     * Null until bsxm_get_liveroom succeeds. It holds the room id, RTMP URL, cover, share URL and
     * chat settings, and its cover URL is overwritten by the clip result in onActivityResult.
     */
    private LiveRoomEntify liveRoomEntify;
    /**
     * True only between an accepted start request and a successful close request. onStop and
     * onResume read it to decide whether to pause or resume the pusher.
     */
    private boolean isLiveFlag = false;
    private IMLive imLive;
    /**
     * This one list object is given to the adapter and to IMLive, so both work on the same message
     * store.
     */
    private List<IndetifySchoolMessageEntify> indetifySchoolMessageEntifies = new ArrayList<>();
    private ListView lvMessageIndetifySchool;
    private ImageView ivMessageSend;//摄像头切换
    private IndetifySchoolListviewAdapter indetifySchoolListviewAdapter;
    //更换摄像头标识
    private boolean cameraFlag = true;
    //观看人数
    private TextView tvPersonCountIndetify;
    private EditText etContentSchool;

    //头像弹出框
    private ShowPopuWindow showPopuWindow;
    //推流
    private ZbLive zbLive;

    /**
     * Handed to ZbLive in getLiveroom. getRtmpUrl looks the room up again with the same
     * credentials and starts pushing to the RTMP URL in that fresh reply. It does not replace
     * liveRoomEntify.
     */
    private DLLiveVideoInterface dlLiveVideoInterface = new DLLiveVideoInterface() {
        @Override
        public void getRtmpUrl() {
            showDialogLoadView();
            Map<String, Object> map = new HashMap<>();
            map.put("user_phone",user_phone);
            map.put("user_pass",user_pass);
            HttpUtil.callService(IndetifySchoolActivity.this, "bsxm_get_liveroom", map, new RequestCallBack() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    Log.e("TAG",result);
                    JSONObject jsonObject = JSON.parseObject(result);
                    String type = jsonObject.getString("errorType");
                    if("SUCCESS".equals(type)) {
                        String obj = jsonObject.getString("obj");
                        LiveRoomEntify entify = JSON.parseObject(obj, LiveRoomEntify.class);
                        zbLive.startLivePusher(entify.getRtmpUtr());
                        // cameraFlag is false after an odd number of switches, so the switch is
                        // made again on the new push to keep the camera the user picked.
                        if(!cameraFlag){
                            zbLive.switchCamera();
                        }
                    }else{
                        toast(jsonObject.getString("msg"));
                    }
                }

                // A failed lookup here closes the loader and ends the activity instead of leaving
                // the live screen without a stream.
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    super.onError(ex, isOnCallback);
                    removeLoadView();
                    finish();
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    // Runs after either outcome, so the loader shown at the start of getRtmpUrl is
                    // always removed here.
                    removeLoadView();
                }
            });
        }
    };

    /**
     * 初始化界面
     * */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getLiveroom is called before initView and initDate, but its success handler uses the
        // views and the adapter they create. The reply must therefore arrive after onCreate
        // returns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_indetify_school);

        //设置状态栏颜色
        initStatusBar(this, R.color.theme_white, true);
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activity = IndetifySchoolActivity.this;

        //获取用户名和密码
        user_phone = mLocalStorage.getString("user_phone", "");
        // The stored key is "user_password", but it is sent under "user_pass" in the request maps.
        user_pass = mLocalStorage.getString("user_password", "");

        getLiveroom();
        initView();
        initDate();
        setListener();
    }

    /**
     * 设置监听
     * */
    private void setListener() {
        // Every view registered here is handled by id in onClick; a view left out would ignore
        // taps.
        llFinishIndetifySchool.setOnClickListener(this);
        tvStartIndetifySchool.setOnClickListener(this);
        llFinishIndetifySchoolStart.setOnClickListener(this);
        llShareOutSchool.setOnClickListener(this);
        ivAddCoverSchool.setOnClickListener(this);
        ivMessageSend.setOnClickListener(this);
        ivHeaderIndetifySchool.setOnClickListener(this);
        ivHeaderIndetifySchoolStart.setOnClickListener(this);
    }


    /**
     * 初始化数据
     */
    private void initDate() {
        // The setup view is shown and the live view hidden until a start request is accepted.
        llStartVideoVisiable.setVisibility(View.VISIBLE);
        llVideoVisiable.setVisibility(View.GONE);
        //Listview适配器
        indetifySchoolListviewAdapter = new IndetifySchoolListviewAdapter(activity,indetifySchoolMessageEntifies);
        // The adapter wraps the shared message list, which is also passed to IMLive once the room
        // loads.
        lvMessageIndetifySchool.setAdapter(indetifySchoolListviewAdapter);
    }


    /**
     * 获取直播信息
     * */
    private void getLiveroom() {
        // The loader stays up until onFinished. This call has no onError override, so a failed
        // lookup leaves the room fields unset and the setup screen unfilled.
        showDialogLoadView();
        Map<String, Object> map = new HashMap<>();
        map.put("user_phone",user_phone);
        map.put("user_pass",user_pass);
        HttpUtil.callService(activity, "bsxm_get_liveroom", map, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("TAG",result);
                JSONObject jsonObject = JSON.parseObject(result);
                String type = jsonObject.getString("errorType");
                if("SUCCESS".equals(type)) {
                    //加载界面和聊天室
                    String obj = jsonObject.getString("obj");
                    liveRoomEntify = JSON.parseObject(obj, LiveRoomEntify.class);
                    // Both header images, on the setup screen and on the live screen, show the
                    // same chat avatar with a round default image.
                    ImageUtil.display(ivHeaderIndetifySchool,liveRoomEntify.getImImgUrl(), true,R.drawable.image_default_circle);
                    ImageUtil.display(ivHeaderIndetifySchoolStart,liveRoomEntify.getImImgUrl(), true,R.drawable.image_default_circle);
                    //设置封面
                    String str = liveRoomEntify.getCoverUrl();
                    // Only the exact empty string falls to the plain add-cover background. Any
                    // other value, null included, goes to ImageUtil.display with that same
                    // drawable as its default.
                    if (!"".equals(str)){
                        ImageUtil.display(ivAddCoverSchool, str, false, R.drawable.bg_school_add_cover);
                    } else {
                        ivAddCoverSchool.setBackgroundResource(R.drawable.bg_school_add_cover);
                    }
                    String user_name = liveRoomEntify.getImNickName();
                    // An empty nickname shows "未设置" ("not set") on both name labels; otherwise
                    // both show the nickname.
                    if ("".equals(user_name)){
                        tvNameIndetifySchool.setText("未设置");
                        tvNameIndetifySchoolStart.setText("未设置");
                    } else {
                        tvNameIndetifySchool.setText(user_name);
                        tvNameIndetifySchoolStart.setText(user_name);
                    }

                    // The room name prefills the title. The pusher and chat objects below are
                    // built only here, so zbLive and imLive stay null if this lookup fails.
                    // getImAppId must hold a decimal integer or parseInt throws.
                    etTitleSchool.setText(liveRoomEntify.getRoomName());
                    //推流实例
                    zbLive = new ZbLive(activity, mCaptureView, liveRoomEntify.getRtmpUtr(),dlLiveVideoInterface,liveRoomEntify);
                    //聊天室实例
                    imLive = new IMLive(activity, Integer.parseInt(liveRoomEntify.getImAppId()), liveRoomEntify, indetifySchoolListviewAdapter, indetifySchoolMessageEntifies, lvMessageIndetifySchool, tvPersonCountIndetify);
                }else{
                    // On failure the server message is shown. Because the entity stays null, the
                    // start, header and camera handlers return early afterwards.
                    toast(jsonObject.getString("msg"));
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Removes the loader after success or failure alike.
                removeLoadView();
            }
        });
    }
    /**
     * 初始化视图
     * */
    private void initView() {
        // Plain view lookups. They must run before setListener and initDate, which use these
        // references.
        tvPersonCountIndetify = (TextView) findViewById(R.id.tvPersonCountIndetify);
        tvNameIndetifySchoolStart = (TextView) findViewById(R.id.tvNameIndetifySchoolStart);
        ivHeaderIndetifySchoolStart = (ImageView) findViewById(R.id.ivHeaderIndetifySchoolStart);
        lvMessageIndetifySchool = (ListView) findViewById(R.id.lvMessageIndetifySchool);
        llShareOutSchool = (LinearLayout) findViewById(R.id.llShareOutSchool);
        etContentSchool = (EditText) findViewById(R.id.etContentSchool);
        etTitleSchool = (EditText) findViewById(R.id.etTitleSchool);
        ivAddCoverSchool = (ImageView) findViewById(R.id.ivAddCoverSchool);
        llFinishIndetifySchoolStart = (LinearLayout) findViewById(R.id.llFinishIndetifySchoolStart);
        llVideoVisiable = (RelativeLayout) findViewById(R.id.llVideoVisiable);
        tvNameIndetifySchool = (TextView) findViewById(R.id.tvNameIndetifySchool);
        llFinishIndetifySchool = (LinearLayout) findViewById(R.id.llFinishIndetifySchool);
        tvStartIndetifySchool = (TextView) findViewById(R.id.tvStartIndetifySchool);
        ivHeaderIndetifySchool = (ImageView) findViewById(R.id.ivHeaderIndetifySchool);
        llStartVideoVisiable = (LinearLayout) findViewById(R.id.llStartVideoVisiable);
        mCaptureView = (TXCloudVideoView) findViewById(R.id.mCaptureView);
        ivMessageSend = (ImageView) findViewById(R.id.ivMessageSend);
    }


    /**
     * 界面元素监听
     * */
    @Override
    public void onClick(View view) {
        // The ShowPopuWindow is created on first use and then shared by both header images and the
        // share button.
        switch (view.getId()) {
            case R.id.ivHeaderIndetifySchool:
                // Taps on the header are ignored until the room has loaded, because the popup
                // needs the room info URL.
                if (liveRoomEntify == null) break;
                if (showPopuWindow == null) {
                    showPopuWindow = new ShowPopuWindow(IndetifySchoolActivity.this);
                }
                showPopuWindow.showCenterPersonalProfileSchoolPopuWidow(ivHeaderIndetifySchool,liveRoomEntify.getRoomInfoUrl());
                break;
            case R.id.llFinishIndetifySchool://退出鉴定室
                finish();
                break;
            case R.id.ivAddCoverSchool://选择封面
                pickImage();
                break;
            case R.id.tvStartIndetifySchool://开始直播
                startLiveBroadcast();
                break;
            case R.id.ivHeaderIndetifySchoolStart:
                if (liveRoomEntify == null) break;
                if (showPopuWindow == null) {
                    showPopuWindow = new ShowPopuWindow(IndetifySchoolActivity.this);
                }
                showPopuWindow.showCenterPersonalProfileSchoolPopuWidow(ivHeaderIndetifySchoolStart,liveRoomEntify.getRoomInfoUrl());
                break;
            // In the confirm dialog the second button ("确定", confirm) calls stopRtmpPublish, and
            // the first ("取消", cancel) only closes it.
            case R.id.llFinishIndetifySchoolStart://直播开始后结束直播
                //弹出确认窗口
                AlertDialog.showDialog(activity, "提示", "确认结束直播吗？", "取消", "确定", new AlertDialogListener() {
                    @Override
                    public void onSecond(DialogInterface dialog) {
                        stopRtmpPublish();
                    }
                    @Override
                    public void onFirst(DialogInterface dialog) {
                    }
                });
                break;
            case R.id.ivMessageSend://切换摄像头
                // Nothing happens before the pusher exists. cameraFlag flips with each switch so
                // getRtmpUrl can reapply the choice.
                if (zbLive == null) break;
                zbLive.switchCamera();
                cameraFlag = !cameraFlag;
                break;
            case R.id.llShareOutSchool://分享
                if (showPopuWindow == null) {
                    showPopuWindow = new ShowPopuWindow(IndetifySchoolActivity.this);
                }
                showPopuWindow.showSchoolSharePopuWidow(llShareOutSchool);
                break;
        }
    }


    /**
     * 开始直播
     * */
    private void startLiveBroadcast() {
        //获取标题
        String title = etTitleSchool.getText().toString().trim();
        // The title is trimmed first, so a title of only spaces also gets the "标题不能为空" ("title
        // cannot be empty") toast.
        if (title == null || "".equals(title)){
            toast("标题不能为空");
            return;
        }
        //封面Url
        if (liveRoomEntify == null || zbLive == null) {
            // If the room lookup has not succeeded yet, the tap does nothing and shows no message.
            return;
        }
        String coverUrl = liveRoomEntify.getCoverUrl();
        Log.e("TAGcoverUrl",String.valueOf(coverUrl));
        // The cover URL comes from the server reply or from the clip step, and a start is refused
        // without one ("请设置封面", please set a cover).
        if (coverUrl == null || "".equals(coverUrl)){
            toast("请设置封面");
            return;
        }
        showDialogLoadView();
        Map<String, Object> map = new HashMap<>();
        // The start request carries the room id, the trimmed title and the current cover URL, so a
        // cover picked in this session is what the server receives.
        map.put("roomId",liveRoomEntify.getRoomId());
        map.put("title",title);
        map.put("coverUrl",liveRoomEntify.getCoverUrl());
        HttpUtil.callService(IndetifySchoolActivity.this, "bsxm_add_liveroom", map, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("TAGresult",result);
                JSONObject jsonObject = JSON.parseObject(result);
                String type = jsonObject.getString("errorType");
                if("SUCCESS".equals(type)) {
                    //推流
                    zbLive.startLivePusher(liveRoomEntify.getRtmpUtr());
                    //连接后台聊天室
                    imLive.loginIm();
                    llStartVideoVisiable.setVisibility(View.GONE);
                    llVideoVisiable.setVisibility(View.VISIBLE);
                    isLiveFlag = true;
                }else if ("当前用户正在直播。".equals(jsonObject.getString("msg"))){
                    //推流
                    zbLive.startLivePusher(liveRoomEntify.getRtmpUtr());
                    //连接后台聊天室
                    imLive.loginIm();
                    // A refusal whose msg is exactly "当前用户正在直播。" ("the current user is already
                    // live") leads into the same start steps as success. Any other refusal only
                    // shows the msg.
                    llStartVideoVisiable.setVisibility(View.GONE);
                    llVideoVisiable.setVisibility(View.VISIBLE);
                    isLiveFlag = true;
                }else{
                    toast(jsonObject.getString("msg"));
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();

                // The loader is removed after every outcome, but the layouts change only on the
                // accepted paths above.
                removeLoadView();
            }
        });
    }


    /**
     * 直播结束
     * */
    public void stopRtmpPublish() {
        // Without a loaded room there is nothing to close on the server, so the activity simply
        // finishes.
        if (liveRoomEntify == null) {
            finish();
            return;
        }
        showDialogLoadView();
        Map<String, Object> map = new HashMap<>();
        map.put("roomId",liveRoomEntify.getRoomId());
        HttpUtil.callService(activity, "bsxm_close_liveroom", map, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                JSONObject jsonObject = JSON.parseObject(result);
                String type = jsonObject.getString("errorType");
                if("SUCCESS".equals(type)) {
                    // On success the pusher stops, the chat logs out, the setup view returns and
                    // isLiveFlag is cleared, so onStop and onResume stop touching the pusher.
                    zbLive.stopRtmpPublish();
                    imLive.logoutIm();
                    llStartVideoVisiable.setVisibility(View.VISIBLE);
                    llVideoVisiable.setVisibility(View.GONE);
                    isLiveFlag = false;
                }else{
                    toast(jsonObject.getString("msg"));
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                removeLoadView();
                // The activity finishes from onFinished, so it closes even when the server refuses
                // the close and its msg is shown.
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The pusher resumes only while live. This mirrors onStop, which pauses it under the same
        // flag.
        if (isLiveFlag) {
            zbLive.resumeZbLive();
        }
    }

    //----------------------------选择图片------------------------------
    private static final int REQUEST_CHOOSE_A_PHOTO_FROM_GALLERY = 101;
    /**
     * The request codes are 101 for the storage permission, 102 for the picker and 103 for the
     * clip screen. They are distinct so the result callbacks can tell the requests apart.
     */
    private static final int REQUEST_IMAGE = 102;
    private static final int REQUEST_CLIP_IMAGE = 103;
    /**
     * Holds the last picker result and is passed back to the selector as its origin on the next
     * pick.
     */
    private ArrayList<String> mSelectPath;

    /**
     * 封面选择
     */
    private void pickImage() {
        // On API 16 and above, reading storage needs a grant. Without it the method asks for one
        // and returns, and a granted reply calls pickImage again from onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                    getString(R.string.mis_permission_rationale), REQUEST_CHOOSE_A_PHOTO_FROM_GALLERY);
            return;
        }
        // The picker allows one image and offers the camera, and its result comes back to
        // onActivityResult under REQUEST_IMAGE.
        MultiImageSelector selector = MultiImageSelector.create();
        selector.showCamera(true);
        selector.count(1);
        selector.single();
        selector.origin(mSelectPath);
        selector.start(this, REQUEST_IMAGE);
    }


    /**
     * When the system says a rationale should be shown, a dialog explains it first: its OK button
     * makes the request and its cancel button drops it. Otherwise the request is made at once.
     */
    private void requestPermission(final String permission, String rationale, final int requestCode) {
        final Activity activity = this;
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            new android.support.v7.app.AlertDialog.Builder(activity)
                    .setTitle(R.string.mis_permission_dialog_title).setMessage(rationale)
                    .setPositiveButton(R.string.mis_permission_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(activity, new String[] { permission }, requestCode);
                        }
                    }).setNegativeButton(R.string.mis_permission_dialog_cancel, null).create().show();
        } else {
            ActivityCompat.requestPermissions(activity, new String[] { permission }, requestCode);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CHOOSE_A_PHOTO_FROM_GALLERY: {
                // Only the first result is checked, since exactly one permission is requested. A
                // denial ends the flow with no message.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //授权成功
                    pickImage();
                }
                break;
            }
            default:
                // Codes this activity does not own go to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picking takes two steps. The chosen path goes to ClipImageActivity with "imagePath" and
        // type 3, and the clip result's "image_url" becomes the cover.
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == RESULT_OK) {
                mSelectPath = data.getStringArrayListExtra("select_result");
                // A cancelled or empty pick leaves the cover unchanged and does not open the clip
                // screen.
                if (mSelectPath != null && mSelectPath.size() > 0){
                    Log.i("onActivityResult","mSelectPath.get(0)-----"+mSelectPath.get(0));
                    Bundle bundle = new Bundle();
                    bundle.putString("imagePath",mSelectPath.get(0));
                    bundle.putInt("type",3);
                    openActivityForResult(ClipImageActivity.class,REQUEST_CLIP_IMAGE,bundle,false);
                }
            }
        } else if (requestCode ==REQUEST_CLIP_IMAGE && liveRoomEntify != null){
            // Clip results are dropped while liveRoomEntify is null, because the URL is stored on
            // it.
            if (resultCode == RESULT_OK) {
                showDialogLoadView();
                // Only the in-memory entity is updated. The new cover reaches the server when the
                // start request sends coverUrl.
                liveRoomEntify.setCoverUrl(data.getStringExtra("image_url"));
                ImageUtil.display(ivAddCoverSchool, liveRoomEntify.getCoverUrl(), false, R.drawable.bg_school_add_cover);
                removeLoadView();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pauses the pusher only while live, so leaving the setup screen touches nothing.
        if (isLiveFlag) {
            zbLive.pauseZbLive();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the pusher whenever it exists, whether or not a broadcast was started.
        if (zbLive != null) {
            zbLive.stopRtmpPublish();
        }
    }

    //----------------------------分享------------------------------
    public void setShareToWhat(int shareType) {
        // shareType 1 shares to WeChat chats and 2 to WeChat Moments; any other value leaves the
        // platform unset. The title is taken from the edit box as typed.
        ShareAction shareAction = new ShareAction(this);
        //标题
        String shareTitle = etTitleSchool.getText().toString().trim();
        // An empty title, or the literal "empty", stops the share with "请输入标题" (please enter a
        // title).
        if (shareTitle == null || "".equals(shareTitle) || "empty".equals(shareTitle)){
            toast("请输入标题");
            return;
        } else {
            shareAction.withTitle(shareTitle);
        }
        String shareText = "empty";
        if (shareText != null && !"".equals(shareText) && !"empty".equals(shareText)) {
            shareAction.withText(shareText);
        }

        switch (shareType){
            case 1://wechat
                shareAction.setPlatform(SHARE_MEDIA.WEIXIN);
                break;
            case 2://wechatTimeLine
                shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
        }
        //封面
        String shareImage = liveRoomEntify.getCoverUrl();
        // The cover URL is required and is used both as the shared image and as its thumbnail.
        if (shareImage == null || "".equals(shareImage) || "empty".equals(shareImage)){
            toast("请设置封面");
            return;
        } else {
            UMImage image = new UMImage(this, shareImage);
            UMImage thumb = new UMImage(this, shareImage);
            image.setThumb(thumb);
            shareAction.withMedia(image);
        }

        //目标站点
        String shareUrl = liveRoomEntify.getShareUrl();
        Log.e("shareUrl",String.valueOf(shareUrl));
        // Without a share URL the share stops with "分享失败" (share failed) before anything is sent.
        if (shareUrl == null || "".equals(shareUrl) || "empty".equals(shareUrl)){
            toast("分享失败");
            return;
        } else {
            shareAction.withTargetUrl(shareUrl);
        }

        //设置回调
        shareAction
                .setCallback(shareListener)
                .setCallback(shareListener)
                .share();
    }


    //回调函数
    private UMShareListener shareListener = new UMShareListener() {
        // Success, error and cancel each show a toast and then switch to the live layout, whatever
        // isLiveFlag holds.
        @Override
        public void onResult(SHARE_MEDIA platform) {
            toast("分享成功");
            llStartVideoVisiable.setVisibility(View.GONE);
            llVideoVisiable.setVisibility(View.VISIBLE);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(IndetifySchoolActivity.this, "非常抱歉，分享失败", Toast.LENGTH_LONG).show();
            llStartVideoVisiable.setVisibility(View.GONE);
            llVideoVisiable.setVisibility(View.VISIBLE);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(IndetifySchoolActivity.this, "取消了分享", Toast.LENGTH_LONG).show();
            llStartVideoVisiable.setVisibility(View.GONE);
            llVideoVisiable.setVisibility(View.VISIBLE);
        }
    };
}
