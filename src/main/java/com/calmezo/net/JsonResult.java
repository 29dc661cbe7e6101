/*
 * Parses a server envelope with Gson into three strings, flattening status, msg and data through
 * text(). Input that is not a JSON object, including malformed text, yields null rather than an
 * exception.
 */
package com.calmezo.net;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 服务器返回结果：{"status":"1","msg":"…","data":…}
 * data为对象或数组时是它的JSON文本，为字符串或数字时是它的值，没有或为null时是""
 */
public class JsonResult {
	private String status;
	private String msg;
	private String data;

	/**
	 * @return 解析失败时为null
	 */
	public static JsonResult getJsonResult(String json) {
		try {
			JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
			JsonResult jr = new JsonResult();
			jr.status = text(obj.get("status"));
			jr.msg = text(obj.get("msg"));
			jr.data = text(obj.get("data"));
			return jr;
		} catch (Exception e) {
			return null;
		}
	}

	private static String text(JsonElement e) {
		if (e == null || e.isJsonNull()) {
			return "";
		}
		// Primitives yield raw values, so "status":1 becomes "1"; objects and arrays come back as
		// their JSON text.
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	public String getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public String getData() {
		return data;
	}
}
