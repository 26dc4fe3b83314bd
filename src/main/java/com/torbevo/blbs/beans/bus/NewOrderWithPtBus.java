/*
 * Carries the new-order payload as a raw JSON string in jsonStr.
 */
package com.torbevo.blbs.beans.bus;

public class NewOrderWithPtBus {

    //订单数据（需要弹新订单）
    public String jsonStr;

}
