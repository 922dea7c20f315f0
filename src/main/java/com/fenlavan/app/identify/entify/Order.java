/*
 * Holds one row of the order lists: identity, customer, flags, the current pipeline step, several
 * timestamps and a nested list of products. All members are plain getters and setters with no
 * checks, so code that reads the values does any mapping of codes to labels. The nested
 * OrderContentBean is a separate type from OrderDetailEntity.OrderContentBean despite the shared
 * simple name, so code that uses both needs qualified names.
 */
package com.fenlavan.app.identify.entify;

import java.util.Date;
import java.util.List;

/**
 * An order row of the order lists ("getOrderList", "getRemindOrder", "searchOrder", ...).
 * status 1 created, 2 in production, 3 done; discard 1 = discarded; is_top 1 = pinned;
 * rank 1-3 is the customer level; overstep is the number of the current step.
 */
public class Order {
    private String order_id;
    private String order_num;
    private String user_name;
    private String cust_name;
    /**
     * rank, is_rush, status, discard and is_top are primitive ints, so an unset value reads as 0.
     * That value is outside the documented codes (rank 1-3, status 1-3), and a flag compared
     * against 1 reads as not set.
     */
    private int rank;
    private int is_rush;
    private int status;
    private int discard;
    private int is_top;
    private String create_user;
    private String type_name;
    /**
     * The top-level type_name and content sit beside the per-product type_name and content in
     * order_content; the class keeps both and does not derive one from the other.
     */
    private String content;
    // 当前节点名称
    private String course;
    /**
     * overstep holds the current step's number and course holds its name; they are set separately,
     * and nothing here keeps them in step.
     */
    private int overstep;
    /**
     * The Date fields are null until set, and the getters hand out the stored Date objects
     * themselves, so mutating one changes this order.
     */
    private Date create_time;
    private Date delivery_date;
    private Date sort_time;
    private Date finish_time;
    private Date discard_time;
    /**
     * Unlike OrderDetailEntity, order_content has no initializer and stays null until set, so
     * callers must check for null before iterating.
     */
    private List<OrderContentBean> order_content;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getOrder_num() {
        return order_num;
    }

    public void setOrder_num(String order_num) {
        this.order_num = order_num;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getCust_name() {
        return cust_name;
    }

    public void setCust_name(String cust_name) {
        this.cust_name = cust_name;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getIs_rush() {
        return is_rush;
    }

    public void setIs_rush(int is_rush) {
        this.is_rush = is_rush;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDiscard() {
        return discard;
    }

    public void setDiscard(int discard) {
        this.discard = discard;
    }

    public int getIs_top() {
        return is_top;
    }

    public void setIs_top(int is_top) {
        this.is_top = is_top;
    }

    public String getCreate_user() {
        return create_user;
    }

    public void setCreate_user(String create_user) {
        this.create_user = create_user;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public int getOverstep() {
        return overstep;
    }

    public void setOverstep(int overstep) {
        this.overstep = overstep;
    }

    public Date getCreate_time() {
        return create_time;
    }

    public void setCreate_time(Date create_time) {
        this.create_time = create_time;
    }

    public Date getDelivery_date() {
        return delivery_date;
    }

    public void setDelivery_date(Date delivery_date) {
        this.delivery_date = delivery_date;
    }

    public Date getSort_time() {
        return sort_time;
    }

    public void setSort_time(Date sort_time) {
        this.sort_time = sort_time;
    }

    public Date getFinish_time() {
        return finish_time;
    }

    public void setFinish_time(Date finish_time) {
        this.finish_time = finish_time;
    }

    public Date getDiscard_time() {
        return discard_time;
    }

    public void setDiscard_time(Date discard_time) {
        this.discard_time = discard_time;
    }

    public List<OrderContentBean> getOrder_content() {
        return order_content;
    }

    public void setOrder_content(List<OrderContentBean> order_content) {
        this.order_content = order_content;
    }

    /**
     * A product of the order: type, content and its image URL.
     */
    public static class OrderContentBean {
        private String type_name;
        private String content;
        /**
         * orderImage is a single URL string per product, unlike the ";"-joined order_images of the
         * detail bean; it stays null until set.
         */
        private String orderImage;

        public String getType_name() {
            return type_name;
        }

        public void setType_name(String type_name) {
            this.type_name = type_name;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getOrderImage() {
            return orderImage;
        }

        public void setOrderImage(String orderImage) {
            this.orderImage = orderImage;
        }
    }
}
