package com.fenlavan.app.identify.entify;

/**
 * The "version" object of the initServices reply: the newest build the server offers.
 * version_code is compared with the installed versionCode (AppUpdata parses it as an int).
 * upgrade_rule 2 means the update is forced.
 */
public class AppVersion {
    private String version_code;
    private String app_url;
    private int upgrade_rule;

    public String getVersion_code() {
        return version_code;
    }

    public void setVersion_code(String version_code) {
        this.version_code = version_code;
    }

    public String getApp_url() {
        return app_url;
    }

    public void setApp_url(String app_url) {
        this.app_url = app_url;
    }

    public int getUpgrade_rule() {
        return upgrade_rule;
    }

    public void setUpgrade_rule(int upgrade_rule) {
        this.upgrade_rule = upgrade_rule;
    }
}
