/*
 * Order list response in which each entry describes one order. It gives start and end addresses,
 * contacts, phones and coordinates, plus earnings, times, ids, and integer status and type codes.
 */
package com.torbevo.blbs.beans.mine;

import com.torbevo.blbs.beans.BaseBean;

import java.util.List;

public class MineOrderFinishedBean extends BaseBean {

    public List<DataBean> data;

    public static class DataBean {

        public int buyWay;
        public String createTime;
        /**
         * Earnings is a double, so money values carry floating-point rounding.
         */
        public double earnings;
        public String endAddress;
        public String endAddressDetail;
        public String endTelephoneNumber;
        public String helpeTime;
        public String id;
        public String name;
        /**
         * Coordinates are doubles and stay 0.0 when the JSON lacks them.
         */
        public double startLatitude;
        public double startLongitude;
        public double endLatitude;
        public double endLongitude;
        public String phone;
        public String orderRecordId;
        public int isHaveGoods;
        public int orderType;
        public String endContactPerson;
        public String startAddress;
        public String startAddressDetail;
        public String startContactPerson;
        public String startTelephoneNumber;
        public String outTradeNo;
        //发货
        public int orderStatus;

        // 0有支付宝，1有微信，2全都有，3全都没
        public int viewType;


    }
}
