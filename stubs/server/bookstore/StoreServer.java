package bookstore;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stand-in for the store's server (bookstore.example, ebookstore.example, books.example and
 * their www hosts), which can't be had: every SOAP operation and REST path the app calls,
 * answered from catalogue.tsv and from what users do here (accounts, devices, reviews, progress,
 * deletions). Purchases and subscriptions start unpaid: the payment page never completes one,
 * and only the test-only requests under /test/ record one.
 *
 * Arguments: --data catalogue.tsv --keystore server.p12 --password pw [--port 443]
 * [--ready file: written "ok" once listening, else the reason] [--watch pid: exit with that process].
 */
public class StoreServer {

	static final String LOGIN_OK = "Login Successfully", EMAIL_INVALID = "Invalid Email", PASS_INVALID = "Invalid Password",
			INACTIVE_VERSION = "Inactive Version", LOGIN_LIMIT = "Login Limit", NO_RECORD = "No Record Found", SIGN_OUT = "Sign User Out";
	static final String UNLIMITED = "18";

	static class User {
		int id;
		String email, password, firstName, lastName;
		Set<String> devices = new LinkedHashSet<>();
		Set<Integer> purchased = new LinkedHashSet<>(), booked = new LinkedHashSet<>();
		Set<String> subscriptions = new LinkedHashSet<>();
		// books the store is still preparing for this user: 1 ready in 48 hours, 2 in a week
		Map<Integer, Integer> availability = new HashMap<>();
	}

	static class Review {
		String email, displayName, title, text;
		int rating;
	}

	final Catalogue catalogue;
	/**
	 * Accounts, devices, reviews, progress and orders live only in these in-memory maps and are
	 * lost when the process exits, whereas the real store keeps its users' accounts between
	 * sessions.
	 */
	final Map<String, User> usersByEmail = new HashMap<>();
	final Map<Integer, User> usersById = new HashMap<>();
	final Map<Integer, List<Review>> reviews = new HashMap<>();
	final Map<String, String> progress = new HashMap<>();
	final Map<Integer, String> orders = new HashMap<>();
	final Map<String, byte[]> files = new ConcurrentHashMap<>();
	int nextUserId = 1001, nextRefNum = 1000;

	StoreServer(Catalogue catalogue) {
		this.catalogue = catalogue;
	}

