/*
 * Serves a software package index and its descriptors from a local HTTP server on the port that
 * the com.fenvavio.utils.softwarePackageUrl property names, starts one retrieval before all tests,
 * then checks what was downloaded, parsed and accepted. The index links three valid SDK
 * descriptors, one without a date, one the server answers with 404, and one that points outside
 * the base folder. Both tests read the results of that single retrieval, and the requested set
 * records every path the server saw.
 */
package com.fenvavio.utils.tests;

import static org.junit.jupiter.api.Assertions.*;

import com.fenvavio.utils.general.SoftwarePackageUtils;
import com.fenvavio.utils.general.software.xml.OsType;
import com.fenvavio.utils.general.software.xml.SoftwarePackage;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Software packages: the start-up job downloads the index and the descriptors from the local server that
 * host/eclipse.sh names (com.fenvavio.utils.softwarePackageUrl) into the per-user folder, then parses them.
 */
public class SoftwarePackageTest {
	/**
	 * The per-user folder where the downloaded descriptors are expected to be stored.
	 */
	static final Path FOLDER = Path.of(System.getProperty("user.home"), "mcuxpresso", "softwarePackage");
	/**
	 * A concurrent set, because the server's handler thread adds to it while the test thread reads
	 * it.
	 */
	static final Set<String> requested = ConcurrentHashMap.newKeySet();
	static HttpServer server;

	/**
	 * Builds a descriptor in which only the package version and the minimum IDE version vary; both
	 * are compared as version numbers below.
	 */
	static String sdk(String version, String minIde) {
		return "<softwarePackage formatVersion=\"1\"><type>mcu_sdk</type><version>" + version + "</version><date>2024-03-15</date>"
				+ "<description>SDK</description><urlLocations><urlLocation os=\"linux\">sdk.zip</urlLocation></urlLocations>"
				+ "<minIdeVersion>" + minIde + "</minIdeVersion><compatibility><match type=\"t\" mask=\"m\" value=\"v\" desc=\"d\"/>"
				+ "</compatibility></softwarePackage>";
	}

	@BeforeAll
	static void serveAndDownload() throws Exception {
		// outside.xml is served on purpose, so the tests can show it is never requested even
		// though it would be found.
		Map<String, String> files = Map.of("/software_packages_index.xml",
				"<index><link>sdk1.xml</link><link>sdk2.xml</link><link>sdk3.xml</link><link>bad.xml</link><link>gone.xml</link>"
						+ "<link>../outside.xml</link></index>",
				"/sdk1.xml", sdk("1.0", "0.1"), "/sdk2.xml", sdk("2.0", "0.1"), "/sdk3.xml", sdk("3.0", "99.0"),
				"/bad.xml", sdk("4.0", "0.1").replace("<date>2024-03-15</date>", ""), "/outside.xml", sdk("5.0", "0.1"));
		URL base = new URL(System.getProperty("com.fenvavio.utils.softwarePackageUrl"));
		assertEquals("127.0.0.1", base.getHost());
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", base.getPort()), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			requested.add(path);
			// Unknown paths get an empty body and 404; a length of -1 tells HttpExchange that
			// there is no response body.
			byte[] body = files.getOrDefault(path, "").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(files.containsKey(path) ? 200 : 404, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		SoftwarePackageUtils.initiateSoftwarePackageMetadataRetrieval();
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	@Test
	void downloadedPackagesAreFoundByTypeAndVersion() {
		List<SoftwarePackage> sdks = SoftwarePackageUtils.getSoftwarePackages("SDK");
		// Only 1.0, 2.0 and 3.0 are accepted: 4.0 has no date, 5.0 is never fetched, and 3.0 is
		// listed even though it needs a newer IDE.
		assertEquals(List.of("1.0", "2.0", "3.0"), sdks.stream().map(SoftwarePackage::getVersion).sorted().toList());
		assertTrue(Files.isRegularFile(FOLDER.resolve("sdk2.xml")));
		// Picks the highest version at or below 2.5 among 1.0, 2.0 and 3.0, which is 2.0.
		SoftwarePackage sdk = SoftwarePackageUtils.getSoftwarePackage("2.5", "SDK");
		assertEquals("2.0", sdk.getVersion());
		assertEquals(OsType.LINUX, sdk.getUrlLocations().getUrlLocation().get(0).getOs());
		assertEquals(2024, sdk.getDate().getYear());
		assertTrue(SoftwarePackageUtils.checkCompatibleIde("2.5", "SDK"));
		// A type with no packages counts as compatible.
		assertTrue(SoftwarePackageUtils.checkCompatibleIde("0.000", "X"));
	}

	@Test
	void badPackagesNewerIdesAndOutsideLinksAreLeftOut() {
		SoftwarePackageUtils.getSoftwarePackages("SDK");
		assertTrue(Files.isRegularFile(FOLDER.resolve("bad.xml")), "downloaded, then refused by the schema");
		assertNull(SoftwarePackageUtils.getSoftwarePackages("SDK").stream().filter(p -> "4.0".equals(p.getVersion())).findAny().orElse(null));
		// For IDE 3.0 the chosen package is 3.0, whose minIdeVersion of 99.0 is higher than the
		// IDE.
		assertFalse(SoftwarePackageUtils.checkCompatibleIde("3.0", "SDK"), "needs IDE 99.0");
		assertFalse(SoftwarePackageUtils.checkCompatibleIde("0.5", "SDK"), "no package at or below 0.5");
		// gone.xml was requested even though the server answered 404 for it.
		assertTrue(requested.containsAll(Set.of("/software_packages_index.xml", "/sdk1.xml", "/gone.xml")), requested.toString());
		assertFalse(requested.contains("/outside.xml"));
		// The ../ link is neither requested nor written next to the package folder.
		assertFalse(Files.exists(FOLDER.resolveSibling("outside.xml")));
	}
}
