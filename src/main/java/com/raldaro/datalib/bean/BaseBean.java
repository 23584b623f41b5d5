/*
 * Generic envelope for each API response; ResponseTransformer passes it on only when code is 200,
 * and otherwise builds its error message from msg, falling back to errorStr.
 */
package com.raldaro.datalib.bean;

/**
 * describe：接口返回的统一外层：code 为 200 时成功，msg/errorStr 是服务端的说明，data 是内容
 */
public class BaseBean<T> {
    private int code;
    private String msg = "";
    private String errorStr = "";
    private T data;

    public int getCode() { return code; }

    public void setCode(int code) { this.code = code; }

    public String getMsg() { return msg; }

    /**
     * Null is stored as an empty string; the errorStr setter below does the same.
     */
    public void setMsg(String msg) { this.msg = msg == null ? "" : msg; }

    public String getErrorStr() { return errorStr; }

    public void setErrorStr(String errorStr) { this.errorStr = errorStr == null ? "" : errorStr; }

    public T getData() { return data; }

    public void setData(T data) { this.data = data; }
}
