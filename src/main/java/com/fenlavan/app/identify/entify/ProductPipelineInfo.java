/*
 * Holds one content row's order and product fields together with a pipeline id, a Pipeline object,
 * a type name, a product class and a list of JoinMember entries. Besides accessors, it offers
 * getJoinMembersString, which joins the members' user names into one string, and a toString that
 * prints a subset of the fields.
 */
package com.fenlavan.app.identify.entify;

import java.util.List;

public class ProductPipelineInfo {
    private String product_type;
    private String order_images;
    private String content_id;
    private String order_id;
    private String pipeline_id;
    private List<JoinMember> listJoinMembers;
    private String type_name;
    private String product_class;
    private Pipeline pipeline;

    public String getProduct_class() {
        return product_class;
    }

    public void setProduct_class(String product_class) {
        this.product_class = product_class;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    /**
     * Joins each member's getUser_name with the separator 、 and no trailing separator; for members
     * named A, B and C it returns A、B、C. A null or empty list gives the empty string, and a null
     * user name is appended as the text null.
     */
    public String getJoinMembersString() {
        String menberList = "";
        if (listJoinMembers != null) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < listJoinMembers.size(); i++) {
                // The first name goes in bare and every later one is prefixed with 、, which is how
                // separators land only between names.
                if (i == 0) {
                    sb.append(listJoinMembers.get(i).getUser_name());
                } else {
                    sb.append("、" + listJoinMembers.get(i).getUser_name());
                }
            }
            menberList = sb.toString();
        }
        return menberList;
    }

    /**
     * Prints six fields but leaves out type_name, product_class and pipeline; listJoinMembers
     * appears through the list's own toString, which calls each element's toString.
     */
    @Override
    public String toString() {
        return "ProductPipelineInfo{" +
                "product_type='" + product_type + '\'' +
                ", order_images='" + order_images + '\'' +
                ", content_id='" + content_id + '\'' +
                ", order_id='" + order_id + '\'' +
                ", pipeline_id='" + pipeline_id + '\'' +
                ", listJoinMembers=" + listJoinMembers +
                '}';
    }

    public Pipeline getPipeline() {
        return pipeline;
    }

    public void setPipeline(Pipeline pipeline) {
        this.pipeline = pipeline;
    }

    public String getPipeline_id() {
        return pipeline_id;
    }

    public void setPipeline_id(String pipeline_id) {
        this.pipeline_id = pipeline_id;
    }

    public String getProduct_type() {
        return product_type;
    }

    public void setProduct_type(String product_type) {
        this.product_type = product_type;
    }

    public String getOrder_images() {
        return order_images;
    }

    public void setOrder_images(String order_images) {
        this.order_images = order_images;
    }

    public String getContent_id() {
        return content_id;
    }

    public void setContent_id(String content_id) {
        this.content_id = content_id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public List<JoinMember> getListJoinMembers() {
        return listJoinMembers;
    }

    public void setListJoinMembers(List<JoinMember> listJoinMembers) {
        this.listJoinMembers = listJoinMembers;
    }
}
