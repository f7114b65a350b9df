/*
 * Stand-in, for tries and tests on this machine, for the two outside servers the app talks to:
 * - the licence server (CheckLicenceV100, CheckDeviceV100 and CheckTokenV100 under
 *   Values.LICE_WEBSERVICE), which always refuses;
 * - the back office's SOAP API (Values.GESTECH_MOBILE_WEBSERVICE), which does the work for real:
 *   operators by token from operators.txt, technician logs kept in memory, uploaded files stored
 *   in a folder.
 * Paths are matched without regard to case. Run it on its own with the port (and the folder) as
 * arguments, or in-process from tests with port 0 for a free one.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pt.brileza.android.gestechfieldservice.utils.Values;

public class StandInServer {

	public static final String		REFUSAL		= "This licence is not accepted by the stand-in licence server.";

	private static final String		NO_CREDENTIALS	= "The licence credentials are missing.";

	private final HttpServer		server;
	private final File				folder;
	private final Map<String, String[]>	operators	= new HashMap<>();

	/** The recorded technician logs: operator, type, notes, latitude, longitude, BA. */
	public final List<String[]>		logs		= Collections.synchronizedList(new ArrayList<String[]>());

	public StandInServer(int port, File folder) throws IOException {
		this.folder = folder;
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				StandInServer.class.getResourceAsStream("operators.txt"), StandardCharsets.UTF_8));
		for (String line; (line = reader.readLine()) != null;) {
			String[] fields = line.split("\\s*,\\s*");
			if (!line.startsWith("#") && fields.length == 3) {
				operators.put(fields[0], fields);
			}
		}
		reader.close();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		StandInServer server = new StandInServer(Integer.parseInt(args[0]),
				new File(args.length > 1 ? args[1] : "stand-in-files"));
		System.out.println("Stand-in server at " + server.getDomain());
	}

	/** The domain to store as the back office's, and to give Values.LICENSE_DOMAIN. */
	public String getDomain() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public File getFolder() {
		return folder;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		// The raw text, since a path such as "//webservices/..." would parse as an authority.
		String path = exchange.getRequestURI().toString().toLowerCase(Locale.ROOT);
		String licence = Values.LICE_WEBSERVICE.toLowerCase(Locale.ROOT) + "/";
		String soap = Values.GESTECH_MOBILE_WEBSERVICE.toLowerCase(Locale.ROOT).substring(1);
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String answer = null;
		String type = "application/json; charset=utf-8";
		if (path.contains(licence)) {
			answer = "{\"d\":{\"HasErrors\":true,\"Errors\":\"" + REFUSAL
					+ "\",\"IsValid\":false,\"Token\":\"\",\"UrlBackoffice\":\"\"}}";
		} else if (path.endsWith(soap)) {
			String action = String.valueOf(exchange.getRequestHeaders().getFirst("soapaction")).replace("\"", "");
			String operation = action.substring(action.lastIndexOf('/') + 1);
			String result = operate(operation, body);
			if (result != null) {
				type = "text/xml; charset=utf-8";
				answer = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope "
						+ "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><" + operation
						+ "Response xmlns=\"http://www.vendor.example/\"><" + operation + "Result>" + escape(result)
						+ "</" + operation + "Result></" + operation + "Response></soap:Body></soap:Envelope>";
			}
		}
		if (answer == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
		}
		exchange.close();
	}

	private String operate(String operation, String body) throws IOException {
		boolean credentials = !field(body, "strAccess").isEmpty() && !field(body, "strLicence").isEmpty();
		switch (operation) {
		case "GetOperatorDataByToken":
			String[] operator = operators.get(field(body, "token"));
			return operator == null ? "" : "<OP_ID>" + operator[1] + "</OP_ID><CODE>" + operator[2] + "</CODE>";
		case "RegistaLogTecnico":
			if (!credentials) {
				return answer(-1, "<Cs>0</Cs>", NO_CREDENTIALS);
			}
			if (field(body, "codTipoLog").isEmpty()) {
				return answer(-1, "<Cs>0</Cs>", "The log type is mandatory.");
			}
			logs.add(new String[] { field(body, "operatorID"), field(body, "codTipoLog"), field(body, "notas"),
					field(body, "gpsLat"), field(body, "gpsLog"), field(body, "idRegisto") });
			return answer(0, "<Cs>" + logs.size() + "</Cs>", "Log " + logs.size() + " registered.");
		case "uploadMyTeamDocument":
			return credentials ? store(body, "ba_" + field(body, "baID") + File.separator + field(body, "fileName")
					+ "." + field(body, "fileExtension")) : answer(-1, "", NO_CREDENTIALS);
		case "uploadOperatorPhoto":
			return credentials ? store(body, "operator_" + field(body, "operatorID"))
					: answer(-1, "", NO_CREDENTIALS);
		default:
			return null;
		}
	}

	private String store(String body, String name) throws IOException {
		byte[] bytes;
		try {
			bytes = Base64.getDecoder().decode(field(body, "fileContent"));
		} catch (IllegalArgumentException e) {
			return answer(-1, "", "The file content is not Base64.");
		}
		File file = new File(folder, name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
		return answer(0, "", "Stored " + name + " (" + bytes.length + " bytes).");
	}

	private static String answer(int error, String extra, String message) {
		return "<Error>" + error + "</Error>" + extra + "<Message>" + escape(message) + "</Message>";
	}

	/** The text of the first element of that name, unescaped; empty when there is none. */
	private static String field(String body, String name) {
		Matcher matcher = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(body);
		return matcher.find() ? matcher.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&") : "";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
