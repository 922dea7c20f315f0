/*
 * Carries one repayment detail row: customer name, name of the person recording this repayment,
 * order id, product text, repayment date and amount. All are strings with plain accessors.
 */
package com.fenlavan.app.identify.entify;

public class CustBillDetails {
    /**
     * No field has an initial value, so every getter returns null until its setter runs.
     */
    private String cust_name;//客户名字
    private String createUserName;  //本次回款人
    private String order_id;//order_id	string	true	单号
    private String content;//content	string	true	回款产品
    private String delivery_date;//delivery_date	date	true	回款时间
    /**
     * The amount is kept as text, so adding or comparing amounts requires parsing first, and that
     * code must handle a null or non-numeric value.
     */
    private String proceeds;//proceeds	decimal	true	回款金额
    public String getCust_name() {
        return cust_name;
    }

    public void setCust_name(String cust_name) {
        this.cust_name = cust_name;
    }



    public String getCreateUserName() {
        return createUserName;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDelivery_date() {
        return delivery_date;
    }

    public void setDelivery_date(String delivery_date) {
        this.delivery_date = delivery_date;
    }

    public String getProceeds() {
        return proceeds;
    }

    public void setProceeds(String proceeds) {
        this.proceeds = proceeds;
    }
}
