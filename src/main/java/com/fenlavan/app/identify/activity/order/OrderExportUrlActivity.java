/*
 * Displays the export download address passed in the "excel_url" extra and, on confirm, copies it
 * to the system clipboard as plain text, or shows a toast when it is empty.
 */
package com.fenlavan.app.identify.activity.order;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.library.FancyButton;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 下载地址
 *
 */
@ContentView(R.layout.activity_order_exporturl)
public class OrderExportUrlActivity extends BaseActivity {

    @ViewInject(R.id.excelUrlTV)
    private TextView excelUrlTV;

    @ViewInject(R.id.cfmBtn)
    private FancyButton cfmBtn;

    /**
     * Stays "" without extras; getString can still yield null if the key is missing, which the
     * isNull check at click time handles.
     */
    private String excel_url = "";



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initStatusBar(this, R.color.white, true);
        initHeader("订单下载地址", false);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            excel_url = bundle.getString("excel_url");
        }

        excelUrlTV.setText(excel_url);

        cfmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Copying happens only for a non-empty address; otherwise the user is told it does
                // not exist.
                if (!Utils.isNull(excel_url)){

                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // 将文本内容放到系统剪贴板里。
                    ClipData myClip = ClipData.newPlainText("excel_url", excel_url);
                    // Replaces whatever the clipboard held before.
                    cm.setPrimaryClip(myClip);
                    toast("已复制到剪切板");
                }else {
                    toast("下载地址不存在");
                }
            }
        });

    }
}
