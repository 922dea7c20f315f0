/*
 * Edits an existing customer whose name, phone, contact, status and address fields come from the
 * launching intent and fill the form. Tapping the address row opens SearchAddressActivity with
 * request code 102, and onActivityResult replaces the stored address fields with what it returns.
 * Saving hides the keyboard, checks name and phone, asks for confirmation and posts every field to
 * the editCust service. The delete button, shown only when cust_status is not 0, posts editCust
 * with cust_status 0. Either request closes the screen with RESULT_OK when
 * HttpUtil.checkResultToast accepts the reply.
 */
package com.fenlavan.app.identify.activity.cust;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.activity.logistics.SearchAddressActivity;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.library.FancyButton;
import com.fenlavan.app.library.dialog.AlertDialog;
import com.fenlavan.app.library.dialog.AlertDialogListener;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_cust_edit)
public class CustEditActivity extends BaseActivity {

    @ViewInject(R.id.textButton)
    private Button textButton;
    @ViewInject(R.id.addCustBtn)
    private FancyButton addCustBtn;
    @ViewInject(R.id.addressRL)
    private RelativeLayout addressRL;
    @ViewInject(R.id.custNameET)
    private EditText custNameET;
    @ViewInject(R.id.custPhoneET)
    private EditText custPhoneET;
    @ViewInject(R.id.contactsET)
    private EditText contactsET;
    @ViewInject(R.id.receiveAddressTV)
    private TextView receiveAddressTV;
    /**
     * Read as a string extra and sent unchanged by both the edit and the delete requests.
     */
    private Object cust_id;
    /**
     * Defaults to 0 when the extra is missing; 0 keeps the delete button hidden.
     */
    private int cust_status;

    /**
     * Address state shared by the shown text, the picker intent and the editCust request. initView
     * replaces these empty strings with intent extras, which may be null, and onActivityResult
     * overwrites them all.
     */
    private String province = "", city = "", county = "", name = "", address = "", adrsDtls = "";
    private double longitude, latitude;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initStatusBar(this, R.color.white, true);
        initHeader("编辑客户", false);

