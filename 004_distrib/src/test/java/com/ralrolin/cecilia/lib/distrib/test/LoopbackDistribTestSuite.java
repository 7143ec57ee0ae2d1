package com.ralrolin.cecilia.lib.distrib.test;

import com.ralrolin.cecilia.lib.distrib.JXTAProperties;
import com.ralrolin.cecilia.lib.distrib.ResJXTA;
import com.ralrolin.cecilia.lib.distrib.peers.CECILIAClient;
import com.ralrolin.cecilia.lib.distrib.peers.CECILIAServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.Description;
import org.junit.runner.RunWith;
import org.junit.runner.manipulation.Filter;
import org.junit.runner.manipulation.NoTestsRemainException;
import org.junit.runners.Suite;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.RunnerBuilder;

/**
 * The client tests of this folder that need no Windows engine program, in the form of
 * {@link DistribTestSuite} (set-up first, tear-down last), run on this machine's loopback: two
 * server peers (server1 the rendezvous on 127.0.0.1:9711, server2 seeded with it on 9712) are
 * started as child JVMs, each in its own folder, then the tests' client peer (9713, seeded with
 * server1) runs in the working directory, which is its folder. The public JXTA seeds are never
 * used.
 * <p>
 * Left out, because the engine they ask for is a Windows program (aralia2.exe, aralia4.exe):
 * TestClient's testRedistrib (ARALIA), testBigResult and testBigResultWithOther (ARALIA4), and the
 * whole of TestClientAralia. TestFileTransfert's testEmpty5 is left out too: it ends when a person
 * empties the client's trash in its window (RequestTrash is only cleared there).
 * <p>
 * The working directory takes the tests' result files: run the suite in a folder of its own.
 */
@RunWith(LoopbackDistribTestSuite.WithoutWindowsEngine.class)
@Suite.SuiteClasses({
	// The Suite runner keeps this order: set-up must run first, and tear-down, which shuts the
	// client down, must run last.
	DistribTestSetUp.class,
	TestClient.class,
	TestFileTransfert.class,
	TestRepartition.class,
	DistribTestTearDown.class
})
public class LoopbackDistribTestSuite {

	/**
	 * Tests (class#method) left out: the first three ask for a Windows engine program; the last
	 * one waits until a person empties the client's trash in its window.
	 */
	static final List<String> LEFT_OUT = Arrays.asList(
			TestClient.class.getName() + "#testRedistrib",
			TestClient.class.getName() + "#testBigResult",
			TestClient.class.getName() + "#testBigResultWithOther",
			TestFileTransfert.class.getName() + "#testEmpty5");

	// Address of server1. Every peer's relay URI is set to it, so no peer ever needs a public
	// seed.
	public static final String RENDEZVOUS = "tcp://127.0.0.1:9711";

	/** Longest wait for a server peer to be launched. */
	private static final long SERVER_START_TIMEOUT = 120 * 1000;

	// Holds the servers in start order. Its size is the number of OK servers the client waits to
	// see.
	private static final List<Process> _servers = new ArrayList<Process>();

	/**
	 * Suite without the tests of {@link #LEFT_OUT}.
	 */
	public static class WithoutWindowsEngine extends Suite {
		public WithoutWindowsEngine(Class<?> klass, RunnerBuilder builder) throws InitializationError {
			super(klass, builder);
			try {
				filter(new Filter() {
					@Override
					public boolean shouldRun(Description description) {
						// A null method name marks a class or suite description. It is kept so
						// that only the single methods in LEFT_OUT are dropped.
						return description.getMethodName() == null || !LEFT_OUT
								.contains(description.getClassName() + "#" + description.getMethodName());
					}

					@Override
					public String describe() {
						return "tests needing no Windows engine nor a person";
					}
				});
			} catch (NoTestsRemainException e) {
				// Reached only when the filter leaves no test at all.
				throw new InitializationError(e);
			}
		}
	}

	@BeforeClass
	public static void startServerPeers() throws Exception {
		// The canonical path makes every folder written into the launch.ini files absolute.
		File here = new File(".").getCanonicalFile();
		// a lock or JXTA cache left by an earlier run would stop the client peer (LockUtility)
		deleteAll(new File(here, "jxta.lock"));
		deleteAll(new File(here, ".jxta"));
		writeLaunchIni(here, "client", 9713, false);
		// Set before initLaunchIni below, so that the client peer reads this file rather than any
		// other.
		System.setProperty("launch", new File(here, "launch.ini").getPath());

		// server1 is started first and is waited for until it is launched, because server2 and the
		// client are seeded with it.
		_servers.add(startServerPeer(new File(here, "server1"), "server1", 9711, true));
		_servers.add(startServerPeer(new File(here, "server2"), "server2", 9712, false));

		// The tests' client peer. On a slow machine a server can miss the client's first scan, so
		// the network is scanned again, as the client window's refresh does, until both are seen.
		JXTAProperties.initLaunchIni();
		CECILIAClient client = CECILIAClient.getCECILIAClient();
		client.waitReady();
		// Scanning gives up after SERVER_START_TIMEOUT (120 s) without failing. The tests then run
		// with whatever servers were seen.
		long end = System.currentTimeMillis() + SERVER_START_TIMEOUT;
		while (client.getServersApp().getNumberOfOKServer() < _servers.size() && System.currentTimeMillis() < end) {
			client.refreshNetwork();
		}
	}

