/*
 * Payment request passed to exeSDKFun with key 2. It holds the order number, the goods name and
 * id, the price and the ChannelInfo URLs, each with an empty or zero default.
 */
package com.lorviLor.sdk.bean;

/**
 * 支付请求：金额单位为分
 */
public class SDKPayBean extends SDKBean {
    /**
     * Starts as a fresh ChannelInfo, so getChannelInfo().setExURL1 and the other setters work
     * without calling setChannelInfo.
     */
    private ChannelInfo channelInfo = new ChannelInfo();
    /**
     * Counted in fen: 600 means 6 yuan.
     */
    private int money = 0;
    private String orderno = "";
    private String goodsname = "";
    private String goodsID = "";

    public ChannelInfo getChannelInfo() {
        return channelInfo;
    }

    public void setChannelInfo(ChannelInfo channelInfo) {
        this.channelInfo = channelInfo;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public String getOrderno() {
        return orderno;
    }

    public void setOrderno(String orderno) {
        this.orderno = orderno;
    }

    public String getGoodsname() {
        return goodsname;
    }

    public void setGoodsname(String goodsname) {
        this.goodsname = goodsname;
    }

    public String getGoodsID() {
        return goodsID;
    }

    public void setGoodsID(String goodsID) {
        this.goodsID = goodsID;
    }
}
