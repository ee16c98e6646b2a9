/*
 * Plain holder with public fields for a server type (codes 1 to 5 as the constants below), master
 * and slaver domains and ports, and an apk URL.
 */
package com.elneren.services.response.bean;

public class ServerInfo {

	public static final int SERVER_VOIP = 1;
	public static final int SERVER_IM = 2;
	public static final int SERVER_MARKET = 3;
	public static final int SERVER_BROWSER = 4;
	public static final int SERVER_SHOPPING = 5;

	public int server_type;
	public String master_domain;
	public int master_port;
	public String slaver_domain;
	public int slaver_port;
	public String apk_url;
}
