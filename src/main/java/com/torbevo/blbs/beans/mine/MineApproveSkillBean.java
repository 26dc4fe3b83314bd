/*
 * Service list response; each entry has a numeric id, status, type, superiorId and serviceName,
 * plus create and update time strings.
 */
package com.torbevo.blbs.beans.mine;

import com.torbevo.blbs.beans.BaseBean;

import java.util.List;

public class MineApproveSkillBean extends BaseBean {

    public List<DataBean> data;

    public static class DataBean {

        public String createTime;
        public int id;
        public int status;
        public int type;
        public int superiorId;
        public String serviceName;
        public String updateTime;
    }
}
