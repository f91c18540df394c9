package com.pelrevex.communitystaff.model;

/**
 * Every answer of the staff server: error "0" means success, otherwise message says why.
 */
public class StaffResponse {
    public String error;
    public String message;
    public Data data;
}
