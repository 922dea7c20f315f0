/*
 * Shows the identify_url from the first stored InitConfig row in an EditText and copies the
 * field's current text to the clipboard. Copying happens on a tap or long press of the field and
 * on a button click. A toast appears only when the clipboard reads back the same text.
 */
package com.fenlavan.app.identify.activity.main;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.entify.InitConfig;
import com.fenlavan.app.identify.util.DBUtil;
import com.fenlavan.app.library.FancyButton;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_pc_recorder)
public class PCRecorderUrlActivity extends BaseActivity {

    private DBUtil dbUtil;

    @ViewInject(R.id.pcRecorderET)
    private EditText pcRecorderET;
    @ViewInject(R.id.pcRecorderBtn)
    private FancyButton pcRecorderBtn;

    private String identify_url;
    private String message;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar(this, R.color.white, true);
        initHeader("PC端录入", false);

        dbUtil = new DBUtil();
        initView();
    }

    private void initView() {
        // Only the first InitConfig row is used. With no rows, identify_url stays null and the
        // field shows no text.
        List<InitConfig> config = dbUtil.findAll(InitConfig.class);
        if (config != null && config.size() > 0) {
            identify_url = config.get(0).getIdentify_url();
        }

        pcRecorderET.setText(identify_url);
        setListener();
    }

    private void setListener(){
        pcRecorderET.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The text is read when the event fires, so any edits the user made to the field
                // are what gets copied.
                message=pcRecorderET.getText().toString();
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(message.toString()); //将内容放入粘贴管理器,在别的地方长按选择"粘贴"即可
                String result=cmb.getText().toString();
                // The toast confirms the copy only when the clipboard text read back equals what
                // was written.
                if (result.equals(message)){
                    Toast.makeText(PCRecorderUrlActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
                }
                // Returning false leaves the long press unconsumed, so the EditText's own
                // long-press handling still runs after the copy.
                return false;
            }
        });

        // A plain tap runs the same copy-and-confirm steps as the long press.
        pcRecorderET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                message=pcRecorderET.getText().toString();
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(message.toString()); //将内容放入粘贴管理器,在别的地方长按选择"粘贴"即可
                String result=cmb.getText().toString();
                if (result.equals(message)){
                    Toast.makeText(PCRecorderUrlActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The button repeats the same steps, copying whatever the field currently holds.
        pcRecorderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                message=pcRecorderET.getText().toString();
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(message.toString()); //将内容放入粘贴管理器,在别的地方长按选择"粘贴"即可
                String result=cmb.getText().toString();
                if (result.equals(message)){
                    Toast.makeText(PCRecorderUrlActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
