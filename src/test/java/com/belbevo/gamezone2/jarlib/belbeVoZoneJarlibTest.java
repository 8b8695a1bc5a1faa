/*
 * Starts LobbyServer in a separate JVM once for the class and takes its base URL from the first
 * line it prints. Each test points the library at a server through the JVM-wide lobby.api property
 * just before calling it. Tests cover CheckOemAPI both directly and through checkOEM, whose answer
 * depends on which packages are installed.
 */
package com.belbevo.gamezone2.jarlib;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Runs the library against the lobby server's stand-in in stubs/, started on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public class belbeVoZoneJarlibTest {
	/**
	 * The child JVM serving the table, shared by all tests until stopServer.
	 */
	private static Process server;
	private static String api;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port "0" makes the server bind a free port. The relative script path means the tests
		// must run from the project root.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/LobbyServer.java", "0")
				.redirectErrorStream(true).start();
		String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		api = line.substring(line.indexOf("http://"));
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	/**
	 * Only brand and lastoem vary. The manufacturer's & and space must survive the query string
	 * for the server's sign check to pass.
	 */
	private String checkOemApi(String lobbyApi, String brand, String lastoem) {
		System.setProperty("lobby.api", lobbyApi);
		return new belbeVoZoneJarlib().CheckOemAPI(brand, "box 1", "Maker & Co", "M 1", "p1", "builder", lastoem, "");
	}

	@Test
	public void checkOemApiGivesTheTableCodeElseTheCallersPadded() {
		// Xiaomi is in the table, so the server's 63 comes back padded as "063". NoName is not, so
		// the caller's lastoem "7" becomes "007".
		assertEquals("063", checkOemApi(api, "Xiaomi", "0"));
		assertEquals("007", checkOemApi(api, "NoName", "7"));
	}

	@Test
	public void checkOemApiGives000WhenTheServerCantBeReached() throws Exception {
		int port;
		// The socket is opened only to get a free port and is closed at once, so nothing listens
		// there and the connection is refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		// Even with lastoem "7", an unreachable server yields "000", not "007".
		assertEquals("000", checkOemApi("http://127.0.0.1:" + port + "/api/v001", "Xiaomi", "7"));
	}

	@Test
	public void checkOEMAsksWithTheInstalledStore() throws Exception {
		// Set again here because lobby.api is JVM-wide and tests may run in any order.
		System.setProperty("lobby.api", api);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// No store: "0" and "", which the table lacks.
		assertEquals("000", new belbeVoZoneJarlib().checkOEM(activity, "", activity, ""));
		// Each store added outranks the ones before it.
		LobbyHostExample.install(activity, "com.tpv.philips.vstoresubclient");
		assertEquals("052", new belbeVoZoneJarlib().checkOEM(activity, "", activity, ""));
		// The table lacks this software store, so its own code comes back.
		LobbyHostExample.install(activity, "com.shafa.market");
		assertEquals("060", new belbeVoZoneJarlib().checkOEM(activity, "", activity, ""));
		LobbyHostExample.install(activity, "com.konka.market.main");
		assertEquals("033", new belbeVoZoneJarlib().checkOEM(activity, "", activity, ""));
	}
}
