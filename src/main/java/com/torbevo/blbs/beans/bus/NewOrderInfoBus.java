package com.torbevo.blbs.beans.bus;

/**
 * 详情
 */
public class NewOrderInfoBus {
}
