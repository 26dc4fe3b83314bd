/*
 * Notice list response with the same entry shape as MineDdtzBean: title, content, cover, time,
 * read flag, type code and two ids.
 */
package com.torbevo.blbs.beans.mine;

import com.torbevo.blbs.beans.BaseBean;

import java.util.List;

public class MineXtggBean extends BaseBean{

    public List<DataBean> data;

    public static class DataBean {

        public String content;
        public String coverPlan;
        public String createTime;
        public int isRead;
        public int messageTypeCode;
        public String tNoticeId;
        public String title;
        public String tUserHelperMerchantNoticeId;
    }
}
