/*
 * Address list response; each entry holds a contact name and phone, latitude and longitude,
 * location and detailed address text, and addressType.
 */
package com.torbevo.blbs.beans.mine;

import com.torbevo.blbs.beans.BaseBean;

import java.util.List;

public class MineAddressListBean extends BaseBean {
    public List<DataBean> data;

    public static class DataBean {
        /**
         * Gson fills this as sent, with no range check on the two listed values.
         */
        public int addressType;//0发货人  1收货人
        public String detailedAddress;
        public double latitude;
        public String locationAddress;
        public double longitude;
        public String name;
        public String telephoneNumber;
        public String userAddressId;
    }
}
