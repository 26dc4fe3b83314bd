/*
 * Public-field model for one service type. child holds the next level as a JSON string that still
 * has to be parsed.
 */
package com.torbevo.blbs.beans.mine;

/**
 * 服务类型：child 为其下一级的 JSON（没有时为空）
 */
public class MineApproveServiceTypeBean {
    public String id;
    public String name;
    public String child;
}
