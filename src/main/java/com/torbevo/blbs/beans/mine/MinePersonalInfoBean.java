/*
 * Personal info response with profile fields, audit and work flags, and income totals. It also
 * carries payout account names and numbers, and day, week and month price and count figures.
 */
package com.torbevo.blbs.beans.mine;

import com.torbevo.blbs.beans.BaseBean;

public class MinePersonalInfoBean extends BaseBean {

    public DataBean data;

    public static class DataBean {


        public String headPic;//头像
        public String name;//昵称
        public String accountNumber;//值班电话

        public double helperLevel;//星级(0-5星)

        public int isHandle;//是否审核 1通过 2驳回 3审核 4未提交资料

        public int isWorking;

        public String priceStandard;
        public String IMToken;

        public double totalIncomeAmount; //    累计收入
        public double monthIncomeAmount;   //  本月收入
        public int isPlatformHelper;


        public String helperId;


        public String zfbAccount;
        public String zfbAccountName;
        public String wxAccount;
        public String wxAccountName;
        public int gender;
        /**
         * This is mapped as an int, so Gson needs a numeric JSON value here.
         */
        public int payPassword;


        public double waitPrice;
        public double weekPrice;

        public double mouthPrice;

        /**
         * Counts are ints and prices are doubles; absent values read as 0.
         */
        public int dayCount;
        public int weekCount;



        public int mouthCount;



    }
}
