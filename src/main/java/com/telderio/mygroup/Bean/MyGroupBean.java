package com.telderio.mygroup.Bean;

/**
 * A group the user created, from /v4/group/my-group. status 0 is under review, 1 running and 3
 * waiting for its deposit; status_info is the server's text for the state.
 */
public class MyGroupBean {
    private int id;
    private String name;
    private String logo;
    private int deposit;
    private int status;
    private String status_info;
    private String create_time;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public int getDeposit() {
        return deposit;
    }

    public int getStatus() {
        return status;
    }

    public String getStatus_info() {
        return status_info;
    }

    public String getCreate_time() {
        return create_time;
    }
}
