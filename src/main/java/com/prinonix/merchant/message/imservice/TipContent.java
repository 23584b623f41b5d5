/*
 * Holds one tip string that TipMessage.obtain copies into a message.
 */
package com.prinonix.merchant.message.imservice;

public class TipContent {
    String tipStr="";

    public TipContent(String tipStr) {
        this.tipStr = tipStr;
    }

    public String getTipStr() {
        return tipStr;
    }

    public void setTipStr(String tipStr) {
        this.tipStr = tipStr;
    }
}
