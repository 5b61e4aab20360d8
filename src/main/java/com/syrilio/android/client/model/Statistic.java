/*
 * Holds a shop's counts of goods, collections, agents, agent goods and agent supply as text,
 * filled through setters only; Shop stores one through setStatistic.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * The counts of a shop: goods, collections and agents.
 */
public class Statistic implements Serializable {
    private String goods;
    private String collection;
    /**
     * A String count, unlike the boolean agent flag in Shop.
     */
    private String agent;
    private String agentGoods;
    private String agentSupply;

    public void setGoods(String goods) {
        this.goods = goods;
    }

    public void setCollection(String collection) {
        this.collection = collection;
    }

    public void setAgent(String agent) {
        this.agent = agent;
    }

    public void setAgentGoods(String agentGoods) {
        this.agentGoods = agentGoods;
    }

    public void setAgentSupply(String agentSupply) {
        this.agentSupply = agentSupply;
    }
}
