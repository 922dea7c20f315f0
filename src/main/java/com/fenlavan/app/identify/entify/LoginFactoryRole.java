/*
 * Holds one factory-and-role choice for the account: the factory id and name, the role id, and a
 * creation time, each with a getter and setter.
 */
package com.fenlavan.app.identify.entify;

import java.util.Date;

/**
 * A factory and role the account may log in with ("newLogin" with change_factory "0").
 */
public class LoginFactoryRole {
    private String factory_id;
    private String factory_name;
    /**
     * The role id is a string and is compared as text.
     */
    private String role_id;
    /**
     * A java.util.Date that stays null until set; the JSON mapper must turn the server's time
     * value into this type.
     */
    private Date create_time;

    public String getFactory_id() {
        return factory_id;
    }

    public void setFactory_id(String factory_id) {
        this.factory_id = factory_id;
    }

    public String getFactory_name() {
        return factory_name;
    }

    public void setFactory_name(String factory_name) {
        this.factory_name = factory_name;
    }

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public Date getCreate_time() {
        return create_time;
    }

    public void setCreate_time(Date create_time) {
        this.create_time = create_time;
    }
}
