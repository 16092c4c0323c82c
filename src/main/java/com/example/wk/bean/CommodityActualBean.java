package com.example.wk.bean;

/**
 * 实物商品
 */
public class CommodityActualBean extends CommodityBean{
}
