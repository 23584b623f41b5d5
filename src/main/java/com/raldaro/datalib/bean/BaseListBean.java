package com.raldaro.datalib.bean;

import java.util.List;

/**
 * describe：data 为列表的接口返回
 */
public class BaseListBean<T> extends BaseBean<List<T>> {
}
