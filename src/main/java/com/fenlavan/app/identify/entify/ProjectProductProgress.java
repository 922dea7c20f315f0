/*
 * Holds the progress view of one product: descriptive strings (content, course, image URL,
 * percent, details, type name, product type, content id, node id), a list of NodeListBean steps
 * and a list of WorkEmployeeListBean entries. NodeListBean carries the same step fields as
 * OrderNodeInfo except item_id, plus a list of LastImagelistBean image strings, and its
 * WorkUserlistBean has the same three fields as OrderNodeWorker. All of it is plain getters and
 * setters: lists are stored by reference and every reference field starts null.
 */
package com.fenlavan.app.identify.entify;

import java.util.Date;
import java.util.List;

public class ProjectProductProgress {
    private String content;
    private String course;
    private String image_url;
    /**
     * Kept as a string, so any numeric use needs parsing by the caller; no format is enforced
     * here.
     */
    private String percent;
    private String details;
    private String type_name;
    private String product_type;
    private String content_id;
    /**
     * Separate from the node_id values inside node_list; nothing here keeps this in step with any
     * of them.
     */
    private String nodeId;

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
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

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public String getProduct_type() {
        return product_type;
    }

    public void setProduct_type(String product_type) {
        this.product_type = product_type;
    }

    /**
     * Declared after the accessors above it; field order in Java does not affect behavior, so
     * those getters and setters work regardless of placement.
     */
    private List<NodeListBean> node_list;

    public List<NodeListBean> getNode_list() {
        return node_list;
    }

    public void setNode_list(List<NodeListBean> node_list) {
        this.node_list = node_list;
    }

    public String getContent_id() {
        return content_id;
    }

    public void setContent_id(String content_id) {
        this.content_id = content_id;
    }

    /**
     * Unlike OrderNodeInfo it has no item_id and adds last_Imagelist; it is a separate type, so
     * objects of one cannot be passed where the other is expected.
     */
    public static class NodeListBean {

        private String node_id;
        /**
         * node_status and seq_no are primitive ints, so a missing value reads as 0 and cannot be
         * told apart from a real 0.
         */
        private int node_status;
        private int seq_no;
        private String assign_user;
        private String item_name;
        /**
         * The Date is stored and returned as the same object, so mutating it elsewhere changes
         * this step's completion time.
         */
        private Date complete_time;
        private List<WorkUserlistBean> work_userlist;
        /**
         * Each LastImagelistBean holds one image string; the list starts null, not empty.
         */
        private List<LastImagelistBean> last_Imagelist;

        public int getNode_status() {
            return node_status;
        }

        public void setNode_status(int node_status) {
            this.node_status = node_status;
        }

        public String getNode_id() {
            return node_id;
        }

        public void setNode_id(String node_id) {
            this.node_id = node_id;
        }

        public int getSeq_no() {
            return seq_no;
        }

        public void setSeq_no(int seq_no) {
            this.seq_no = seq_no;
        }

        public String getAssign_user() {
            return assign_user;
        }

        public void setAssign_user(String assign_user) {
            this.assign_user = assign_user;
        }

        public String getItem_name() {
            return item_name;
        }

        public void setItem_name(String item_name) {
            this.item_name = item_name;
        }

        public Date getComplete_time() {
            return complete_time;
        }

        public void setComplete_time(Date complete_time) {
            this.complete_time = complete_time;
        }

        public List<WorkUserlistBean> getWork_userlist() {
            return work_userlist;
        }

        public void setWork_userlist(List<WorkUserlistBean> work_userlist) {
            this.work_userlist = work_userlist;
        }

        public List<LastImagelistBean> getLast_Imagelist() {
            return last_Imagelist;
        }

        public void setLast_Imagelist(List<LastImagelistBean> last_Imagelist) {
            this.last_Imagelist = last_Imagelist;
        }

        public static class WorkUserlistBean {

            private String work_userId;
            private String work_userImage;
            private String work_userName;

            public String getWork_userId() {
                return work_userId;
            }

            public void setWork_userId(String work_userId) {
                this.work_userId = work_userId;
            }

            public String getWork_userImage() {
                return work_userImage;
            }

            public void setWork_userImage(String work_userImage) {
                this.work_userImage = work_userImage;
            }

            public String getWork_userName() {
                return work_userName;
            }

            public void setWork_userName(String work_userName) {
                this.work_userName = work_userName;
            }
        }

        public static class LastImagelistBean {

            /**
             * Stored as an opaque string; nothing here decodes it.
             */
            private String workImageData;

            public String getWorkImageData() {
                return workImageData;
            }

            public void setWorkImageData(String workImageData) {
                this.workImageData = workImageData;
            }
        }
    }

    public List<WorkEmployeeListBean> getWorkEmployeeList() {
        return workEmployeeList;
    }

    public void setWorkEmployeeList(List<WorkEmployeeListBean> workEmployeeList) {
        this.workEmployeeList = workEmployeeList;
    }

    /**
     * Declared after its accessors; starts null until setWorkEmployeeList is called.
     */
    private List<WorkEmployeeListBean> workEmployeeList;

    /**
     * Holds only an employee id and name as strings, with no link to the WorkUserlistBean entries
     * in node_list.
     */
    public static class WorkEmployeeListBean {

        private String workEmployeeId;
        private String workEmployeeName;

        public String getWorkEmployeeId() {
            return workEmployeeId;
        }

        public void setWorkEmployeeId(String workEmployeeId) {
            this.workEmployeeId = workEmployeeId;
        }

        public String getWorkEmployeeName() {
            return workEmployeeName;
        }

        public void setWorkEmployeeName(String workEmployeeName) {
            this.workEmployeeName = workEmployeeName;
        }
    }

}
