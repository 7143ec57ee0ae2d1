/*
 * Stand-in for the remote computation scheduler (CRC), an outside server that hands fault-tree
 * computations to other machines and can't be had here. It answers, on 127.0.0.1 only, the
 * HTTP endpoints that the client com.ralrolin.cecilia.crc.client.CRCSchedulerUtil calls (replies
 * in java.util.Properties form, key=value a line):
 *   GET  memory/max                         maxMemory=<memory>
 *   POST computations?grouped=true|false    id, groupId (the id itself when grouped), sftp=false
 *   PUT  computations/{id}/input?name=...   the input file (read and dropped)
 *   POST computations/{id}/launch?engine=...&memory=...   the command (read and dropped)
 *   POST computations/{id}/mel              target=command lines: target=id of a new child
 *   GET  computations/status?ids=1,2        id=STATUS
 *   GET  computations/{id}                  id, groupId, status, engine, sftp, zipMode, errorCode,
 *                                           creationDate, endDate
 *   GET  computations/{id}/result           the result file: always empty
 *   POST computations/{id}/abort, groups/{id}/abort, computations/{id}/end
 * No real scheduling and no engine: a launched computation is at once reported finished
 * (RESULT_RECEIVED_FROM_MANAGER) with an empty result, or, started with "refuse", every launch
 * is refused (HTTP 503). Unknown computations give HTTP 404.
 * Usage: java -cp <jar> scheduler.SchedulerStandIn <port> [base path, default /crc]
 *        [accept|refuse, default accept] [max memory, default 64]
 * The program then takes -Dcecilia.remote.computation.scheduler.url.base=http://127.0.0.1:<port>/crc
 */
package scheduler;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

public class SchedulerStandIn {

	/** One computation as the stand-in keeps it. */
	private static class Comput {
		final long id;
		final Long groupId;
		final long creation = System.currentTimeMillis();
		String status = "REQUEST_INITIALIZED";
		String engine = "";
		long end;

		Comput(long id, Long groupId) {
			this.id = id;
			this.groupId = groupId;
		}
	}

	private final Map<Long, Comput> _computations = new LinkedHashMap<>();
	private final AtomicLong _nextId = new AtomicLong(1);
	private final boolean _refuse;
	private final int _maxMemory;
	private final String _base;
	private HttpServer _server;

	public SchedulerStandIn(String base, boolean refuse, int maxMemory) {
		_base = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
		_refuse = refuse;
		_maxMemory = maxMemory;
	}

	/** Starts the server on 127.0.0.1:port (0: any free port); @return the port. */
	public int start(int port) throws IOException {
		_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		_server.createContext(_base + "/", this::handle);
		_server.start();
		return _server.getAddress().getPort();
	}

