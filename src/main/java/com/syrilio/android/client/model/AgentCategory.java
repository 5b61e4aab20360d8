/*
 * Holds one agent shop category as three strings: a category id, a name and an agent number. The
 * getters and setters do no validation, so each field stays null until set. toString prints all
 * three in bracket form, and Java serialization writes the three strings with the object.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

public class AgentCategory implements Serializable {

    private String agentShopCategoryId;
    private String name;
    private String agentNumber;

    public String getAgentShopCategoryId() {
        return agentShopCategoryId;
    }

    public void setAgentShopCategoryId(String agentShopCategoryId) {
        this.agentShopCategoryId = agentShopCategoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAgentNumber() {
        return agentNumber;
    }

    public void setAgentNumber(String agentNumber) {
        this.agentNumber = agentNumber;
    }

    @Override
    public String toString() {
        return "AgentCategory [agentShopCategoryId=" + agentShopCategoryId + ", name=" + name + ", agentNumber="
                + agentNumber + "]";
    }
}
