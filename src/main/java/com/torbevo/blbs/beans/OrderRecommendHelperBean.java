/*
 * Response model for the helpers an order can be passed on to. It has only getters, so the fields
 * are set by deserialization, and data is null when the response has no data.
 */
package com.torbevo.blbs.beans;

import java.util.List;

/**
 * 可转单的帮手列表
 */
public class OrderRecommendHelperBean extends BaseBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String name;
        private String headPic;
        private String contactNumber;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getHeadPic() {
            return headPic;
        }

        public String getContactNumber() {
            return contactNumber;
        }
    }
}
