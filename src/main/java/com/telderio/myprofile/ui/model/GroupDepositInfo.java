/*
 * Serializable public-field record holding a group's id, name, deposit and balance as ints and
 * strings.
 */
package com.telderio.myprofile.ui.model;

import java.io.Serializable;

public class GroupDepositInfo implements Serializable {
    public int gid;
    public String name;
    public int deposit;
    public int balance;
}
