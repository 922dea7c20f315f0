/*
 * Holds one row of the xUtils database table "SysConfig": an int key and a set of string settings,
 * each bound by @Column to a column whose name exactly matches the field name. The getters and
 * setters only store and return values, with no checks, trimming or conversion, and there is no
 * order in which they must be called. Every String field has no initialiser, so it stays null
 * until it is set or loaded from a row, and id stays 0.
 */
package com.fenlavan.app.identify.entify;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "SysConfig")
public class InitConfig {

    /**
     * isId = true makes id the table's key column. id is the only int field and the only private
     * one; every other field has no access modifier, so classes in this package can read and write
     * them directly without the accessors.
     */
    @Column(isId = true, name = "id")
    private int id;

    /**
     * Like every String field here, this starts as null, so a newly constructed instance returns
     * null from each String getter until a value is set or loaded.
     */
    @Column(name = "warehouse_url")
    String warehouse_url;

    @Column(name = "classroom_url")
    String classroom_url;

    @Column(name = "identify_url")
    String identify_url;

    @Column(name = "agreement_url")
    String agreement_url;

    @Column(name = "help_url")
    String help_url;

    @Column(name = "service_phone")
    String service_phone;

    @Column(name = "service_qq")
    String service_qq;

    /**
     * Column names mix snake_case and camelCase, and each field name copies its column name
     * exactly; a new setting should keep that one-to-one match.
     */
    @Column(name = "bossShareSelectOrder")
    String bossShareSelectOrder;


    @Column(name = "companyGold")
    String companyGold;

    @Column(name = "bsxm_view_liveroom")
    String bsxm_view_liveroom;

    @Column(name = "bsxm_view_liveroom_null")
    String bsxm_view_liveroom_null;

    @Column(name = "bsxm_add_user")
    String bsxm_add_user;

    @Column(name = "bsxm_get_user")
    String bsxm_get_user;

    @Column(name = "bsxm_edit_user_pass")
    String bsxm_edit_user_pass;

    @Column(name = "service_wechat")
    String service_wechat;

    @Column(name = "pointH5_url")
    String pointH5_url;

    @Column(name = "bossMonitoringReport")
    String bossMonitoringReport;

    @Column(name = "driverScanForOrder")
    String driverScanForOrder;

    @Column(name = "workerScanForOrder")
    String workerScanForOrder;

    @Column(name = "bossReferralUrl")
    String bossReferralUrl;

    @Column(name = "aboutXiaomi")
    String aboutXiaomi;

    @Column(name = "aboutPcURL")
    String aboutPcURL;

    /**
     * Stored and returned as plain text rather than a boolean, so whatever form the value arrives
     * in is kept unchanged and any interpretation happens in the caller.
     */
    @Column(name = "pop_up_flag")
    String pop_up_flag;

    @Column(name = "printTaskPage")
    String printTaskPage;
    /**
     * Accessors pass the reference through as given: a null passed to a setter is stored, and the
     * matching getter then returns null.
     */
    public String getPrintTaskPage() {
        return printTaskPage;
    }

    public void setPrintTaskPage(String printTaskPage) {
        this.printTaskPage = printTaskPage;
    }
    public String getPop_up_flag() {
        return pop_up_flag;
    }

    public void setPop_up_flag(String pop_up_flag) {
        this.pop_up_flag = pop_up_flag;
    }




    public String getAboutPcURL() {
        return aboutPcURL;
    }

    public void setAboutPcURL(String aboutPcURL) {
        this.aboutPcURL = aboutPcURL;
    }


    public String getAboutXiaomi() {
        return aboutXiaomi;
    }

    public void setAboutXiaomi(String aboutXiaomi) {
        this.aboutXiaomi = aboutXiaomi;
    }

    public String getBossReferralUrl() {
        return bossReferralUrl;
    }

    public void setBossReferralUrl(String bossReferralUrl) {
        this.bossReferralUrl = bossReferralUrl;
    }

    public String getWorkerScanForOrder() {
        return workerScanForOrder;
    }

    public void setWorkerScanForOrder(String workerScanForOrder) {
        this.workerScanForOrder = workerScanForOrder;
    }

    public String getDriverScanForOrder() {
        return driverScanForOrder;
    }

    public void setDriverScanForOrder(String driverScanForOrder) {
        this.driverScanForOrder = driverScanForOrder;
    }


    public String getBossMonitoringReport() {
        return bossMonitoringReport;
    }

    public void setBossMonitoringReport(String bossMonitoringReport) {
        this.bossMonitoringReport = bossMonitoringReport;
    }


    public String getPointH5_url() {
        return pointH5_url;
    }

    public void setPointH5_url(String pointH5_url) {
        this.pointH5_url = pointH5_url;
    }

    public String getService_wechat() {
        return service_wechat;
    }

    public void setService_wechat(String service_wechat) {
        this.service_wechat = service_wechat;
    }

    public String getIdentify_url() {
        return identify_url;
    }

    public void setIdentify_url(String identify_url) {
        this.identify_url = identify_url;
    }

    public String getClassroom_url() {
        return classroom_url;
    }

    public void setClassroom_url(String classroom_url) {
        this.classroom_url = classroom_url;
    }

    public String getWarehouse_url() {
        return warehouse_url;
    }

    public void setWarehouse_url(String warehouse_url) {
        this.warehouse_url = warehouse_url;
    }

    /**
     * Returns 0 for an instance whose key was never assigned, since int fields default to 0.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAgreement_url() {
        return agreement_url;
    }

    public void setAgreement_url(String agreement_url) {
        this.agreement_url = agreement_url;
    }

    public String getHelp_url() {
        return help_url;
    }

    public void setHelp_url(String help_url) {
        this.help_url = help_url;
    }

    public String getService_phone() {
        return service_phone;
    }

    public void setService_phone(String service_phone) {
        this.service_phone = service_phone;
    }

    public String getService_qq() {
        return service_qq;
    }

    public void setService_qq(String service_qq) {
        this.service_qq = service_qq;
    }

    public String getBossShareSelectOrder() {
        return bossShareSelectOrder;
    }

    public void setBossShareSelectOrder(String bossShareSelectOrder) {
        this.bossShareSelectOrder = bossShareSelectOrder;
    }

    public String getCompanyGold() {
        return companyGold;
    }

    public void setCompanyGold(String companyGold) {
        this.companyGold = companyGold;
    }

    public String getBsxm_view_liveroom() {
        return bsxm_view_liveroom;
    }

    public void setBsxm_view_liveroom(String bsxm_view_liveroom) {
        this.bsxm_view_liveroom = bsxm_view_liveroom;
    }

    public String getBsxm_view_liveroom_null() {
        return bsxm_view_liveroom_null;
    }

    public void setBsxm_view_liveroom_null(String bsxm_view_liveroom_null) {
        this.bsxm_view_liveroom_null = bsxm_view_liveroom_null;
    }

    public String getBsxm_add_user() {
        return bsxm_add_user;
    }

    public void setBsxm_add_user(String bsxm_add_user) {
        this.bsxm_add_user = bsxm_add_user;
    }

    public String getBsxm_get_user() {
        return bsxm_get_user;
    }

    public void setBsxm_get_user(String bsxm_get_user) {
        this.bsxm_get_user = bsxm_get_user;
    }

    public String getBsxm_edit_user_pass() {
        return bsxm_edit_user_pass;
    }

    public void setBsxm_edit_user_pass(String bsxm_edit_user_pass) {
        this.bsxm_edit_user_pass = bsxm_edit_user_pass;
    }
}
