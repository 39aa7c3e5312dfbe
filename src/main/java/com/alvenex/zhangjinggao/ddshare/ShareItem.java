/*
 * Plain holder for one share grid cell: the label text and the drawable resource id of its icon.
 */
package com.alvenex.zhangjinggao.ddshare;

public class ShareItem {

    private String title;
    private int iconRes;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }
}
