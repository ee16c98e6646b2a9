/*
 * Declares GET and POST send operations that return a BaseResponser, plus a helper that joins a
 * parameter map into a string.
 */
package com.elneren.services.request;

import com.elneren.services.response.BaseResponser;

import java.util.Map;

public interface IRequesterTools {

	public BaseResponser sendGetRequest(String url, int clId, String cmd);

	public BaseResponser sendPostRequest(String url, String params, int clId,
			String cmd);

	public String paramsAppend(Map<String, String> params);

}
