/*
 * Holds app-wide constants: MESSAGE_LENGTH, a root marker string, the server endpoint addresses
 * grouped in UMBIZ, and the screen-class codes in PIXELS_CONSTANT.
 */
package com.example.wk.util;

public class Constant {
	
	/**
	 * This is not final, so any code can change the shared value at runtime.
	 */
	public static int MESSAGE_LENGTH = 255;
	
	public static final String ROOT = "root";
	
	/**
	 * Every member is implicitly public, static and final and holds the address of a .json service
	 * call; GET_SERVER_INFO and GET_DEVICE_SERVER hold the same address.
	 */
	public static interface UMBIZ {
		String LOGIN = "http://service.example/app/api/member/login.json";
		String SET_REGIST = "http://service.example/app/api/member/regist.json";
		String GET_REGIST_SMS = "http://service.example/app/api/common/msg.json";
		String GET_REGISTCODE = "http://service.example/app/api/holder/genRegistCode.json";
		String GET_CHECK_SMS = "http://service.example/app/api/holder/bind.json";
		String GET_DEVICE_LIST = "http://service.example/app/api/holder/list.json";
		//查看设备详细信息 
		String GET_HOLDER_INFO = "http://service.example/app/api/holder/detail.json";
		//远程设置 设备信息 id/type/name
		String SET_FREQENCY = "http://service.example/app/api/holder/frequency.json";

		//查看设备服务信息
		String GET_SERVER_INFO = "http://service.example/app/api/server/get.json";
		//获取 设备的请求服务url地址
		String GET_DEVICE_SERVER = "http://service.example/app/api/server/get.json";
		//获得 设备的历史轨迹
		String GET_TRACKS = "http://service.example/app/api/position/list.json";

		//获取家庭号码 列表
		String GET_FAMILY_LIST = "http://service.example/app/api/family_number/list.json";
		//删除一个 家庭号码
		String DELETE_FAMILY_NUM = "http://service.example/app/api/family_number/delete.json";
		//增加一个 家庭号码
		String ADD_FAMILY_NUM = "http://service.example/app/api/family_number/add.json";
		//查询 设备的 告警列表
		String GET_MESSAGE_LIST = "http://service.example/app/api/log_message/list.json";
		//调整 家庭号码的显示顺序
		String SET_FAMILY_SORT = "http://service.example/app/api/family_number/set_sort.json";
	}
	
	/**
	 * Codes 0, 1 and 2 stand for the 480p, 720p and 1080p classes. They are plain ints compared by
	 * value, not enum constants.
	 */
	public static interface PIXELS_CONSTANT {
		int IS480P = 0;
		int IS720P = 1 ;
		int IS1080P = 2;
	}
}
