/*
 * Stands in for the asset server that the app logs in to, downloads its device database from and
 * uploads its changes to: the SOAP 1.1 web service with its two services (IPSync and MobileAsset),
 * served at <base>/WaspMobileAssetService?wsdl. It answers every action the app sends from a data
 * folder (one SQL file per company database, see README.md) and is the licence authority, which
 * always refuses.
 *
 * Usage: java assetserver.Main <port> <data folder> [work folder]
 * Port 0 takes a free port; the line "listening on http://localhost:<port>" tells which one. Built
 * device databases and received uploads go to the work folder (a new temporary folder if none).
 */
package assetserver;

import com.peltevio.mobileasset.util.WASPEncrytionManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import javax.xml.parsers.SAXParserFactory;

public class Main {

	private static final String IP_SYNC_ACTION = "http://tempuri.org/IWaspIPSyncService/";
	private static final String MOBILE_ASSET_ACTION = "http://tempuri.org/IMobileAssetService/";
	private static final String PATH = "/WaspMobileAssetService";
	/** The fault code for errors other than the licence answer (the app reads 99, 2-7, 10-12 and 20 as licence codes). */
	private static final int SERVER_ERROR = 1;
	private static final int NO_LICENCE = 99;
	private static final String[] OP_FIELDS = {"Command", "DataTransferDirection", "DeviceFileName", "DeviceFileSize",
			"InCommandBytes", "OperationId", "OperationName", "OperationStatus", "OutCommandBytes", "ProgressPercent",
			"ServiceFileMD5", "ServiceFileName", "ServiceFileSize"};

	/** A logged-in connection token. */
	private static class Session {
		CompanyData company;
		String userName;
		String deviceName;
	}

	private static class Fault extends Exception {
		final int code;

