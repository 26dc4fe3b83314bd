/*
 * Bank card list response; each card carries its number, bank name and icon, a string type, holder
 * name, phone, creation time, owning helperId, id and an integer status.
 */
package com.torbevo.blbs.beans.mine;

import com.torbevo.blbs.beans.BaseBean;

import java.util.List;

public class MineBankBean extends BaseBean {

    public List<DataBean> data;

    public static class DataBean {

        public String bankCardNumber;
        public String bankIcon;
        public String bankName;
        public String type;
        public String cardPeople;
        public String createTime;
        public String helperId;
        public String id;
        public String phone;
        public int status;
    }
}
