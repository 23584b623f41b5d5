/*
 * Plain mutable holder for one product's id, picture URL, title and price, all kept as strings;
 * GoodsMessage.obtain reads it through the getters to build a chat message.
 */
package com.prinonix.merchant.message.imservice;

public class GoodsInfo {
    /**
     * Arguments come in the order id, picture URL, title, price; all four are String, so a swapped
     * pair still compiles.
     */
    public GoodsInfo(String goodsId, String goodsPicUrl, String goodsTitle, String goodsPrice) {
        this.goodsId = goodsId;
        this.goodsPicUrl = goodsPicUrl;
        this.goodsTitle = goodsTitle;
        this.goodsPrice = goodsPrice;

    }

    /**
     * 商品图片
     */
    String goodsPicUrl;

    /**
     * 商品标题
     */
    String goodsTitle;

    /**
     * 商品价格
     */
    String goodsPrice;

    /**
     * 商品id
     */
    String goodsId;


    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsPicUrl() {
        return goodsPicUrl;
    }

    public String getGoodsPrice() {
        return goodsPrice;
    }

    public String getGoodsTitle() {
        return goodsTitle;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public void setGoodsPicUrl(String goodsPicUrl) {
        this.goodsPicUrl = goodsPicUrl;
    }

    public void setGoodsPrice(String goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public void setGoodsTitle(String goodsTitle) {
        this.goodsTitle = goodsTitle;
    }

}
