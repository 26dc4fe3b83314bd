package com.torbevo.blbs.beans.mine;

import com.torbevo.blbs.beans.BaseBean;

/**
 * Full profile for the approval screens. Money and star level are doubles, and status flags are
 * int codes.
 */
public class MineApproveInfoBean extends BaseBean {

    public DataBean data;

    public static class DataBean {

        public String id;
        public String headPic;//头像
        public String name;//昵称
        public String accountNumber;//值班电话
        public String contactNumber;//普通联系方式
        public double balance;//余额（元宝）

        /**
         * A double, so fractional levels between 0 and 5 are kept.
         */
        public double helperLevel;//星级(0-5星)
        public String serviceId;//服务ID（多个用逗号隔开）
        public String serviceName;//服务名称（孕婴|营养/养生）
        public int gender;//性别(1男2女)
        public int age;//年龄

        /**
         * 1 approved, 2 rejected, 3 under review, 4 documents not submitted; 0 means the field was
         * absent.
         */
        public int isHandle;//是否审核 1通过 2驳回 3审核 4未提交资料
        public int function;//是否群定向功能 1开启 2关闭

        /**
         * Codes and the names below it come as separate parallel fields and are not derived from
         * each other.
         */
        public String provinceCode;//身份证所在省
        public String cityCode;//身份证所在市
        public String areaCode;//身份证所在区

        public String province;//身份证所在省
        public String city;//身份证所在市
        public String area;//身份证所在区
        public String vehicle;//车辆
        public String priceStandard;//价格标准
        public double platFormTackCost;//平台抽成费用
        public String urgentContactName;//紧急联系人姓名
        public String urgentContactRelation;//紧急联系人关系
        public String urgentContactNumber;//紧急联系人电话
        public String urgentContactArea;//紧急联系人地址
        public String holdIDCard;//手持身份证
        public String iDCardFront;//身份证正面
        public String iDCardBack;//身份证反面

        public String password;//登录密码

        public int workTime;//值班：1上班 2下班
        public int atWork;//接单状态：1可接单 2不可接单
        public int isWorking;
        public int isEnable;

        public String startServeTime;
        public String endServeTime;

        public String IMToken;

        public int isPlatformHelper;//0为普通商家，1为平台商家
        public String hid;
    }
}
