/*
 * Finds a port number that could be bound at the time of the check by trying up to ten random
 * ports and then letting the system choose one; each probe socket is closed before the number is
 * returned.
 */
package com.elneren.project.im.utils;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * 可用端口
 */
public final class FreePort {
	
	private static final int MAGIC_10=10;
	private static final int MAGIC_10000=10000;
	private FreePort(){}
	
	/**
	 * 取得一空闲端口
	 * @return 空闲端口号
	 */
	public static int getFreePort(){
		int port=0;
		ServerSocket server;
		
		for (int i = 0; i < MAGIC_10; i++) {
			// Example: a random value of 0.25 gives 10000 + 2500 = 12500, and the range is 10000
			// to 20000 inclusive.
			port=(int) (MAGIC_10000+Math.round(Math.random()*MAGIC_10000));
			try {
				server= new ServerSocket(port);
				port=server.getLocalPort();
				server.close();
				return port;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// 随机端口均不可用时由系统分配
		try {
			server = new ServerSocket(0);
			port=server.getLocalPort();
			server.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return port;
	}
}
