package com.tc.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the guide web service (the real one is not available). It runs in-process on a
 * free loopback port. Device register, login and position and the Weibo post are only accepted
 * (sign-in and social services are not rebuilt); ratings are kept per application, type and POI
 * and answered with their real count and average; the plan check is PlanCheck.
 */
public class GuideServer {
	private final HttpServer server;
	private final Map<String, List<Integer>> marks = new HashMap<String, List<Integer>>();

	private GuideServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		HttpHandler accept = new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				form(exchange);
				reply(exchange, "<reply status=\"OK\"/>");
			}
		};
		server.createContext("/usersvcs/", accept);
		server.createContext("/weibosvcs/", accept);
		server.createContext("/marksvcs/mark", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				reply(exchange, rating(marksOf(form(exchange)), ""));
			}
		});
		PlanCheck.install(server);
		server.createContext("/marksvcs/comment", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> form = form(exchange);
				List<Integer> list = marksOf(form);
				synchronized (marks) {
					list.add(Integer.parseInt(form.get("mark")));
				}
				reply(exchange, rating(list, " status=\"OK\""));
			}
		});
		server.start();
	}

	public static GuideServer start() throws IOException {
		return new GuideServer();
	}

	/**
	 * The address to put in TCData.SERVER_URL.
	 */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private List<Integer> marksOf(Map<String, String> form) {
		String key = form.get("application") + "/" + form.get("type") + "/" + form.get("id");
		synchronized (marks) {
			List<Integer> list = marks.get(key);
			if (list == null) {
				marks.put(key, list = new ArrayList<Integer>());
			}
			return list;
		}
	}

	private String rating(List<Integer> list, String status) {
		synchronized (marks) {
			float sum = 0;
			for (int mark : list) {
				sum += mark;
			}
			return "<reply" + status + " count=\"" + list.size() + "\" average=\""
					+ (list.isEmpty() ? 0 : sum / list.size()) + "\"/>";
		}
	}

	static byte[] body(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(body(exchange), "UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	static void reply(HttpExchange exchange, String xml) throws IOException {
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
