/*
 * Holds one guide-image record: an image path, its sequence and a role id, all kept as strings in
 * the form shown by the sample above.
 */
package com.fenlavan.app.identify.entify;

public class GuideImage {
    /**
     * guidance_image_url : upload/guidimages/1020101.png
     * guidance_seq : 1
     * role_id : 1020101
     */

    private String guidance_image_url;
    /**
     * The sequence is a string, so sorting by it is textual: "10" comes before "2".
     */
    private String guidance_seq;
    private String role_id;

    public String getGuidance_image_url() {
        return guidance_image_url;
    }

    public void setGuidance_image_url(String guidance_image_url) {
        this.guidance_image_url = guidance_image_url;
    }

    public String getGuidance_seq() {
        return guidance_seq;
    }

    public void setGuidance_seq(String guidance_seq) {
        this.guidance_seq = guidance_seq;
    }

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }
}
