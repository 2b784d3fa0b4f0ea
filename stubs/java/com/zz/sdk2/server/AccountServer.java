/*
 * Stand-in for the login SDK's account server, which can't be had here: a small HTTP server on
 * 127.0.0.1 with its accounts in memory. It answers the account calls of UserUtil and the token
 * calls of ZzsdkHelper and PoolCasino: a login issues a one-time code, getToken.lg trades that
 * code for an access token, and getUserInfo.lg tells whose token it is.
 */
package com.zz.sdk2.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes each request by the last segment of its path and answers it while holding the server's
 * lock, because the maps of accounts, codes and tokens are shared by all requests. An unknown call
 * gets 404 with an empty body. Any other call gets 200 with JSON, whose status is -1 for an
 * unknown login name and 2 for a wrong password or a name already taken. Each login, register,
 * quickLogin or facebookLogin stores a fresh code for the account. getToken.lg removes that code
 * and maps a new token to the account, so a code works only once, and getUserInfo.lg looks that
 * token up.
 */
public class AccountServer implements HttpHandler {

	private static class Account {
		int id;
		long sdkUserId;
		String name;
		String password;
	}

	private final HttpServer server;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Map<String, Account> facebookAccounts = new HashMap<String, Account>();
	private final Map<String, Account> codes = new HashMap<String, Account>();
	private final Map<String, Account> tokens = new HashMap<String, Account>();
	private int lastId = 1000;

	private AccountServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.createContext("/", this);
		server.start();
	}

	/** Starts a server on a free port of 127.0.0.1. */
	public static AccountServer start() throws IOException {
		return new AccountServer();
	}

	/** The base URL that the code's URL fields take, ending in '/'. */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		JSONObject reply;
		try {
			Map<String, String> form = readForm(exchange.getRequestBody());
			String path = exchange.getRequestURI().getPath();
			synchronized (this) {
				reply = answer(path.substring(path.lastIndexOf('/') + 1), form);
			}
		} catch (JSONException e) {
			reply = new JSONObject();
		}
		byte[] body = (reply == null ? "" : reply.toString()).getBytes("utf-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private JSONObject answer(String call, Map<String, String> form) throws JSONException {
		String name = form.get("loginName");
		String password = form.get("password");
		Account account = name == null ? null : accounts.get(name);
		if ("login.lg".equals(call)) {
			if (name == null || password == null) {
				return missing("loginName, password");
			}
			if (account == null) {
				return status(-1);
			}
			return account.password.equals(password) ? login(account) : status(2);
		} else if ("register.lg".equals(call)) {
			if (name == null || password == null) {
				return missing("loginName, password");
			}
			return account != null ? status(2) : login(create(name, password));
		} else if ("modifyPwd.lg".equals(call)) {
			String newPassword = form.get("newPassword");
			if (name == null || password == null || newPassword == null) {
				return missing("loginName, password, newPassword");
			}
			if (account == null || !account.password.equals(password)) {
				return status(account == null ? -1 : 2);
			}
			account.password = newPassword;
			return status(0);
		} else if ("quickLogin.lg".equals(call)) {
			return withPassword(create(newName("guest"), newSecret(4)));
		} else if ("facebookLogin.lg".equals(call)) {
			String fbAccount = form.get("fbAccount");
			if (fbAccount == null || fbAccount.length() == 0) {
				return missing("fbAccount");
			}
			if (!facebookAccounts.containsKey(fbAccount)) {
				facebookAccounts.put(fbAccount, create(newName("fb_"), newSecret(4)));
			}
			return withPassword(facebookAccounts.get(fbAccount));
		} else if ("getToken.lg".equals(call)) {
			Account owner = codes.remove(form.get("code"));
			if (owner == null || !"authorization_code".equals(form.get("grant_type"))) {
				return status(1).put("err_code", "invalid_grant").put("err_desc", "unknown or used code");
			}
			String token = newSecret(16);
			tokens.put(token, owner);
			return status(0).put("access_token", token).put("expires_in", 3600);
		} else if ("getUserInfo.lg".equals(call)) {
			Account owner = tokens.get(form.get("access_token"));
			if (owner == null) {
				return status(1).put("err_code", "invalid_token").put("err_desc", "unknown access token");
			}
			return user(status(0), owner);
		}
		return null;
	}

	/** A name that no account has yet, as the server makes them. */
	private String newName(String prefix) {
		String name;
		do {
			name = prefix + (100000 + random.nextInt(900000));
		} while (accounts.containsKey(name));
		return name;
	}

	private Account create(String name, String password) {
		Account account = new Account();
		account.id = ++lastId;
		account.sdkUserId = 880000000L + account.id;
		account.name = name;
		account.password = password;
		accounts.put(name, account);
		return account;
	}

	/** Issues a one-time code for the account, which getToken.lg trades for a token. */
	private JSONObject login(Account account) throws JSONException {
		String code = newSecret(8);
		codes.put(code, account);
		return user(status(0).put("code", code), account);
	}

	private JSONObject withPassword(Account account) throws JSONException {
		return login(account).put("password", account.password);
	}

	private static JSONObject user(JSONObject json, Account account) throws JSONException {
		return json.put("id", account.id).put("sdkuserid", account.sdkUserId).put("username", account.name);
	}

	private static JSONObject status(int status) throws JSONException {
		return new JSONObject().put("status", status);
	}

	private static JSONObject missing(String fields) throws JSONException {
		return status(1).put("err_code", "missing_parameter").put("err_desc", "required: " + fields);
	}

	private String newSecret(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	private static Map<String, String> readForm(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0; ) {
			buffer.write(b, 0, n);
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : buffer.toString("utf-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "utf-8"),
						URLDecoder.decode(pair.substring(eq + 1), "utf-8"));
			}
		}
		return form;
	}
}
