/*
 * Collects a new customer's company name, contact name, phone and address, and posts them as
 * addCust for the stored factory and company. The contact button fills the name and phone from the
 * device contacts, asking for READ_CONTACTS first. The address row fills the province, city,
 * county, place and coordinate fields from SearchAddressActivity. Both results return through
 * onActivityResult, under request codes 101 and 102. addCust validates the form and asks for
 * confirmation; if the server accepts the result, it sets RESULT_OK and finishes.
 */
package com.fenlavan.app.identify.activity.cust;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.activity.logistics.SearchAddressActivity;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.identify.util.ValidateUtils;
import com.fenlavan.app.library.FancyButton;
import com.fenlavan.app.library.dialog.AlertDialog;
import com.fenlavan.app.library.dialog.AlertDialogListener;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_custadd)
public class CustAddActivity extends BaseActivity {

    @ViewInject(R.id.custNameET)
    private EditText custNameET;
    @ViewInject(R.id.contactsET)
    private EditText contactsET;
    @ViewInject(R.id.custPhoneET)
    private EditText custPhoneET;
    @ViewInject(R.id.receiveAddressTV)
    private TextView receiveAddressTV;
    @ViewInject(R.id.addCustBtn)
    private FancyButton addCustBtn;
    @ViewInject(R.id.contactsIV)
    private ImageView contactsIV;
    @ViewInject(R.id.addressRL)
    private RelativeLayout addressRL;
    /**
     * Held in fields so the finally block in onActivityResult can close whichever cursors were
     * opened.
     */
    private Cursor cursor;
    private Cursor phoneCursor;
    /**
     * Address parts filled by request 102; until an address is picked they stay empty, the
     * coordinates stay 0.0, and addCust sends them that way.
     */
    private String province = "";
    private String city = "";
    private String county = "";
    private String name = "";
    private String address = "";
    private String adrsDtls = "";
    private double longitude;
    private double latitude;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar(this, R.color.white, true);
        initHeader("新建客户", false);
        initView();
    }

    private void initView() {
        contactsIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 101 is used for both the permission request and the picker, and
                // onRequestPermissionsResult starts the same picker once access is granted.
                if (ContextCompat.checkSelfPermission(CustAddActivity.this,
                        Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(CustAddActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 101);
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(intent, 101);
                }
            }
        });
        addCustBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addCust();
            }
        });
        addressRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked address returns as request 102 and fills the address fields.
                Intent intent = new Intent(CustAddActivity.this, SearchAddressActivity.class);
                intent.putExtra("insert_type",0);
                startActivityForResult(intent,102);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                ContentResolver reContentResolverol = getContentResolver();
                Uri contactData = data.getData();
                try {
                    // Reads the picked contact's display name and id from the first row of the
                    // returned URI.
                    cursor = getApplicationContext().getContentResolver().query(contactData, null, null, null, null);
                    cursor.moveToFirst();
                    String username = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    // Phone numbers are stored apart from the contact row, so a second query
                    // selects them by CONTACT_ID.
                    phoneCursor = reContentResolverol.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
                    String usernumber = "";
                    // When a contact has several numbers, the loop keeps the last one read; with
                    // none, the phone field is set empty.
                    while (phoneCursor.moveToNext()) {
                        usernumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    }

                    // A name rejected by ValidateUtils.ChineseOrLetter fills neither field; the
                    // finally block still closes the cursors.
                    if (!ValidateUtils.ChineseOrLetter(username)) {
                        toast("姓名只能输入汉字和字母且不能大于16位");
                        return;
                    }
                    contactsET.setText(username);
                    // Spaces are stripped from the number before it goes into the phone field.
                    custPhoneET.setText(usernumber.replace(" ", ""));
                } catch (Exception e) {
                    // Any failure while reading, including a failed query, ends here with a toast
                    // asking for contact permission.
                    e.printStackTrace();
                    toast("需要您提供读取通讯录的权限");
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (phoneCursor != null) {
                        phoneCursor.close();
                    }
                }
            }
        }
        // Request 102 comes from the address row.
        if (requestCode == 102){
            if (resultCode == RESULT_OK) {
                province = data.getStringExtra("province");
                city = data.getStringExtra("city");
                county = data.getStringExtra("county");
                name = data.getStringExtra("name");
                address = data.getStringExtra("address");
                adrsDtls = data.getStringExtra("adrsDtls");
                longitude = data.getDoubleExtra("longitude", 0.0);
                latitude = data.getDoubleExtra("latitude", 0.0);
                Log.e("address", "province----" + province);
                Log.e("address", "city----" + city);
                Log.e("address", "county----" + county);
                Log.e("address", "name----" + name);
                Log.e("address", "address----" + address);
                Log.e("address", "adrsDtls----" + adrsDtls);
                Log.e("address", "longitude----" + longitude);
                Log.e("address", "latitude----" + latitude);

                // With a place name the label runs province, city, county, name, address, details;
                // without one, the name and address are left out.
                if (!Utils.isNull(name)){
                    receiveAddressTV.setText(province + city + county + name + address + adrsDtls);
                }else {
                    receiveAddressTV.setText(province + city + county + adrsDtls);
                }


            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A denied permission does nothing more; other request codes go to the base handling.
        if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, 101);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void addCust() {
        // Hides the soft keyboard before any validation or dialog.
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusView = getCurrentFocus();
        if (focusView != null) {
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        String cust_name = custNameET.getText().toString();
        String cust_phone = custPhoneET.getText().toString();
        String contacts = contactsET.getText().toString();
        String factory_id = mLocalStorage.getString("factory_id", "");

        // Params are built before validation from the fields as they are now; the dialog callback
        // sends this same map.
        final Map<String, Object> params = new HashMap<>();
        params.put("cust_name", cust_name);
        params.put("cust_phone", cust_phone);
        params.put("contacts", contacts);
        params.put("factory_id", factory_id);
        params.put("company_id", mLocalStorage.getString("company_id", ""));
        params.put("location", name);
        params.put("detailed_address", adrsDtls);
        params.put("distribut_address", address);
        params.put("longitude",longitude);
        params.put("latitude",latitude);
        params.put("province",province);
        params.put("city",city);
        params.put("county",county);

        // Checks run in order: company name, contact name, phone, then the contact name format.
        // The first failure shows a toast and returns, so nothing is sent.
        if (!Utils.checkNull(new String[]{cust_name})) {
            Toast.makeText(mContext, "公司名称不能为空", Toast.LENGTH_LONG).show();
            return;
        }
        if (!Utils.checkNull(new String[]{contacts})) {
            Toast.makeText(mContext, "联系人姓名不能为空", Toast.LENGTH_LONG).show();
            return;
        }
        if (!Utils.checkNull(new String[]{cust_phone})) {
            Toast.makeText(mContext, "联系人电话不能为空", Toast.LENGTH_LONG).show();
            return;
        }
        if (!ValidateUtils.ChineseOrLetter(contacts)) {
            Toast.makeText(mContext, "姓名只能输入汉字和字母且不能大于16位", Toast.LENGTH_LONG).show();
            return;
        }
        // Nothing is sent until the second button is pressed; the first button does nothing.
        AlertDialog.showDialog(this, "提示", "您确认增加客户吗？", "取消", "确定", new AlertDialogListener() {

            @Override
            public void onFirst(DialogInterface dialog) {
            }

            @Override
            public void onSecond(DialogInterface dialog) {
                showDialogLoadView("正在添加");
                HttpUtil.callService(mContext, "addCust", params, new RequestCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        // The screen returns RESULT_OK only when checkResultToast accepts the
                        // response, which makes CustActivity refresh its list under request 101.
                        if (HttpUtil.checkResultToast(mContext, result)) {
                            Toast.makeText(mContext, "新建客户成功", Toast.LENGTH_SHORT).show();
                            setResult(RESULT_OK);
                            finish();
                        }
                    }

                    @Override
                    public void onFinished() {
                        super.onFinished();
                        // Removes the loading view shown before the call.
                        removeLoadView();
                    }
                });
            }
        });
    }
}
