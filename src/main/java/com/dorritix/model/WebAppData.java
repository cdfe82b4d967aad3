/*
 * Bean for one stored key and value row with its creation time kept as text. Plain getters and
 * setters with no checks, so a null in any field passes through unchanged.
 */
package com.dorritix.model;

/**
 * One value the page stored (Store plugin). The key is the primary key, so storing a key again
 * replaces its row.
 */
public class WebAppData {

    private String key;
    private String value;
    private String createTime;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