		Fault(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private final Map<String, CompanyData> companies = new TreeMap<>();
	/** Device name by device UUID. */
	private final Map<String, String> devices = new HashMap<>();
	private final Map<String, Session> sessions = new HashMap<>();
	/** Built device databases and received uploads, by their service file name. */
	private final Map<String, File> files = new HashMap<>();
	private final File work;

	public Main(File data, File work) throws Exception {
		this.work = work;
		List<String> schema = CompanyData.readSchema();
		File[] sqlFiles = data.listFiles((dir, name) -> name.endsWith(".sql"));
		if (sqlFiles == null || sqlFiles.length == 0) {
			throw new IOException("no company SQL file in " + data);
		}
		for (File sqlFile : sqlFiles) {
			CompanyData company = new CompanyData(sqlFile, schema);
			companies.put(company.databaseName, company);
		}
		File deviceFile = new File(data, "devices.txt");
		if (deviceFile.exists()) {
			for (String line : Files.readAllLines(deviceFile.toPath(), StandardCharsets.UTF_8)) {
				String[] uuidName = line.trim().split("\\s+", 2);
				if (uuidName.length == 2 && !uuidName[0].startsWith("#")) {
					devices.put(uuidName[0], uuidName[1]);
				}
			}
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: assetserver.Main <port> <data folder> [work folder]");
			System.exit(2);
		}
		File work = args.length > 2 ? new File(args[2]) : Files.createTempDirectory("assetserver").toFile();
		work.mkdirs();
		Main main = new Main(new File(args[1]), work);
		HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
		server.createContext("/", main::handle);
		server.start();
		System.out.println("Asset server stand-in: companies " + main.companies.keySet() + ", work folder " + work);
		System.out.println("listening on http://localhost:" + server.getAddress().getPort());
		System.out.flush();
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		try (InputStream in = exchange.getRequestBody()) {
			byte[] request = in.readAllBytes();
			if (!exchange.getRequestURI().getPath().equals(PATH)) {
				send(exchange, 404, "text/plain", "Not found");
				return;
			}
			if (!exchange.getRequestMethod().equals("POST")) {
				send(exchange, 405, "text/plain", "Use POST");
				return;
			}
			String action = exchange.getRequestHeaders().getFirst("SOAPAction");
			action = action == null ? "" : action.replace("\"", "").trim();
			String reply;
			try {
				reply = answer(action, parse(request));
			} catch (Fault fault) {
				reply = fault("s:Client", fault.code, fault.getMessage());
				log(action, "fault " + fault.code + ": " + fault.getMessage());
			} catch (Exception e) {
				reply = fault("s:Server", SERVER_ERROR, e.toString());
				log(action, "error: " + e);
			}
			send(exchange, 200, "text/xml; charset=utf-8", reply);
		}
	}

	private String answer(String action, Map<String, String> in) throws Exception {
		switch (action) {
			case IP_SYNC_ACTION + "TestServiceConnection":
				return result("TestServiceConnection", "true");
			case MOBILE_ASSET_ACTION + "IsDeviceNameUnique":
				return result("IsDeviceNameUnique", Integer.toString(registerDevice(in.get("sUUID"), in.get("sDeviceName"))));
			case MOBILE_ASSET_ACTION + "GetUserDatabases":
				return getUserDatabases(in.get("sUserName"), in.get("sPassword"));
			case IP_SYNC_ACTION + "TestTokenConnection":
				return result("TestTokenConnection", Boolean.toString(sessions.containsKey(in.get("sToken"))));
			case IP_SYNC_ACTION + "LoginToDatabase":
				return loginToDatabase(in);
			case MOBILE_ASSET_ACTION + "GetMobileFilterNames":
				return getMobileFilterNames(session(in));
			case IP_SYNC_ACTION + "RunCommand":
				return runCommand(session(in), in);
			case IP_SYNC_ACTION + "IPSyncDownloadChunk":
				return downloadChunk(session(in), in);
			case IP_SYNC_ACTION + "IPSyncUploadFile":
				return uploadFile(session(in), in);
			case IP_SYNC_ACTION + "IPSyncUploadFileEnded":
				return uploadFileEnded(session(in), in);
			case IP_SYNC_ACTION + "RunCommandCompleted":
				return runCommandCompleted(session(in), in);
			case MOBILE_ASSET_ACTION + "GetPicture":
				return getPicture(session(in), in);
			default:
				throw new Fault(SERVER_ERROR, "Unknown SOAPAction " + action);
		}
	}

	/** 0 when the name is free or already this device's (it is then this device's name), 1 when another device holds it. */
	private int registerDevice(String uuid, String name) {
		for (Map.Entry<String, String> device : devices.entrySet()) {
			if (!Objects.equals(device.getKey(), uuid) && name != null && name.equalsIgnoreCase(device.getValue())) {
				log("IsDeviceNameUnique", name + " is held by " + device.getKey());
				return 1;
			}
		}
		devices.put(uuid, name);
		log("IsDeviceNameUnique", name + " is " + uuid + "'s");
		return 0;
	}

	private String getUserDatabases(String userName, String password) throws Exception {
		StringBuilder list = new StringBuilder();
		int count = 0;
		for (CompanyData company : companies.values()) {
			if (company.userId(userName, WASPEncrytionManager.encrypt(password)) != null) {
				count++;
				list.append("<Company><CompanyName>").append(xml(company.companyName)).append("</CompanyName><DatabaseName>")
						.append(xml(company.databaseName)).append("</DatabaseName><GroupID>").append(xml(company.groupId))
						.append("</GroupID><GroupName>").append(xml(company.groupName)).append("</GroupName></Company>");
			}
		}
		log("GetUserDatabases", userName + " is in " + count + " companies");
		return result("GetUserDatabases", list.toString());
	}

	private String loginToDatabase(Map<String, String> in) throws Exception {
		CompanyData company = null;
		for (CompanyData candidate : companies.values()) {
			if (candidate.companyName.equals(in.get("companyName"))) {
				company = candidate;
			}
		}
		if (company == null || company.userId(in.get("userName"), WASPEncrytionManager.encrypt(in.get("password"))) == null) {
			log("LoginToDatabase", in.get("userName") + " refused for " + in.get("companyName"));
			return envelope("<LoginToDatabaseResponse xmlns=\"http://tempuri.org/\"><LoginToDatabaseResult>0</LoginToDatabaseResult>"
					+ "<sDatabaseName></sDatabaseName></LoginToDatabaseResponse>");
		}
		Session session = new Session();
		session.company = company;
		session.userName = in.get("userName");
		session.deviceName = in.get("deviceName");
		sessions.put(in.get("sToken"), session);
		log("LoginToDatabase", session.userName + " logged in to " + company.databaseName);
		return envelope("<LoginToDatabaseResponse xmlns=\"http://tempuri.org/\"><LoginToDatabaseResult>1</LoginToDatabaseResult>"
				+ "<sDatabaseName>" + xml(company.databaseName) + "</sDatabaseName></LoginToDatabaseResponse>");
	}

	private Session session(Map<String, String> in) throws Fault {
		Session session = sessions.get(in.get("sToken"));
		if (session == null) {
			throw new Fault(SERVER_ERROR, "The connection token is not logged in.");
		}
		return session;
	}

	private String getMobileFilterNames(Session session) {
		StringBuilder list = new StringBuilder();
		for (Map.Entry<String, String> filter : session.company.filters.entrySet()) {
			list.append("<WtDualObject><Id>").append(xml(filter.getKey())).append("</Id><Name>").append(xml(filter.getValue()))
					.append("</Name></WtDualObject>");
		}
		return result("GetMobileFilterNames", list.toString());
	}

	private String runCommand(Session session, Map<String, String> op) throws Exception {
		String command = op.get("Command");
		String operationId = op.getOrDefault("OperationId", "").replaceAll("[^A-Za-z0-9-]", "");
		if ("1001".equals(command)) {
			String filterId = session.company.filterId(op.get("InCommandBytes"));
			if (filterId == null) {
				throw new Fault(SERVER_ERROR, "Unknown mobile filter: " + op.get("InCommandBytes"));
			}
			String name = session.company.databaseName + "-" + filterId + "-" + operationId + ".db";
			File file = new File(work, name);
			session.company.build(file, filterId);
			files.put(name, file);
			op.put("ServiceFileName", name);
			op.put("ServiceFileSize", Long.toString(file.length()));
			op.put("ServiceFileMD5", md5(file));
			log("RunCommand", "built " + file + " (" + file.length() + " bytes)");
		} else if ("1002".equals(command)) {
			String name = session.company.databaseName + "-" + operationId + "-" + op.get("DeviceFileName");
			File file = new File(work, name);
			new FileOutputStream(file).close();
			files.put(name, file);
			op.put("ServiceFileName", name);
			op.put("ServiceFileSize", "0");
			op.put("ServiceFileMD5", "");
			log("RunCommand", "accepting " + op.get("DeviceFileSize") + " bytes into " + file);
		} else {
			throw new Fault(SERVER_ERROR, "Unknown command " + command);
		}
		return result("RunCommand", operation(op));
	}

	private File file(Map<String, String> op) throws Fault {
		File file = files.get(op.get("ServiceFileName"));
		if (file == null) {
			throw new Fault(SERVER_ERROR, "Unknown service file " + op.get("ServiceFileName"));
		}
		return file;
	}

	private String downloadChunk(Session session, Map<String, String> in) throws Exception {
		File file = file(in);
		long offset = Long.parseLong(in.get("Offset"));
		int size = (int) Math.max(0, Math.min(Long.parseLong(in.get("BufferSize")), file.length() - offset));
		byte[] chunk = new byte[size];
		try (RandomAccessFile read = new RandomAccessFile(file, "r")) {
			read.seek(offset);
			read.readFully(chunk);
		}
		return result("IPSyncDownloadChunk", Base64.getEncoder().encodeToString(chunk));
	}

	private String uploadFile(Session session, Map<String, String> in) throws Exception {
		File file = files.get(in.get("ServiceFileName"));
		if (file == null) {
			return result("IPSyncUploadFile", "0");
		}
		byte[] chunk = Base64.getMimeDecoder().decode(in.getOrDefault("byteArray", ""));
		try (OutputStream out = new FileOutputStream(file, true)) {
			out.write(chunk);
		}
		log("IPSyncUploadFile", chunk.length + " bytes, " + file.length() + " in all");
		return result("IPSyncUploadFile", Long.toString(file.length()));
	}

	private String uploadFileEnded(Session session, Map<String, String> op) throws Exception {
		File file = file(op);
		op.put("ServiceFileSize", Long.toString(file.length()));
		op.put("ServiceFileMD5", md5(file));
		log("IPSyncUploadFileEnded", file + " (" + file.length() + " bytes)");
		return result("IPSyncUploadFileEnded", operation(op));
	}

	private String runCommandCompleted(Session session, Map<String, String> op) throws Exception {
		File file = file(op);
		if ("1002".equals(op.get("Command"))) {
			log("RunCommandCompleted", "stored " + file + " (" + file.length() + " bytes); refusing the licence");
			throw new Fault(NO_LICENCE, "No licence is available for device " + session.deviceName + ".");
		}
		return result("RunCommandCompleted", operation(op));
	}

	private String getPicture(Session session, Map<String, String> in) throws Exception {
		byte[] picture = session.company.picture(in.get("nAttachmentID"), in.get("sAttachmentType"), in.get("sFileName"));
		if (picture == null) {
			throw new Fault(SERVER_ERROR, "No picture " + in.get("sFileName") + " for attachment " + in.get("nAttachmentID") + ".");
		}
		boolean png = picture.length > 3 && picture[1] == 'P' && picture[2] == 'N' && picture[3] == 'G';
		return result("GetPicture", "<AttachmentId>" + xml(in.get("nAttachmentID")) + "</AttachmentId><AttachmentType>"
				+ xml(in.get("sAttachmentType")) + "</AttachmentType><ContentType>" + (png ? "image/png" : "image/jpeg")
				+ "</ContentType><FileName>" + xml(in.get("sFileName")) + "</FileName><Picture64>"
				+ Base64.getEncoder().encodeToString(picture) + "</Picture64>");
	}

	private static String operation(Map<String, String> op) {
		StringBuilder xml = new StringBuilder();
		for (String field : OP_FIELDS) {
			String value = op.get(field);
			xml.append('<').append(field).append('>').append(xml(value == null || value.equals("null") ? "" : value))
					.append("</").append(field).append('>');
		}
		return xml.toString();
	}

	/** The text of every element of the request that holds text, by local name. */
	private static Map<String, String> parse(byte[] request) throws Exception {
		Map<String, String> values = new HashMap<>();
		SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(request), new DefaultHandler() {
			private final StringBuilder text = new StringBuilder();

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) {
				text.setLength(0);
			}

			@Override
			public void characters(char[] ch, int start, int length) {
				text.append(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName) {
				values.putIfAbsent(qName.substring(qName.indexOf(':') + 1), text.toString());
				text.setLength(0);
			}
		});
		return values;
	}

