// Stand-in for the app's data service, which can't be had here: answers its form POSTs from the JSON lines in this folder's .txt files (reread on each request) and serves this folder's files by GET.
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public class DataService {
	// Listens where config.properties' DataServiceApi points; args[0] may name another data folder.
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
	static String answer(String body, Path dir) throws Exception {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			String[] nameValue = pair.split("=", 2);
			form.put(URLDecoder.decode(nameValue[0], UTF_8), URLDecoder.decode(nameValue.length > 1 ? nameValue[1] : "", UTF_8));
		}
		String command = String.valueOf(form.get("c"));
		switch (command) {
		case "getrecommendlist":
			return "{\"RecommendList\":[" + String.join(",", Files.readAllLines(dir.resolve("recommend.txt"))) + "]}";
		case "getversion":
			return "{\"Version\":" + Files.readAllLines(dir.resolve("version.txt")).get(0) + "}";
		case "getarticlelist":
		case "getnewarticlecount":
			// Newest first; type 0 (the home page) lists every type.
			String type = form.get("typeId"), after = form.getOrDefault("date", "0");
			List<String> articles = Files.readAllLines(dir.resolve("articles.txt"));
			articles.removeIf(article -> !(type.equals("0") || type.equals(field(article, "type"))) || field(article, "date").compareTo(after) <= 0);
			articles.sort((a, b) -> field(b, "date").compareTo(field(a, "date")));
			return command.equals("getarticlelist") ? "{\"ArticleList\":[" + String.join(",", articles) + "]}"
					: "{\"ArticleCount\":{\"newArticleCount\":" + articles.size() + "}}";
		default:
			throw new IllegalArgumentException("unknown command " + command);
		}
	}

	static String field(String json, String name) {
		Matcher value = Pattern.compile("\"" + name + "\":\"?([^\",}]*)").matcher(json);
		return value.find() ? value.group(1) : "";
	}
}
