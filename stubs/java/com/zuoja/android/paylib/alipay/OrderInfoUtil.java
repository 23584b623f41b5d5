// Stand-in for zuoja paylib's Alipay OrderInfoUtil (not served): the server already answers the signed order
// string, which goes to PayTask.payV2 as it is; none gives "".
package com.zuoja.android.paylib.alipay;

public class OrderInfoUtil {
    public static String getOrderInfo(String signedOrder) {
        return signedOrder == null ? "" : signedOrder.trim();
    }
}
