/*
 * Response bean that adds a single string payload, data, to BaseBean.
 */
package com.torbevo.blbs.beans.order;

import com.torbevo.blbs.beans.BaseBean;

public class OrderDetailBean extends BaseBean {

    public String data;
}
