/*
 * Response bean for the list of orders waiting to be taken, with a km value beside the orderList.
 * Each OrderListBean turns its integer orderStatus into a display colour resource through
 * stateColor and a Chinese status label through stateStr. Both use only the fields already set on
 * the bean, so they can be called at any time after it is filled. A status code that neither
 * switch handles is still safe to pass: it falls through to the grey colour and an empty label.
 */
package com.torbevo.blbs.beans.order;

import com.torbevo.blbs.R;
import com.torbevo.blbs.beans.BaseBean;

import java.util.List;

public class OrderWaitReceiveBean extends BaseBean {

    public DataBean data;

    public static class DataBean {

        public int km;
        public List<OrderListBean> orderList;

        public static class OrderListBean {

            public String endAddress;
            public String startAddressDetail;
            public String userCouponId;
            public String startAddress;
            public String endAddressDetail;
            public String id;
            public String createTime;
            public double endLongitude;
            public int buyWay;
            public int orderType;
            public int distance;
            public double endLatitude;
            public int orderStatus;
            public int flowNo;
            public String userId;
            public double paymentPrice;
            public String outTradeNo;
            public String orderRemark;
            public int helperType;
            public double earnings;
            public String helpeTime;
            public String yjsdsj;
            public String endContactPerson;
            public int viewType;
            public String merchantName;
            public String merchantAddress;

            /**
             * Returns a colour resource id, not a colour value. Statuses 0 to 3, 9 to 13, 15 and
             * 16 give colorAccent, and every other code (finished, cancelled, cancelling and
             * unknown) gives color_99. For example, status 4 returns color_99 and status 12
             * returns colorAccent.
             */
            public int stateColor(){
                switch (orderStatus) {
                    case 0:
                    case 1:
                    case 15:
                    case 16:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                        return R.color.colorAccent;
                    case 2:
                    case 3:
                        return R.color.colorAccent;
                    default:
                        return R.color.color_99;
                }
            }

            /**
             * Maps orderStatus to a fixed label, and uses orderType only for status 2. Several
             * codes share a label: 1 and 15 are both waiting for acceptance, 4 and 14 are both
             * completed, 6 to 8 are all cancelled, and 21 to 23 are all cancelling.
             */
            public String stateStr() {
                switch (orderStatus) {
                    case 0:
                        return "待支付";
                    case 1:
                    case 15:
                        return "待接单";
                    case 2:
                        // With status 2, order type 0 gives the "waiting for visit" label and any
                        // other type gives "waiting for pickup", so a type 0 and a type 1 order
                        // with the same status show different text.
                        if (orderType == 0) {
                            return "待上门";
                        }
                        return "待取货";
                    case 3:
                        return "待送达";
                    case 4:
                    case 14:
                        return "已完成";
                    case 5:
                        return "用户已取消";
                    case 6:
                    case 7:
                    case 8:
                        return "已取消";
                    case 9:
                        return "商家待确认";
                    case 10:
                        return "待上门";
                    case 11:
                        return "待用户付款";
                    case 12:
                        return "服务中";
                    case 13:
                        return "待核销";
                    case 16:
                        return "商家备货中";
                    case 20:
                        return "用户申请取消";
                    case 21:
                    case 22:
                    case 23:
                        return "取消中";
                }
                // Codes not listed, such as 17 or -1, give an empty string rather than null, so
                // callers can set it on a view without a null check.
                return "";

            }
        }
    }
}