	public void stop() {
		_server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: SchedulerStandIn <port> [base path] [accept|refuse] [max memory]");
			System.exit(2);
		}
		SchedulerStandIn standIn = new SchedulerStandIn(args.length > 1 ? args[1] : "/crc",
				args.length > 2 && args[2].equals("refuse"), args.length > 3 ? Integer.parseInt(args[3]) : 64);
		int port = standIn.start(Integer.parseInt(args[0]));
		System.out.println("Scheduler stand-in on http://127.0.0.1:" + port + standIn._base);
	}

	// ------------------------------------------------------------------ requests

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String[] path = uri.getPath().substring(_base.length() + 1).split("/");
			Map<String, String> query = query(uri.getRawQuery());
			String body;
			try (InputStream in = ex.getRequestBody()) {
				body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			String method = ex.getRequestMethod();
			synchronized (this) {
				answer(ex, method, path, query, body);
			}
		} catch (RuntimeException e) {
			reply(ex, 400, e.toString());
		} finally {
			ex.close();
		}
	}

	private void answer(HttpExchange ex, String method, String[] path, Map<String, String> query, String body)
			throws IOException {
		if (method.equals("GET") && path.length == 2 && path[0].equals("memory") && path[1].equals("max")) {
			reply(ex, 200, "maxMemory=" + _maxMemory + "\n");
			return;
		}
		if (path[0].equals("groups") && path.length == 3 && path[2].equals("abort") && method.equals("POST")) {
			long group = Long.parseLong(path[1]);
			for (Comput c : _computations.values())
				if (c.groupId != null && c.groupId == group)
					finish(c, "REQUEST_ABORTED");
			reply(ex, 200, "");
			return;
		}
		if (!path[0].equals("computations")) {
			reply(ex, 404, "unknown request");
			return;
		}
		if (path.length == 1 && method.equals("POST")) {
			long id = _nextId.getAndIncrement();
			Comput c = new Comput(id, "true".equals(query.get("grouped")) ? Long.valueOf(id) : null);
			_computations.put(id, c);
			reply(ex, 200, "id=" + id + "\ngroupId=" + (c.groupId == null ? "" : c.groupId) + "\nsftp=false\n");
			return;
		}
		if (path.length == 2 && path[1].equals("status") && method.equals("GET")) {
			StringBuilder sb = new StringBuilder();
			String ids = query.getOrDefault("ids", "");
			for (String s : ids.split(",")) {
				if (s.isEmpty())
					continue;
				Comput c = _computations.get(Long.valueOf(s.trim()));
				if (c != null)
					sb.append(c.id).append('=').append(c.status).append('\n');
			}
			reply(ex, 200, sb.toString());
			return;
		}
		Comput c = _computations.get(Long.valueOf(path[1]));
		if (c == null) {
			reply(ex, 404, "unknown computation " + path[1]);
			return;
		}
		String action = path.length > 2 ? path[2] : "";
		switch (method + " " + action) {
		case "GET ":
			reply(ex, 200, "id=" + c.id + "\ngroupId=" + (c.groupId == null ? "" : c.groupId) + "\nstatus=" + c.status
					+ "\nengine=" + c.engine + "\nsftp=false\nzipMode=false\nerrorCode=\ncreationDate=" + c.creation
					+ "\nendDate=" + (c.end == 0 ? "" : Long.toString(c.end)) + "\n");
			return;
		case "PUT input":
			c.status = "REQUEST_READY_TO_LAUNCH";
			reply(ex, 200, "");
			return;
		case "POST launch":
			if (_refuse) {
				reply(ex, 503, "no computation manager (stand-in started with refuse)");
				return;
			}
			c.engine = query.getOrDefault("engine", "");
			finish(c, "RESULT_RECEIVED_FROM_MANAGER");
			reply(ex, 200, "");
			return;
		case "POST mel": {
			if (_refuse) {
				reply(ex, 503, "no computation manager (stand-in started with refuse)");
				return;
			}
			Properties targets = new Properties();
			targets.load(new StringReader(body));
			StringBuilder sb = new StringBuilder();
			for (String target : targets.stringPropertyNames()) {
				long id = _nextId.getAndIncrement();
				Comput child = new Comput(id, c.groupId != null ? c.groupId : Long.valueOf(c.id));
				child.engine = c.engine;
				finish(child, "RESULT_RECEIVED_FROM_MANAGER");
				_computations.put(id, child);
				Properties line = new Properties();
				line.setProperty(target, Long.toString(id));
				sb.append(lineOf(line));
			}
			reply(ex, 200, sb.toString());
			return;
		}
		case "GET result":
			reply(ex, 200, "");
			return;
		case "POST abort":
			finish(c, "REQUEST_ABORTED");
			reply(ex, 200, "");
			return;
		case "POST end":
			finish(c, "REQUEST_ENDED");
			reply(ex, 200, "");
			return;
		default:
			reply(ex, 404, "unknown request");
		}
	}

	private static void finish(Comput c, String status) {
		c.status = status;
		c.end = System.currentTimeMillis();
	}

	/** One key=value line in Properties form (keys may hold any character). */
	private static String lineOf(Properties one) throws IOException {
		java.io.StringWriter w = new java.io.StringWriter();
		one.store(w, null);
		StringBuilder sb = new StringBuilder();
		for (String l : w.toString().split("\n"))
			if (!l.startsWith("#"))
				sb.append(l.trim()).append('\n');
		return sb.toString();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> map = new LinkedHashMap<>();
		if (raw == null)
			return map;
		for (String kv : raw.split("&")) {
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i);
			String v = i < 0 ? "" : kv.substring(i + 1);
			map.put(java.net.URLDecoder.decode(k, StandardCharsets.UTF_8), java.net.URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return map;
	}

	private static void reply(HttpExchange ex, int code, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0)
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
	}
}
