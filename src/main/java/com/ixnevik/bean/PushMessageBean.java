package com.ixnevik.bean;

/**
 * A push message: types 0-3 a demand of that state changed, 4 the ID check, 5 a service type, 6 a new demand nearby.
 */
public class PushMessageBean {

    private int type;
    private DemandBean demand;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public DemandBean getDemand() {
        return demand;
    }

    public void setDemand(DemandBean demand) {
        this.demand = demand;
    }


}
