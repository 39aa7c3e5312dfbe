/*
 * code is text here, unlike LoginBean's int; rows reads null, not an empty list, when it was never
 * filled.
 */
package com.alvenex.zhangjinggao.bean;

import java.util.List;

/**
 * Reply of the host lookup by user name: code, message and the matching rows.
 */
public class HostUrlResponse {
    private String code;
    private String message;
    private List<HostUrlBean> rows;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<HostUrlBean> getRows() {
        return rows;
    }
}