	private static String result(String action, String content) {
		return envelope("<" + action + "Response xmlns=\"http://tempuri.org/\"><" + action + "Result>" + content + "</"
				+ action + "Result></" + action + "Response>");
	}

	/** A SOAP fault whose detail carries the error code and message the app shows. */
	private static String fault(String faultCode, int errorCode, String message) {
		return envelope("<s:Fault><faultcode>" + faultCode + "</faultcode><faultstring>" + xml(message)
				+ "</faultstring><detail><ErrorCode>" + errorCode + "</ErrorCode><ErrorMessage>" + xml(message)
				+ "</ErrorMessage></detail></s:Fault>");
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<s:Body>" + body + "</s:Body></s:Envelope>";
	}

	/** XML text with every character outside printable ASCII, and '~' (the client's field separator), as a reference. */
	private static String xml(String text) {
		StringBuilder xml = new StringBuilder();
		if (text == null) {
			return "";
		}
		text.codePoints().forEach(c -> {
			if (c == '&') {
				xml.append("&amp;");
			} else if (c == '<') {
				xml.append("&lt;");
			} else if (c == '>') {
				xml.append("&gt;");
			} else if (c == '"') {
				xml.append("&quot;");
			} else if (c == '\'') {
				xml.append("&apos;");
			} else if (c < 32 || c >= 126) {
				xml.append("&#").append(c).append(';');
			} else {
				xml.append((char) c);
			}
		});
		return xml.toString();
	}

	private static String md5(File file) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static void log(String action, String message) {
		System.out.println(action.substring(action.lastIndexOf('/') + 1) + ": " + message);
		System.out.flush();
	}
}
