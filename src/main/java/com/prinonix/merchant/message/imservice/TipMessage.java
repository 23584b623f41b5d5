/*
 * Custom IM message content carrying one tip string, built from a TipContent by obtain. It travels
 * as UTF-8 JSON under the key tipStr through encode and the byte-array constructor. It also
 * travels as a single parcel string through writeToParcel, the Parcel constructor and CREATOR.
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
@MessageTag(value = "ES:GoodsMsgClick",flag = 3)
public class TipMessage extends MessageContent {

    String tipStr;

    public TipMessage() {
    }

    public static TipMessage obtain(TipContent tipContent) {
        TipMessage message = new TipMessage();
        message.setTipStr(tipContent.getTipStr());
        return message;
    }

    @Override
    public byte[] encode() {
        org.json.JSONObject jsonObj = new org.json.JSONObject();
        try {
            // A null tipStr leaves the key out, so decoding yields an empty string.
            jsonObj.put("tipStr", tipStr);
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

    public String getTipStr() {
        return tipStr;
    }

    public void setTipStr(String tipStr) {
        this.tipStr = tipStr;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(tipStr);
    }

    public TipMessage(Parcel parcel) {
        tipStr = parcel.readString();
    }

    /**
     * Malformed JSON is printed and leaves tipStr null; a missing key gives an empty string.
     */
    public TipMessage(byte[] data) {
        try {
            String jsonStr = new String(data, "UTF-8");
            org.json.JSONObject jsonObj = new org.json.JSONObject(jsonStr);
            tipStr = jsonObj.optString("tipStr");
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
     * Rebuilds instances from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<TipMessage> CREATOR = new Parcelable.Creator<TipMessage>() {

        @Override
        public TipMessage createFromParcel(Parcel source) {
            return new TipMessage(source);
        }

        @Override
        public TipMessage[] newArray(int size) {
            return new TipMessage[size];
        }
    };

}
