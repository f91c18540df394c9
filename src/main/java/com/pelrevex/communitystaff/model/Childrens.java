package com.pelrevex.communitystaff.model;

/**
 * A city of a province.
 */
public class Childrens {
    public String city_id;
    public String city_name;
}
