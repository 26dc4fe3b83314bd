/*
 * Not a BaseBean: holds only a list of area entries, each with a name and code.
 */
package com.torbevo.blbs.beans.mine;

import java.util.List;

public class MineCityBean {


    public List<AreaBean> area;

    public static class AreaBean {


        public String name;
        public String code;
    }
}
