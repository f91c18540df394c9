package com.pelrevex.communitystaff.model;

import java.util.List;

/**
 * One entry of a list: a skill, a province or an order.
 */
public class Items {
    // 技能
    public String cate_id;
    public String title;
    // 省份
    public String province_id;
    public String province_name;
    public List<Childrens> childrens;
    // 订单
    public String order_id;
    public String type;
}
