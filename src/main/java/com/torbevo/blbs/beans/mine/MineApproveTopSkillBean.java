/*
 * Response listing top-level services as pairs of string id and serviceName.
 */
package com.torbevo.blbs.beans.mine;

import com.torbevo.blbs.beans.BaseBean;

import java.util.List;

public class MineApproveTopSkillBean extends BaseBean {
    public List<DataBean> data;

    public static class DataBean {
        public String id;
        public String serviceName;
    }
}
