/*
 * Plain holder for one camera entry, with string fields for a channel, two ids, a description and
 * a view URL, each with a getter and setter and no validation.
 */
package com.example.wk.bean;

public class CameraRq {
    String channal;
    String cma_uid;
    String sca_desc;
    String view_url;

    public String getCma_id() {
        return cma_id;
    }

    public void setCma_id(String cma_id) {
        this.cma_id = cma_id;
    }

    /**
     * It is declared after its accessors, but that position has no effect: it is a package-private
     * field like the others.
     */
    String cma_id;
    public String getChannal() {
        return channal;
    }
    public void setChannal(String channal) {
        this.channal = channal;
    }
    public String getCma_uid() {
        return cma_uid;
    }
    public void setCma_uid(String cma_uid) {
        this.cma_uid = cma_uid;
    }
    public String getSca_desc() {
        return sca_desc;
    }
    public void setSca_desc(String sca_desc) {
        this.sca_desc = sca_desc;
    }
    public String getView_url() {
        return view_url;
    }
    public void setView_url(String view_url) {
        this.view_url = view_url;
    }
    

}
