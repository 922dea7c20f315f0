/*
 * Shows why a company-qualification review failed, using the "reason" extra, and lets the user
 * re-upload by forwarding the same extras bundle to UploadCpyQualificationActivity.
 */
package com.fenlavan.app.identify.activity.factory;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_cpy_quality_check_fail)
public class CpyQualityCheckFailActivity extends BaseActivity {

    @ViewInject(R.id.budgetTimeTV)
    private TextView budgetTimeTV;
    @ViewInject(R.id.btnReUpload)
    private Button btnReUpload;

    private Bundle bundle;
    private String reason;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle = getIntent().getExtras();
        // A missing extra makes getString return null, which then goes straight to setText.
        reason = bundle.getString("reason");
        initStatusBar(this, R.color.theme_white, true);
        initHeader("审核失败");

        budgetTimeTV.setText(reason);

        btnReUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The launch extras go on as they are, so the upload screen gets whatever fields
                // the launcher supplied, with no UPLOAD_TAG added here.
                openActivity(UploadCpyQualificationActivity.class, bundle, true);
            }
        });
    }

    /**
     * Unlike the check screen's header, this one only sets the title and wires the back button to
     * finish().
     */
    public void initHeader(String title) {
        TextView title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText(title);
        ImageButton leftButton = (ImageButton) findViewById(R.id.leftButton);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
