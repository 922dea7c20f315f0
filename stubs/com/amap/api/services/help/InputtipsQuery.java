package com.amap.api.services.help;

/**
 * Stand-in for the AMap search SDK's InputtipsQuery: the keyword and city of an input-tips search,
 * and whether the tips must lie in that city.
 */
public class InputtipsQuery {

    final String keyword;
    final String city;
    boolean cityLimit;

    public InputtipsQuery(String keyword, String city) {
        this.keyword = keyword;
        this.city = city;
    }

    public void setCityLimit(boolean cityLimit) {
        this.cityLimit = cityLimit;
    }
}
