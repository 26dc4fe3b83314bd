/*
 * Response bean for a ranking list, where each entry carries a helper id, a name, a picture
 * reference, a count kept as a string, a score and a rank position.
 */
package com.torbevo.blbs.beans.statistical;

import com.torbevo.blbs.beans.BaseBean;

import java.util.List;

public class StatisticalRankBean extends BaseBean {

    public DataBean data;

    public static class DataBean {

        public List<TotalNumberBean> total_number;

        public static class TotalNumberBean {

            public String helperId;
            public String NAME;
            public String headPic;
            public String num;
            public int score;
            public int rank;
        }
    }
}
