/*
 * Callback given the key and url of a message parsed from a log reply.
 */
package com.prisalor.netlog;

public interface NetLogMessageHandler {
	public void onMessageReceived(String key, String url);
}
