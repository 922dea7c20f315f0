/*
 * Lets the user view and edit up to three customer level amounts for the stored factory_id and
 * send them back to the server. onCreate sets up the save button and fetches the current levels.
 * When that request finishes, refreshData fills the three fields and attaches watchers that keep
 * custLevelsLocal in step with what is typed, tagging each entry with a leve of 0, 1 or 2 for its
 * field. Pressing save runs decideToPostData, which checks that filled fields start at level one
 * with no gap and rise strictly. It then compares custLevelsLocal with the server list
 * custLevelsService to build rank_list for saveData. The one, two and three strings are shared
 * between refreshData and the watchers as the last accepted text of each field.
 */
package com.fenlavan.app.identify.activity.cust;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.CustLevel;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.library.FancyButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 客户等级设置
 */
@ContentView(R.layout.activity_cust_level)
public class CustLevelActivity extends BaseActivity {
    @ViewInject(R.id.et_level_one)
    private EditText et_level_one;
    @ViewInject(R.id.et_level_two)
    private EditText et_level_two;
    @ViewInject(R.id.et_level_three)
    private EditText et_level_three;
    /**
     * Save button; its click listener is set in initView.
     */
    @ViewInject(R.id.saveBtn)
    private FancyButton saveBtn;

    /**
     * Levels as parsed from the getCustRank response, each tagged with its list index as leve;
     * stays null until a successful response is parsed, which the null checks in decideToPostData
     * allow for.
     */
    private List<CustLevel> custLevelsService;
    /**
     * Working list that the watchers edit. It starts with the same CustLevel objects as
     * custLevelsService, because addAll copies references, so setAmountLong on a loaded entry also
     * changes that server entry. Entries are found by their leve tag, not by position.
     */
    private List<CustLevel> custLevelsLocal = new ArrayList<>();
    /**
     * Last accepted text of each field (one, two, three). refreshData seeds it with the loaded
     * amount, and a watcher puts it back when an edit has too many digits.
     */
    private String one = "";
    private String two = "";
    private String three = "";

    /**
     * initView runs before getData so the save button works at once, while the fields only get
     * their watchers after the fetch finishes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar(this, R.color.theme, true);
        initHeader("客户等级设置", false);
        initView();
        getData();
    }

    /**
     * 获取数据
     */
    private void getData() {
        Map<String, Object> paramMap = new HashMap<String, Object>();

        // The request is scoped to the factory_id held in mLocalStorage, with "" passed as the
        // fallback.
        paramMap.put("factory_id", mLocalStorage.getString("factory_id", ""));
        HttpUtil.callService(this, "getCustRank", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (HttpUtil.checkResult(mContext, result)) {
                    // The level array sits under the "out" key of the response object.
                    String outString = JSON.parseObject(result).getString("out");
                    custLevelsService = JSON.parseArray(outString, CustLevel.class);
                    // An empty or missing array leaves custLevelsLocal empty, and refreshData then
                    // clears all three fields.
                    if (custLevelsService != null && custLevelsService.size() > 0) {
                        // Tags each level with its position: the first returned becomes leve 0 and
                        // feeds field one, the second leve 1, the third leve 2. refreshData, the
                        // watchers and the save logic all rely on this order.
                        for (int i = 0; i < custLevelsService.size(); i++) {
                            custLevelsService.get(i).setLeve(i);
                        }
                        // The local list starts as a mirror of the server list, so an unchanged
                        // form still yields one entry per server level on save.
                        custLevelsLocal.addAll(custLevelsService);
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Runs after both success and error, so the loading view is removed and the
                // fields get their listeners either way; with no levels loaded they start cleared.
                refreshData(custLevelsLocal);
                removeLoadView();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }
        });
    }

