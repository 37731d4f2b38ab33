/*
 * Checks the deep-link attribution path against a local HTTP server that the launch intent's link
 * points to. The link's query carries campaign=link and source=mail, and the server answers
 * campaign=fetched and media=web, so the merged result shows which side wins. Listener calls count
 * down delivered, and server replies count down answered. The stored JSON is read back from the
 * appsflyer-data preferences.
 */
package com.appsflyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import wj.utils.AppTestBase;

public class AppsFlyerAttributionTest extends AppTestBase {
	private HttpServer server;
	private int status = 200;
	private final CountDownLatch answered = new CountDownLatch(1);
	private final CountDownLatch delivered = new CountDownLatch(1);
	private Map<String, String> attribution;
	private String error;

	@Override
	protected Intent launchIntent() {
		try {
			// Port 0 lets the system pick a free port; the link below reads that port back.
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		server.createContext("/link", exchange -> {
			byte[] body = "{\"campaign\":\"fetched\",\"media\":\"web\"}".getBytes("UTF-8");
			// status is read on each request, so a test can switch the reply to 500 before
			// sending.
			exchange.sendResponseHeaders(status, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
			answered.countDown();
		});
		server.start();
		Uri link = Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/link?campaign=link&source=mail");
		return new Intent(Intent.ACTION_VIEW, link);
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private AppsFlyerConversionListener listener() {
		return new AppsFlyerConversionListener() {
			@Override
			public void onAppOpenAttribution(Map<String, String> map) {
				attribution = map;
				delivered.countDown();
			}

			@Override
			public void onAttributionFailure(String message) {
				error = message;
				delivered.countDown();
			}
		};
	}

	private String stored() {
		return activity.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE).getString("deeplinkAttribution", null);
	}

	@Test
	public void fetchedAttributionIsMergedStoredAndDelivered() throws Exception {
		AppsFlyerLib.getInstance().registerConversionListener(activity, listener());
		AppsFlyerLib.getInstance().sendDeepLinkData(activity);

		// The fetched campaign replaces the link's, the link-only source stays and media is added;
		// the stored JSON equals the delivered map.
		assertTrue(delivered.await(10, TimeUnit.SECONDS));
		assertEquals("fetched", attribution.get("campaign"));
		assertEquals("mail", attribution.get("source"));
		assertEquals("web", attribution.get("media"));
		assertEquals(new JSONObject(attribution).toString(), stored());
	}

	@Test
	public void failureIsStoredAndReportedOnlyWithAListener() throws Exception {
		status = 500;
		AppsFlyerLib.getInstance().registerConversionListener(activity, null);
		AppsFlyerLib.getInstance().sendDeepLinkData(activity);
		// With no listener nothing reports back, so the test waits for the server's reply and
		// sleeps to let the failure path finish before checking that nothing was stored.
		assertTrue(answered.await(10, TimeUnit.SECONDS));
		Thread.sleep(500);
		assertNull(stored());

		AppsFlyerLib.getInstance().registerConversionListener(activity, listener());
		AppsFlyerLib.getInstance().sendDeepLinkData(activity);

		assertTrue(delivered.await(10, TimeUnit.SECONDS));
		// The 500 reply fails the fetch, so only the link's own query was stored.
		assertTrue(error.contains("500"));
		JSONObject linkMap = new JSONObject(stored());
		assertEquals("link", linkMap.getString("campaign"));
		assertEquals("mail", linkMap.getString("source"));
	}
}
