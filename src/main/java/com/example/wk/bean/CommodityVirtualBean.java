package com.example.wk.bean;

/**
 * 虚拟商品
 */
public class CommodityVirtualBean extends CommodityBean{
}
