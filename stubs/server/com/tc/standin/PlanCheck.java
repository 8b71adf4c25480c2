package com.tc.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import selmemex.exp.lex.DateExpParser;
import selmemex.exp.lex.SymbolException;

/**
 * STAND-IN for the plan check of the guide web service, part of GuideServer. It takes the plan
 * XML posted as the multipart field "planxml" and answers the problems it finds, each as "text:level":
 * an item that is closed when the plan has it (its opening times, a date expression, checked at
 * the hour of its section on the day's date) is an error (1); an item planned a second time is a
 * warning (2). Plans without dates are only checked for repeats.
 */
class PlanCheck implements HttpHandler {
	/**
	 * The hour each of a day's five sections stands for: morning, noon, afternoon, evening, night.
	 */
	private static final int[] SECTION_HOURS = { 10, 12, 15, 18, 20 };

	static void install(HttpServer server) {
		server.createContext("/plansvcs/check", new PlanCheck());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		String boundary = "--" + type.replaceAll(".*boundary=([^;]+).*", "$1");
		String plan = null;
		for (String part : new String(GuideServer.body(exchange), "UTF-8").split(boundary)) {
			if (part.contains("name=\"planxml\"")) {
				plan = part.substring(part.indexOf("\r\n\r\n") + 4, part.lastIndexOf("\r\n"));
			}
		}
		try {
			StringBuilder reply = new StringBuilder("<check>");
			for (Map.Entry<String, String> problem : check(plan).entrySet()) {
				String[] dayAndId = problem.getKey().split("/");
				reply.append("<problem day=\"").append(dayAndId[0]).append("\" id=\"")
						.append(dayAndId[1]).append("\" description=\"")
						.append(problem.getValue().replace("&", "&amp;").replace("\"", "&quot;")
								.replace("<", "&lt;")).append("\"/>");
			}
			GuideServer.reply(exchange, reply.append("</check>").toString());
		} catch (Exception e) {
			exchange.sendResponseHeaders(400, -1);
			exchange.close();
		}
	}

	/**
	 * The problems keyed by day number and item id.
	 */
	private static Map<String, String> check(String planXml) throws Exception {
		Element plan = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(planXml))).getDocumentElement();
		String begin = plan.getAttribute("begindate");
		Map<String, String> problems = new LinkedHashMap<String, String>();
		Set<String> planned = new HashSet<String>();
		NodeList days = plan.getElementsByTagName("day");
		for (int d = 0; d < days.getLength(); d++) {
			NodeList sections = ((Element) days.item(d)).getElementsByTagName("section");
			for (int s = 0; s < sections.getLength(); s++) {
				NodeList items = ((Element) sections.item(s)).getElementsByTagName("item");
				for (int i = 0; i < items.getLength(); i++) {
					Element item = (Element) items.item(i);
					String key = (d + 1) + "/" + item.getAttribute("id");
					String name = item.getAttribute("name");
					if (begin.length() > 0 && !open(item.getAttribute("times"), begin, d, s)) {
						problems.put(key, name + " 此时不开放:1");
					} else if (!planned.add(item.getAttribute("id")) && !problems.containsKey(key)) {
						problems.put(key, name + " 已经安排过:2");
					}
				}
			}
		}
		return problems;
	}

	private static boolean open(String times, String begin, int day, int section) throws Exception {
		Calendar at = Calendar.getInstance();
		at.setTime(new SimpleDateFormat("yyyy_MM_dd").parse(begin));
		at.add(Calendar.DAY_OF_MONTH, day);
		at.set(Calendar.HOUR_OF_DAY, SECTION_HOURS[section]);
		try {
			return DateExpParser.getInstance().parse(times).execute(at.getTime());
		} catch (SymbolException e) {
			// times that cannot be read are not judged
			return true;
		}
	}
}
