/*
 * Response bean that adds a list of order records, each a flat DataBean of public fields, to
 * BaseBean. The beans hold fetched values only and have no logic.
 */
package com.torbevo.blbs.beans.order;

import com.torbevo.blbs.beans.BaseBean;

import java.util.List;

public class OrderIngBean extends BaseBean {

    public List<DataBean> data;

    /**
     * Coordinates are doubles and status codes are ints, so an absent numeric field reads as 0 and
     * an absent string as null.
     */
    public static class DataBean {

        public double startLatitude;
        public double startLongitude;
        public String endAddressDetail;
        public String endAddress;
        public String outTradeNo;
        public int isHaveGoods;
        public int buyWay;
        public String endContactPerson;
        public String helpeTime;
        public String id;
        public int orderType;
        public int viewType;
        public double endLongitude;
        public String endTelephoneNumber;
        public double endLatitude;
        public String createTime;
        public String orderRecordId;
        public int orderStatus;
    }
}
