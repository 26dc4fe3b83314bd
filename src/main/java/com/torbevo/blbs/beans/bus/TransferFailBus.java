package com.torbevo.blbs.beans.bus;

/**
 * Only type values 1 and 2 are described by the field comment.
 */
public class TransferFailBus {

	//1失败跳登陆 2继续传下一个
	public int type;
}
