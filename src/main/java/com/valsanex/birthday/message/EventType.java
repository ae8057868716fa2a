/*
 * Holds the integer action codes that event messages carry. The values run from 101 to 111 and are
 * all distinct, so each code names one kind of request or response. MessageCenter dispatches on
 * 101, 104, 106 and 107 and answers with 105.
 */
package com.valsanex.birthday.message;

/**
 * 事件类型
 */
public final class EventType{
	/**
	 * Private, so the class works only as a holder of constants and cannot be instantiated from
	 * outside.
	 */
	private EventType(){};
	/**
	 * 请求从网络获取数据
	 */
	public final static int ACTION_GET_DATA_NETWORK = 101;
	/**
	 * 发送阳历数据
	 */
	public final static int ACTION_SEND_DATA_SOLAR = 102;
	/**
	 * 发送阴历数据
	 */
	public final static int ACTION_SEND_DATA_LUNAR = 103;
	/**
	 * 添加生日数据
	 */
	public final static int ACTION_ADD_DATE = 104;
	/**
	 * 发送主页中临近生日的人
	 */
	public final static int ACTION_SEND_DATA = 105;
	/**
	 * 从数据库查询所有生日信息
	 */
	public final static int ACTION_GET_DATA_LOCATION = 106;
	/**
	 * 将生日获取放入数据库，并从数据库查询发送给主页
	 */
	public final static int ACTION_ADD_SQLITE = 107;
	/**
	 * 修改个人信息
	 */
	public final static int ACTION_SETTING_PERSION = 108;
	/**
	 * 发送定位信息
	 */
	public final static int ACTION_SEND_DATA_LOCATION = 109;
	/**
	 * 发送个人信息
	 */
	public final static int ACTION_SEND_DATA_USERINFO = 110;
	/**
	 * 发送系统中用户好友信息
	 */
	public final static int ACTION_SEND_DATA_FRIEND = 111;
}
