/*
 * Stand-in for the studio's score server (http://www.gamestudio.example/backend/...), which can't be
 * had here: a small HTTP server on loopback, built on the JDK's com.sun.net.httpserver.
 * - /backend/scoresubmission.asp?game=&name=&score=&series=&email=&country= keeps the submission;
 * - /backend/scoreretrieval.asp?game=&series= answers with the kept scores of that game and series,
 *   highest first, one "name<TAB>score" line each.
 * The game's URLs stay as written: the JVM's proxy setting (-Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=N) sends them here. main() starts it on that port, then opens MicroEmulator's
 * phone window with its arguments.
 */
package scoreserver;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class ScoreServer
{
	private final HttpServer server;
	private final List<Map<String, String>> kept = new ArrayList<Map<String, String>>();

	private ScoreServer(int port) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/backend/scoresubmission.asp", exchange -> {
			Map<String, String> submission = query(exchange);
			Integer.parseInt(submission.get("score"));
			synchronized (kept)
			{
				kept.add(submission);
			}
			answer(exchange, "OK\n");
		});
		server.createContext("/backend/scoreretrieval.asp", exchange -> {
			Map<String, String> request = query(exchange);
			List<Map<String, String>> scores = new ArrayList<Map<String, String>>();
			synchronized (kept)
			{
				for (Map<String, String> submission : kept)
				{
					if (submission.get("game").equals(request.get("game"))
						&& submission.get("series").equals(request.get("series")))
					{
						scores.add(submission);
					}
				}
			}
			scores.sort((a, b) -> Integer.parseInt(b.get("score")) - Integer.parseInt(a.get("score")));
			StringBuilder text = new StringBuilder();
			for (Map<String, String> score : scores)
			{
				text.append(score.get("name")).append('\t').append(score.get("score")).append('\n');
			}
			answer(exchange, text.toString());
		});
		server.start();
	}

	public static ScoreServer start(int port) throws IOException
	{
		return new ScoreServer(port);
	}

	public void stop()
	{
		server.stop(0);
	}

	private static Map<String, String> query(HttpExchange exchange) throws UnsupportedEncodingException
	{
		Map<String, String> values = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : (query == null ? "" : query).split("&"))
		{
			int equals = pair.indexOf('=');
			if (equals > 0)
			{
				// the game sends its series with a '+' behind it
				values.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8").trim());
			}
		}
		return values;
	}

	private static void answer(HttpExchange exchange, String text) throws IOException
	{
		byte[] body = text.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws Exception
	{
		start(Integer.getInteger("http.proxyPort").intValue());
		Class.forName("org.microemu.app.Main").getMethod("main", String[].class).invoke(null, (Object) args);
	}
}
