/*
 * Carries a product card as custom IM message content. obtain copies a GoodsInfo into a new
 * instance. encode turns the four fields into UTF-8 JSON and the byte-array constructor reads them
 * back. writeToParcel, the Parcel constructor and CREATOR move the same fields across process
 * boundaries. The JSON keys are shared by encode and the byte constructor, and the field order by
 * writeToParcel and the Parcel constructor, so each pair must change together.
 */
package com.prinonix.merchant.message.imservice;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

/**
 * The tag value names this content type for the IM library, which uses it to pick this class for
 * matching content.
 */
@MessageTag(value = "ES:GoodsMsg",flag = 3)
public class GoodsMessage extends MessageContent {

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

    public GoodsMessage() {
    }

    public static GoodsMessage obtain(GoodsInfo goodsInfo) {
        GoodsMessage goodsMessage = new GoodsMessage();
        goodsMessage.setGoodsPicUrl(goodsInfo.getGoodsPicUrl());
        goodsMessage.setGoodsTitle(goodsInfo.getGoodsTitle());
        goodsMessage.setGoodsPrice(goodsInfo.getGoodsPrice());
        goodsMessage.setGoodsId(goodsInfo.getGoodsId());
        return goodsMessage;
    }

    @Override
    public byte[] encode() {
        org.json.JSONObject jsonObj = new org.json.JSONObject();
        try {
            // org.json drops a key whose value is null, so a null field is simply absent from the
            // JSON; the byte constructor then reads it back as an empty string through optString.
            jsonObj.put("goodsPicUrl", goodsPicUrl);
            jsonObj.put("goodsTitle", goodsTitle);
            jsonObj.put("goodsPrice", goodsPrice);
            jsonObj.put("goodsId", goodsId);
        } catch (org.json.JSONException e) {
            e.getMessage();
        }
        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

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

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(goodsId);
        parcel.writeString(goodsPicUrl);
        parcel.writeString(goodsTitle);
        parcel.writeString(goodsPrice);
    }

    public GoodsMessage(Parcel parcel) {
        goodsId = parcel.readString();
        goodsPicUrl = parcel.readString();
        goodsTitle = parcel.readString();
        goodsPrice = parcel.readString();
    }

    /**
     * A key missing from the JSON becomes an empty string via optString; on malformed JSON the
     * exception is printed and all four fields stay null.
     */
    public GoodsMessage(byte[] data) {
        try {
            String jsonStr = new String(data, "UTF-8");
            org.json.JSONObject jsonObj = new org.json.JSONObject(jsonStr);


            goodsId = jsonObj.optString("goodsId");
            goodsPicUrl = jsonObj.optString("goodsPicUrl");
            goodsTitle = jsonObj.optString("goodsTitle");
            goodsPrice = jsonObj.optString("goodsPrice");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Android uses this to rebuild instances from a Parcel; it delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<GoodsMessage> CREATOR = new Parcelable.Creator<GoodsMessage>() {

        @Override
        public GoodsMessage createFromParcel(Parcel source) {
            return new GoodsMessage(source);
        }

        @Override
        public GoodsMessage[] newArray(int size) {
            return new GoodsMessage[size];
        }
    };

}
