/*
 * Stand-in for the reef web service (not reachable from here): a small SOAP 1.1 server on this
 * machine, plain JDK, that keeps users and readings for as long as it runs and answers the
 * operations the app's webservices classes call, in the shapes they read. Start it with
 * `java -cp target/classes reefservice.ReefService [port]` and run the app with
 * -Dreef.service.url=<the address it prints>.
 */
package reefservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ReefService implements HttpHandler {
	private static final String ACTION = "http://tempuri.org/IReefService/";
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final Pattern LEVEL = Pattern.compile("(Add|Update|Get)(PH|Salinity|Nitrite|Ammonia|Calcium|Alkalinity|Phosphate)Level");

	/** The operations answered, in order. */
	public final List<String> operations = Collections.synchronizedList(new ArrayList<String>());
	private final Map<String, Integer> users = new HashMap<String, Integer>();
	/** Readings by user and parameter ("7:PH"), each by date, so oldest first. */
	private final Map<String, TreeMap<String, Double>> readings = new HashMap<String, TreeMap<String, Double>>();
	private final HttpServer server;

	public ReefService(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/ReefService.svc";
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		System.out.println(new ReefService(args.length > 0 ? Integer.parseInt(args[0]) : 8088).url());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String reply;
		try {
			String action = exchange.getRequestHeaders().getFirst("SOAPAction").replace("\"", "");
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element body = (Element) factory.newDocumentBuilder().parse(exchange.getRequestBody())
					.getElementsByTagNameNS(ENV, "Body").item(0);
			Map<String, String> parameters = new HashMap<String, String>();
			String operation = null;
			for (Node node = body.getFirstChild(); node != null; node = node.getNextSibling()) {
				if (node instanceof Element) {
					operation = node.getLocalName();
					for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
						if (child instanceof Element) {
							parameters.put(child.getLocalName(), child.getTextContent());
						}
					}
					break;
				}
			}
			if (!action.equals(ACTION + operation)) {
				throw new IllegalArgumentException("SOAPAction " + action + " does not name " + operation);
			}
			String result = answer(operation, parameters);
			operations.add(operation);
			reply = "<" + operation + "Response xmlns=\"http://tempuri.org/\"><" + operation + "Result>" + result
					+ "</" + operation + "Result></" + operation + "Response>";
		} catch (Exception e) {
			status = 500;
			reply = "<s:Fault><faultcode>s:Client</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
					+ "</faultstring></s:Fault>";
		}
		byte[] bytes = ("<s:Envelope xmlns:s=\"" + ENV + "\"><s:Body>" + reply + "</s:Body></s:Envelope>").getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private synchronized String answer(String operation, Map<String, String> parameters) {
		String email = parameters.get("email");
		if (operation.equals("CreateUser")) {
			if (email == null || users.containsKey(email)) {
				return header("1", "The email is registered already");
			}
			users.put(email, users.size() + 1);
			return header("0", "User created");
		}
		if (operation.equals("GetUser")) {
			Integer id = users.get(email);
			return id == null ? header("2", "Unknown email") : header("0", "User found") + "<UserID>" + id + "</UserID>";
		}
		Matcher level = LEVEL.matcher(operation);
		if (!level.matches()) {
			throw new IllegalArgumentException("Unknown operation " + operation);
		}
		String userID = parameters.get("userID");
		if (!users.containsValue(Integer.valueOf(parseInt(userID)))) {
			return header("3", "Unknown user");
		}
		String key = userID.trim() + ":" + level.group(2);
		TreeMap<String, Double> byDate = readings.get(key);
		if (byDate == null) {
			byDate = new TreeMap<String, Double>();
			readings.put(key, byDate);
		}
		String date = parameters.get("date");
		if (level.group(1).equals("Get")) {
			if (byDate.isEmpty()) {
				return header("4", "No readings");
			}
			StringBuilder levels = new StringBuilder();
			for (Map.Entry<String, Double> reading : byDate.entrySet()) {
				levels.append("<DataRecord><Date>").append(escape(reading.getKey())).append("T00:00:00</Date><Value>")
						.append(reading.getValue()).append("</Value></DataRecord>");
			}
			return header("0", "Readings found") + "<Count>" + byDate.size() + "</Count><Levels>" + levels + "</Levels>";
		}
		Double value = parseNumber(parameters.get("value"));
		if (value == null || date == null) {
			return header("5", "The value is not a number");
		}
		if (level.group(1).equals("Update") && !byDate.containsKey(date)) {
			return header("6", "No reading on " + date);
		}
		byDate.put(date, value);
		return header("0", level.group(1).equals("Add") ? "Reading added" : "Reading updated");
	}

	private static String header(String statusCode, String description) {
		return "<Header><StatusCode>" + statusCode + "</StatusCode><Description>" + escape(description) + "</Description></Header>";
	}

	private static int parseInt(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private static Double parseNumber(String text) {
		try {
			double value = Double.parseDouble(text.trim());
			return Double.isNaN(value) || Double.isInfinite(value) ? null : value;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
