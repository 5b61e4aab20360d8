/*
 * Records, for one supplier merchant, its id, its name and its inventory synchronisation time, all
 * kept as strings. Values are stored unchanged, and toString prints the three in bracket form.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * 库存同步时间
 */
public class InventoryTime implements Serializable {

    private String id;//供货商户id
    private String name;//供货商户名字
    private String lockTime;//同步时间

    /**
     * 供货商户id
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * 供货商户名字
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 同步时间
     */
    public void setLockTime(String lockTime) {
        this.lockTime = lockTime;
    }

    @Override
    public String toString() {
        return "InventoryTime [id=" + id + ", name=" + name + ", lockTime=" + lockTime + "]";
    }

}
