/*
 * Fetches one notice by id through the getFactoryNotice service and shows its title, text and up
 * to three images. onCreate opens the login screen when isLogin fails, then reads notice_id and
 * decides notice_type from the intent extras. initView then finds the views, and initDate sends
 * the request. The response handler fills urlList and calls setData to place the images, then
 * fills the text views with fields chosen by notice_type: 1 for company notices, 2 for system
 * notices.
 */
package com.fenlavan.app.identify.activity.notice;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.activity.MyLoginActivity;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.NoticeDetailsEntify;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.ImageUtil;
import com.fenlavan.app.identify.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 公告详情页面
 */

public class NoticeDetailsActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivBackNoticeDetailsActivity;
    private TextView tvTitleNoticeDetailsActivity;
    private TextView tvDateNoticeDetailsActivity;
    private TextView tvContentNoticeDetailsActivity;
    private ImageView ivImage1NoticeDetailsActivity;
    private ImageView ivImage2NoticeDetailsActivity;
    private ImageView ivImage3NoticeDetailsActivity;
    private TextView tvNotesNoticeDetailsActivity;
    private LinearLayout imagesLL;
    /**
     * Intent extras; when there are none, notice_id stays "" and notice_type stays 1.
     */
    Bundle bundle;
    private String notice_id = "";
    /**
     * 1 means company notice and 2 system notice; the value is sent in the request and checked
     * again when filling the text views.
     */
    private int notice_type = 1;
    private String getDetails = "";
    private String getFactoryNotice = "";

    private NoticeDetailsEntify noticeDetailsEntify;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_details);
        if (!isLogin()) {
            openActivity(MyLoginActivity.class, true);
        }
        bundle = this.getIntent().getExtras();
        if (bundle != null) {
            notice_id = bundle.getString("notice_id");
            getDetails = bundle.getString("getDetails");
            getFactoryNotice = bundle.getString("getFactoryNotice");
            // A getDetails value that Utils.isNull does not flag forces type 2, then
            // getFactoryNotice forces type 1, and only without both is the int extra used, which
            // getInt returns as 0 when missing; e.g. extras {getFactoryNotice:"x", notice_type:2}
            // give type 1.
            if (!Utils.isNull(getDetails)) {
                notice_type = 2;
            } else if (!Utils.isNull(getFactoryNotice)) {
                notice_type = 1;
            } else {
                notice_type = bundle.getInt("notice_type");
            }
        }
        initView();
        initDate();
        setListener();
    }

    private void setListener() {
        ivBackNoticeDetailsActivity.setOnClickListener(this);
    }

    private void initDate() {
        // The loading dialog opened here is closed in onFinished.
        showDialogLoadView();
        Map<String, Object> map = new HashMap<>();
        map.put("factory_id", mLocalStorage.getString("factory_id", ""));
        map.put("notice_id", notice_id);
        map.put("notice_type", notice_type);//1-公司公告；2-系统公告
        HttpUtil.callService(NoticeDetailsActivity.this, "getFactoryNotice", map, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // The notice object sits under the "out" key; when it parses to null the handler
                // returns before touching any view.
                String out = JSON.parseObject(result).getString("out");
                noticeDetailsEntify = JSON.parseObject(out, NoticeDetailsEntify.class);
                if (noticeDetailsEntify == null) {
                    return;
                }
                String noticeImage = noticeDetailsEntify.getNotice_image();
                // notice_image holds URLs joined by ";", e.g. "a.jpg;b.jpg" splits into two parts;
                // parts that Utils.isNull flags are skipped before setData runs.
                String[] urls = noticeImage != null ? noticeImage.split(";") : null;
                if (urls != null) {
                    for (int i = 0; i < urls.length; i++) {
                        if (!Utils.isNull(urls[i])) {
                            urlList.add(urls[i]);
                        }
                    }
                    // The image row is shown whenever notice_image is present, and setData hides
                    // all three image views if no URL was kept.
                    imagesLL.setVisibility(View.VISIBLE);
                    setData();
                } else {
                    imagesLL.setVisibility(View.GONE);
                    ivImage1NoticeDetailsActivity.setVisibility(View.GONE);
                    ivImage2NoticeDetailsActivity.setVisibility(View.GONE);
                    ivImage3NoticeDetailsActivity.setVisibility(View.GONE);
                }

                // The two types read different fields: type 1 uses notice_title and notice_text
                // and hides the notes view, while type 2 uses send_title, send_note and
                // notice_content; any other value sets no text.
                if (notice_type == 1) {
                    tvNotesNoticeDetailsActivity.setVisibility(View.GONE);
                    tvTitleNoticeDetailsActivity.setText(noticeDetailsEntify.getNotice_title());
                    tvDateNoticeDetailsActivity.setText(noticeDetailsEntify.getSend_time());
                    tvContentNoticeDetailsActivity.setText(noticeDetailsEntify.getNotice_text());
                } else if (notice_type == 2) {
                    tvNotesNoticeDetailsActivity.setVisibility(View.VISIBLE);
                    tvNotesNoticeDetailsActivity.setText(noticeDetailsEntify.getSend_note());
                    tvTitleNoticeDetailsActivity.setText(noticeDetailsEntify.getSend_title());
                    tvDateNoticeDetailsActivity.setText(noticeDetailsEntify.getSend_time());
                    tvContentNoticeDetailsActivity.setText(noticeDetailsEntify.getNotice_content());
                }
                // The date text set above is hidden for every type once a notice loads.
                tvDateNoticeDetailsActivity.setVisibility(View.GONE);


            }

            @Override
            public void onFinished() {
                super.onFinished();
                removeLoadView();
            }

        });
    }

    /**
     * Fills image views in order, one per URL, for lists of one, two or three URLs; an empty
     * urlList hides all three.
     */
    private void setData() {
        if (urlList != null && urlList.size() > 0) {
            switch (urlList.size()) {
                case 1:
                    ImageUtil.display(ivImage1NoticeDetailsActivity, urlList.get(0), ImageView.ScaleType.CENTER_CROP);
                    ivImage1NoticeDetailsActivity.setVisibility(View.VISIBLE);
                    ivImage2NoticeDetailsActivity.setVisibility(View.GONE);
                    ivImage3NoticeDetailsActivity.setVisibility(View.GONE);
                    break;
                case 2:
                    ivImage1NoticeDetailsActivity.setVisibility(View.VISIBLE);
                    ivImage2NoticeDetailsActivity.setVisibility(View.VISIBLE);
                    ImageUtil.display(ivImage1NoticeDetailsActivity, urlList.get(0), ImageView.ScaleType.CENTER_CROP);
                    ImageUtil.display(ivImage2NoticeDetailsActivity, urlList.get(1), ImageView.ScaleType.CENTER_CROP);
                    ivImage3NoticeDetailsActivity.setVisibility(View.GONE);
                    break;
                case 3:
                    ImageUtil.display(ivImage1NoticeDetailsActivity, urlList.get(0), ImageView.ScaleType.CENTER_CROP);
                    ImageUtil.display(ivImage2NoticeDetailsActivity, urlList.get(1), ImageView.ScaleType.CENTER_CROP);
                    ImageUtil.display(ivImage3NoticeDetailsActivity, urlList.get(2), ImageView.ScaleType.CENTER_CROP);
                    ivImage1NoticeDetailsActivity.setVisibility(View.VISIBLE);
                    ivImage2NoticeDetailsActivity.setVisibility(View.VISIBLE);
                    ivImage3NoticeDetailsActivity.setVisibility(View.VISIBLE);
                    break;
            }
        } else {
            ivImage1NoticeDetailsActivity.setVisibility(View.GONE);
            ivImage2NoticeDetailsActivity.setVisibility(View.GONE);
            ivImage3NoticeDetailsActivity.setVisibility(View.GONE);
        }
    }

    /**
     * Filled in the response handler and read by setData, which takes no arguments and so relies
     * on this shared field.
     */
    private ArrayList<String> urlList = new ArrayList<>();

    private void initView() {
        ivBackNoticeDetailsActivity = (ImageView) findViewById(R.id.ivBackNoticeDetailsActivity);//返回键图标
        tvTitleNoticeDetailsActivity = (TextView) findViewById(R.id.tvTitleNoticeDetailsActivity);//公告标题
        tvDateNoticeDetailsActivity = (TextView) findViewById(R.id.tvDateNoticeDetailsActivity);//发布时间
        tvNotesNoticeDetailsActivity = (TextView) findViewById(R.id.tvNotesNoticeDetailsActivity);//公告描述
        tvContentNoticeDetailsActivity = (TextView) findViewById(R.id.tvContentNoticeDetailsActivity);//公告内容
        ivImage1NoticeDetailsActivity = (ImageView) findViewById(R.id.ivImage1NoticeDetailsActivity);
        ivImage2NoticeDetailsActivity = (ImageView) findViewById(R.id.ivImage2NoticeDetailsActivity);
        ivImage3NoticeDetailsActivity = (ImageView) findViewById(R.id.ivImage3NoticeDetailsActivity);
        imagesLL = (LinearLayout) findViewById(R.id.imagesLL);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBackNoticeDetailsActivity://返回键图标
                finish();
                break;
        }
    }
}
