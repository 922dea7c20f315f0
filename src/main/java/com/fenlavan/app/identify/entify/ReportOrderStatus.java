/*
 * Gathers counts for an order status report: one NewOrderNoteStatusListBean of six Range counters,
 * three NewOrderStatusListByTypeBean blocks that differ only by the 1, 2 or 3 suffix on their
 * field, and a list of WorkArrayBean entries that pair a customer name with work images. Every
 * counter is an int that reads 0 until set, and every reference field starts null. The nested
 * classes are static and hold no logic beyond accessors.
 */
package com.fenlavan.app.identify.entify;

import java.util.List;

public class ReportOrderStatus {

    private NewOrderNoteStatusListBean NewOrderNoteStatusList;
    /**
     * The three typed blocks share one class; which block a caller reads is chosen only by the
     * getter suffix, so mixing up 1, 2 and 3 compiles without complaint.
     */
    private NewOrderStatusListByTypeBean NewOrderStatusListByType1;
    private NewOrderStatusListByTypeBean NewOrderStatusListByType2;
    private NewOrderStatusListByTypeBean NewOrderStatusListByType3;
    private List<WorkArrayBean> workArray;

    public NewOrderStatusListByTypeBean getNewOrderStatusListByType3() {
        return NewOrderStatusListByType3;
    }

    public void setNewOrderStatusListByType3(NewOrderStatusListByTypeBean newOrderStatusListByType3) {
        // The parameter name differs in case from the field, so this plain assignment reaches the
        // field without this.
        NewOrderStatusListByType3 = newOrderStatusListByType3;
    }

    public NewOrderNoteStatusListBean getNewOrderNoteStatusList() {
        return NewOrderNoteStatusList;
    }

    public void setNewOrderNoteStatusList(NewOrderNoteStatusListBean NewOrderNoteStatusList) {
        // Here the parameter has exactly the field's name and shadows it, so this. is required;
        // dropping it would assign the parameter to itself and leave the field null.
        this.NewOrderNoteStatusList = NewOrderNoteStatusList;
    }

    public NewOrderStatusListByTypeBean getNewOrderStatusListByType1() {
        return NewOrderStatusListByType1;
    }

    public void setNewOrderStatusListByType1(NewOrderStatusListByTypeBean NewOrderStatusListByType1) {
        this.NewOrderStatusListByType1 = NewOrderStatusListByType1;
    }

    public NewOrderStatusListByTypeBean getNewOrderStatusListByType2() {
        return NewOrderStatusListByType2;
    }

    public void setNewOrderStatusListByType2(NewOrderStatusListByTypeBean NewOrderStatusListByType2) {
        this.NewOrderStatusListByType2 = NewOrderStatusListByType2;
    }

    public List<WorkArrayBean> getWorkArray() {
        return workArray;
    }

    public void setWorkArray(List<WorkArrayBean> workArray) {
        this.workArray = workArray;
    }

    /**
     * Range1 to Range6 are independent counters; no total or relation between them is computed
     * here.
     */
    public static class NewOrderNoteStatusListBean {
        /**
         * Range1 : 117
         * Range2 : 0
         * Range3 : 0
         * Range4 : 0
         * Range5 : 0
         * Range6 : 0
         */

        private int Range1;//type=1按联存在的状态 2按联还没存
        private int Range2;
        private int Range3;//type=2 打釉未出窑
        private int Range4;//出窑未揭坯
        private int Range5;//入库未开单
        private int Range6;

        public int getRange5() {
            return Range5;
        }

        public void setRange5(int range5) {
            // range5 differs from Range5 only by case, and Java names are case-sensitive, so this
            // writes the field.
            Range5 = range5;
        }

        public int getRange6() {
            return Range6;
        }

        public void setRange6(int range6) {
            Range6 = range6;
        }

        public int getRange3() {
            return Range3;
        }

        public void setRange3(int range3) {
            Range3 = range3;
        }

        public int getRange4() {
            return Range4;
        }

        public void setRange4(int range4) {
            Range4 = range4;
        }

        public int getRange1() {
            return Range1;
        }

        public void setRange1(int Range1) {
            this.Range1 = Range1;
        }

        public int getRange2() {
            return Range2;
        }

        public void setRange2(int Range2) {
            this.Range2 = Range2;
        }
    }

    public static class NewOrderStatusListByTypeBean {

        /**
         * All eight counters are separate ints with no derived total in this class.
         */
        private int deliveryOrder;//发货状态
        private int oDistributStatus1;
        private int oDistributStatus2;
        private int oDistributStatus3;
        private int orderStatus1;//订单状态数
        private int orderStatus2;//订单状态数
        private int orderStatus3;//订单状态数
        private int print;//送打印的状态总数

        /**
         * Its accessors use a lowercase o (getoDistributStatus3) while statuses 1 and 2 use
         * getODistributStatus1 and getODistributStatus2, so callers must spell each name exactly
         * as it stands.
         */
        public int getoDistributStatus3() {
            return oDistributStatus3;
        }

        public void setoDistributStatus3(int oDistributStatus3) {
            this.oDistributStatus3 = oDistributStatus3;
        }

        public int getDeliveryOrder() {
            return deliveryOrder;
        }

        public void setDeliveryOrder(int deliveryOrder) {
            this.deliveryOrder = deliveryOrder;
        }

        public int getODistributStatus1() {
            return oDistributStatus1;
        }

        public void setODistributStatus1(int oDistributStatus) {
            this.oDistributStatus1 = oDistributStatus;
        }

        public int getODistributStatus2() {
            return oDistributStatus2;
        }

        public void setODistributStatus2(int oDistributStatus) {
            this.oDistributStatus2 = oDistributStatus;
        }

        public int getOrderStatus1() {
            return orderStatus1;
        }

        public void setOrderStatus1(int orderStatus) {
            this.orderStatus1 = orderStatus;
        }

        public int getOrderStatus2() {
            return orderStatus2;
        }

        public void setOrderStatus2(int orderStatus) {
            this.orderStatus2 = orderStatus;
        }

        public int getOrderStatus3() {
            return orderStatus3;
        }

        public void setOrderStatus3(int orderStatus) {
            this.orderStatus3 = orderStatus;
        }

        public int getPrint() {
            return print;
        }

        public void setPrint(int print) {
            this.print = print;
        }
    }

    /**
     * Pairs an outer cust_name with a list of GetWorkImageBean, each carrying its own cust_name;
     * nothing here checks that the inner names match the outer one.
     */
    public static class WorkArrayBean {

        private String cust_name;
        private List<GetWorkImageBean> getWorkImage;

        public String getCust_name() {
            return cust_name;
        }

        public void setCust_name(String cust_name) {
            this.cust_name = cust_name;
        }

        /**
         * The accessor is named getGetWorkImage because the field itself is called getWorkImage.
         */
        public List<GetWorkImageBean> getGetWorkImage() {
            return getWorkImage;
        }

        public void setGetWorkImage(List<GetWorkImageBean> getWorkImage) {
            this.getWorkImage = getWorkImage;
        }

        public static class GetWorkImageBean {

            private String cust_name;
            /**
             * Kept as an opaque string; nothing here loads or decodes it.
             */
            private String work_image;

            public String getCust_name() {
                return cust_name;
            }

            public void setCust_name(String cust_name) {
                this.cust_name = cust_name;
            }

            public String getWork_image() {
                return work_image;
            }

            public void setWork_image(String work_image) {
                this.work_image = work_image;
            }
        }
    }
}
