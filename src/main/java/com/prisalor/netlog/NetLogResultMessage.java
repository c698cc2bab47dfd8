package com.prisalor.netlog;

/**
 * Gson mapping of the "message" object in the log server's JSON reply; field names must match the
 * JSON keys.
 */
public class NetLogResultMessage {
	/**
	 * Gson fills these fields by name, so a renamed field stays null after parsing.
	 */
	private String key;
	private String url;
	
	public String getKey() {
		return key;
	}
	
	public String getUrl() {
		return url;
	}
	
	public void setKey(String key) {
		this.key = key;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
}
