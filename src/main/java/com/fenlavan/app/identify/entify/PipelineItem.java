/*
 * Stores a node's node_id, item_id and item_name through plain getters and setters, with no
 * checks.
 */
package com.fenlavan.app.identify.entify;

/**
 * A node of a pipeline (pipeline_list), or a node template from "getPipelineItem".
 */
public class PipelineItem {
    /**
     * node_id and item_id are separate fields, both null until set; nothing here links one to the
     * other or checks that either is present.
     */
    private String node_id;
    private String item_id;
    private String item_name;

    public String getNode_id() {
        return node_id;
    }

    public void setNode_id(String node_id) {
        this.node_id = node_id;
    }

    public String getItem_id() {
        return item_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public String getItem_name() {
        return item_name;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }
}