    /**
     * 刷新数据
     */
    private void refreshData(List<CustLevel> custLevels) {
        // The fields are filled before the watchers below are added, so setting the loaded text
        // does not run the watcher logic and custLevelsLocal keeps its entries as loaded. With
        // more than three levels no branch matches, and the fields keep whatever text they already
        // had.
        int size = custLevels.size();
        if (size == 0) {
            et_level_one.setText("");
            et_level_two.setText("");
            et_level_three.setText("");
        } else if (size == 1) {
            if (custLevels.get(0).getRank_amount() != null) {
                // The amount goes through Utils.currencyFormatToYuan with any commas stripped, so
                // the field shows a plain number that the watcher's digit checks and
                // Double.valueOf can read. The same text becomes one, so a later rejected edit can
                // fall back to it.
                String level1 = Utils.currencyFormatToYuan(custLevels.get(0).getRank_amount() + "").replace(",", "");
                et_level_one.setText(level1);
                one = level1;
            } else {
                // A level with no amount shows an empty field and leaves one unchanged.
                et_level_one.setText("");
            }
            et_level_two.setText("");
            et_level_three.setText("");
        } else if (size == 2) {
            if (custLevels.get(0).getRank_amount() != null) {
                String level1 = Utils.currencyFormatToYuan(custLevels.get(0).getRank_amount() + "").replace(",", "");
                et_level_one.setText(level1);
                one = level1;
            } else {
                et_level_one.setText("");
            }
            if (custLevels.get(1).getRank_amount() != null) {
                String level2 = Utils.currencyFormatToYuan(custLevels.get(1).getRank_amount() + "").replace(",", "");
                et_level_two.setText(level2);
                two = level2;
            } else {
                et_level_two.setText("");
            }
            et_level_three.setText("");
        } else if (size == 3) {
            if (custLevels.get(0).getRank_amount() != null) {
                String level1 = Utils.currencyFormatToYuan(custLevels.get(0).getRank_amount() + "").replace(",", "");
                et_level_one.setText(level1);
                one = level1;
            } else {
                et_level_one.setText("");
            }
            if (custLevels.get(1).getRank_amount() != null) {
                String level2 = Utils.currencyFormatToYuan(custLevels.get(1).getRank_amount() + "").replace(",", "");
                et_level_two.setText(level2);
                two = level2;
            } else {
                et_level_two.setText("");
            }
            if (custLevels.get(2).getRank_amount() != null) {
                String level3 = Utils.currencyFormatToYuan(custLevels.get(2).getRank_amount() + "").replace(",", "");
                et_level_three.setText(level3);
                three = level3;
            } else {
                et_level_three.setText("");
            }

        }
        // The watcher runs after every change, including changes made by its own setText calls.
        // Clearing or reverting the text therefore re-enters this method with the new value.
        et_level_one.addTextChangedListener(new EditTextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                String str = et_level_one.getText().toString().trim();
                // A lone dot is cleared. The setText re-enters the watcher with empty text, which
                // drops the leve 0 entry from custLevelsLocal.
                if (".".equals(str)) {
                    et_level_one.setText("");
                    one = "";
                } else if (!"".equals(str)) {
                    // Splitting on the dot gives the integer and fractional parts. A trailing dot
                    // yields a single part, so "12." counts as size 1 and is accepted, and
                    // Double.valueOf reads it as 12.0.
                    String[] strs = str.split("\\.");
                    int size = strs.length;
                    // At most 7 integer digits are allowed: "12345678" is rejected, and the
                    // previous text in one is restored with the cursor placed at its end.
                    if (size == 1 && strs[0].length() > 7) {
                        et_level_one.setText(one);
                        et_level_one.setSelection(one.length());
                    } else if (size == 2 && (strs[0].length() > 7 || (strs[1]).length() > 2)) {
                        et_level_one.setText(one);
                        et_level_one.setSelection(one.length());
                    } else {
                        if ("".equals(et_level_one.getText().toString().trim())) {
                            for (int i = 0; i < custLevelsLocal.size(); i++) {
                                if (custLevelsLocal.get(i).getLeve() == 0) {
                                    custLevelsLocal.remove(i);
                                }
                            }
                        } else {
                            // Updates the leve 0 entry in place if there is one, so a loaded level
                            // keeps its existing rank_id. Otherwise it appends a new entry tagged
                            // leve 0.
                            boolean flag = true;
                            for (int i = 0; i < custLevelsLocal.size(); i++) {
                                if (custLevelsLocal.get(i).getLeve() == 0) {
                                    custLevelsLocal.get(i).setAmountLong(Double.valueOf(et_level_one.getText().toString().trim()));
                                    flag = false;
                                }
                            }
                            if (flag) {
                                CustLevel custLevel = new CustLevel();
                                custLevel.setAmountLong(Double.valueOf(et_level_one.getText().toString().trim()));
                                custLevel.setLeve(0);
                                custLevelsLocal.add(custLevel);
                            }

                        }
                        // Only accepted text is recorded here, so a later rejection restores this
                        // value.
                        one = et_level_one.getText().toString().trim();
                    }
                } else {
                    // The field is now empty, so its level is taken out of custLevelsLocal and
                    // decideToPostData counts one level fewer.
                    if ("".equals(et_level_one.getText().toString().trim())) {
                        for (int i = 0; i < custLevelsLocal.size(); i++) {
                            if (custLevelsLocal.get(i).getLeve() == 0) {
                                custLevelsLocal.remove(i);
                            }
                        }
                    } else {
                        boolean flag = true;
                        for (int i = 0; i < custLevelsLocal.size(); i++) {
                            if (custLevelsLocal.get(i).getLeve() == 0) {
                                custLevelsLocal.get(i).setAmountLong(Double.valueOf(et_level_one.getText().toString().trim()));
                                flag = false;
                            }
                        }
                        if (flag) {
                            CustLevel custLevel = new CustLevel();
                            custLevel.setAmountLong(Double.valueOf(et_level_one.getText().toString().trim()));
                            custLevel.setLeve(0);
                            custLevelsLocal.add(custLevel);
                        }

                    }
                    one = et_level_one.getText().toString().trim();
                }

            }
        });

        // Same rules as field one, applied to the leve 1 entry and the two string.
        et_level_two.addTextChangedListener(new EditTextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                String str = et_level_two.getText().toString().trim();
                if (".".equals(str)) {
                    et_level_two.setText("");
                    two = "";
                } else if (!"".equals(str)) {
                    String[] strs = str.split("\\.");
                    int size = strs.length;
                    if (size == 1 && strs[0].length() > 7) {
                        et_level_two.setText(two);
                        et_level_two.setSelection(two.length());
                    } else if (size == 2 && (strs[0].length() > 7 || (strs[1]).length() > 2)) {
                        et_level_two.setText(two);
                        et_level_two.setSelection(two.length());
                    } else {
                        if ("".equals(et_level_two.getText().toString().trim())) {
                            for (int i = 0; i < custLevelsLocal.size(); i++) {
                                if (custLevelsLocal.get(i).getLeve() == 1) {
                                    custLevelsLocal.remove(i);
                                }
                            }
                        } else {
                            boolean flag = true;
                            for (int i = 0; i < custLevelsLocal.size(); i++) {
                                if (custLevelsLocal.get(i).getLeve() == 1) {
                                    custLevelsLocal.get(i).setAmountLong(Double.valueOf(et_level_two.getText().toString().trim()));
                                    flag = false;
                                }
                            }
                            if (flag) {
                                CustLevel custLevel = new CustLevel();
                                custLevel.setAmountLong(Double.valueOf(et_level_two.getText().toString().trim()));
                                custLevel.setLeve(1);
                                custLevelsLocal.add(custLevel);
                            }

                        }
                        two = et_level_two.getText().toString().trim();
                    }
                } else {
                    // Clearing field two removes the leve 1 entry. If the server had more levels,
                    // the save logic then appends the trailing server levels with rank_type 2.
                    if ("".equals(et_level_two.getText().toString().trim())) {
                        for (int i = 0; i < custLevelsLocal.size(); i++) {
                            if (custLevelsLocal.get(i).getLeve() == 1) {
                                custLevelsLocal.remove(i);
                            }
                        }
                    } else {
                        boolean flag = true;
                        for (int i = 0; i < custLevelsLocal.size(); i++) {
                            if (custLevelsLocal.get(i).getLeve() == 1) {
                                custLevelsLocal.get(i).setAmountLong(Double.valueOf(et_level_two.getText().toString().trim()));
                                flag = false;
                            }
                        }
                        if (flag) {
                            CustLevel custLevel = new CustLevel();
                            custLevel.setAmountLong(Double.valueOf(et_level_two.getText().toString().trim()));
                            custLevel.setLeve(1);
                            custLevelsLocal.add(custLevel);
                        }

                    }
                    two = et_level_two.getText().toString().trim();
                }
            }
        });
        // Same rules again for field three, using the leve 2 entry and the three string.
        et_level_three.addTextChangedListener(new EditTextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                String str = et_level_three.getText().toString().trim();

                if (".".equals(str)) {
                    et_level_three.setText("");
                    three = "";
                } else if (!"".equals(str)) {
                    String[] strs = str.split("\\.");
                    int size = strs.length;
                    if (size == 1 && strs[0].length() > 7) {
                        et_level_three.setText(three);
                        et_level_three.setSelection(three.length());
                    } else if (size == 2 && (strs[0].length() > 7 || (strs[1]).length() > 2)) {
                        et_level_three.setText(three);
                        et_level_three.setSelection(three.length());
                    } else {
                        if ("".equals(et_level_three.getText().toString().trim())) {
                            for (int i = 0; i < custLevelsLocal.size(); i++) {
                                if (custLevelsLocal.get(i).getLeve() == 2) {
                                    custLevelsLocal.remove(i);
                                }
                            }
                        } else {
                            boolean flag = true;
                            for (int i = 0; i < custLevelsLocal.size(); i++) {
                                if (custLevelsLocal.get(i).getLeve() == 2) {
                                    custLevelsLocal.get(i).setAmountLong(Double.valueOf(et_level_three.getText().toString().trim()));
                                    flag = false;
                                }
                            }
                            if (flag) {
                                CustLevel custLevel = new CustLevel();
                                custLevel.setAmountLong(Double.valueOf(et_level_three.getText().toString().trim()));
                                custLevel.setLeve(2);
                                custLevelsLocal.add(custLevel);
                            }

                        }
                        three = et_level_three.getText().toString().trim();
                    }
                } else {
                    // Clearing field three removes the leve 2 entry. For three loaded levels, this
                    // is the case decideToPostData handles by appending the server's third level.
                    if ("".equals(et_level_three.getText().toString().trim())) {
                        for (int i = 0; i < custLevelsLocal.size(); i++) {
                            if (custLevelsLocal.get(i).getLeve() == 2) {
                                custLevelsLocal.remove(i);
                            }
                        }
                    } else {
                        boolean flag = true;
                        for (int i = 0; i < custLevelsLocal.size(); i++) {
                            if (custLevelsLocal.get(i).getLeve() == 2) {
                                custLevelsLocal.get(i).setAmountLong(Double.valueOf(et_level_three.getText().toString().trim()));
                                flag = false;
                            }
                        }
                        if (flag) {
                            CustLevel custLevel = new CustLevel();
                            custLevel.setAmountLong(Double.valueOf(et_level_three.getText().toString().trim()));
                            custLevel.setLeve(2);
                            custLevelsLocal.add(custLevel);
                        }

                    }
                    three = et_level_three.getText().toString().trim();
                }
            }
        });
    }


    /**
     * A TextWatcher with empty bodies, so the anonymous watchers above only override
     * afterTextChanged; their super calls do nothing.
     */
    class EditTextChangeListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }


    /**
     * 保存按钮点击事件
     */
    private void initView() {

        // The click only starts validation; nothing is sent unless decideToPostData passes all its
        // checks.
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decideToPostData();
            }
        });


    }

    /**
     * 决定是否要保存
     */
    private void decideToPostData() {
        // Filled fields must run from level one upward with no gap: two needs one, and three needs
        // both one and two. This keeps the levels missing locally at the end of the server order,
        // which the trailing-entry cases below depend on.
        if (!"".equals(et_level_two.getText().toString().trim()) && "".equals(et_level_one.getText().toString().trim())) {
            toast("客户等级一不能为空");
            return;
        }
        if (!"".equals(et_level_three.getText().toString().trim())) {
            if ("".equals(et_level_one.getText().toString().trim())) {
                toast("客户等级一不能为空");
                return;
            }
            if ("".equals(et_level_two.getText().toString().trim())) {
                toast("客户等级二不能为空");
                return;
            }
        }
        // Counts stay 0 when a list is null or empty, so the size difference below is still
        // defined before any data has loaded.
        int sizeService = 0;
        int sizeLocal = 0;

        if (custLevelsService != null && custLevelsService.size() > 0) {
            sizeService = custLevelsService.size();
        }
        if (custLevelsLocal != null && custLevelsLocal.size() > 0) {
            sizeLocal = custLevelsLocal.size();
        }

        // Two local levels must rise strictly: with 100 in field one and 100 in field two, 100 <=
        // 100 shows the toast. A leve that is not found keeps the default 0.
        if (sizeLocal == 2) {
            double level1 = 0, level2 = 0;
            for (int i = 0; i < custLevelsLocal.size(); i++) {
                if (custLevelsLocal.get(i).getLeve() == 0) {
                    level1 = custLevelsLocal.get(i).getAmountLong();
                } else if (custLevelsLocal.get(i).getLeve() == 1) {
                    level2 = custLevelsLocal.get(i).getAmountLong();
                }
            }
            if (level2 <= level1) {
                toast("客户等级二不能小于客户等级一");
                return;
            }
        }

        // Three levels must rise strictly. For example, 100, 200, 150 stops at the second check,
        // because 150 <= 200.
        if (sizeLocal == 3) {
            double level1 = 0, level2 = 0, level3 = 0;
            for (int i = 0; i < custLevelsLocal.size(); i++) {
                if (custLevelsLocal.get(i).getLeve() == 0) {
                    level1 = custLevelsLocal.get(i).getAmountLong();
                } else if (custLevelsLocal.get(i).getLeve() == 1) {
                    level2 = custLevelsLocal.get(i).getAmountLong();
                } else if (custLevelsLocal.get(i).getLeve() == 2) {
                    level3 = custLevelsLocal.get(i).getAmountLong();
                }
            }
            if (level2 <= level1) {
                toast("客户等级二不能小于客户等级一");
                return;
            }
            if (level3 <= level2) {
                toast("客户等级三不能小于客户等级二");
                return;
            }
            if (level3 <= level1) {
                toast("客户等级三不能小于客户等级一");
                return;
            }
        }
        Log.e("sizeService", sizeService + "");
        Log.e("sizeLocal", sizeLocal + "");

        // The server count minus the local count picks how rank_list is built. Each local entry
        // becomes a map whose rank is its leve plus one, as a string ("1", "2" or "3").
        List<Map<String, Object>> list = new ArrayList<>();
        if (sizeService - sizeLocal <= 0) {
            for (int i = 0; i < custLevelsLocal.size(); i++) {
                Map<String, Object> map = new HashMap<>();
                if (custLevelsLocal.get(i).getLeve() == 0) {
                    map.put("rank", "1");
                } else if (custLevelsLocal.get(i).getLeve() == 1) {
                    map.put("rank", "2");
                } else if (custLevelsLocal.get(i).getLeve() == 2) {
                    map.put("rank", "3");
                }
                map.put("rank_amount", custLevelsLocal.get(i).getRank_amount());
                //本地id为空
                if ("".equals(custLevelsLocal.get(i).getRank_id())) {
                    // An entry with an empty rank_id borrows the rank_id of the server level with
                    // the same leve and is sent as rank_type 1. With no match, it is sent as
                    // rank_type 0 with no rank_id.
                    boolean rankType = true;
                    if (custLevelsService != null && custLevelsService.size() > 0) {
                        for (int j = 0; j < custLevelsService.size(); j++) {
                            if (custLevelsService.get(j).getLeve() == custLevelsLocal.get(i).getLeve()) {
                                map.put("rank_type", 1);
                                map.put("rank_id", custLevelsService.get(j).getRank_id());
                                rankType = false;
                            }
                        }
                    }
                    if (rankType) {
                        map.put("rank_type", 0);
                    }
                } else {
                    // An entry that already has a rank_id is sent as rank_type 1 with that id.
                    map.put("rank_type", 1);
                    map.put("rank_id", custLevelsLocal.get(i).getRank_id());
                }
                list.add(map);
            }

        } else if (sizeService - sizeLocal == 1) {
            // The server had one more level than remains locally. The local entries are built
            // exactly as above, and the missing level is then appended.
            for (int i = 0; i < custLevelsLocal.size(); i++) {
                Map<String, Object> map = new HashMap<>();
                if (custLevelsLocal.get(i).getLeve() == 0) {
                    map.put("rank", "1");
                } else if (custLevelsLocal.get(i).getLeve() == 1) {
                    map.put("rank", "2");
                } else if (custLevelsLocal.get(i).getLeve() == 2) {
                    map.put("rank", "3");
                }
                map.put("rank_amount", custLevelsLocal.get(i).getRank_amount());
                //本地id为空
                if ("".equals(custLevelsLocal.get(i).getRank_id())) {
                    boolean rankType = true;
                    if (custLevelsService != null && custLevelsService.size() > 0) {
                        for (int j = 0; j < custLevelsService.size(); j++) {
                            if (custLevelsService.get(j).getLeve() == custLevelsLocal.get(i).getLeve()) {
                                map.put("rank_type", 1);
                                map.put("rank_id", custLevelsService.get(j).getRank_id());
                                rankType = false;
                            }
                        }
                    }
                    if (rankType) {
                        map.put("rank_type", 0);
                    }
                } else {
                    map.put("rank_type", 1);
                    map.put("rank_id", custLevelsLocal.get(i).getRank_id());
                }
                list.add(map);
            }

            // The missing level is taken to be the last server entry, sent with rank_type 2 and
            // its own rank, rank_id and rank_amount. For example, three loaded levels with field
            // three cleared give two local maps plus the server's third.
            Map<String, Object> map = new HashMap<>();
            map.put("rank_type", 2);
            map.put("rank", custLevelsService.get(custLevelsService.size() - 1).getRank());
            map.put("rank_id", custLevelsService.get(custLevelsService.size() - 1).getRank_id());
            map.put("rank_amount", custLevelsService.get(custLevelsService.size() - 1).getRank_amount());
            list.add(map);

        } else if (sizeService - sizeLocal == 2) {
            // Two fewer local levels: the local maps come first, followed by the last two server
            // entries with rank_type 2.
            for (int i = 0; i < custLevelsLocal.size(); i++) {
                Map<String, Object> map = new HashMap<>();
                if (custLevelsLocal.get(i).getLeve() == 0) {
                    map.put("rank", "1");
                } else if (custLevelsLocal.get(i).getLeve() == 1) {
                    map.put("rank", "2");
                } else if (custLevelsLocal.get(i).getLeve() == 2) {
                    map.put("rank", "3");
                }
                map.put("rank_amount", custLevelsLocal.get(i).getRank_amount());
                //本地id为空
                if ("".equals(custLevelsLocal.get(i).getRank_id())) {
                    boolean rankType = true;
                    if (custLevelsService != null && custLevelsService.size() > 0) {
                        for (int j = 0; j < custLevelsService.size(); j++) {
                            if (custLevelsService.get(j).getLeve() == custLevelsLocal.get(i).getLeve()) {
                                map.put("rank_type", 1);
                                map.put("rank_id", custLevelsService.get(j).getRank_id());
                                rankType = false;
                            }
                        }
                    }
                    if (rankType) {
                        map.put("rank_type", 0);
                    }
                } else {
                    map.put("rank_type", 1);
                    map.put("rank_id", custLevelsLocal.get(i).getRank_id());
                }
                list.add(map);
            }
            // The last server entry is added before the second-to-last, so these two appear in
            // reverse server order.
            Map<String, Object> map1 = new HashMap<>();
            map1.put("rank_type", 2);
            map1.put("rank", custLevelsService.get(custLevelsService.size() - 1).getRank());
            map1.put("rank_id", custLevelsService.get(custLevelsService.size() - 1).getRank_id());
            map1.put("rank_amount", custLevelsService.get(custLevelsService.size() - 1).getRank_amount());
            list.add(map1);
            Map<String, Object> map2 = new HashMap<>();
            map2.put("rank_type", 2);
            map2.put("rank", custLevelsService.get(custLevelsService.size() - 2).getRank());
            map2.put("rank_id", custLevelsService.get(custLevelsService.size() - 2).getRank_id());
            map2.put("rank_amount", custLevelsService.get(custLevelsService.size() - 2).getRank_amount());
            list.add(map2);

        } else if (sizeService - sizeLocal == 3) {
            // A gap of three, e.g. three server levels with every field cleared, sends each server
            // level with rank_type 2 and no local maps. A gap above three matches no branch and
            // leaves list empty.
            for (int i = 0; i < custLevelsService.size(); i++) {
                Map<String, Object> map = new HashMap<>();
                map.put("rank_type", 2);
                map.put("rank", custLevelsService.get(i).getRank());
                map.put("rank_id", custLevelsService.get(i).getRank_id());
                map.put("rank_amount", custLevelsService.get(i).getRank_amount());
                list.add(map);
            }
        }


        // saveData is called even with an empty list, e.g. when there were no server levels and no
        // field is filled.
        saveData(list);


    }

    /**
     * 保存数据
     */
    private void saveData(List<Map<String, Object>> list) {
        // Posts rank_list as JSON, together with factory_id, to setCustRank. The activity closes
        // only when HttpUtil.checkResult accepts the reply; otherwise the form stays open with its
        // edits for another try.
        Map<String, Object> paramMap = new HashMap<String, Object>();
        // The dialog stays up until onFinished removes it, and onFinished runs after both success
        // and error.
        showDialogLoadView();
        String factory_id = mLocalStorage.getString("factory_id", "");
        paramMap.put("factory_id", factory_id);
        paramMap.put("rank_list", JSON.toJSON(list));
        Log.e("listData", JSON.toJSON(list).toString());
        HttpUtil.callService(this, "setCustRank", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (HttpUtil.checkResult(mContext, result)) {
                    toastShort("保存成功");
                    finish();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                removeLoadView();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }
        });
    }
}