        initView();
    }

    private void initView() {
        cust_id = getIntent().getStringExtra("cust_id");
        String cust_name = getIntent().getStringExtra("cust_name");
        String cust_phone = getIntent().getStringExtra("cust_phone");
        String contacts = getIntent().getStringExtra("contacts");
        cust_status = getIntent().getIntExtra("cust_status", 0);

        province = getIntent().getStringExtra("province");
        city = getIntent().getStringExtra("city");
        county = getIntent().getStringExtra("county");
        name = getIntent().getStringExtra("name");
        address = getIntent().getStringExtra("address");
        adrsDtls = getIntent().getStringExtra("adrsDtls");
        longitude = getIntent().getDoubleExtra("longitude", 0.0);
        latitude = getIntent().getDoubleExtra("latitude", 0.0);

        // The place name goes between county and details only when present. orEmpty keeps missing
        // parts from printing as null: province A, city null, county B, no name and details C give
        // ABC.
        if (!Utils.isNull(name)) {
            receiveAddressTV.setText(orEmpty(province) + orEmpty(city) + orEmpty(county) + name + orEmpty(adrsDtls));
        } else {
            receiveAddressTV.setText(orEmpty(province) + orEmpty(city) + orEmpty(county) + orEmpty(adrsDtls));
        }
        custNameET.setText(cust_name);
        custPhoneET.setText(cust_phone);
        contactsET.setText(contacts);

        if (cust_status == 0) {
            textButton.setVisibility(View.GONE);
        } else {
            textButton.setVisibility(View.VISIBLE);
        }
        // The label is set in code; the click runs deleteCust.
        textButton.setText("删除");
        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteCust();
            }
        });
        addCustBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editCust();
            }
        });
        addressRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CustEditActivity.this, SearchAddressActivity.class);
                intent.putExtra("insert_type", 0);
                intent.putExtra("type", 1);
                intent.putExtra("province", province);
                intent.putExtra("city", city);
                intent.putExtra("county", county);
                // Province, city and county are always passed to the picker, possibly null; the
                // previous place, details and coordinates only when a name was chosen.
                if (name != null && !"".equals(name)) {
                    intent.putExtra("name", name);
                    intent.putExtra("address", address);
                    intent.putExtra("adrsDtls", adrsDtls);
                    intent.putExtra("longitude", longitude);
                    intent.putExtra("latitude", latitude);
                }
                // Request code 102 is the one onActivityResult checks before reading the picked
                // address.
                startActivityForResult(intent, 102);
            }
        });
    }

    /**
     * Returns s, or an empty string for null, so concatenated address parts never show the text
     * null.
     */
    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private void deleteCust() {
        // Deletion uses the same editCust service as saving, sending only cust_id with cust_status
        // 0.
        final Map<String, Object> params = new HashMap<>();
        params.put("cust_id", cust_id);
        params.put("cust_status", 0);
        // Nothing is sent until the user picks the second button; onFirst does nothing.
        AlertDialog.showDialog(this, "提示", "您确认删除客户吗？", "取消", "确定", true, new AlertDialogListener() {
            @Override
            public void onFirst(DialogInterface dialog) {
            }

            @Override
            public void onSecond(DialogInterface dialog) {
                showLoadView("正在删除");
                HttpUtil.callService(mContext, "editCust", params, new RequestCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        // Only when checkResultToast accepts the reply does the caller get
                        // RESULT_OK and this screen close; otherwise it stays open.
                        if (HttpUtil.checkResultToast(mContext, result)) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }

                    @Override
                    public void onFinished() {
                        super.onFinished();
                        removeLoadView();
                    }
                });
            }
        });
    }

    private void editCust() {
        // Hides the soft keyboard from the focused view before the toast or dialog appears; with
        // no focused view this is skipped.
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
        View focusView = getCurrentFocus();
        if (focusView != null) {
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        final String cust_name = custNameET.getText().toString();
        final String cust_phone = custPhoneET.getText().toString();
        String contacts = contactsET.getText().toString();
        final Map<String, Object> params = new HashMap<>();
        params.put("cust_id", cust_id);
        params.put("cust_name", cust_name);
        params.put("cust_phone", cust_phone);
        params.put("contacts", contacts);
        String factory_id = mLocalStorage.getString("factory_id", "");
        params.put("factory_id", factory_id);
        params.put("company_id", mLocalStorage.getString("company_id", ""));
        // The picked place name is sent as location, the typed details as detailed_address and the
        // full address as distribut_address.
        params.put("location", name);
        params.put("detailed_address", adrsDtls);
        params.put("distribut_address", address);
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        params.put("province", province);
        params.put("city", city);
        params.put("county", county);
        // The values are taken and serialized when save is tapped, and the dialog callback sends
        // this JSON string rather than the map.
        final String paramsJson = JSON.toJSONString(params);

        // Utils.checkNull on name and phone gates the request; when it returns false only a toast
        // is shown. Contacts and address are not checked.
        if (!Utils.checkNull(new String[]{cust_name, cust_phone})) {
            Toast.makeText(mContext, "请输入名称和电话", Toast.LENGTH_LONG).show();
        } else {
            AlertDialog.showDialog(this, "提示", "您确认修改客户吗？", "取消", "确定", new AlertDialogListener() {
                @Override
                public void onFirst(DialogInterface dialog) {
                }

                @Override
                public void onSecond(DialogInterface dialog) {
                    showDialogLoadView("正在添加");
                    HttpUtil.callService(mContext, "editCust", paramsJson, new RequestCallBack() {
                        @Override
                        public void onSuccess(String result) {
                            super.onSuccess(result);
                            if (HttpUtil.checkResultToast(mContext, result)) {
                                setResult(RESULT_OK);
                                finish();
                            }
                        }

                        @Override
                        public void onFinished() {
                            super.onFinished();
                            removeLoadView();
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK reply to request 102 changes state; a cancelled picker leaves the
        // previous address untouched.
        if (requestCode == 102 && resultCode == RESULT_OK) {
            // Every address field is replaced, so a value the picker leaves out becomes null, or 0
            // for the coordinates, and the next save sends it that way.
            province = data.getStringExtra("province");
            city = data.getStringExtra("city");
            county = data.getStringExtra("county");
            name = data.getStringExtra("name");
            address = data.getStringExtra("address");
            adrsDtls = data.getStringExtra("adrsDtls");
            longitude = data.getDoubleExtra("longitude", 0);
            latitude = data.getDoubleExtra("latitude", 0);
            Log.e("address", "province----" + province);
            Log.e("address", "city----" + city);
            Log.e("address", "county----" + county);
            Log.e("address", "name----" + name);
            Log.e("address", "adrsDtls----" + adrsDtls);
            Log.e("address", "longitude----" + longitude);
            Log.e("address", "latitude----" + latitude);
            // Rebuilds the shown address from the new fields, inserting the place name only when
            // Utils.isNull says it is present.
            if (!Utils.isNull(name)) {
                receiveAddressTV.setText(province + city + county + name + adrsDtls);
            } else {
                receiveAddressTV.setText(province + city + county + adrsDtls);
            }
        }
    }
}
