/*
 * Shows one image full screen in a pinch-zoomable pager and, when opened in edit mode, lets the
 * user delete it on the server. initData reads the image and the order and node identifiers from
 * the intent, sets the title and decides whether the delete button is shown. The delete button
 * posts a JSON request through HttpUtil.callServiceMutipart. The network callback keeps the raw
 * body in result and posts a message code to the Handler. The Handler parses the reply, shows the
 * outcome and, on retCode 0, returns RESULT_OK and closes.
 */
package com.fenlavan.app.identify.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.ImageUtil;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.library.imageview.PinchImageView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class DeleteNotePhotoActivity extends BaseActivity {

    private ViewPager viewpager;
    private String imgs;
    private TextView tiv_photo_scan;
    private ImageButton leftButton;
    /**
     * Intent extra keys and the two values of TYPE: edit shows the delete button, while scan hides
     * it and uses a plain title.
     */
    public static final String TYPE = "type";
    public static final String IMAGES = "images";
    public static final String TYPE_EDIT = "edit_type";
    public static final String TYPE_SCAN = "scan_type";

    private String type;
    private String order_id;
    private String work_name;
    private String node_name;
    private String content_id;
    private String node_id;
    /**
     * Default message shown when the request fails or the reply cannot be parsed.
     */
    private String retMsg = "网络异常，请稍后操作";
    private String finish_time;

    /**
     * Raw response body handed from the network callback to the handler; it is written before
     * message 100 is posted.
     */
    private String result;
    /**
     * Read from the intent with a default of 1; value 3 adds finish_time to the delete request.
     */
    private int statue;

    private Button textButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        initStatusBar(this, R.color.theme_white, true);
        this.initViews();
        this.initData();
        this.initListener();
    }

    private void initViews() {
        viewpager = (ViewPager) findViewById(R.id.vp_photo_scan);
        tiv_photo_scan = (TextView) findViewById(R.id.title_text);
        leftButton = (ImageButton) findViewById(R.id.leftButton);
        textButton = (Button) findViewById(R.id.textButton);
        leftButton.setVisibility(View.VISIBLE);
        textButton.setVisibility(View.GONE);
    }

    private void initData() {
        Intent intent = this.getIntent();
        imgs = intent.getStringExtra(IMAGES);
        content_id = intent.getStringExtra("content_id");
        node_id = intent.getStringExtra("node_id");
        order_id = intent.getStringExtra("order_id");
        work_name = intent.getStringExtra("work_name");
        node_name = intent.getStringExtra("node_name");
        finish_time = intent.getStringExtra("finish_time");
        statue = intent.getIntExtra("statue", 1);

        type = intent.getStringExtra(TYPE);
        Log.e("id", "--------order_id----------" + order_id);
        Log.e("id", "----------node_id--------" + node_id);
        Log.e("id", "----------node_name--------" + node_name);
        Log.e("id", "----------work_name--------" + work_name);
        Log.e("id", "----------finish_time--------" + finish_time);
        // The adapter is set only when an image was passed, so without one the pager stays empty.
        if (imgs != null) {
            tiv_photo_scan.setText(node_name + "-" + work_name);
            PhotoAdapter adapter = new PhotoAdapter();
            viewpager.setAdapter(adapter);
        }

        // Any other type leaves the delete button hidden, as initViews set it.
        if (TYPE_EDIT.equals(type)) {
            textButton.setText("删除");
            textButton.setVisibility(View.VISIBLE);
        }

        if (TYPE_SCAN.equals(type)) {
            textButton.setVisibility(View.GONE);
            tiv_photo_scan.setText("图片");
        }
    }

    private void initListener() {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeleteNotePhotoActivity.this.finish();
            }
        });
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent when no image was passed.
                if (Utils.isNull(imgs)) {
                    return;
                } else {
                    deleteImage();
                }
            }
        });
    }

    private void deleteImage() {
        Map<String, Object> params = new HashMap<>();
        String factory_id = mLocalStorage.getString("factory_id", "");
        params.put("factory_id", factory_id);
        params.put("content_id", content_id);
        params.put("node_id", node_id);
        params.put("order_id", order_id);
        params.put("loadType", 2);
        if (statue == 3) {
            params.put("finish_time", finish_time);
        }
        // All parameters travel as one JSON string, with loadType fixed at 2.
        String paramsJson = JSON.toJSONString(params);
        HttpUtil.callServiceMutipart(mContext, "editOrderPipelineSuccess", paramsJson, false, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // OkHttp callbacks run off the main thread, so they only post codes (100 for a
                // reply, 101 for a failure) to the handler, which updates the UI.
                handler.sendEmptyMessage(101);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read here, before the switch of threads, and kept in result for the
                // handler.
                result = response.body().string();
                Log.e("response", "--" + result);
                handler.sendEmptyMessage(100);
            }
        });
    }

    /**
     * Built without a Looper argument, it binds to the thread that creates the activity, the main
     * thread, where handleMessage runs.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The loading view is cleared first, for both outcomes.
            removeLoadView();
            switch (msg.what) {
                case 100:
                    JSONObject jsonObject = HttpUtil.parseReply(result);
                    // A reply that cannot be parsed falls back to the default network message.
                    if (jsonObject == null) {
                        toastShort(DeleteNotePhotoActivity.this.retMsg);
                        break;
                    }
                    int retCode = jsonObject.getIntValue("retCode");
                    String retMsg = jsonObject.getString("retMsg");
                    // retCode 0 means the server accepted the deletion; any other code shows the
                    // server's retMsg.
                    if (retCode == 0) {
                        toastShort("删除图片成功");
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        toastShort(retMsg);
                    }
                    break;
                case 101:
                    toastShort(DeleteNotePhotoActivity.this.retMsg);
                    break;
            }
        }
    };

    /**
     * Pager with exactly one page, holding the image from imgs.
     */
    private class PhotoAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PinchImageView iv = new PinchImageView(getApplicationContext());
            ImageUtil.display(iv, imgs, ImageView.ScaleType.FIT_CENTER);
            container.addView(iv);
            return iv;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager rebuild the page whenever the adapter is
            // notified.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
