/*
 * JSON model of a log reply: in fromJSON, Gson fills error and message by field name, and toJSON
 * serialises the same fields back.
 */
package com.prisalor.netlog;

import com.google.gson.Gson;

public class NetLogResultMain {
	private String error;
	private NetLogResultMessage message;
	
	public static NetLogResultMain fromJSON(String json) {
		return new Gson().fromJson(json, NetLogResultMain.class);
	}
	
	public String getError() {
		return error;
	}
	
	public NetLogResultMessage getMessage() {
		return message;
	}
	
	public void setError(String error) {
		this.error = error;
	}
	
	public void setMessage(NetLogResultMessage message) {
		this.message = message;
	}
	
	public String toJSON() {
		return new Gson().toJson(this);
	}
}
