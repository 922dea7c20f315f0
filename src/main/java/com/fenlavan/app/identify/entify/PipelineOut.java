/*
 * Holds two lists: pipeline definitions, each with an id, a name and a list of (item name, node
 * id) entries, and content rows, each with order images, a content id, an order id and a product
 * type. The nested classes are static, so each can be created on its own without a PipelineOut
 * instance. Both top-level lists start null and are stored by reference.
 */
package com.fenlavan.app.identify.entify;

import java.util.List;

public class PipelineOut {

    /**
     * Nothing links an entry here to a ContentBean in content; the two lists are set and read
     * independently.
     */
    private List<PipelineBean> pipeline;
    private List<ContentBean> content;

    public List<PipelineBean> getPipeline() {
        return pipeline;
    }

    public void setPipeline(List<PipelineBean> pipeline) {
        this.pipeline = pipeline;
    }

    public List<ContentBean> getContent() {
        return content;
    }

    public void setContent(List<ContentBean> content) {
        this.content = content;
    }

    /**
     * One pipeline; its pipeline_list starts null until setPipeline_list is called.
     */
    public static class PipelineBean {
        private String pipeline_id;
        private String pipeline_name;
        private List<PipelineListBean> pipeline_list;

        public String getPipeline_id() {
            return pipeline_id;
        }

        public void setPipeline_id(String pipeline_id) {
            this.pipeline_id = pipeline_id;
        }

        public String getPipeline_name() {
            return pipeline_name;
        }

        public void setPipeline_name(String pipeline_name) {
            this.pipeline_name = pipeline_name;
        }

        public List<PipelineListBean> getPipeline_list() {
            return pipeline_list;
        }

        public void setPipeline_list(List<PipelineListBean> pipeline_list) {
            this.pipeline_list = pipeline_list;
        }

        /**
         * One entry of a pipeline: an item name paired with a node id, both held as strings.
         */
        public static class PipelineListBean {
            /**
             * item_name : 来单
             * node_id : 1
             */

            private String item_name;
            private String node_id;

            public String getItem_name() {
                return item_name;
            }

            public void setItem_name(String item_name) {
                this.item_name = item_name;
            }

            public String getNode_id() {
                return node_id;
            }

            public void setNode_id(String node_id) {
                this.node_id = node_id;
            }
        }
    }

    /**
     * Carries the same four field names as ProductPipelineInfo's product_type, order_images,
     * content_id and order_id; no code here copies between the two.
     */
    public static class ContentBean {

        /**
         * content_id : 1
         * order_id : 20201005-10001
         */

        private String order_images;
        private String content_id;
        private String order_id;
        private String product_type;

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
    }
}
