/*
 * Builds an order price from per-product material costs. Up to three products each hold a list of
 * materials (name, specification amount, count, unit price, unit), the material prices add up to
 * the cost, and a profit rate or a fixed profit amount on top gives the order price. onCreate
 * reads the product count, content ids, profit mode, saved profit and saved material JSON from the
 * launching intent, then runs initView, initDate and setListener. Rows live in calculatorList,
 * which the adapter also holds, and each change to them flows through setProductPrice,
 * setCostPrice and setOrderPrice. confirmFinish returns the price, mode, profit text and rows as
 * the activity result.
 */
package com.fenlavan.app.identify.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.adapter.CalculatorRecyclerViewAdapter;
import com.fenlavan.app.identify.entify.CalculatorListViewEntify;
import com.fenlavan.app.identify.entify.CalculatorServiceEntify;
import com.fenlavan.app.identify.entify.CalculatorXrvEntify;
import com.fenlavan.app.library.FancyButton;
import com.fenlavan.app.library.recyclerview.XRecyclerView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The adapter is public, and productCheckAll and deleteProductCheck are public, so code outside
 * this class can reach the shared row list through them.
 */
public class CalculatorActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvUnitLrlOrLre, tvNameLrlOrLre, tvLreCheckCalculator, tvLrlCheckCalculator, tvCostCalculator, tvOrderPriceCalculator, tvConfirmCalculator, tvUnitPm, tvUnitM, tvUnitLm, tvUnitG, tvDwCalculatorActivity;
    private LinearLayout llLreCheckCalculator, llLrlCheckCalculator, llProductOne, llProductTwo, llProductThree;
    private ImageView ivLreCheckCalculator, ivLrlCheckCalculator, ivBackCalculatorActivity, ivProductOne, ivProductTwo, ivProductThree;
    private XRecyclerView xrvCalculatorActivity;
    public CalculatorRecyclerViewAdapter adapter;
    /**
     * One CalculatorXrvEntify per product, in display order, so the row for product n sits at
     * index n - 1. The adapter is built on this same list, so each change here is followed by
     * adapter.notifyDataSetChanged().
     */
    private List<CalculatorXrvEntify> calculatorList = new ArrayList<>();
    /**
     * productCount comes from the intent. productCheckedFlag is the selected product, 1-based (1
     * to 3), and defaults to the first product.
     */
    private int productCount = 0, productCheckedFlag = 1;
    /**
     * Must equal one of the four literals in setUnitCheck for the unit labels to highlight. The
     * unit click handlers copy it from the label text.
     */
    private String unitStr = "平米";
    /**
     * Set to false once the rows are built, so later pull-to-refresh calls in loadData do not add
     * duplicate rows.
     */
    private boolean firstFlag = true;
    /**
     * Profit mode: 0 means the profit field is a percentage rate, and any other value means it is
     * a fixed amount added to the cost.
     */
    private int lrlOrlre = 0;
    private EditText etCalculatorProfit, etMaterialScienceCount, etMaterialScienceUnitPrice, etMaterialScience, etSpecificationsNum;
    /**
     * Last accepted text of each input. The watchers restore these when a new edit breaks the
     * digit limits, and move the cursor to their end.
     */
    private String etCalculatorProfitStr = "", etMaterialScienceCountStr = "", etMaterialScienceUnitPriceStr = "", etMaterialScienceStr = "", etSpecificationsNumStr = "";
    private FancyButton fbAddCalculation;
    /**
     * Saved material rows as a JSON array, one inner array per product. It is null or empty when
     * nothing has been saved yet.
     */
    private String calculatorStr;
    /**
     * Content ids of products one to three. addCalculation copies the selected product's id into
     * each new material.
     */
    private String content_id_one = "", content_id_two = "", content_id_three = "", contentIdStr = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_calculator);
        initStatusBar(this, R.color.theme_white, true);


        // Number of products, 0 when absent. setProductVisiable only handles 1, 2 and 3.
        productCount = getIntent().getIntExtra("count", 0);
        contentIdStr = getIntent().getStringExtra("contentIdStr");
        // content ids of up to three products, joined with "@_@"
        String[] strs = contentIdStr.split("@_@");
        // Splitting an id string with no separator gives one piece, which fills only
        // content_id_one. Any pieces past the third are ignored. The caller must supply
        // contentIdStr, because split is called on it directly.
        for (int i = 0; i < strs.length; i++) {
            switch (i) {
                case 0:
                    content_id_one = strs[i];
                    break;
                case 1:
                    content_id_two = strs[i];
                    break;
                case 2:
                    content_id_three = strs[i];
                    break;
            }
        }
        // "options" is 1-based in the intent, lrlOrlre is 0-based
        lrlOrlre = getIntent().getIntExtra("options", 0);
        // An absent extra gives 0 and stays mode 0 instead of becoming -1. confirmFinish writes
        // back lrlOrlre + 1, so the value round-trips.
        if (lrlOrlre != 0) {
            lrlOrlre--;
        }
        // When present, loadData rebuilds the rows from this JSON rather than creating empty
        // products.
        calculatorStr = getIntent().getStringExtra("calculator");
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // This call sets the mode again with pan added, so the keyboard starts hidden and the
        // window pans to the focused field instead of resizing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // initView must run first because the later steps use its views. setListener runs last, so
        // the setText calls inside initDate do not fire the watchers. For that reason initDate
        // calls setCostPrice itself.
        initView();
        initDate();
        setListener();

    }

    /**
     * Wires every click target to onClick and attaches a watcher to each of the five inputs. The
     * four numeric watchers apply the same rule: at most 7 integer digits, at most 2 decimals, no
     * leading zero before another digit, and no lone dot.
     */
    private void setListener() {
        ivBackCalculatorActivity.setOnClickListener(this);
        tvConfirmCalculator.setOnClickListener(this);
        llProductOne.setOnClickListener(this);
        llProductTwo.setOnClickListener(this);
        llProductThree.setOnClickListener(this);
        tvUnitPm.setOnClickListener(this);
        tvUnitM.setOnClickListener(this);
        tvUnitLm.setOnClickListener(this);
        tvUnitG.setOnClickListener(this);
        fbAddCalculation.setOnClickListener(this);
        llLrlCheckCalculator.setOnClickListener(this);
        llLreCheckCalculator.setOnClickListener(this);
        // Profit field watcher. It also recomputes the order price on every accepted edit, so the
        // displayed price follows the typing.
        etCalculatorProfit.addTextChangedListener(new EditTextChangeListener() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                super.beforeTextChanged(s, start, count, after);
                // Moves the cursor to the end of the last accepted text before each edit, so a
                // reverted edit does not leave the cursor past the end of the shorter text.
                etCalculatorProfit.setSelection(etCalculatorProfitStr.length());
            }

            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                String price = etCalculatorProfit.getText().toString().trim();
                // A lone "." is cleared. setText("") re-enters this watcher, which then sees an
                // empty string and calls setOrderPrice with no profit.
                if (price.equals(".")) {
                    etCalculatorProfit.setText("");
                    etCalculatorProfitStr = "";
                } else {

                    // Splits into the integer part and the decimal part. "12.5" gives ["12", "5"],
                    // "12." gives ["12"] because split drops the trailing empty piece, and ".5"
                    // gives ["", "5"].
                    String[] strs = price.split("\\.");
                    Log.e("TAG", strs[0].length() + "");
                    if (strs.length > 0) {
                        if (strs[0].length() > 1) {
                            // Only two-character integer parts starting with 0 match. Typing "0"
                            // then "5" gives "05", which is replaced by "0". "005" has three
                            // characters and does not match.
                            switch (strs[0]) {
                                case "00":
                                case "01":
                                case "02":
                                case "03":
                                case "04":
                                case "05":
                                case "06":
                                case "07":
                                case "08":
                                case "09":
                                    etCalculatorProfit.setText("0");
                                    break;
                            }
                        }

                        // Eight or more integer digits undo the edit by restoring the previous
                        // accepted text. For example, "1234567" followed by a "8" returns to
                        // "1234567".
                        if (strs[0].length() > 7) {
                            etCalculatorProfit.setText(etCalculatorProfitStr);
                            etCalculatorProfit.setSelection(etCalculatorProfitStr.length());
                        }
                    }
                    // More than two decimals undo the edit in the same way, so "3.14" followed by
                    // a "1" stays "3.14".
                    if (strs.length > 1) {
                        if (strs[1].length() > 2) {
                            etCalculatorProfit.setText(etCalculatorProfitStr);
                            etCalculatorProfit.setSelection(etCalculatorProfitStr.length());
                        }
                    }
                    // Read back from the field rather than from price, because the branches above
                    // may have replaced the text.
                    etCalculatorProfitStr = etCalculatorProfit.getText().toString().trim();
                    // The cost label always holds a "0.00"-formatted number written by
                    // setCostPrice, so it parses, and the order price is recomputed from it with
                    // the new profit.
                    setOrderPrice(Double.parseDouble(tvCostCalculator.getText().toString().trim()));

                }
            }
        });
        // Count field watcher. It uses the same digit rules as the profit field but does not touch
        // any totals, because addCalculation reads the count only when a material is added.
        etMaterialScienceCount.addTextChangedListener(new EditTextChangeListener() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                super.beforeTextChanged(s, start, count, after);
                etMaterialScienceCount.setSelection(etMaterialScienceCountStr.length());
            }

            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                String price = etMaterialScienceCount.getText().toString().trim();
                if (price.equals(".")) {
                    etMaterialScienceCount.setText("");
                    etMaterialScienceCountStr = "";
                } else {

                    String[] strs = price.split("\\.");
                    Log.e("TAG", strs[0].length() + "");
                    if (strs.length > 0) {
                        if (strs[0].length() > 1) {
                            switch (strs[0]) {
                                case "00":
                                case "01":
                                case "02":
                                case "03":
                                case "04":
                                case "05":
                                case "06":
                                case "07":
                                case "08":
                                case "09":
                                    etMaterialScienceCount.setText("0");
                                    break;
                            }
                        }

                        if (strs[0].length() > 7) {
                            etMaterialScienceCount.setText(etMaterialScienceCountStr);
                            etMaterialScienceCount.setSelection(etMaterialScienceCountStr.length());
                        }
                    }
                    if (strs.length > 1) {
                        if (strs[1].length() > 2) {
                            etMaterialScienceCount.setText(etMaterialScienceCountStr);
                            etMaterialScienceCount.setSelection(etMaterialScienceCountStr.length());
                        }
                    }
                    etMaterialScienceCountStr = etMaterialScienceCount.getText().toString().trim();
                }
            }
        });
        // Unit price field watcher, with the same rules as the count field. Prices typed here are
        // used as entered and are not scaled by 100.
        etMaterialScienceUnitPrice.addTextChangedListener(new EditTextChangeListener() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                super.beforeTextChanged(s, start, count, after);
                etMaterialScienceUnitPrice.setSelection(etMaterialScienceUnitPriceStr.length());
            }

            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                String price = etMaterialScienceUnitPrice.getText().toString().trim();
                if (price.equals(".")) {
                    etMaterialScienceUnitPrice.setText("");
                    etMaterialScienceUnitPriceStr = "";
                } else {

                    String[] strs = price.split("\\.");
                    Log.e("TAG", strs[0].length() + "");
                    if (strs.length > 0) {
                        if (strs[0].length() > 1) {
                            switch (strs[0]) {
                                case "00":
                                case "01":
                                case "02":
                                case "03":
                                case "04":
                                case "05":
                                case "06":
                                case "07":
                                case "08":
                                case "09":
                                    etMaterialScienceUnitPrice.setText("0");
                                    break;
                            }
                        }

                        if (strs[0].length() > 7) {
                            etMaterialScienceUnitPrice.setText(etMaterialScienceUnitPriceStr);
                            etMaterialScienceUnitPrice.setSelection(etMaterialScienceUnitPriceStr.length());
                        }
                    }
                    if (strs.length > 1) {
                        if (strs[1].length() > 2) {
                            etMaterialScienceUnitPrice.setText(etMaterialScienceUnitPriceStr);
                            etMaterialScienceUnitPrice.setSelection(etMaterialScienceUnitPriceStr.length());
                        }
                    }
                    etMaterialScienceUnitPriceStr = etMaterialScienceUnitPrice.getText().toString().trim();
                }

            }
        });
        // Specification amount watcher, with the same rules. addCalculation uses the amount as a
        // third multiplier of the material price.
        etSpecificationsNum.addTextChangedListener(new EditTextChangeListener() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                super.beforeTextChanged(s, start, count, after);
                etSpecificationsNum.setSelection(etSpecificationsNumStr.length());
            }

            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                String price = etSpecificationsNum.getText().toString().trim();
                if (price.equals(".")) {
                    etSpecificationsNum.setText("");
                    etSpecificationsNumStr = "";
                } else {

                    String[] strs = price.split("\\.");
                    Log.e("TAG", strs[0].length() + "");
                    if (strs.length > 0) {
                        if (strs[0].length() > 1) {
                            switch (strs[0]) {
                                case "00":
                                case "01":
                                case "02":
                                case "03":
                                case "04":
                                case "05":
                                case "06":
                                case "07":
                                case "08":
                                case "09":
                                    etSpecificationsNum.setText("0");
                                    break;
                            }
                        }

                        if (strs[0].length() > 7) {
                            etSpecificationsNum.setText(etSpecificationsNumStr);
                            etSpecificationsNum.setSelection(etSpecificationsNumStr.length());
                        }
                    }
                    if (strs.length > 1) {
                        if (strs[1].length() > 2) {
                            etSpecificationsNum.setText(etSpecificationsNumStr);
                            etSpecificationsNum.setSelection(etSpecificationsNumStr.length());
                        }
                    }
                    etSpecificationsNumStr = etSpecificationsNum.getText().toString().trim();
                }

            }
        });
        // The material name is free text, so its watcher only records the trimmed value and moves
        // the cursor. There are no digit rules.
        etMaterialScience.addTextChangedListener(new EditTextChangeListener() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                super.beforeTextChanged(s, start, count, after);
                etMaterialScience.setSelection(etMaterialScienceStr.length());
            }

            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                etMaterialScienceStr = etMaterialScience.getText().toString().trim();
            }
        });
    }

    /**
     * Sets up the pull-to-refresh list and builds the product rows through the refresh listener.
     * It then syncs the product, unit and profit-mode selectors with the field values and restores
     * the saved profit text before showing the totals.
     */
    private void initDate() {
        xrvCalculatorActivity.setRefreshProgressStyle(22);
        xrvCalculatorActivity.setLoadingMoreProgressStyle(7);
        xrvCalculatorActivity.setArrowImageView(R.drawable.arrow_downgrey);
        xrvCalculatorActivity.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // loadData builds the rows only on the first call. Later pulls just notify the
                // adapter and end the refresh indicator.
                loadData();
            }

            @Override
            public void onLoadMore() {

            }
        });
        adapter = new CalculatorRecyclerViewAdapter(CalculatorActivity.this, calculatorList);
        xrvCalculatorActivity.setAdapter(adapter);
        // Requests a refresh, so the rows are built through the listener above.
        xrvCalculatorActivity.setRefreshing(true);
        setProductVisiable();
        setProductChecked();
        setUnitCheck();
        // setLrlOrLre clears the profit field, so the saved profit must be written after it. Doing
        // it the other way round would lose the restored value.
        setLrlOrLre();
        // The saved profit text is null when the caller passes none, and it is then treated as
        // empty.
        etCalculatorProfitStr = getIntent().getStringExtra("calculatorProfit");
        if (etCalculatorProfitStr == null) {
            etCalculatorProfitStr = "";
        }
        etCalculatorProfit.setText(etCalculatorProfitStr);
        // Needed here because the watchers are not attached yet. It sums whatever rows
        // calculatorList holds at this point and fills both the cost and order price labels.
        setCostPrice();
    }

    /**
     * Switches the check icons, label, unit and hint between the rate mode (0) and the amount
     * mode. In both modes it clears the profit field, so each mode switch also drops the current
     * profit.
     */
    public void setLrlOrLre() {
        if (lrlOrlre == 0) {
            ivLrlCheckCalculator.setImageResource(R.drawable.calculator_checked);
            tvLrlCheckCalculator.setTextColor(getResources().getColor(R.color.actionbar_color));
            ivLreCheckCalculator.setImageResource(R.drawable.calculator_uncheck);
            tvLreCheckCalculator.setTextColor(getResources().getColor(R.color.black));
            tvNameLrlOrLre.setText("利润率");
            tvUnitLrlOrLre.setText("%");
            etCalculatorProfit.setText("");
            etCalculatorProfit.setHint("请输入利润率");
        } else {
            ivLrlCheckCalculator.setImageResource(R.drawable.calculator_uncheck);
            tvLrlCheckCalculator.setTextColor(getResources().getColor(R.color.black));
            ivLreCheckCalculator.setImageResource(R.drawable.calculator_checked);
            tvLreCheckCalculator.setTextColor(getResources().getColor(R.color.actionbar_color));
            tvNameLrlOrLre.setText("利润额");
            tvUnitLrlOrLre.setText("元");
            etCalculatorProfit.setText("");
            etCalculatorProfit.setHint("请输入利润额");
        }
    }


    /**
     * Shows the first productCount product selectors. Any count other than 1, 2 or 3 leaves the
     * layout's visibility unchanged.
     */
    private void setProductVisiable() {
        switch (productCount) {
            case 1:
                llProductOne.setVisibility(View.VISIBLE);
                llProductTwo.setVisibility(View.GONE);
                llProductThree.setVisibility(View.GONE);
                break;
            case 2:
                llProductOne.setVisibility(View.VISIBLE);
                llProductTwo.setVisibility(View.VISIBLE);
                llProductThree.setVisibility(View.GONE);
                break;
            case 3:
                llProductOne.setVisibility(View.VISIBLE);
                llProductTwo.setVisibility(View.VISIBLE);
                llProductThree.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Builds one row per product on the first call. With no saved JSON, each row starts with price
     * 0 and no materials. Otherwise addJsonDataToList restores them. Each call ends by notifying
     * the adapter and stopping the refresh indicator.
     */
    private void loadData() {
        if (calculatorStr == null || "".equals(calculatorStr)) {
            if (firstFlag) {
                // Names follow the index, so only the first three rows get a name.
                for (int i = 0; i < productCount; i++) {
                    CalculatorXrvEntify calculatorXrvEntify = new CalculatorXrvEntify();
                    calculatorXrvEntify.setPrice(0);
                    calculatorXrvEntify.setCheckCount(0);
                    switch (i) {
                        case 0:
                            calculatorXrvEntify.setName("产品一");
                            break;
                        case 1:
                            calculatorXrvEntify.setName("产品二");
                            break;
                        case 2:
                            calculatorXrvEntify.setName("产品三");
                            break;
                    }
                    calculatorList.add(calculatorXrvEntify);
                }
                firstFlag = false;
            }
        } else {
            if (firstFlag) {
                addJsonDataToList(calculatorStr);
                firstFlag = false;
            }
        }

        adapter.notifyDataSetChanged();
        xrvCalculatorActivity.refreshComplete();
    }

    /**
     * Parses the saved JSON into rows for productCount products. Inner array i belongs to product
     * i. For each product with data, setProductPrice sums its materials. Products past the end of
     * the array get price 0 and no material list.
     */
    private void addJsonDataToList(String jsonStr) {
        JSONArray jsonArray = JSON.parseArray(jsonStr);
        // The loop runs to productCount, not to the JSON size, so a shorter array still yields one
        // row per product, and extra inner arrays are ignored.
        for (int i = 0; i < productCount; i++) {
            CalculatorXrvEntify calculatorXrvEntify = new CalculatorXrvEntify();
            calculatorXrvEntify.setCheckCount(0);
            if (i < jsonArray.size()) {
                List<CalculatorServiceEntify> list = JSON.parseArray(jsonArray.getString(i), CalculatorServiceEntify.class);
                List<CalculatorListViewEntify> listViewList = new ArrayList<>();
                for (int j = 0; j < list.size(); j++) {
                    CalculatorListViewEntify calculatorListViewEntify = new CalculatorListViewEntify();
                    calculatorListViewEntify.setName(list.get(j).getMaterial());
                    // unit_price is stored in hundredths. 1250 becomes 12.5.
                    calculatorListViewEntify.setUnitPrice(list.get(j).getUnit_price() / 100.0);
                    calculatorListViewEntify.setUnit(list.get(j).getUnit());
                    // Price is unit price × specification × quantity. With unit_price 1250,
                    // specification "2" and quantity 3, this gives 12.5 × 2 × 3 = 75.0. The
                    // specification arrives as a string and is parsed to a double.
                    calculatorListViewEntify.setPrice(list.get(j).getUnit_price() / 100.0 * Double.parseDouble(list.get(j).getSpecification()) * list.get(j).getQuantity());
                    calculatorListViewEntify.setCount(list.get(j).getQuantity());
                    calculatorListViewEntify.setSpecifications(Double.parseDouble(list.get(j).getSpecification()));
                    calculatorListViewEntify.setContent_id(list.get(j).getContent_id());
                    listViewList.add(calculatorListViewEntify);
                }
                calculatorXrvEntify.setList(listViewList);
            } else {
                calculatorXrvEntify.setPrice(0);
            }
            switch (i) {
                case 0:
                    calculatorXrvEntify.setName("产品一");
                    break;
                case 1:
                    calculatorXrvEntify.setName("产品二");
                    break;
                case 2:
                    calculatorXrvEntify.setName("产品三");
                    break;
            }
            calculatorList.add(calculatorXrvEntify);

            // Runs after the add because setProductPrice looks the row up by index i in
            // calculatorList.
            setProductPrice(i);

        }
    }

    /**
     * Binds the activity views and sets up the list with a vertical layout, no load-more and an
     * inflated header. The product selectors, unit labels and material inputs belong to the header
     * layout, so they are looked up on the header view rather than on the activity.
     */
    private void initView() {
        tvUnitLrlOrLre = (TextView) findViewById(R.id.tvUnitLrlOrLre);
        tvNameLrlOrLre = (TextView) findViewById(R.id.tvNameLrlOrLre);
        tvLreCheckCalculator = (TextView) findViewById(R.id.tvLreCheckCalculator);
        ivLreCheckCalculator = (ImageView) findViewById(R.id.ivLreCheckCalculator);
        llLreCheckCalculator = (LinearLayout) findViewById(R.id.llLreCheckCalculator);
        tvLrlCheckCalculator = (TextView) findViewById(R.id.tvLrlCheckCalculator);
        ivLrlCheckCalculator = (ImageView) findViewById(R.id.ivLrlCheckCalculator);
        llLrlCheckCalculator = (LinearLayout) findViewById(R.id.llLrlCheckCalculator);
        tvCostCalculator = (TextView) findViewById(R.id.tvCostCalculator);
        tvOrderPriceCalculator = (TextView) findViewById(R.id.tvOrderPriceCalculator);
        etCalculatorProfit = (EditText) findViewById(R.id.etCalculatorProfit);
        tvConfirmCalculator = (TextView) findViewById(R.id.tvConfirmCalculator);
        ivBackCalculatorActivity = (ImageView) findViewById(R.id.ivBackCalculatorActivity);
        xrvCalculatorActivity = (XRecyclerView) findViewById(R.id.xrvCalculatorActivity);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        xrvCalculatorActivity.setLayoutManager(layoutManager);
        xrvCalculatorActivity.setLoadingMoreEnabled(false);
        View header = LayoutInflater.from(this).inflate(R.layout.header_calculator, null);
        xrvCalculatorActivity.addHeaderView(header);

        llProductOne = (LinearLayout) header.findViewById(R.id.llProductOne);
        ivProductOne = (ImageView) header.findViewById(R.id.ivProductOne);
        llProductTwo = (LinearLayout) header.findViewById(R.id.llProductTwo);
        ivProductTwo = (ImageView) header.findViewById(R.id.ivProductTwo);
        llProductThree = (LinearLayout) header.findViewById(R.id.llProductThree);
        ivProductThree = (ImageView) header.findViewById(R.id.ivProductThree);
        tvUnitPm = (TextView) header.findViewById(R.id.tvUnitPm);
        tvUnitM = (TextView) header.findViewById(R.id.tvUnitM);
        tvUnitLm = (TextView) header.findViewById(R.id.tvUnitLm);
        tvUnitG = (TextView) header.findViewById(R.id.tvUnitG);
        etMaterialScienceCount = (EditText) header.findViewById(R.id.etMaterialScienceCount);
        etMaterialScienceUnitPrice = (EditText) header.findViewById(R.id.etMaterialScienceUnitPrice);
        fbAddCalculation = (FancyButton) header.findViewById(R.id.fbAddCalculation);
        etMaterialScience = (EditText) header.findViewById(R.id.etMaterialScience);
        etSpecificationsNum = (EditText) header.findViewById(R.id.etSpecificationsNum);
        tvDwCalculatorActivity = (TextView) header.findViewById(R.id.tvDwCalculatorActivity);
    }

    /**
     * Dispatches each click by view id. A click on a profit mode clears the profit and shows the
     * cost as the order price. A product click selects the target for new materials. A unit click
     * copies the label text into unitStr.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBackCalculatorActivity:
                finish();
                break;
            case R.id.llLrlCheckCalculator:
                lrlOrlre = 0;
                // setLrlOrLre clears the profit field before the order price is recomputed here,
                // so the order price equals the cost until a new profit is typed.
                setLrlOrLre();
                String strLrl = tvCostCalculator.getText().toString().trim();
                setOrderPrice(Double.parseDouble(strLrl));
                break;
            case R.id.llLreCheckCalculator:
                lrlOrlre = 1;
                setLrlOrLre();
                String strLre = tvCostCalculator.getText().toString().trim();
                setOrderPrice(Double.parseDouble(strLre));
                break;
            case R.id.tvConfirmCalculator:
                confirmFinish();
                break;
            case R.id.llProductOne:
                productCheckedFlag = 1;
                setProductChecked();
                break;
            case R.id.llProductTwo:
                productCheckedFlag = 2;
                setProductChecked();
                break;
            case R.id.llProductThree:
                productCheckedFlag = 3;
                setProductChecked();
                break;
            case R.id.tvUnitPm:
                unitStr = tvUnitPm.getText().toString().trim();
                setUnitCheck();
                break;
            case R.id.tvUnitM:
                unitStr = tvUnitM.getText().toString().trim();
                setUnitCheck();
                break;
            case R.id.tvUnitLm:
                unitStr = tvUnitLm.getText().toString().trim();
                setUnitCheck();
                break;
            case R.id.tvUnitG:
                unitStr = tvUnitG.getText().toString().trim();
                setUnitCheck();
                break;
            case R.id.fbAddCalculation:
                addCalculation();
                break;
        }
    }

    /**
     * Checks the displayed order price and only returns a result when it lies between 0 and
     * 9999999.99 inclusive. Otherwise it shows a toast and the screen stays open.
     */
    private void confirmFinish() {
        String str = tvOrderPriceCalculator.getText().toString().trim();
        String calculatorProfit = etCalculatorProfit.getText().toString().trim();
        // Parsed from the label set by setOrderPrice, which is always written in "0.00" format.
        double orderPrice = Double.parseDouble(str);
        if (orderPrice > 9999999.99) {
            toast("订单金额不能大于9999999.99");
        } else if (orderPrice < 0) {
            toast("订单金额不能小于0");
        } else {
            Intent intent = new Intent();
            intent.putExtra("orderPrice", orderPrice);
            // Converts the mode back to the 1-based form that onCreate reads.
            intent.putExtra("options", lrlOrlre + 1);
            intent.putExtra("calculatorProfit", calculatorProfit);
            intent.putExtra("calculator", JSON.toJSONString(calculatorList));
            Log.e("TAGCalculatorList", JSON.toJSONString(calculatorList));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Validates the header inputs in this order: name, specification, count, unit price. The first
     * empty one shows a toast and stops. A valid material is appended to the selected product, the
     * totals are recomputed, and the inputs are reset.
     */
    private void addCalculation() {
        CalculatorListViewEntify calculatorListViewEntify = new CalculatorListViewEntify();
        calculatorListViewEntify.setCheckFlag(false);
        String name = etMaterialScience.getText().toString().trim();
        String count = etMaterialScienceCount.getText().toString().trim();
        String unitPrice = etMaterialScienceUnitPrice.getText().toString().trim();
        String specifications = etSpecificationsNum.getText().toString().trim();
        if (name == null || "".equals(name)) {
            toast("材料名称不能为空");
        } else {
            calculatorListViewEntify.setName(name);
            if (specifications == null || "".equals(specifications)) {
                toast("请填写规格数量");
            } else {
                calculatorListViewEntify.setSpecifications(Double.parseDouble(specifications));
                if (count == null || "".equals(count)) {
                    toast("数量不能为空");
                } else {
                    calculatorListViewEntify.setCount(Double.parseDouble(count));
                    if (unitPrice == null || "".equals(unitPrice)) {
                        toast("单价不能为空");
                    } else {
                        calculatorListViewEntify.setUnitPrice(Double.parseDouble(unitPrice));

                        // The content id comes from the product selected at the time of adding, so
                        // switching products later does not move existing materials.
                        switch (productCheckedFlag) {
                            case 1:
                                calculatorListViewEntify.setContent_id(content_id_one);
                                break;
                            case 2:
                                calculatorListViewEntify.setContent_id(content_id_two);
                                break;
                            case 3:
                                calculatorListViewEntify.setContent_id(content_id_three);
                                break;
                        }

                        // Here the unit price is used as typed, without the division by 100
                        // applied to saved JSON. For example, count 4, price 2.5 and specification
                        // 3 give a price of 30.0.
                        calculatorListViewEntify.setPrice(Double.parseDouble(count) * Double.parseDouble(unitPrice) * Double.parseDouble(specifications));
                        calculatorListViewEntify.setUnit(unitStr);
                        // productCheckedFlag is 1-based, hence the minus one.
                        calculatorList.get(productCheckedFlag - 1).getList().add(calculatorListViewEntify);
                        // The product sum must be updated before setCostPrice, which adds up the
                        // product prices.
                        setProductPrice(productCheckedFlag - 1);
                        setCostPrice();
                        adapter.notifyDataSetChanged();
                        // Clearing each field fires its watcher, which updates that field's stored
                        // text. The stored values are also reset explicitly below.
                        etMaterialScience.setText("");
                        etMaterialScienceCount.setText("");
                        etMaterialScienceUnitPrice.setText("");
                        // The profit field keeps its value. Its stored text is refreshed so the
                        // next edit compares against the current text.
                        etCalculatorProfitStr = etCalculatorProfit.getText().toString().trim();
                        etMaterialScienceCountStr = "";
                        etMaterialScienceUnitPriceStr = "";
                        etSpecificationsNumStr = "";
                        etSpecificationsNum.setText("");
                    }
                }
            }
        }
    }

    /**
     * The parameter is a 0-based index into calculatorList and shadows the 1-based field of the
     * same name. The method sums the prices of that product's materials and stores the sum on the
     * row. A null or empty list gives 0.
     */
    public void setProductPrice(int productCheckedFlag) {
        List<CalculatorListViewEntify> list = calculatorList.get(productCheckedFlag).getList();
        double price = 0;
        if (list != null) {
            if (list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    price = price + list.get(i).getPrice();
                }
            }
        }
        calculatorList.get(productCheckedFlag).setPrice(price);
    }

    /**
     * Writes the order price from the given cost and the current profit text, with two decimals.
     * In rate mode a cost of 200 and a profit of 15 give 200 × 1.15 = 230.00. In amount mode the
     * same inputs give 200 + 15 = 215.00. An empty profit counts as 0.
     */
    public void setOrderPrice(double price) {
        String str = etCalculatorProfit.getText().toString().trim();
        DecimalFormat df = new DecimalFormat("0.00");
        double profit;
        if (lrlOrlre == 0) {
            if (str != null && !"".equals(str)) {
                profit = Double.parseDouble(str);
            } else {
                profit = 0;
            }
            tvOrderPriceCalculator.setText("" + df.format(price * (1 + profit / 100)));
        } else {
            if (str != null && !"".equals(str)) {
                profit = Double.parseDouble(str);
            } else {
                profit = 0;
            }
            tvOrderPriceCalculator.setText("" + df.format(price + profit));
        }
    }

    /**
     * Adds up every product's stored price, so each product's sum must already be current. The
     * method shows the total as the cost and passes the unrounded total on to setOrderPrice. For
     * example, products at 30 and 75 show 105.00.
     */
    public void setCostPrice() {
        double price = 0;
        for (int i = 0; i < calculatorList.size(); i++) {
            price = price + calculatorList.get(i).getPrice();
        }
        DecimalFormat df = new DecimalFormat("0.00");
        tvCostCalculator.setText("" + df.format(price));
        setOrderPrice(price);
    }

    /**
     * Marks exactly one of the three product icons as checked, based on the 1-based
     * productCheckedFlag. Other values change nothing.
     */
    public void setProductChecked() {
        switch (productCheckedFlag) {
            case 1:
                ivProductOne.setImageResource(R.drawable.calculator_checked);
                ivProductTwo.setImageResource(R.drawable.calculator_uncheck);
                ivProductThree.setImageResource(R.drawable.calculator_uncheck);
                break;
            case 2:
                ivProductOne.setImageResource(R.drawable.calculator_uncheck);
                ivProductTwo.setImageResource(R.drawable.calculator_checked);
                ivProductThree.setImageResource(R.drawable.calculator_uncheck);
                break;
            case 3:
                ivProductOne.setImageResource(R.drawable.calculator_uncheck);
                ivProductTwo.setImageResource(R.drawable.calculator_uncheck);
                ivProductThree.setImageResource(R.drawable.calculator_checked);
                break;
        }
    }

    /**
     * Highlights the unit label matching unitStr and shows that unit beside the specification
     * input. A string matching none of the four cases leaves the labels unchanged.
     */
    public void setUnitCheck() {
        switch (unitStr) {
            case "平米":
                tvUnitPm.setTextColor(getResources().getColor(R.color.actionbar_color));
                tvUnitM.setTextColor(getResources().getColor(R.color.black));
                tvUnitLm.setTextColor(getResources().getColor(R.color.black));
                tvUnitG.setTextColor(getResources().getColor(R.color.black));
                tvDwCalculatorActivity.setText("平米");
                break;
            case "米":
                tvUnitPm.setTextColor(getResources().getColor(R.color.black));
                tvUnitM.setTextColor(getResources().getColor(R.color.actionbar_color));
                tvUnitLm.setTextColor(getResources().getColor(R.color.black));
                tvUnitG.setTextColor(getResources().getColor(R.color.black));
                tvDwCalculatorActivity.setText("米");
                break;
            case "厘米":
                tvUnitPm.setTextColor(getResources().getColor(R.color.black));
                tvUnitM.setTextColor(getResources().getColor(R.color.black));
                tvUnitLm.setTextColor(getResources().getColor(R.color.actionbar_color));
                tvUnitG.setTextColor(getResources().getColor(R.color.black));
                tvDwCalculatorActivity.setText("厘米");
                break;
            case "个":
                tvUnitPm.setTextColor(getResources().getColor(R.color.black));
                tvUnitM.setTextColor(getResources().getColor(R.color.black));
                tvUnitLm.setTextColor(getResources().getColor(R.color.black));
                tvUnitG.setTextColor(getResources().getColor(R.color.actionbar_color));
                tvDwCalculatorActivity.setText("个");
                break;
        }
    }

    /**
     * No-op TextWatcher, so the anonymous watchers in setListener only override the callbacks they
     * need. None of them overrides onTextChanged.
     */
    class EditTextChangeListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * Sets the check flag of every material in the product at the given 0-based position. The
     * row's check count becomes the list size when checking and 0 when unchecking, and the list is
     * redrawn.
     */
    public void productCheckAll(int position, boolean checkFlag) {
        List<CalculatorListViewEntify> list = calculatorList.get(position).getList();
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setCheckFlag(checkFlag);
        }
        if (checkFlag) {
            calculatorList.get(position).setCheckCount(list.size());
        } else {
            calculatorList.get(position).setCheckCount(0);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Removes every checked material of the product at the given 0-based position, then recomputes
     * the product sum, cost and order price. A toast appears when no material was checked, and in
     * that case nothing is removed.
     */
    public void deleteProductCheck(int position) {
        boolean noneChecked = true;
        List<CalculatorListViewEntify> list = calculatorList.get(position).getList();
        for (Iterator<CalculatorListViewEntify> iter = list.iterator(); iter.hasNext(); ) {
            CalculatorListViewEntify calculatorListViewEntify = iter.next();
            if (calculatorListViewEntify.isCheckFlag()) {
                noneChecked = false;
                // Removing through the iterator lets the list shrink during the loop, which a
                // plain list remove inside the loop would not allow.
                iter.remove();
            }
        }
        setProductPrice(position);
        setCostPrice();
        adapter.notifyDataSetChanged();
        if (noneChecked) {
            toast("请选择要删除的信息");
        }
    }
}
