// Stand-in for the exchange-rate web service (Yahoo YQL yahoo.finance.xchange) that
// CurrencyConverter asks: a loopback HTTP server answering from a table of rates set with put().
package com.welsalor.cug.stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * A test starts it, points the app at it and stops it:
 *
 *	RatesServer server = new RatesServer();
 *	server.put("EURUSD", 1.1);
 *	server.start();
 *	System.setProperty("rates.url", server.getUrl());
 *	...
 *	server.stop();
 *
 * The pair is read from the query the app sends: q=select * from yahoo.finance.xchange
 * where pair in ("EURUSD"). A known pair is answered with
 * {"query":{"results":{"rate":{"id":"EURUSD","Rate":"1.1"}}}}, an unknown one with
 * "Rate":"N/A", which the app does not parse as a number and so treats as no rate.
 */
public class RatesServer {
	private static final Pattern PAIR = Pattern.compile("pair\\s+in\\s+\\(\\s*\"([^\"]*)\"");

	private Map<String, Double> rates = new ConcurrentHashMap<String, Double>();
	private AtomicInteger requests = new AtomicInteger();
	private HttpServer server;

	// pair is from + to, e.g. "EURUSD"
	public void put(String pair, double rate) {
		rates.put(pair, rate);
	}

	// Binds 127.0.0.1 on any free port.
	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		server.start();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	// The base URL to put in the "rates.url" property; the app adds the query.
	public String getUrl() {
		return "http://127.0.0.1:" + port() + "/v1/public/yql";
	}

	// How many requests were answered, to tell whether the app went to the server.
	public int getRequestCount() {
		return requests.get();
	}

	private void answer(HttpExchange exchange) throws IOException {
		requests.incrementAndGet();
		String pair = pairOf(exchange.getRequestURI().getRawQuery());
		int status;
		String body;
		if (pair == null) {
			status = 400;
			body = "{\"error\":{\"description\":\"no pair in query\"}}";
		} else {
			Double rate = rates.get(pair);
			String st = rate == null ? "N/A" : String.valueOf(rate);
			status = 200;
			body = "{\"query\":{\"results\":{\"rate\":{\"id\":\"" + pair + "\",\"Rate\":\"" + st + "\"}}}}";
		}
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	// The pair named in the q parameter, or null if there is none.
	private static String pairOf(String rawQuery) throws UnsupportedEncodingException {
		if (rawQuery == null) {
			return null;
		}
		for (String param : rawQuery.split("&")) {
			if (param.startsWith("q=")) {
				Matcher m = PAIR.matcher(URLDecoder.decode(param.substring(2), "UTF-8"));
				if (m.find()) {
					return m.group(1);
				}
			}
		}
		return null;
	}
}
