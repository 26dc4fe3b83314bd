/*
 * Response bean for income statistics: a total income amount, a total count and a list of today's
 * income entries. Each TodayIncomeBean is a flat order record carrying the start and end
 * addresses, contacts, coordinates, status and earnings for one order.
 */
package com.torbevo.blbs.beans.statistical;

import com.torbevo.blbs.beans.BaseBean;

import java.util.List;

public class StatisticalBean extends BaseBean {

    public DataBean data;

    public static class DataBean {

        /**
         * Held as a double, so a sum of amounts is subject to floating point rounding.
         */
        public double totalIncomeAmount;
        /**
         * Unlike the amount, the count is kept as a string, so callers must parse it to do
         * arithmetic.
         */
        public String totalCounts;
        /**
         * Null when the response has no entries.
         */
        public List<TodayIncomeBean> todayIncome;


        public static class TodayIncomeBean {

            public String name;
            public double startLatitude;
            public String startAddress;
            public double startLongitude;
            public String endAddressDetail;
            public int isHaveGoods;
            public double earnings;
            public String startTelephoneNumber;
            public int orderStatus;
            public String endTelephoneNumber;
            public double endLatitude;
            public String orderRecordId;
            public String createTime;
            public String helpeTime;
            public String startContactPerson;
            public String startAddressDetail;
            public double endLongitude;
            public String phone;
            public String id;
            public int orderType;
            public String endContactPerson;
            public String endAddress;
            public String outTradeNo;
            public int viewType;
        }
    }
}
