/*
 * Maps one row of the ServiceInfo table for the xUtils database layer, where the annotations bind
 * each field to a column and mark id as the key. getServiceInfo reads the stored row back through
 * a DbManager the caller supplies, and the other methods are plain field access.
 */
package com.fenlavan.app.identify.entify;

import org.xutils.DbManager;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.ex.DbException;

@Table(name="ServiceInfo")
public class ServiceInfo {
    @Column(name="id",isId=true)
    private int id;
    @Column(name="service_name")
    private String service_name = "";
    @Column(name="service_name_zh")
    private String service_name_zh = "";
    @Column(name="service_version")
    private String service_version = "";
    @Column(name="call_path")
    private String call_path = "";

    /**
     * Looks up the row whose key equals this object's current id and returns that loaded object,
     * not this instance. Set the id first; any DbException goes to the caller.
     */
    public ServiceInfo getServiceInfo (DbManager db )throws DbException {
        ServiceInfo dataBean = (ServiceInfo) db.findById(ServiceInfo.class,id);
        return dataBean;
    }

    public int getId() {
        return id;
    }

    public String getService_name() {
        return service_name;
    }

    public String getService_name_zh() {
        return service_name_zh;
    }

    public String getService_version() {
        return service_version;
    }

    public String getCall_path() {
        return call_path;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setService_name(String service_name) {
        this.service_name = service_name;
    }

    public void setService_name_zh(String service_name_zh) {
        this.service_name_zh = service_name_zh;
    }

    public void setService_version(String service_version) {
        this.service_version = service_version;
    }

    public void setCall_path(String call_path) {
        this.call_path = call_path;
    }
}
