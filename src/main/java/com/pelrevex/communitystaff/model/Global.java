package com.pelrevex.communitystaff.model;

/**
 * Values of the signed-in account that other screens read.
 */
public class Global {
    public static String intro;
    public static String from;
}
