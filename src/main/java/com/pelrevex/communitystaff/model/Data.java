package com.pelrevex.communitystaff.model;

import java.io.Serializable;
import java.util.List;

/**
 * The data part of an answer. Each request fills only the fields of its own answer.
 */
public class Data {
    // staff/staff/cate and the order lists
    public List<Items> items;
    // staff/entry-city
    public List<Items> provinces;
    // the order lists, both as strings
    public String total_count;
    public String wait_count;

    // staff/account/index
    public String face;
    public String name;
    public String mobile;
    public String sex;
    public Verify verify;
    public AccountInfo account_info;
    public String tech_number;
    public String intro;
    public String from;

    /**
     * Identity check state. It is put into Intent extras, so it is Serializable.
     */
    public static class Verify implements Serializable {
        public String verify;
    }

    public static class AccountInfo {
        public String account_name;
    }
}
