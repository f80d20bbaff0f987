/*
 * Starts a BackendServer directly, without Robolectric, adds one user and posts hand-built aesstr
 * values to login.do over HttpURLConnection. Correct credentials, encrypted with the first seed
 * and followed by the second, must return the user's JSON. A wrong password must give resultCode
 * 2, and a changed key must give resultCode 4. The server is stopped in finally, so it also stops
 * when an assertion fails.
 */
package com.jallalix.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import stub.backend.BackendServer;
import stub.backend.Store;

/** The login protocol's encoding: what Aes makes (as Login.login builds aesstr), the backend stand-in decrypts. */
public class AesTest {

	@Test
	public void backendDecryptsWhatAesEncrypts() throws Exception {
		BackendServer server = BackendServer.start(0);
		try {
			Store.User u = new Store.User();
			u.userId = "77";
			u.mobile = "13800000077";
			// The password contains non-ASCII characters and a colon, so the round trip has to
			// keep both unchanged.
			u.password = "密码pass:1";
			u.loginType = u.loginBindId = u.nickName = u.userImage = u.birthday = u.signature = "";
			u.provinceId = u.cityId = u.areaId = u.token = u.rongToken = u.pushRegId = u.deviceToken = u.systype = u.lastLoginDate = "";
			u.sex = "1";
			server.store().users.add(u);

			// getseeds returns two parts joined by a pipe: the first part is the encryption key
			// and the second is appended after the cipher text.
			String[] seeds = Aes.getseeds().split("\\|");
			String right = Aes.tokenencrypt(URLEncoder.encode(u.mobile, "UTF-8") + ":" + u.password, seeds[0]) + seeds[1];
			// Lower-case hex cipher text followed by the second seed.
			assertTrue(right.matches("[0-9a-f]+" + seeds[1]));
			String reply = post(server.baseUrl() + "login.do", right);
			assertTrue(reply, reply.contains("\"userId\":\"77\""));

			// Same key and layout but a wrong password, so decryption succeeds and only the
			// credentials fail.
			String wrong = Aes.tokenencrypt(u.mobile + ":other", seeds[0]) + seeds[1];
			assertTrue(post(server.baseUrl() + "login.do", wrong).contains("\"resultCode\":2"));
			// The key gets an extra x while the credentials stay correct, so only the decryption
			// can differ.
			String otherKey = Aes.tokenencrypt(u.mobile + ":" + u.password, seeds[0] + "x") + seeds[1];
			assertTrue(post(server.baseUrl() + "login.do", otherKey).contains("\"resultCode\":4"));
		} finally {
			server.stop();
		}
	}

	private static String post(String url, String aesstr) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream out = c.getOutputStream()) {
			// The encrypted value is URL-encoded once more as a form field, with systype=android
			// sent next to it.
			out.write(("aesstr=" + URLEncoder.encode(aesstr, "UTF-8") + "&systype=android").getBytes(StandardCharsets.UTF_8));
		}
		// getInputStream throws for an error status, so a failed request ends the test before the
		// 200 check.
		try (InputStream in = c.getInputStream()) {
			assertEquals(200, c.getResponseCode());
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
