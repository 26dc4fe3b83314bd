/*
 * Status bean whose data is a single double value.
 */
package com.torbevo.blbs.beans.mine;

import com.torbevo.blbs.beans.BaseBean;

public class MineCanWithdrawMoneyBean extends BaseBean {

    public double data;
}
