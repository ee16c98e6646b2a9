/*
 * Holds one HttpURLConnection and returns it for any connType.
 */
package com.elneren.webinterface;

import java.net.HttpURLConnection;

public class ConnectionManager {
	private HttpURLConnection connection_;
	
	HttpURLConnection GetConnection(int connType)
	{
		return connection_;
	}
	
};
