/*
 * Bill record list; each entry has a double price, card number, phone, creation time, ids, and
 * integer status, type and way codes.
 */
package com.torbevo.blbs.beans.mine;

import com.torbevo.blbs.beans.BaseBean;

import java.util.List;

public class MineBillBean extends BaseBean {

    public List<DataBean> data;

    public static class DataBean {

        public String bankCardNumber;
        public String createTime;
        public String huid;
        public String id;
        public String phone;
        public double price;
        public int status;
        public int type;
        public int way;
    }
}
