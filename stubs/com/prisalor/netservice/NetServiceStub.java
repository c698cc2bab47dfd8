package com.prisalor.netservice;

import com.prisalor.netlog.NetLogResultMain;
import com.prisalor.netlog.NetLogResultMessage;
import com.prisalor.netlog.NetLogger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the web service behind NetBackup and NetLogger (stubs/): backups kept in memory per
 * email and id, and the usage log checked with NetLogger.getChecksum and recorded. Start it with
 * its main method and a port, then point the app at it with -Dnetservice.url=http://127.0.0.1:PORT.
 */
public class NetServiceStub {
	private final HttpServer server;
	private final Map<String, String> backups = new ConcurrentHashMap<String, String>();
	private final List<Map<String, String>> logEntries = new ArrayList<Map<String, String>>();
	private NetLogResultMessage message;
	private int nextId = 1000;

	public NetServiceStub(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/backup/create", exchange -> {
			Map<String, String> form = parse(new String(read(exchange.getRequestBody()), "UTF-8"));
			String email = form.get("email"), data = form.get("data");
			if (email == null || email.isEmpty()) answer(exchange, "ERROR: no email");
			else if (data == null || data.isEmpty()) answer(exchange, "ERROR: no data");
			else {
				String id;
				synchronized (this) {
					id = String.valueOf(nextId++);
				}
				backups.put(email + "\n" + id, data);
				answer(exchange, id + "\n");
			}
		});
		server.createContext("/backup/retrieve", exchange -> {
			Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
			String data = backups.get(query.get("email") + "\n" + query.get("id"));
			answer(exchange, data == null ? "" : data);
		});
		server.createContext("/log", exchange -> {
			Map<String, String> q = parse(exchange.getRequestURI().getRawQuery());
			int protocol = Integer.parseInt(q.getOrDefault("protocol", "0"));
			String checksum = NetLogger.getChecksum(protocol, q.get("app"), q.get("appmodification"), q.get("appversion"), q.get("timezone"),
					q.get("timestamp"), q.get("firstlaunch"), q.get("locale"), q.get("manufacturer"), q.get("devicemodel"), q.get("osversion"),
					q.get("sdk"), q.get("deviceid"), "", q.get("skin"));
			NetLogResultMain result = new NetLogResultMain();
			if (!checksum.equals(q.get("checksum"))) result.setError("Wrong checksum");
			else {
				synchronized (logEntries) {
					logEntries.add(q);
				}
				result.setMessage(message);
			}
			answer(exchange, result.toJSON());
		});
		server.start();
	}

	public static void main(String[] args) throws IOException {
		NetServiceStub stub = new NetServiceStub(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Service stand-in at " + stub.url());
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The message that the next valid log answers with, or null for none. */
	public void setMessage(String key, String url) {
		message = new NetLogResultMessage();
		message.setKey(key);
		message.setUrl(url);
	}

	public List<Map<String, String>> logEntries() {
		synchronized (logEntries) {
			return new ArrayList<Map<String, String>>(logEntries);
		}
	}

	public void stop() {
		server.stop(0);
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	private static Map<String, String> parse(String form) throws UnsupportedEncodingException {
		Map<String, String> fields = new HashMap<String, String>();
		if (form == null) return fields;
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			fields.put(URLDecoder.decode(name, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return fields;
	}

	private static void answer(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
