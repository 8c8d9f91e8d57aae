// Stand-in for Leanplum's server (a game's server, not rebuilt here): an HTTP server on this
// machine that keeps each request it gets and answers every one of them as done, so that the SDK's
// start and variable downloads complete. Point the SDK at it with Leanplum.setApiConnectionSettings
// ("localhost:" + get_port(), "api", false).
package com.leanplum.standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LeanplumServer
{
	private static final Pattern REQUEST_ID = Pattern.compile("\"reqId\":\"([^\"]+)\"");

	private final HttpServer m_server;
	private final List<String> m_requests = new ArrayList<String>();

	public LeanplumServer() throws IOException
	{
		m_server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		m_server.createContext("/", exchange -> {
			String body = URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8");
			synchronized (m_requests)
			{
				m_requests.add(body);
			}
			StringJoiner answers = new StringJoiner(",", "{\"response\":[", "]}");
			Matcher id = REQUEST_ID.matcher(body);
			while (id.find())
			{
				answers.add("{\"success\":true,\"reqId\":\"" + id.group(1) + "\"}");
			}
			byte[] bytes = answers.toString().getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		m_server.start();
	}

	public int get_port()
	{
		return m_server.getAddress().getPort();
	}

	/** The bodies of the requests received so far. */
	public List<String> get_requests()
	{
		synchronized (m_requests)
		{
			return new ArrayList<String>(m_requests);
		}
	}

	public void stop()
	{
		m_server.stop(0);
	}
}
