/*
 * Groups a pipeline's id and name with its list of PipelineItem nodes; the class only stores them
 * through getters and setters.
 */
package com.fenlavan.app.identify.entify;

import java.util.List;

/**
 * A production pipeline template ("getPipeline") with its nodes in order.
 */
public class Pipeline {
    private String pipeline_id;
    private String pipeline_name;
    /**
     * pipeline_list is null until set, and the getter returns the list itself; nothing here sorts
     * or copies it, so list position is the only order the nodes have.
     */
    private List<PipelineItem> pipeline_list;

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

    public List<PipelineItem> getPipeline_list() {
        return pipeline_list;
    }

    public void setPipeline_list(List<PipelineItem> pipeline_list) {
        this.pipeline_list = pipeline_list;
    }
}
