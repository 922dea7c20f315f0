/*
 * Runs the picker screen. onCreate reads the extras, seeds selected, wires the grid and loads
 * images, asking for storage permission and reloading once it is granted. images holds the grid
 * order and selected the ticked paths in tick order; the adapter reads both. onImageClick,
 * openCamera and onActivityResult change selected and finish through finishWithResult. Thumbnails
 * are decoded on a two-thread pool, posted back through handler and kept in an LRU cache;
 * onDestroy stops both. The selection and the camera's temp file survive recreation through the
 * saved state.
 */
package com.fenlavan.app.library.imageselecter;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavan.app.identify.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Image picker opened by MultiImageSelector. Lists the images of the device (MediaStore) and the
 * files in the external pictures directories, newest first, optionally behind a camera cell.
 * Single mode returns the tapped image at once; multi mode lets up to the given count be ticked
 * and returns them on 完成. The result is the path list under MultiImageSelector.EXTRA_RESULT.
 */
public class MultiImageSelectorActivity extends Activity {

    /**
     * Extra keys shared with MultiImageSelector, which fills them.
     */
    static final String EXTRA_SHOW_CAMERA = "show_camera";
    static final String EXTRA_SELECT_COUNT = "max_select_count";
    static final String EXTRA_SELECT_MODE = "select_count_mode";
    static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
    static final int MODE_SINGLE = 0;
    static final int MODE_MULTI = 1;

    /**
     * Distinct request codes keep the camera result apart from the two permission replies.
     */
    private static final int REQUEST_CAMERA = 100;
    private static final int REQUEST_STORAGE_PERMISSION = 110;
    private static final int REQUEST_CAMERA_PERMISSION = 111;
    private static final String KEY_TEMP_FILE = "key_temp_file";
    private static final String KEY_SELECTED = "key_selected";
    /**
     * Matched case-insensitively against file names from the scanned folders; MediaStore rows are
     * not checked against these suffixes.
     */
    private static final String[] IMAGE_SUFFIXES = {".jpg", ".jpeg", ".png", ".gif", ".webp", ".bmp"};

    private boolean showCamera;
    private int maxCount;
    private int mode;
    /**
     * Paths shown in the grid in display order; the camera cell is not part of this list.
     */
    private final ArrayList<String> images = new ArrayList<>();
    /**
     * Ticked paths in the order they were ticked; that order gives the numbers shown on the check
     * marks.
     */
    private final ArrayList<String> selected = new ArrayList<>();
    /**
     * Photo file handed to the camera and kept until its result arrives.
     */
    private File tempFile;

