/*
 * Builder for the image picker. create() starts with the camera on, multi mode and a count of 9,
 * and the chained setters change these. start packs them into the Intent extras that
 * MultiImageSelectorActivity reads, then starts it for a result under the caller's request code.
 */
package com.fenlavan.app.library.imageselecter;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Opens the image picker (MultiImageSelectorActivity). The chosen file paths come back in
 * onActivityResult as the ArrayList&lt;String&gt; extra {@link #EXTRA_RESULT} with RESULT_OK.
 */
public class MultiImageSelector {

    /** 返回的图片路径列表 */
    public static final String EXTRA_RESULT = "select_result";

    private boolean showCamera = true;
    private int maxCount = 9;
    private int mode = MultiImageSelectorActivity.MODE_MULTI;
    private ArrayList<String> originData;

    private MultiImageSelector() {
    }

    public static MultiImageSelector create() {
        return new MultiImageSelector();
    }

    /** 是否显示拍照 */
    public MultiImageSelector showCamera(boolean show) {
        showCamera = show;
        return this;
    }

    /** 最多可选数量(多选模式) */
    public MultiImageSelector count(int count) {
        // Used only in multi mode; the activity forces 1 in single mode and raises values below 1
        // to 1.
        maxCount = count;
        return this;
    }

    /** 单选: 点一张即返回 */
    public MultiImageSelector single() {
        mode = MultiImageSelectorActivity.MODE_SINGLE;
        return this;
    }

    public MultiImageSelector multi() {
        mode = MultiImageSelectorActivity.MODE_MULTI;
        return this;
    }

    /** 已选图片, 打开时显示为选中 */
    public MultiImageSelector origin(ArrayList<String> images) {
        // The list is kept by reference and is read only when start puts it into the Intent.
        originData = images;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, showCamera);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, maxCount);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, mode);
        // Without a preset list the extra is omitted and the picker starts with nothing ticked.
        if (originData != null) {
            intent.putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, originData);
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