	@AfterClass
	public static void stopServerPeers() throws InterruptedException {
		// Every server is asked to stop before any is waited for, so the servers stop in parallel.
		// The total wait is then about 30 s, not 30 s per server.
		for (Process server : _servers) {
			// the server's shutdown hook stops its peer and removes its lock
			server.destroy();
		}
		for (Process server : _servers) {
			// A server still alive after 30 s is killed. Any lock it leaves is removed because the
			// next startServerPeer empties its folder.
			if (!server.waitFor(30, TimeUnit.SECONDS)) {
				server.destroyForcibly();
			}
		}
		_servers.clear();
	}

	/**
	 * Starts CECILIAServer in a new JVM, with the classpath of the tests, in an emptied folder, and
	 * waits until it is launched.
	 */
	private static Process startServerPeer(File folder, String name, int tcpPort, boolean rendezvous)
			throws IOException, InterruptedException {
		// The folder is emptied first, so no lock, cache or log from an earlier run remains.
		deleteAll(folder);
		folder.mkdirs();
		writeLaunchIni(folder, name, tcpPort, rendezvous);
		File log = new File(folder, "server.log");
		// Uses the surefire test class path when the tests run under Maven surefire, otherwise
		// this JVM's own class path.
		String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		// The child runs on the same JDK as the tests, found from java.home.
		ProcessBuilder pb = new ProcessBuilder(
				new File(System.getProperty("java.home"), "bin" + File.separator + "java").getPath(),
				"--add-opens", "java.base/java.lang=ALL-UNNAMED",
				"-cp", classPath,
				CECILIAServer.class.getName());
		pb.directory(folder);
		// Both streams go to server.log. The launch message is found there whichever stream prints
		// it, and no unread pipe can block the child.
		pb.redirectErrorStream(true);
		pb.redirectOutput(log);
		Process server = pb.start();

		String launched = ResJXTA.getString("SERVER_LAUNCHED");
		long end = System.currentTimeMillis() + SERVER_START_TIMEOUT;
		// The whole log is read again every 500 ms until it contains the SERVER_LAUNCHED text.
		while (!new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains(launched)) {
			// A server that died, or that was not launched within 120 s, is killed and the suite
			// stops. Its log shows why.
			if (!server.isAlive() || System.currentTimeMillis() > end) {
				server.destroyForcibly();
				throw new IllegalStateException(name + " not launched, see " + log.getAbsolutePath());
			}
			Thread.sleep(500);
		}
		return server;
	}

	/**
	 * Writes the peer's launch.ini (its folder is the folder it starts in) and its log.properties.
	 */
	private static void writeLaunchIni(File folder, String name, int tcpPort, boolean rendezvous) throws IOException {
		Properties launch = new Properties();
		launch.setProperty(JXTAProperties.PROP_PEER_NAME, name);
		launch.setProperty(JXTAProperties.PROP_PATH_DISTRIB, folder.getPath());
		launch.setProperty(JXTAProperties.PROP_TCP, String.valueOf(tcpPort));
		// Every peer, server1 included, names server1 as its relay.
		launch.setProperty(JXTAProperties.PROP_RELAYURI, RENDEZVOUS);
		launch.setProperty(JXTAProperties.PROP_SEARCH_TIME, "3000");
		launch.setProperty(JXTAProperties.PROP_DELAY_BEFORE_LAUNCHING, "0");
		if (rendezvous) {
			// Only server1 gets the relay flag.
			launch.setProperty(JXTAProperties.PROP_RELAY, "true");
		}
		OutputStream out = new FileOutputStream(new File(folder, "launch.ini"));
		try {
			launch.store(out, null);
		} finally {
			out.close();
		}
		Properties log = new Properties();
		// Each peer logs to the console, which for a server is its server.log.
		log.setProperty("handlers", "java.util.logging.ConsoleHandler");
		log.setProperty(".level", "INFO");
		log.setProperty("net.jxta.level", "SEVERE");
		log.setProperty("java.util.logging.ConsoleHandler.level", "ALL");
		// One line per record: time, level, logger name, message, then any stack trace.
		log.setProperty("java.util.logging.SimpleFormatter.format", "%1$tT %4$s %3$s: %5$s%6$s%n");
		out = new FileOutputStream(new File(folder, "log.properties"));
		try {
			log.store(out, null);
		} finally {
			out.close();
		}
	}

	// Deletes a folder tree depth first. For a plain file, listFiles returns null, so only the
	// file itself is deleted. A missing path does nothing, and failed deletes are not reported.
	private static void deleteAll(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteAll(child);
			}
		}
		file.delete();
	}
}
