/*
 * Stand-in for the servers that can't be had here, as one small JDK HTTP server:
 *  - the AseanDCB server: Game/API/GetTitle.aspx, GetInfo.aspx, Addtransaction.aspx, Charge.aspx (Maxis, M1),
 *    API/GetMimopayResult.aspx and mifeapi/sendsms.aspx, validatecode.aspx, payment.aspx;
 *  - the Mimopay gateway (mimopay/gateway), to which the Mimopay stand-in hands its transactions;
 *  - Globe's API server, under /globe: its login page, the access token and the charge.
 * Games, telco credentials and accounts come from stub-data.properties beside it. Billing answers unpaid until a
 * test's own call credits an account or settles a transaction. Run alone: java -cp target/classes stubs.StubServer [port]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubServer {
	static final long CODE_LIFETIME_MILLIS = 15 * 60 * 1000;

	private final HttpServer server;
	private final Properties data = new Properties();
	private final SecureRandom random = new SecureRandom();
	private final List<Map<String, String>> transactions = new CopyOnWriteArrayList<>();
	private final Map<String, Integer> credit = new HashMap<>();
	private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
	private final Map<String, Long> smsTimes = new ConcurrentHashMap<>();
	private final Map<String, String> mimopay = new ConcurrentHashMap<>();
	private final Map<String, String> mimopayResults = new ConcurrentHashMap<>();
	private final Map<String, String> globeCodes = new ConcurrentHashMap<>();
	private final Map<String, String> globeTokens = new ConcurrentHashMap<>();

	private StubServer(int port) throws IOException {
		try (InputStream in = StubServer.class.getResourceAsStream("stub-data.properties")) {
			data.load(in);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static StubServer start(int port) throws IOException {
		return new StubServer(port);
	}

	public static void main(String[] args) throws IOException {
		StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("AseanDCB stand-in at " + stub.url() + ", Globe's API at " + stub.url() + "/globe");
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** A test's own call: the account (a phone number, in cents; a Globe subscriber, or a telco for Maxis and M1) may spend this much. */
	public synchronized void credit(String account, int amount) {
		credit.merge(account, amount, Integer::sum);
	}

	/** The verification code sent by SMS to this number, as its subscriber reads it. */
	public String smsCode(String msisdn) {
		return smsCodes.get(msisdn);
	}

	/** What Addtransaction.aspx recorded, one map of its parameters a sale. */
	public List<Map<String, String>> transactions() {
		return new ArrayList<>(transactions);
	}

	/** Waits for the Mimopay stand-in to hand over a transaction on this channel; returns its id. */
	public String awaitMimopay(String channel) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			for (Map.Entry<String, String> t : mimopay.entrySet()) {
				if (t.getValue().startsWith(channel + ":") && !mimopayResults.containsKey(t.getKey())) {
					return t.getKey();
				}
			}
			Thread.sleep(10);
		}
		throw new IllegalStateException("no Mimopay transaction on " + channel);
	}

	/** A test's own call: the transaction is paid (or refused) with this return code, for this amount. */
	public void settleMimopay(String trid, String retcode, String amount) {
		mimopayResults.put(trid, retcode + ":" + amount);
	}

	private synchronized boolean charge(String account, String amount) {
		int price;
		try {
			price = Integer.parseInt(amount);
		} catch (NumberFormatException e) {
			return false;
		}
		int balance = credit.getOrDefault(account, 0);
		if (account == null || price <= 0 || balance < price) {
			return false;
		}
		credit.put(account, balance - price);
		return true;
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> q = parse(exchange.getRequestURI().getRawQuery());
		q.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		String path = exchange.getRequestURI().getPath();
		int status = 200;
		String body;
		if (path.startsWith("/globe/")) {
			body = globe(path.substring(6), exchange.getRequestMethod(), q);
			if (body.startsWith("Location: ")) {
				exchange.getResponseHeaders().set("Location", body.substring(10));
				status = 302;
			} else if (body.contains("\"error\"")) {
				status = 400;
			}
		} else {
			body = aseandcb(path, q);
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", body.startsWith("<") ? "text/html" : "text/plain");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private String aseandcb(String path, Map<String, String> q) {
		String game = data.getProperty("game." + q.get("forestID"));
		switch (path) {
			case "/Game/API/GetTitle.aspx":
				return game != null && game.startsWith(q.get("forestKey") + ";") ? "OK;" + game.split(";")[1] : "Game not Exist";
			case "/Game/API/GetInfo.aspx":
				return data.getProperty("info." + q.get("telco") + "." + q.get("forestID"), "Game not Exist");
			case "/Game/API/Addtransaction.aspx":
				transactions.add(q);
				return "OK";
			case "/Game/API/Charge.aspx":
				return game != null && q.get("rcode") != null && q.get("item") != null && charge(q.get("telco"), q.get("amount")) ? "success" : "fail";
			case "/API/GetMimopayResult.aspx":
				String result = mimopayResults.get(q.getOrDefault("trid", ""));
				return result == null ? "Error" : (result.startsWith("50000:") ? "Success;" : "Failed;") + result;
			case "/mimopay/gateway":
				mimopay.put(q.get("trid"), q.get("channel") + ":" + q.get("amount"));
				return "OK;" + q.get("trid");
			case "/mifeapi/sendsms.aspx":
			case "/mifeapi/validatecode.aspx":
			case "/mifeapi/payment.aspx":
				return mife(path.substring(9), q);
			default:
				return "Error";
		}
	}

	private String mife(String api, Map<String, String> q) {
		String msisdn = q.get("msisdn");
		String[] needed = api.equals("sendsms.aspx") ? new String[] {"username", "password", "msisdn"}
				: api.equals("validatecode.aspx") ? new String[] {"username", "password", "msisdn", "code"}
				: new String[] {"username", "password", "msisdn", "currency", "amount", "description"};
		for (String name : needed) {
			if (q.get(name) == null || q.get(name).isEmpty()) {
				return "invalid parameter";
			}
		}
		if (!q.get("password").equals(data.getProperty("mife." + q.get("username")))) {
			return "invalid credential";
		}
		if (api.equals("sendsms.aspx")) {
			smsCodes.put(msisdn, String.format("%04d", random.nextInt(10000)));
			smsTimes.put(msisdn, System.currentTimeMillis());
			return "success";
		}
		if (api.equals("validatecode.aspx")) {
			if (!q.get("code").equals(smsCodes.get(msisdn))) {
				return "not valid";
			}
			smsCodes.remove(msisdn);
			return System.currentTimeMillis() - smsTimes.get(msisdn) > CODE_LIFETIME_MILLIS ? "expired" : "valid";
		}
		// the charge is in the currency's units (RM 0.50); accounts are credited in its cents (50)
		try {
			return charge(msisdn, new BigDecimal(q.get("amount")).movePointRight(2).toPlainString()) ? "success" : "fail";
		} catch (NumberFormatException e) {
			return "fail";
		}
	}

	private String globe(String path, String method, Map<String, String> q) {
		String[] app = data.getProperty("globe." + q.get("app_id"), "").split(";");
		switch (path) {
			case "/dialog/oauth":
				if (app.length < 2) {
					return "{\"error\":\"unknown app\"}";
				}
				if (method.equals("GET") || q.get("subscriber_number") == null) {
					return "<html><body><form method=\"post\">Globe number <input name=\"subscriber_number\">"
							+ "<button>Log in</button></form></body></html>";
				}
				String code = token();
				globeCodes.put(code, q.get("app_id") + ";" + q.get("subscriber_number"));
				return "Location: " + app[1] + "?code=" + code;
			case "/oauth/access_token":
				String grant = globeCodes.remove(q.getOrDefault("code", ""));
				if (app.length < 2 || !app[0].equals(q.get("app_secret")) || grant == null || !grant.startsWith(q.get("app_id") + ";")) {
					return "{\"error\":\"invalid grant\"}";
				}
				String accessToken = token();
				String subscriber = grant.substring(grant.indexOf(';') + 1);
				globeTokens.put(accessToken, subscriber);
				return "{\"access_token\":\"" + accessToken + "\",\"subscriber_number\":\"" + subscriber + "\"}";
			case "/payment/v1/transactions/amount":
				String payer = globeTokens.get(q.getOrDefault("access_token", ""));
				if (payer == null || !payer.equals(q.get("endUserId")) || !charge(payer, q.get("amount"))) {
					return "{\"error\":\"charging failed\"}";
				}
				return "{\"amountTransaction\":{\"endUserId\":\"" + payer + "\",\"referenceCode\":\"" + q.get("referenceCode")
						+ "\",\"transactionOperationStatus\":\"Charged\"}}";
			default:
				return "{\"error\":\"not found\"}";
		}
	}

	private String token() {
		return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> q = new HashMap<>();
		if (query != null && !query.isEmpty()) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}
}