	public static void main(String[] args) throws Exception {
		Map<String, String> options = new HashMap<>();
		for (int i = 0; i + 1 < args.length; i += 2) {
			options.put(args[i], args[i + 1]);
		}
		Path ready = options.containsKey("--ready") ? Paths.get(options.get("--ready")) : null;
		int port = Integer.parseInt(options.getOrDefault("--port", "443"));
		System.setProperty("java.awt.headless", "true");
		StoreServer store = new StoreServer(new Catalogue(Paths.get(options.getOrDefault("--data", "stubs/server/catalogue.tsv"))));
		char[] password = options.getOrDefault("--password", "changeit").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(options.getOrDefault("--keystore", "target/server.p12"))) {
			keys.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);
		HttpsServer server;
		try {
			// The server listens on the loopback address only, so it answers requests from this
			// machine alone, unlike the store's public hosts.
			server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		} catch (BindException e) {
			String reason = "port " + port + " on 127.0.0.1 is taken (is another server running?): " + e.getMessage();
			System.err.println(reason);
			if (ready != null) {
				Files.write(ready, reason.getBytes(StandardCharsets.UTF_8));
			}
			System.exit(1);
			return;
		}
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", store::handle);
		server.start();
		System.out.println("store server listening on 127.0.0.1:" + port);
		if (options.containsKey("--watch")) {
			ProcessHandle parent = ProcessHandle.of(Long.parseLong(options.get("--watch"))).orElse(null);
			if (parent == null) {
				System.exit(0);
			}
			parent.onExit().thenRun(() -> System.exit(0));
		}
		if (ready != null) {
			Files.write(ready, "ok".getBytes(StandardCharsets.UTF_8));
		}
	}

	void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
			String soapAction = exchange.getRequestHeaders().getFirst("SOAPAction");
			if (soapAction != null) {
				soap(exchange, soapAction.replace("\"", ""));
			} else if (path.startsWith("/test/")) {
				send(exchange, 200, "text/plain", testOnly(path.substring(6), query));
			} else if (path.startsWith("/ebook_perapp_service/")) {
				String auth = exchange.getRequestHeaders().getFirst("Authorization");
				if (auth == null || !auth.startsWith("Basic ")) {
					send(exchange, 401, "text/plain", "authorization required");
				} else {
					String json = rest(path.substring(path.indexOf('/', 1) + 1), query);
					send(exchange, json == null ? 404 : 200, "application/json; charset=utf-8", json == null ? "not found" : json);
				}
			} else if (path.startsWith("/ebook_perapp/subscription_android_latest") || path.startsWith("/ebook_perapp/order_android_latest")) {
				send(exchange, 200, "text/html; charset=utf-8", paymentPage(query));
			} else {
				byte[] file = file(path);
				if (file == null) {
					send(exchange, 404, "text/plain", "not found");
				} else {
					send(exchange, 200, contentType(path), file);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e));
		}
	}

	static Map<String, String> query(String raw) {
		Map<String, String> query = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return query;
	}

	static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		boolean head = exchange.getRequestMethod().equals("HEAD");
		if (head) {
			exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
		}
		exchange.sendResponseHeaders(status, head ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			if (!head) {
				out.write(body);
			}
		}
	}

	// ---------------------------------------------------------------- SOAP

	void soap(HttpExchange exchange, String action) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes())).getDocumentElement();
		Element request = child(child(envelope, "Body"), null);
		String op = request.getLocalName();
		Map<String, String> p = new HashMap<>();
		for (Node n = request.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				p.put(n.getLocalName(), n.getTextContent());
			}
		}
		String result;
		if (!action.equals("http://tempuri.org/" + op)) {
			result = null;
		} else {
			synchronized (this) {
				result = operation(op, p, request);
			}
		}
		String body;
		int status = 200;
		if (result == null) {
			status = 500;
			body = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>Server did not recognize the value of HTTP Header SOAPAction: "
					+ escape(action) + ".</faultstring></soap:Fault>";
		} else {
			body = "<" + op + "Response xmlns=\"http://tempuri.org/\"><" + op + "Result>" + result + "</" + op + "Result></" + op + "Response>";
		}
		send(exchange, status, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ body + "</soap:Body></soap:Envelope>");
	}

	static Element child(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		return null;
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** One element; an empty value gives an empty element, which the client reads as anyType{}. */
	static String el(String name, Object value) {
		String text = value == null ? "" : value.toString();
		return text.isEmpty() ? "<" + name + "/>" : "<" + name + ">" + escape(text) + "</" + name + ">";
	}

	static int number(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** The result element's content for one operation; null for an operation this server does not have. */
	String operation(String op, Map<String, String> p, Element request) throws Exception {
		User user;
		Catalogue.Book book;
		switch (op) {
		case "CheckLogin": {
			user = usersByEmail.get(p.get("email"));
			String message;
			if (user == null) {
				message = EMAIL_INVALID;
			} else if (!user.password.equals(p.get("Password"))) {
				message = PASS_INVALID;
			} else if (!catalogue.versions.contains(p.get("version"))) {
				message = INACTIVE_VERSION;
			} else if (!signIn(user, p.get("device_id"))) {
				message = LOGIN_LIMIT;
			} else {
				return el("Msg", LOGIN_OK) + el("id", user.id);
			}
			return el("Msg", message) + el("id", 0);
		}
		case "Loginwithinfo":
			if (usersByEmail.containsKey(p.get("email"))) {
				return "0";
			}
			user = new User();
			user.id = nextUserId++;
			user.email = p.get("email");
			user.password = p.get("password");
			user.firstName = p.get("firstname");
			user.lastName = p.get("lastname");
			usersByEmail.put(user.email, user);
			usersById.put(user.id, user);
			signIn(user, p.get("device_id"));
			return String.valueOf(user.id);
		case "checkuser_partner": {
			String email = p.getOrDefault("email", "");
			return catalogue.partnerDomains.contains(email.substring(email.indexOf('@') + 1)) ? "1" : "0";
		}
		case "ChangePassword":
			user = usersByEmail.get(p.get("email"));
			if (user == null) {
				return "0";
			}
			if (!user.password.equals(p.get("OldPassword"))) {
				return "-2";
			}
			user.password = p.get("NewPassword");
			return "1";
		case "Signout":
			user = usersByEmail.get(p.get("email"));
			if (user == null) {
				return "0";
			}
			return user.devices.remove(p.get("deviceId")) ? "1" : "-2";
		case "OrderPurchasebooks":
			user = usersById.get(number(p.get("id")));
			if (user == null) {
				return "<Customer>" + el("Msg", SIGN_OUT) + "</Customer>";
			}
			return bookList("Customer", user.purchased, false, user);
		case "OrderPurchasebooksPerSubsc": {
			user = usersById.get(number(p.get("id")));
			if (user == null) {
				return "<Customer>" + el("Msg", SIGN_OUT) + "</Customer>";
			}
			String catid = p.get("catid");
			Set<Integer> ids = new LinkedHashSet<>();
			if (subscribed(user, catid)) {
				ids.addAll(unlimitedIds(catid));
			}
			return bookList("Customer", ids, false, user);
		}
		case "syncbookedbooks":
			user = usersById.get(number(p.get("userid")));
			return bookList("Book", user == null ? Set.of() : user.booked, true, user);
		case "GetBookCategories": {
			StringBuilder xml = new StringBuilder();
			for (Catalogue.Category category : catalogue.categories.values()) {
				boolean hasRows = category.code.equals("0") ? !catalogue.books.isEmpty()
						: catalogue.books.values().stream().anyMatch(b -> b.category.equals(category.code));
				xml.append("<Category>").append(el("catcode", category.code)).append(el("arcategory", category.arabic))
						.append(el("engcategory", category.english)).append(el("hasrows", hasRows)).append("</Category>");
			}
			return xml.toString();
		}
		case "GetBooksbyCategoryikitab": {
			List<String> codes = List.of(p.getOrDefault("codes", "").split(","));
			// 0 is every book; 18, the unlimited entry, the subscription catalogue
			return idList(catalogue.books.values().stream().filter(b -> codes.contains(b.category) || codes.contains("0") || (codes.contains(UNLIMITED) && b.unlimited))
					.map(b -> b.idautosub).collect(Collectors.toList()));
		}
		case "OrderPurchasebooksPerSubscid": {
			List<Integer> ids = unlimitedIds(p.get("catid"));
			int page = number(p.get("pages")), size = 50;
			if (page > 0) {
				ids = ids.subList(Math.min(ids.size(), (page - 1) * size), Math.min(ids.size(), page * size));
			}
			return idList(ids);
		}
		case "GetRecommendedbooks": {
			book = catalogue.books.get(number(p.get("idautosub")));
			String category = book == null ? "" : book.category;
			return idList(catalogue.books.values().stream().filter(b -> b.category.equals(category) && b != catalogue.books.get(number(p.get("idautosub"))))
					.map(b -> b.idautosub).collect(Collectors.toList()));
		}
		case "getreviews": {
			if (!catalogue.books.containsKey(number(p.get("bookidautosub")))) {
				return "<reviews>" + el("Msg", NO_RECORD) + "</reviews>";
			}
			List<Review> list = reviews.getOrDefault(number(p.get("bookidautosub")), List.of());
			int size = number(p.get("pagesize")), page = Math.max(1, number(p.get("pagenumber")));
			List<Review> shown = size <= 0 ? list : list.subList(Math.min(list.size(), (page - 1) * size), Math.min(list.size(), page * size));
			// a book without reviews: one row counting none
			if (shown.isEmpty()) {
				return "<reviews>" + el("totalcount", 0) + "</reviews>";
			}
			StringBuilder xml = new StringBuilder();
			for (Review review : shown) {
				xml.append("<reviews>").append(el("totalcount", list.size())).append(el("descp", review.text))
						.append(el("displayname", review.displayName)).append(el("rating", review.rating)).append(el("customeremail", review.email))
						.append("</reviews>");
			}
			return xml.toString();
		}
		case "addreview": {
			book = catalogue.books.get(number(p.get("bookidautosub")));
			int rating = number(p.get("rating"));
			if (book == null || !usersByEmail.containsKey(p.get("email")) || rating < 1 || rating > 5) {
				return "0";
			}
			Review review = new Review();
			review.email = p.get("email");
			review.displayName = p.get("displayname");
			review.title = p.get("reviewtitle");
			review.text = p.get("reviewdescp");
			review.rating = rating;
			reviews.computeIfAbsent(book.idautosub, k -> new ArrayList<>()).add(0, review);
			return "1";
		}
		case "updatebookdownloadedinfo":
			if (!usersById.containsKey(number(p.get("userid"))) || !catalogue.books.containsKey(number(p.get("bookidautosub")))) {
				return "0";
			}
			progress.put(number(p.get("userid")) + "/" + number(p.get("bookidautosub")), number(p.get("percent_read")) + ";" + number(p.get("time_read")));
			return "1";
		case "getCategoryIdsForUser":
			user = usersByEmail.get(p.get("email"));
			if (user == null || user.subscriptions.isEmpty()) {
				return "-1";
			}
			return user.subscriptions.stream().map(c -> el("int", c)).collect(Collectors.joining());
		case "deleteabook":
			user = usersById.get(number(p.get("userid")));
			return user != null && user.booked.remove(number(p.get("bookidautosub"))) ? "1" : "0";
		case "bookabook":
			user = usersById.get(number(p.get("userid")));
			book = catalogue.books.get(number(p.get("bookidautosub")));
			if (user == null || book == null || !book.unlimited || !subscribed(user, book.category)) {
				return "0";
			}
			user.booked.add(book.idautosub);
			return "1";
		case "createSubscriptionAndroid_latest2": {
			user = usersByEmail.get(p.get("email"));
			Double price = catalogue.plans.get(p.get("paymentType"));
			if (user == null || price == null) {
				return "refNum=-1;total=0;";
			}
			if (subscribed(user, p.get("catid"))) {
				return "refNum=2;total=0;";
			}
			int refNum = nextRefNum++;
			orders.put(refNum, "subscription to category " + p.get("catid") + " for " + user.email + ": " + price);
			return "refNum=" + refNum + ";total=" + price + ";";
		}
		case "createOrderAndroidAudi_latest": {
			user = usersByEmail.get(p.get("email"));
			if (user == null) {
				return "refNum=-1;Hash=;";
			}
			List<String> ids = new ArrayList<>();
			Element books = child(request, "books");
			for (Node n = books == null ? null : books.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					ids.add(n.getTextContent());
				}
			}
			Set<Integer> ordered = new LinkedHashSet<>();
			double total = 0;
			for (String id : ids) {
				Catalogue.Book b = catalogue.books.get(number(id));
				if (b == null) {
					return "refNum=-1;Hash=;";
				}
				ordered.add(b.idautosub);
				total += b.price;
			}
			if (user.purchased.containsAll(ordered)) {
				return "refNum=2;Hash=;";
			}
			int refNum = nextRefNum++;
			orders.put(refNum, "books " + ids + " for " + user.email + ": " + p.get("total"));
			// a free order has nothing to pay: its books are the user's at once
			if (total == 0) {
				user.purchased.addAll(ordered);
			}
			byte[] hash = MessageDigest.getInstance("SHA-256").digest((refNum + ";" + user.email + ";" + p.get("total")).getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (int i = 0; i < 8; i++) {
				hex.append(String.format("%02x", hash[i]));
			}
			return "refNum=" + refNum + ";Hash=" + hex + ";";
		}
		default:
			return null;
		}
	}

	boolean signIn(User user, String device) {
		if (!user.devices.contains(device) && user.devices.size() >= catalogue.deviceLimit) {
			return false;
		}
		user.devices.add(device);
		return true;
	}

	static boolean subscribed(User user, String catid) {
		return user.subscriptions.contains(catid) || user.subscriptions.contains(UNLIMITED);
	}

	/** The subscription catalogue's books of a category; 18 gives all of them. */
	List<Integer> unlimitedIds(String catid) {
		return catalogue.books.values().stream().filter(b -> b.unlimited && (UNLIMITED.equals(catid) || b.category.equals(catid)))
				.map(b -> b.idautosub).collect(Collectors.toList());
	}

	static String idList(List<Integer> ids) {
		return ids.stream().map(id -> "<Book>" + el("idautosub", id) + "</Book>").collect(Collectors.joining());
	}

	/** Full book records under one element name each, or that element holding Msg when there are none. */
	String bookList(String name, Set<Integer> ids, boolean booked, User user) {
		if (ids.isEmpty()) {
			return "<" + name + ">" + el("Msg", NO_RECORD) + "</" + name + ">";
		}
		StringBuilder xml = new StringBuilder();
		for (int id : ids) {
			Catalogue.Book book = catalogue.books.get(id);
			xml.append('<').append(name).append('>').append(el("id", book.id)).append(el("title", book.title)).append(el("author", book.author))
					.append(el("password", book.password)).append(el("ImagePath", Catalogue.coverUrl(book))).append(el("rdate", book.date))
					.append(el(booked ? "Url" : "url", Catalogue.fileUrl(book))).append(el("itemformat", book.format))
					.append(el("lang", Catalogue.lang(book))).append(el("idautosub", book.idautosub))
					.append(el(booked ? "description" : "descp", book.description)).append(el("available", user == null ? 0 : user.availability.getOrDefault(id, 0)))
					.append(el("partcount", Catalogue.partCount(book))).append("</").append(name).append('>');
		}
		return xml.toString();
	}

	// ---------------------------------------------------------------- REST

	/** The JSON for one path under ebook_perapp_service/, or null when there is none. */
	synchronized String rest(String path, Map<String, String> query) {
		List<Catalogue.Book> books = new ArrayList<>(catalogue.books.values());
		switch (path) {
		case "Book/GetLatestBookikitab":
			books.sort(Comparator.comparing((Catalogue.Book b) -> date(b.date)).reversed());
			return ids(books);
		case "Book/GetBestSellerBookikitab":
			books.sort(Comparator.comparing(this::sales).reversed());
			return ids(books);
		case "Book/GetAllfreeBooksikitab":
			return ids(books.stream().filter(b -> b.price == 0).collect(Collectors.toList()));
		case "Book/GetSuggestions": {
			String keywords = query.getOrDefault("keywords", "");
			String titles = matching(books, keywords, query.get("type")).stream().map(b -> "\"" + json(b.title) + "\"").collect(Collectors.joining(","));
			return "[\"" + json(keywords) + "\",[" + titles + "]]";
		}
		case "Book/GetSearch": {
			List<Catalogue.Book> found = matching(books, query.getOrDefault("keywords", ""), query.get("type"));
			int page = Math.max(1, number(query.getOrDefault("page", "1"))), size = 20;
			found = found.subList(Math.min(found.size(), (page - 1) * size), Math.min(found.size(), page * size));
			return "[\n" + found.stream().map(this::bookJson).collect(Collectors.joining(",\n")) + "\n]";
		}
		case "OrderPurchase/getaudiobookchapters": {
			Catalogue.Book book = catalogue.books.get(number(query.getOrDefault("idautosub", "")));
			if (book == null || !book.format.equals("o")) {
				return null;
			}
			List<String> chapters = new ArrayList<>();
			for (int i = 0; i < book.chapters.size(); i++) {
				Catalogue.Chapter chapter = book.chapters.get(i);
				chapters.add("  {\n    \"chapterid\": " + (i + 1) + ",\n    \"chaptername\": \"" + json(chapter.title) + "\",\n    \"chapterLength\": " + chapter.content + "\n  }");
			}
			return "[\n" + String.join(",\n", chapters) + "\n]";
		}
		default:
			if (path.startsWith("Book/GetBookinfo/")) {
				Catalogue.Book book = catalogue.books.get(number(path.substring(17)));
				return book == null ? null : bookJson(book);
			}
			return null;
		}
	}

	int sales(Catalogue.Book book) {
		int sold = book.sales;
		for (User user : usersById.values()) {
			sold += user.purchased.contains(book.idautosub) ? 1 : 0;
		}
		return sold;
	}

	static long date(String ddMMyyyy) {
		try {
			return new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).parse(ddMMyyyy).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	/** Books whose title, author or description holds every word of the keywords; a type ending in _sub searches the subscription catalogue. */
	static List<Catalogue.Book> matching(List<Catalogue.Book> books, String keywords, String type) {
		boolean subscription = type != null && type.toLowerCase(Locale.ROOT).endsWith("_sub");
		String[] words = keywords.trim().toLowerCase(Locale.ROOT).split("\\s+");
		return books.stream().filter(b -> !subscription || b.unlimited).filter(b -> {
			String text = (b.title + " " + b.author + " " + b.description).toLowerCase(Locale.ROOT);
			for (String word : words) {
				if (!text.contains(word)) {
					return false;
				}
			}
			return true;
		}).collect(Collectors.toList());
	}

	static String ids(List<Catalogue.Book> books) {
		return "[" + books.stream().limit(10).map(b -> "{\"idautosub\": " + b.idautosub + "}").collect(Collectors.joining(", ")) + "]";
	}

	static String json(String text) {
		return text.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/**
	 * One book, one key a line, title first and expiry last, each written as the app's parsers cut
	 * it: they skip a fixed count of characters after each key and read to the next comma, so each
	 * key has its own gap before its value, and only the values they strip of quotes are quoted.
	 */
	String bookJson(Catalogue.Book book) {
		Catalogue.Category category = catalogue.categories.get(book.category);
		return "  {\n    \"title\":\"" + json(book.title) + "\",\n    \"author\":\"" + json(book.author) + "\",\n    \"lang\": " + book.arabic
				+ ",\n    \"idautosub\": " + book.idautosub + ",\n    \"category\": " + category.arabic + ",\n    \"description\":  "
				+ book.description + ",\n    \"cover\": \"" + Catalogue.coverUrl(book) + "\",\n    \"publisher\": " + book.publisher
				+ ",\n    \"publisheddate\": " + book.date + ",\n    \"price\": " + book.price + ",\n    \"pages\": " + book.pages
				+ ",\n    \"categorycode\":" + book.category + ",\n    \"id\": " + book.id + ",\n    \"expiry\": null\n  }";
	}

	// ---------------------------------------------------------------- files and pages

	static final Pattern BOOK_FILE = Pattern.compile("/books/(\\d+)(?:\\.zip|_(\\d+)\\.pdf|\\.pdf)");
	static final Pattern AUDIO_FILE = Pattern.compile("/audio/books/lb/(\\d+)_(\\d+)\\.mp3");
	static final Pattern COVER_FILE = Pattern.compile("/covers/(\\d+)\\.png");

	byte[] file(String path) throws IOException {
		Matcher m;
		if ((m = BOOK_FILE.matcher(path)).matches()) {
			Catalogue.Book book = catalogue.books.get(Integer.parseInt(m.group(1)));
			boolean zip = path.endsWith(".zip");
			if (book == null || zip == book.format.equals("d") || book.format.equals("o")) {
				return null;
			}
			int part = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
			if (part > book.chapters.size()) {
				return null;
			}
			return cached(path, () -> zip ? BookFiles.epubZip(book) : BookFiles.pdf(book, part));
		}
		if ((m = AUDIO_FILE.matcher(path)).matches()) {
			Catalogue.Book book = catalogue.books.get(Integer.parseInt(m.group(1)));
			int chapter = Integer.parseInt(m.group(2));
			if (book == null || !book.format.equals("o") || chapter < 1 || chapter > book.chapters.size()) {
				return null;
			}
			return cached(path, () -> BookFiles.mp3(Integer.parseInt(book.chapters.get(chapter - 1).content)));
		}
		if ((m = COVER_FILE.matcher(path)).matches()) {
			Catalogue.Book book = catalogue.books.get(Integer.parseInt(m.group(1)));
			return book == null ? null : cached(path, () -> BookFiles.png(book.colour, 300, 450));
		}
		return null;
	}

	interface Maker {
		byte[] make() throws IOException;
	}

	byte[] cached(String path, Maker maker) throws IOException {
		byte[] data = files.get(path);
		if (data == null) {
			data = maker.make();
			files.put(path, data);
		}
		return data;
	}

	static String contentType(String path) {
		return path.endsWith(".zip") ? "application/zip" : path.endsWith(".pdf") ? "application/pdf" : path.endsWith(".mp3") ? "audio/mpeg" : "image/png";
	}

	/** The payment service's page: it shows the order and never completes a payment. */
	synchronized String paymentPage(Map<String, String> query) {
		String order = orders.get(number(query.getOrDefault("refnum", "")));
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Payment</title></head><body><h1>Payment</h1><p>"
				+ escape(order == null ? "No such order." : "Order " + query.get("refnum") + ": " + order)
				+ "</p><p>Payments can't be made here: the order stays unpaid.</p></body></html>";
	}

	// ---------------------------------------------------------------- test-only requests

	/** Requests that only tests make: record a purchase or a subscription, read stored progress. */
	synchronized String testOnly(String name, Map<String, String> query) {
		User user = usersByEmail.get(query.get("email"));
		if (user == null) {
			return "unknown user";
		}
		switch (name) {
		case "purchase":
			return catalogue.books.containsKey(number(query.get("idautosub"))) && user.purchased.add(number(query.get("idautosub"))) ? "1" : "0";
		case "available":
			user.availability.put(number(query.get("idautosub")), number(query.get("value")));
			return "1";
		case "subscribe":
			user.subscriptions.add(query.get("catid"));
			return "1";
		case "progress":
			return progress.getOrDefault(user.id + "/" + number(query.get("idautosub")), "");
		default:
			return "unknown request";
		}
	}
}
