/*
 * Stand-in for the taxi booking server that the customer app talks to (the
 * /CocoApp/MobileApp/*.aspx pages and the SOAP image service), which cannot be had here.
 * It keeps its customers, bookings and pictures in memory; its fare table, coupons and
 * fleet come from booking-data.txt beside it. The SMS gateway is not rebuilt: an SMS is
 * printed as "SMS to <mobile>: <text>". The driver app is not rebuilt either:
 * /Driver/COMPLETETRIP.aspx?JOBNO=&KM= stands in for a driver finishing a trip.
 *
 * Start it from the project's root: java stubs/server/BookingServer.java [port]
 * (port 8080 by default, bound to 127.0.0.1).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class BookingServer {

	static final String DATA = "stubs/server/booking-data.txt";
	static final int REFERRAL_CREDITS = 50;
	// the app's car types (CT) and their letters in the fare table
	static final Map<String, String> CAR_TYPES = Map.of("AUTO", "A", "HATCHBACK", "H", "SEDAN", "S", "SUV", "V");

	static class Customer {
		String imei, mobile, name, email, password, address, nationality, refcode, referredBy, code;
		boolean verified;
		long credits;
	}

	static class Booking {
		String number, mobile, name, pickup, drop, time, carType, coupon, fare, km, comment;
		String status = "Pending", rating = "0";
		double plat, plon, dlat, dlon;
	}

	static class Vehicle {
		String number, type;
		double lat, lon, km;
	}

	final Map<String, String[]> fares = new LinkedHashMap<>();
	final Map<String, String> coupons = new LinkedHashMap<>();
	final List<Vehicle> fleet = new ArrayList<>();
	final Map<String, Customer> customers = new HashMap<>();
	final Map<String, Booking> bookings = new LinkedHashMap<>();
	/** Pictures by "phone/type", and the last SMS to each mobile number. */
	public final Map<String, byte[]> images = new ConcurrentHashMap<>();
	public final Map<String, String> sms = new ConcurrentHashMap<>();
	final Random random = new Random();
	int nextBooking = 1001;
	HttpServer http;

	public static void main(String[] args) throws IOException {
		BookingServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Booking server stand-in on http://127.0.0.1:" + server.port());
	}

	/** Starts a server on 127.0.0.1 (port 0 takes a free one). */
	public static BookingServer start(int port) throws IOException {
		BookingServer server = new BookingServer();
		server.load(DATA);
		server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.http.createContext("/", server::handle);
		server.http.start();
		return server;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	void load(String path) throws IOException {
		for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
			String[] f = line.trim().split("\\s+");
			if (f[0].equals("FARE")) {
				fares.put(f[1], new String[] { f[2], f[3], f[4], f[5], f[6] });
			} else if (f[0].equals("COUPON")) {
				coupons.put(f[1].toUpperCase(), f[2]);
			} else if (f[0].equals("VEHICLE")) {
				Vehicle v = new Vehicle();
				v.number = f[1];
				v.type = f[2];
				v.lat = Double.parseDouble(f[3]);
				v.lon = Double.parseDouble(f[4]);
				fleet.add(v);
			}
		}
	}

	synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().toLowerCase();
		String answer;
		String type = "text/plain; charset=utf-8";
		int status = 200;
		try {
			Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
			if (path.equals("/images/service.asmx") && exchange.getRequestMethod().equals("POST")) {
				answer = uploadImage(exchange.getRequestBody().readAllBytes());
				type = "text/xml; charset=utf-8";
			} else if (path.equals("/driver/completetrip.aspx")) {
				answer = completeTrip(q.get("JOBNO"), q.get("KM"));
			} else if (path.startsWith("/cocoapp/mobileapp/") && path.endsWith(".aspx")) {
				String page = path.substring("/cocoapp/mobileapp/".length(), path.length() - ".aspx".length());
				answer = mobile(page.toUpperCase(), q, exchange.getRequestHeaders().getFirst("Host"));
			} else {
				answer = null;
			}
			if (answer == null) {
				status = 404;
				answer = "not found";
			}
		} catch (RuntimeException e) {
			status = 400;
			answer = "bad request: " + e;
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq).toUpperCase(), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}

	String mobile(String page, Map<String, String> q, String host) {
		switch (page) {
		case "MOBILE_REGISTRATION":
			return register(q);
		case "MOBILE_CHECKVERICIATIONCODE":
			return verify(q.get("MOBILENO"), q.get("VCODE"));
		case "MOBILE_LOGIN": {
			Customer c = customers.get(q.get("MOBILENO"));
			if (c == null || !c.verified || !c.password.equals(q.get("PASSWORD"))) {
				return "0";
			}
			return String.join("|", c.name, c.mobile, c.email, c.refcode, c.nationality, c.address, host);
		}
		case "MOBILE_FORGOTPASSWORD": {
			Customer c = customers.get(q.get("MOBILENO"));
			if (c == null) {
				return "0";
			}
			sms(c.mobile, "Your password is " + c.password);
			return "1";
		}
		case "MOBILE_FAREDETAILS": {
			String[] f = fares.get(q.get("VTYPE"));
			return f == null ? "0" : q.get("VTYPE") + "*" + String.join("*", f);
		}
		case "MOBILE_NEARBYVEHICLES":
			return nearby(q.get("VTYPE"), Double.parseDouble(q.get("LAT")), Double.parseDouble(q.get("LON")));
		case "MOBILE_BOOKINGNEW":
			return book(q);
		case "MOBILE_LASTBOOKING":
			return list(q.get("CALLERID"), true);
		case "MOBILE_BOOKINGHISTORY":
			return list(q.get("CALLERID"), false);
		case "MOBILE_CANCELBOOKING": {
			Booking b = bookings.get(q.get("JOBNO"));
			if (b == null || !b.status.equals("Pending")) {
				return "0";
			}
			b.status = "Cancelled";
			return "1";
		}
		case "MOBILE_LASTJOBDETAILS": {
			Booking last = null;
			for (Booking b : bookings.values()) {
				if (b.mobile.equals(q.get("CALLERID")) && b.status.equals("Completed") && b.rating.equals("0")) {
					last = b;
				}
			}
			return last == null ? "0" : last.number + "*" + last.fare + "*" + last.km;
		}
		case "MOBILE_FEEDBACK": {
			Booking b = bookings.get(q.get("JOBNO"));
			String tick = q.getOrDefault("TICK", "");
			if (b == null || !b.status.equals("Completed") || !tick.matches("\\d+(\\.\\d+)?")) {
				return "0";
			}
			b.rating = tick;
			b.comment = q.get("COMP");
			return "OK";
		}
		case "MOBILE_COUPONLIST": {
			List<String> list = new ArrayList<>();
			coupons.forEach((code, value) -> list.add(code + "*Rs." + value));
			return String.join("|", list);
		}
		case "MOBILE_GENERATEREFCODE": {
			Customer c = customers.get(q.get("MOBILE"));
			if (c == null) {
				return "0";
			}
			return c.refcode + "|Sign up with my referral code " + c.refcode + " and I earn "
					+ REFERRAL_CREDITS + " credits for your first ride.";
		}
		case "MOBILE_MYCREDITS": {
			Customer c = customers.get(q.get("MOBILENO"));
			return c == null ? "0" : String.valueOf(c.credits);
		}
		case "MOBILE_REDEEMEDCREDITS": {
			Customer c = customers.get(q.get("MOBILENO"));
			long amount = Long.parseLong(q.get("AMOUNT"));
			if (c == null || amount <= 0 || amount > c.credits) {
				return "0";
			}
			c.credits -= amount;
			return "1";
		}
		case "MOBILE_PROFILEUPDATE": {
			Customer c = customers.get(q.get("CID"));
			if (c == null) {
				return "0";
			}
			c.name = q.get("CNM");
			c.email = q.get("EMAIL");
			c.address = q.get("PADDR");
			c.nationality = q.get("NATIONALITY");
			return "1";
		}
		case "MOBILE_LOGOUT":
			return "1";
		default:
			return null;
		}
	}

	String register(Map<String, String> q) {
		String mobile = q.get("MOBILENO");
		String refcode = q.getOrDefault("REFCODE", "NA");
		Customer c = customers.get(mobile);
		if (mobile == null || mobile.isEmpty() || (c != null && c.verified)) {
			return "0";
		}
		Customer referrer = null;
		if (!refcode.equals("NA")) {
			for (Customer other : customers.values()) {
				if (other.refcode.equalsIgnoreCase(refcode) && !other.mobile.equals(mobile)) {
					referrer = other;
				}
			}
			if (referrer == null) {
				return "0";
			}
		}
		if (c == null) {
			c = new Customer();
			c.mobile = mobile;
			c.refcode = newRefcode(q.get("NAME"));
			customers.put(mobile, c);
		}
		c.imei = q.get("IMEINO");
		c.name = q.get("NAME");
		c.email = q.get("EMAILID");
		c.password = q.get("PASSWORD");
		c.address = q.get("ADDRRESS");
		c.nationality = q.get("NATIONALITY");
		c.referredBy = referrer == null ? null : referrer.mobile;
		c.code = String.format("%04d", random.nextInt(10000));
		sms(mobile, "Your verification code is " + c.code);
		return c.refcode;
	}

	String newRefcode(String name) {
		String letters = (name == null ? "" : name.replaceAll("[^A-Za-z]", "").toUpperCase()) + "XXX";
		String code;
		do {
			code = letters.substring(0, 3) + (1000 + random.nextInt(9000));
		} while (refcodeTaken(code));
		return code;
	}

	boolean refcodeTaken(String code) {
		for (Customer c : customers.values()) {
			if (c.refcode.equals(code)) {
				return true;
			}
		}
		return false;
	}

	String verify(String mobile, String vcode) {
		Customer c = customers.get(mobile);
		if (c == null || c.code == null || !c.code.equals(vcode)) {
			return "0";
		}
		if (!c.verified && c.referredBy != null) {
			customers.get(c.referredBy).credits += REFERRAL_CREDITS;
		}
		c.verified = true;
		return "1";
	}

	String nearby(String type, double lat, double lon) {
		List<Vehicle> near = new ArrayList<>();
		for (Vehicle v : fleet) {
			v.km = km(lat, lon, v.lat, v.lon);
			if (v.type.equalsIgnoreCase(type) && v.km <= 5) {
				near.add(v);
			}
		}
		if (near.isEmpty()) {
			return "0";
		}
		near.sort(Comparator.comparingDouble(v -> v.km));
		List<String> list = new ArrayList<>();
		for (Vehicle v : near) {
			list.add(v.number + "*" + v.lat + "*" + v.lon + "*" + String.format("%.2f", v.km));
		}
		return String.join("|", list);
	}

	/** Great-circle distance in km. */
	static double km(double lat1, double lon1, double lat2, double lon2) {
		double dlat = Math.toRadians(lat2 - lat1), dlon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dlat / 2) * Math.sin(dlat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dlon / 2) * Math.sin(dlon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	String book(Map<String, String> q) {
		Customer c = customers.get(q.get("CID"));
		String coupon = q.getOrDefault("PC", "NA").toUpperCase();
		if (c == null || q.getOrDefault("PADDR", "").trim().isEmpty() || q.getOrDefault("DADDR", "").trim().isEmpty()
				|| !(coupon.equals("NA") || coupons.containsKey(coupon))) {
			return "";
		}
		Booking b = new Booking();
		b.number = String.valueOf(nextBooking++);
		b.mobile = c.mobile;
		b.name = q.get("CNM");
		b.pickup = q.get("PADDR");
		b.drop = q.get("DADDR");
		b.time = q.get("PDT");
		b.carType = q.get("CT");
		b.coupon = coupon;
		b.plat = Double.parseDouble(q.get("PLAT"));
		b.plon = Double.parseDouble(q.get("PLON"));
		b.dlat = Double.parseDouble(q.get("DLAT"));
		b.dlon = Double.parseDouble(q.get("DLON"));
		bookings.put(b.number, b);
		return b.number;
	}

	String list(String mobile, boolean pendingOnly) {
		List<String> list = new ArrayList<>();
		for (Booking b : bookings.values()) {
			if (!b.mobile.equals(mobile)) {
				continue;
			}
			if (pendingOnly && b.status.equals("Pending")) {
				list.add(String.join("*", b.number, b.name, b.pickup, b.drop, b.time));
			} else if (!pendingOnly) {
				list.add(String.join("*", b.number, b.name, b.mobile, b.pickup, b.drop, b.time, b.status, b.rating));
			}
		}
		return list.isEmpty() ? "0" : String.join("|", list);
	}

	String completeTrip(String jobno, String km) {
		Booking b = bookings.get(jobno);
		String[] f = b == null ? null : fares.get(CAR_TYPES.get(b.carType.toUpperCase()));
		if (f == null || !b.status.equals("Pending")) {
			return "0";
		}
		double distance = Double.parseDouble(km);
		b.fare = number(Double.parseDouble(f[1]) + Double.parseDouble(f[0]) * distance);
		b.km = number(distance);
		b.status = "Completed";
		return b.fare;
	}

	static String number(double d) {
		return d == Math.rint(d) ? String.valueOf((long) d) : String.format("%.2f", d);
	}

	/** The SOAP image service: GetDriverImages(PhoneNo, sType, fileData as base64). */
	String uploadImage(byte[] envelope) {
		String result = "0";
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(envelope));
			if (doc.getElementsByTagNameNS("*", "GetDriverImages").getLength() == 1) {
				String phone = text(doc, "PhoneNo"), kind = text(doc, "sType");
				byte[] data = Base64.getDecoder().decode(text(doc, "fileData"));
				if (!phone.isEmpty() && data.length > 0) {
					images.put(phone + "/" + kind, data);
					result = "1";
				}
			}
		} catch (Exception e) {
			System.out.println("image service: " + e);
		}
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<GetDriverImagesResponse xmlns=\"http://tempuri.org/\"><GetDriverImagesResult>" + result
				+ "</GetDriverImagesResult></GetDriverImagesResponse></soap:Body></soap:Envelope>";
	}

	static String text(Document doc, String name) {
		NodeList nodes = doc.getElementsByTagNameNS("*", name);
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
	}

	void sms(String mobile, String text) {
		System.out.println("SMS to " + mobile + ": " + text);
		sms.put(mobile, text);
	}
}
