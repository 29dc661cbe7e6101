/*
 * Static wrapper around one shared AsyncHttpClient. Each get or post prefixes the relative string
 * with the fixed base URL, hands the request and handler to the client, then logs the full URL and
 * any parameters.
 */
package com.calmezo.net;

import android.content.Context;

import com.calmezo.utils.DWLog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class ApiHttpClient {
	
	private static AsyncHttpClient client = new AsyncHttpClient();
	private static String API_URL = "http://api.service.example:8383/?";

	static{
		// Runs once at class load, so every request made through these methods uses the 20000 ms
		// timeout.
		client.setTimeout(20000);
	}
	
	public static AsyncHttpClient getHttpClient(){
		return client;
	}
	
	public static void cancelAll(Context context){
		// The true flag lets requests that are already running be interrupted.
		client.cancelRequests(context, true);
	}
	
	/**
	 * 
	 * @param urlString 请求地址
	 * @param res 返回结果处理
	 */
	public static void get(String urlString, AsyncHttpResponseHandler res){
		client.get(getAbsoluteUrl(urlString), res);
		logParams(urlString);
	}
	
	/**
	 * 
	 * @param urlString  请求地址
	 * @param params   请求参数
	 * @param res   返回结果处理
	 */
	public static void get(String urlString, RequestParams params, AsyncHttpResponseHandler res){
		client.get(getAbsoluteUrl(urlString), params, res);
		logParams(urlString,params);
	}
	
	/**
	 * 
	 * @param urlString  请求地址
	 * @param params   请求参数
	 * @param res   返回结果处理
	 */
	public static void post(String urlString, RequestParams params, AsyncHttpResponseHandler res){
		client.post(getAbsoluteUrl(urlString), params,res);
		logParams(urlString,params);
	}
	
	/**
	 * 
	 * @param urlString  请求地址
	 * @param res    返回处理结果
	 */
	public static void post(String urlString, AsyncHttpResponseHandler res){
		client.post(getAbsoluteUrl(urlString), res);
		logParams(urlString);
	}
	
	/**
	 * 
	 * @param relativeUrl   部分连接
	 * @return  拼接之后的连接
	 */
	private static String getAbsoluteUrl(String relativeUrl){
		// The base ends with '?', so the argument becomes the query string; for example, "a=1" is
		// appended directly after the '?'.
		return API_URL+relativeUrl;
	}
	
	/**
	 * 
	 * @param urlString    连接地址
	 * @param params     请求参数
	 */
	private static void logParams(String urlString,RequestParams params){
		DWLog.i("logParams", getAbsoluteUrl(urlString)+params.toString());
	}
	
	private static void logParams(String urlString){
		DWLog.i("logParams", getAbsoluteUrl(urlString));
	}
}
