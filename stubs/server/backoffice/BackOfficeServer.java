// Stand-in for the shop's back-office server, which is not here. A plain JDK program on
// 127.0.0.1 that serves what the app asks of it:
//   GET  /servlet/fwd.pos.ProductList          products.json from the data folder
//   GET  /servlet/fwd.pos.UserList             users.json from the data folder
//   POST /servlet/fwd.pos.GetTransactionsData  appends the posted sales to received/transactions.jsonl
//   POST /servlet/fwd.pos.SaveCustomerData     appends the posted customer to received/customers.jsonl
//   GET  /images/<productId>.png               images/<productId>.png from the data folder, else 404
// Run: java stubs/server/backoffice/BackOfficeServer.java 18080 [dataFolder] [receivedFolder]
package backoffice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BackOfficeServer {

	/** Every request seen, as "METHOD /path", oldest first. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	private final Path data;
	private final Path received;
	private HttpServer server;

	public BackOfficeServer(Path data, Path received) {
		this.data = data;
		this.received = received;
	}

	public static void main(String[] args) throws IOException {
		Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server");
		Path received = Paths.get(args.length > 2 ? args[2] : data.resolve("received").toString());
		new BackOfficeServer(data, received).start(Integer.parseInt(args[0]));
		System.out.println("Back-office stand-in on http://127.0.0.1:" + args[0] + "/");
	}

	public BackOfficeServer start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", this::handle);
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		requests.add(method + " " + path);
		System.out.println(method + " " + path);
		try (InputStream in = exchange.getRequestBody()) {
			byte[] body = in.readAllBytes();
			if ("GET".equals(method) && "/servlet/fwd.pos.ProductList".equals(path)) {
				sendFile(exchange, data.resolve("products.json"), "application/json");
			} else if ("GET".equals(method) && "/servlet/fwd.pos.UserList".equals(path)) {
				sendFile(exchange, data.resolve("users.json"), "application/json");
			} else if ("POST".equals(method) && "/servlet/fwd.pos.GetTransactionsData".equals(path)) {
				store(exchange, "transactions.jsonl", body);
			} else if ("POST".equals(method) && "/servlet/fwd.pos.SaveCustomerData".equals(path)) {
				store(exchange, "customers.jsonl", body);
			} else if ("GET".equals(method) && path.matches("/images/[A-Za-z0-9_-]+\\.png")) {
				sendFile(exchange, data.resolve("images").resolve(path.substring("/images/".length())), "image/png");
			} else {
				send(exchange, 404, "text/plain", "Not found\n".getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	/** Appends the posted JSON as one line and answers with what was stored. */
	private void store(HttpExchange exchange, String file, byte[] body) throws IOException {
		String line = new String(body, StandardCharsets.UTF_8).replace("\r", "").replace("\n", " ").trim();
		Files.createDirectories(received);
		synchronized (this) {
			Files.write(received.resolve(file), (line + "\n").getBytes(StandardCharsets.UTF_8),
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		}
		String answer = "{\"status\":\"OK\",\"stored\":" + (line.isEmpty() ? "null" : line) + "}";
		send(exchange, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
	}

	private void sendFile(HttpExchange exchange, Path file, String type) throws IOException {
		if (Files.isRegularFile(file)) {
			send(exchange, 200, type, Files.readAllBytes(file));
		} else {
			send(exchange, 404, "text/plain", "Not found\n".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
