// Stand-in for the app's data service, which can't be had: answers from the JSON lines in this folder (reread on each request).
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public class DataService {
	public static void main(String[] args) throws Exception {
		Properties config = new Properties();
		config.load(new FileReader("src/main/assets/config.properties"));
		URI api = URI.create(config.getProperty("DataServiceApi"));
		Path dir = Paths.get(args.length > 0 ? args[0] : "stubs");
		HttpServer server = HttpServer.create(new InetSocketAddress(api.getHost(), api.getPort()), 0);
		server.createContext("/", exchange -> {
			int code = 200;
			byte[] body;
			try {
				String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
				body = exchange.getRequestMethod().equals("GET")
						? Files.readAllBytes(dir.resolve(exchange.getRequestURI().getPath().substring(1)))
						: answer(new String(exchange.getRequestBody().readAllBytes(), UTF_8), dir).replace("\":\"/", "\":\"" + base).getBytes(UTF_8);
			} catch (Exception e) {
				code = 500;
				body = e.toString().getBytes(UTF_8);
			}
			exchange.sendResponseHeaders(code, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.out.println("Data service listening at " + api);
	}

	// A value that starts with "/" names a file of this folder, and becomes its URL.
	static String answer(String form, Path dir) throws Exception {
		String command = param(form, "c");
		switch (command) {
		case "getrecommendlist":
			return "{\"RecommendList\":[" + String.join(",", Files.readAllLines(dir.resolve("recommend.txt"))) + "]}";
		case "getversion":
			return "{\"Version\":" + Files.readAllLines(dir.resolve("version.txt")).get(0) + "}";
		case "getarticlelist":
		case "getnewarticlecount":
			// Newest first; type 0 (the home page) lists every type.
			String type = param(form, "typeId"), after = command.equals("getarticlelist") ? "0" : param(form, "date");
			List<String> articles = Files.readAllLines(dir.resolve("articles.txt"));
			articles.removeIf(article -> !(type.equals("0") || type.equals(field(article, "type"))) || field(article, "date").compareTo(after) <= 0);
			articles.sort((a, b) -> field(b, "date").compareTo(field(a, "date")));
			return command.equals("getarticlelist") ? "{\"ArticleList\":[" + String.join(",", articles) + "]}"
					: "{\"ArticleCount\":{\"newArticleCount\":" + articles.size() + "}}";
		default:
			throw new IllegalArgumentException("unknown command " + command);
		}
	}

	static String param(String form, String name) {
		return URLDecoder.decode(find("(?:^|&)" + name + "=([^&]*)", form), UTF_8);
	}

	static String field(String json, String name) {
		return find("\"" + name + "\":\"?([^\",}]*)", json);
	}

	static String find(String regex, String text) {
		Matcher matcher = Pattern.compile(regex).matcher(text);
		return matcher.find() ? matcher.group(1) : "";
	}
}
