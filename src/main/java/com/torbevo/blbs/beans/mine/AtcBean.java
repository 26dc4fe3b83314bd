/*
 * Status bean whose data holds a single string field, fdl.
 */
package com.torbevo.blbs.beans.mine;

import com.torbevo.blbs.beans.BaseBean;

public class AtcBean extends BaseBean {

    public DataBean data;

    public static class DataBean {

       public String fdl;
    }
}
