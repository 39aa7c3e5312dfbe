/*
 * Getters only: the class never assigns its fields, so each reads null until it is filled from
 * outside.
 */
package com.alvenex.zhangjinggao.bean;

/**
 * One row of the host lookup: the project's name and its service address.
 */
public class HostUrlBean {
    private String name;
    private String serviceUrl;

    public String getName() {
        return name;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }
}
