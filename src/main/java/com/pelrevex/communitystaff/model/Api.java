package com.pelrevex.communitystaff.model;

/**
 * 接口地址和入驻类型
 */
public class Api {

    /**
     * The server address. The Java system property staff.api overrides it, so a run or a test can
     * point the app at a server on this machine.
     */
    public static String address() {
        return System.getProperty("staff.api", "http://www.staff-service.example/");
    }

    /**
     * The signed-in account's kind ("house", "weixiu" or "paotui"). The launcher sets it from the
     * account; the order lists and the profile screen read it.
     */
    public static String FROM = "";
}
