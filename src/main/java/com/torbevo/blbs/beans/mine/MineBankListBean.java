/*
 * Response listing selectable banks, each with a bankCode, bankName and id.
 */
package com.torbevo.blbs.beans.mine;

import com.torbevo.blbs.beans.BaseBean;

import java.util.List;

public class MineBankListBean extends BaseBean {

    public List<DataBean> data;

    public static class DataBean {

        public String bankCode;
        public String bankName;
        public String id;
    }
}