    private TextView commitTV;
    private TextView emptyTV;
    private ImageAdapter adapter;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Two worker threads decode thumbnails away from the main thread.
     */
    private final ExecutorService thumbLoader = Executors.newFixedThreadPool(2);
    /**
     * Budget is one eighth of the heap limit in KB, and sizeOf counts each bitmap in KB, e.g. a
     * 256MB limit gives 32768KB and a 200×200 ARGB_8888 thumbnail costs 156KB.
     */
    private final LruCache<String, Bitmap> thumbCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount() / 1024;
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mis_activity_image_selector);

        Intent intent = getIntent();
        showCamera = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, true);
        mode = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
        // Single mode forces one; multi mode uses the extra (default 9) but at least 1, so zero or
        // negative counts become 1.
        maxCount = mode == MODE_SINGLE ? 1 : Math.max(1, intent.getIntExtra(EXTRA_SELECT_COUNT, 9));
        ArrayList<String> origin = intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
        if (origin != null) {
            // Preset paths are taken in order, skipping nulls and duplicates and never exceeding
            // maxCount, e.g. 12 distinct presets with count 9 keep the first 9.
            for (String path : origin) {
                if (path != null && !selected.contains(path) && selected.size() < maxCount) {
                    selected.add(path);
                }
            }
        }
        // After recreation the saved selection replaces the preset one, so ticks made before a
        // rotation survive.
        if (savedInstanceState != null && savedInstanceState.getStringArrayList(KEY_SELECTED) != null) {
            selected.clear();
            selected.addAll(savedInstanceState.getStringArrayList(KEY_SELECTED));
        }
        // Restores the pending camera file, so a photo taken while the activity was recreated can
        // still be picked up in onActivityResult.
        if (savedInstanceState != null && savedInstanceState.getString(KEY_TEMP_FILE) != null) {
            tempFile = new File(savedInstanceState.getString(KEY_TEMP_FILE));
        }

        findViewById(R.id.mis_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back ends with RESULT_CANCELED and no data.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        commitTV = (TextView) findViewById(R.id.mis_commit);
        commitTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing while nothing is ticked; updateCommit also disables the button
                // then.
                if (!selected.isEmpty()) {
                    finishWithResult();
                }
            }
        });
        // 单选时点图片即返回, 不需要完成按钮
        commitTV.setVisibility(mode == MODE_MULTI ? View.VISIBLE : View.GONE);
        emptyTV = (TextView) findViewById(R.id.mis_empty);

        GridView gridView = (GridView) findViewById(R.id.mis_grid);
        adapter = new ImageAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With the camera cell, grid position 0 is the camera and getItem shifts image
                // positions down by one.
                if (showCamera && position == 0) {
                    openCamera();
                } else {
                    onImageClick(adapter.getItem(position));
                }
            }
        });

        // Images load even before storage permission, showing what is readable; loadImages runs
        // again once permission is granted. updateCommit shows any preset selection straight away.
        loadImages();
        updateCommit();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A copy of the selection is saved, so later changes to selected do not alter it.
        outState.putStringArrayList(KEY_SELECTED, new ArrayList<>(selected));
        if (tempFile != null) {
            outState.putString(KEY_TEMP_FILE, tempFile.getAbsolutePath());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow drops queued decodes and clearing the handler drops posted results, so no
        // thumbnail is applied once the activity is gone.
        thumbLoader.shutdownNow();
        handler.removeCallbacksAndMessages(null);
    }

    // ---------------- images ----------------

    private void loadImages() {
        // Collects MediaStore images with size above 0, newest added first, then the app's
        // pictures folder and the public pictures folder. The LinkedHashSet keeps first-seen order
        // and drops paths already listed, so a file known to MediaStore keeps its MediaStore
        // position.
        LinkedHashSet<String> paths = new LinkedHashSet<>();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA},
                    MediaStore.Images.Media.SIZE + ">?", new String[]{"0"},
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    // Rows whose file is no longer on disk are skipped.
                    if (path != null && new File(path).isFile()) {
                        paths.add(path);
                    }
                }
            }
        } catch (RuntimeException e) {
            // 没有读取权限或没有媒体库时, 只列出下面目录里的图片
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The app's pictures folder is also where openCamera saves photos, and both folders are
        // listed even when the MediaStore query failed.
        addImageFiles(paths, getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        addImageFiles(paths, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));

        images.clear();
        images.addAll(paths);
        adapter.notifyDataSetChanged();
        // The empty hint shows only when the grid has no cells at all; with the camera cell the
        // grid is never empty.
        emptyTV.setVisibility(images.isEmpty() && !showCamera ? View.VISIBLE : View.GONE);
    }

    private void addImageFiles(LinkedHashSet<String> paths, File dir) {
        // listFiles returns null for a missing or unreadable directory, which is then skipped.
        File[] files = dir != null ? dir.listFiles() : null;
        if (files == null) {
            return;
        }
        // Newest modified first, by comparing b against a.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (File file : files) {
            // Only non-empty regular files with an image suffix are added; subfolders are not
            // entered.
            if (file.isFile() && file.length() > 0 && isImage(file.getName())) {
                paths.add(file.getAbsolutePath());
            }
        }
    }

    private static boolean isImage(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (String suffix : IMAGE_SUFFIXES) {
            if (lower.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    private void onImageClick(String path) {
        // Single mode replaces the selection with the tapped image and returns at once. Multi mode
        // toggles: a ticked image is unticked, and an unticked one is added unless maxCount is
        // reached, which only shows a toast. Unticking renumbers the later ticks, since the
        // numbers come from positions in selected.
        if (mode == MODE_SINGLE) {
            selected.clear();
            selected.add(path);
            finishWithResult();
            return;
        }
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() >= maxCount) {
            Toast.makeText(this, R.string.mis_msg_amount_limit, Toast.LENGTH_SHORT).show();
            return;
        } else {
            selected.add(path);
        }
        adapter.notifyDataSetChanged();
        updateCommit();
    }

    private void updateCommit() {
        if (selected.isEmpty()) {
            commitTV.setText(R.string.mis_action_done);
            commitTV.setEnabled(false);
        } else {
            // Shows the count against the limit, e.g. 3 of 9, through a format string resource.
            commitTV.setText(getString(R.string.mis_action_button_string, selected.size(), maxCount));
            commitTV.setEnabled(true);
        }
    }

    private void finishWithResult() {
        Intent data = new Intent();
        // A copy of selected is returned with RESULT_OK; in single mode it holds one path.
        data.putStringArrayListExtra(MultiImageSelector.EXTRA_RESULT, new ArrayList<>(selected));
        setResult(RESULT_OK, data);
        finish();
    }

    // ---------------- camera ----------------

    private void openCamera() {
        // In multi mode a full selection blocks the camera, since the new photo would be added on
        // top; in single mode the photo replaces the selection.
        if (mode == MODE_MULTI && selected.size() >= maxCount) {
            Toast.makeText(this, R.string.mis_msg_amount_limit, Toast.LENGTH_SHORT).show();
            return;
        }
        // Without CAMERA permission it asks and returns; onRequestPermissionsResult calls
        // openCamera again if the permission is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // When no app can take the picture, a message is shown and no activity is started.
        if (intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, R.string.mis_msg_no_camera, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // Falls back to a subfolder of internal files when external storage gives no
            // directory.
            File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (dir == null) {
                dir = new File(getFilesDir(), Environment.DIRECTORY_PICTURES);
            }
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IllegalStateException("can not create " + dir);
            }
            // File name from the current local time to the second.
            String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".jpg";
            tempFile = new File(dir, name);
            // The camera app gets a content Uri from the app's FileProvider (authority package
            // name plus .fileprovider) with read and write grants, not a file path.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", tempFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (RuntimeException e) {
            // Any runtime failure, such as the folder not being creatable or FileProvider
            // rejecting the path, forgets the file and shows an error toast.
            tempFile = null;
            Toast.makeText(this, R.string.mis_error_image_not_exist, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        // A photo counts only if OK came back and the file exists with content.
        if (resultCode == RESULT_OK && tempFile != null && tempFile.isFile() && tempFile.length() > 0) {
            // 拍好的照片直接作为选择结果返回
            String path = tempFile.getAbsolutePath();
            tempFile = null;
            // Single mode returns only the photo; multi mode appends it to the ticked images,
            // which openCamera kept below maxCount.
            if (mode == MODE_SINGLE) {
                selected.clear();
            }
            selected.add(path);
            finishWithResult();
        } else if (tempFile != null) {
            if (tempFile.exists()) {
                tempFile.delete();
            }
            tempFile = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array counts as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            if (granted) {
                loadImages();
            } else {
                Toast.makeText(this, R.string.mis_permission_rationale, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_CAMERA_PERMISSION && granted) {
            openCamera();
        }
    }

    // ---------------- grid ----------------

    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One extra cell at position 0 when the camera is shown.
            return images.size() + (showCamera ? 1 : 0);
        }

        @Override
        public String getItem(int position) {
            // Skips past the camera cell; the camera position itself is never passed here by the
            // shown callers.
            return images.get(showCamera ? position - 1 : position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.mis_item_image_select, parent, false);
            }
            GridView grid = (GridView) parent;
            // Cells are square: height equals the column width, or a third of the screen width
            // before the grid has measured its columns.
            int size = grid.getColumnWidth() > 0 ? grid.getColumnWidth()
                    : getResources().getDisplayMetrics().widthPixels / 3;
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));

            ImageView imageIV = (ImageView) convertView.findViewById(R.id.mis_image);
            TextView cameraTV = (TextView) convertView.findViewById(R.id.mis_camera);
            View maskView = convertView.findViewById(R.id.mis_mask);
            TextView checkTV = (TextView) convertView.findViewById(R.id.mis_check);

            if (showCamera && position == 0) {
                // Clearing the tag makes any pending thumbnail for this recycled view fail its
                // path check.
                imageIV.setTag(null);
                imageIV.setImageDrawable(null);
                cameraTV.setVisibility(View.VISIBLE);
                maskView.setVisibility(View.GONE);
                checkTV.setVisibility(View.GONE);
                return convertView;
            }
            String path = getItem(position);
            cameraTV.setVisibility(View.GONE);
            boolean isSelected = selected.contains(path);
            maskView.setVisibility(isSelected ? View.VISIBLE : View.GONE);
            checkTV.setVisibility(mode == MODE_MULTI ? View.VISIBLE : View.GONE);
            checkTV.setSelected(isSelected);
            // Ticked cells show their 1-based place in the selection, e.g. the second image ticked
            // shows 2.
            checkTV.setText(isSelected ? String.valueOf(selected.indexOf(path) + 1) : "");
            loadThumb(imageIV, path, size);
            return convertView;
        }
    }

    private void loadThumb(final ImageView imageView, final String path, final int size) {
        // The tag records the path this view shows now; a late result for an older path, after the
        // view was recycled, fails the tag check and is not applied.
        imageView.setTag(path);
        Bitmap cached = thumbCache.get(path);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // Blank until decoded, so a recycled view does not keep showing its old picture.
        imageView.setImageDrawable(null);
        thumbLoader.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decodeThumb(path, size);
                // A failed decode leaves the cell blank and is tried again the next time the cell
                // is bound.
                if (bitmap == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cache writes and the tag check both happen on the main thread.
                        thumbCache.put(path, bitmap);
                        if (path.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap decodeThumb(String path, int size) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image dimensions.
            options.inJustDecodeBounds = true;
            decode(path, options);
            int sample = 1;
            int target = Math.max(1, size);
            // Doubles the sample while both halved sides stay at least the target, so both decoded
            // sides stay at least size; e.g. 4000×3000 with size 360 gives sample 8 (500×375).
            while (options.outWidth / (sample * 2) >= target && options.outHeight / (sample * 2) >= target) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            return decode(path, options);
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) throws IOException {
        // Each pass opens its own stream, closed in finally, so a thumbnail reads the file twice.
        InputStream in = new BufferedInputStream(new FileInputStream(path));
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
