/*
 * Tests that drive EMBrowser end to end against a local HTTP server, started once for the class,
 * which answers every path with one page echoing the request method, URI, body, a running request
 * count and the Cookie header, and sets a cookie. Each test opens a new browser through open(),
 * which waits until isReady, then acts through public methods or by finding the toolbar buttons
 * and the address field in the component tree and firing them. Pages load in the background, so
 * after each navigation waitFor polls a condition for up to about 10 seconds before asserting it.
 * captureOut may swap standard output for a buffer, and restoreOut puts the saved stream back
 * after every test.
 */
package com.renvenia.embrowser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import MSHTML.IHTMLElementCollection;

/**
 * One test for each job of EMBrowser, against pages served on 127.0.0.1, then
 * the error paths the jobs rest on.
 */
class EMBrowserTest {

	/**
	 * Shared by all tests: started in serve and stopped in stopServing.
	 */
	private static HttpServer server;
	private static String base;
	/**
	 * Counts requests across all tests; each page shows the count, so two loads of the same URL
	 * give different html, which the refresh checks rely on.
	 */
	private static final AtomicInteger requests = new AtomicInteger();

	/**
	 * Saved when the test instance is built, before any test replaces System.out, so restoreOut
	 * can put it back.
	 */
	private final PrintStream standardOut = System.out;

	/**
	 * Every path gives the same page, showing the request it answers; /slow
	 * answers after a second, /missing with status 404.
	 */
	@BeforeAll
	static void serve() throws Exception {
		// Port 0 lets the system pick a free port; a backlog of 0 uses the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// A cached pool lets other requests be answered while /slow is still sleeping its second.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// Read before answering so POST fields show in the page, e.g. "POST /posted
			// user=alice".
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			try {
				Thread.sleep(path.equals("/slow") ? 1000 : 0);
			} catch (InterruptedException ex) {
			}
			// The title shows the path; the page has one script, two forms (get with input q=one;
			// post with input user and button send) and one link, which the element tests count.
			String page = "<html><head><title>Page " + path + "</title><script>var n;</script></head><body><p>"
					+ exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body + " request "
					+ requests.incrementAndGet() + " cookie " + exchange.getRequestHeaders().getFirst("Cookie") + "</p>"
					+ "<form name=get action=/got><input name=q value=one></form>"
					+ "<form name=post method=post action=/posted><input name=user><button name=send value=1>Send</button></form>"
					+ "<a href=/linked>link</a></body></html>";
			byte[] bytes = page.getBytes(StandardCharsets.UTF_8);
			// Every response sets served=yes for the whole site, which the cookie test reads back.
			exchange.getResponseHeaders().add("Set-Cookie", "served=yes; Path=/");
			// The length is the UTF-8 byte count, not the character count of page.
			exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		// The port is read from the bound address since port 0 was asked for.
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterAll
	static void stopServing() {
		// A delay of 0 stops without waiting for exchanges still in progress.
		server.stop(0);
	}

	@AfterEach
	void restoreOut() {
		System.setOut(this.standardOut);
	}

	@Test
	void startShowsToolbarAddressBarAndPage() throws Exception {
		EMBrowser browser = open(base + "/a");

		List<String> labels = new ArrayList<>();
		for (Component component : components(browser)) {
			if (component instanceof JButton) {
				labels.add(((JButton) component).getText());
			}
		}
		// The expected toolbar order; Go follows the address field.
		assertEquals(List.of("Back", "Forward", "Stop", "Refresh", "Home", "Search", "Print", "Go"), labels);
		assertEquals(base + "/a", addressField(browser).getText());
	}

	@Test
	void embedInitializesLaterWithTheBarsAsFlagged() throws Exception {
		// With false the browser is built but not initialized, and getPage is expected to give
		// null until initialize runs.
		EMBrowser browser = new EMBrowser(base + "/a", false);
		assertFalse(browser.isInitialized());
		assertNull(browser.getPage());

		// The three flags are checked below as toolbar shown, address bar hidden, status bar
		// shown.
		assertTrue(browser.initialize(true, false, true));
		waitFor(browser::isReady);
		assertEquals(base + "/a", browser.getPage());
		assertTrue(browser.isToolBarVisible());
		assertFalse(browser.isAddressBarVisible());
		assertTrue(browser.isStatusBarVisible());
	}

	@Test
	void navigateBySetPageTypedAddressAndGo() throws Exception {
		EMBrowser browser = open(base + "/a");

		// setPage takes a URL here and a String elsewhere.
		browser.setPage(new URL(base + "/b"));
		waitFor(browser::isReady);
		assertEquals(base + "/b", browser.getLocationURL());

		JTextField field = addressField(browser);
		field.setText(base + "/typed");
		// Fires the field's action as pressing Enter would.
		field.postActionEvent();
		waitFor(browser::isReady);
		assertEquals(base + "/typed", browser.getPage());

		// Leading and trailing spaces are expected to be trimmed both from the page loaded and
		// from the field's text.
		field.setText(" " + base + "/go ");
		button(browser, "Go").doClick();
		waitFor(browser::isReady);
		assertEquals(base + "/go", browser.getPage());
		assertEquals(base + "/go", field.getText());
	}

	@Test
	void historyBackAndForward() throws Exception {
		EMBrowser browser = open(base + "/a");
		browser.setPage(base + "/b");
		waitFor(browser::isReady);

		assertTrue(browser.back());
		waitFor(browser::isReady);
		assertEquals(base + "/a", browser.getPage());
		// back() writes the last page set; the address field then follows the page
		waitFor(() -> addressField(browser).getText().equals(base + "/a"));

		assertTrue(browser.forward());
		waitFor(browser::isReady);
		assertEquals(base + "/b", browser.getPage());

		button(browser, "Back").doClick();
		waitFor(browser::isReady);
		assertEquals(base + "/a", browser.getPage());
		button(browser, "Forward").doClick();
		waitFor(browser::isReady);
		assertEquals(base + "/b", browser.getPage());
	}

	@Test
	void stopKeepsThePageAndRefreshReloads() throws Exception {
		EMBrowser browser = open(base + "/a");

		// /slow answers after one second, so the load is still busy right after setPage.
		browser.setPage(base + "/slow");
		assertTrue(browser.isBusy());
		browser.stop();
		assertFalse(browser.isBusy());
		// Waits past the one-second answer: had the stopped load still completed it would have
		// replaced /a.
		Thread.sleep(1500);
		assertEquals(base + "/a", browser.getPage());

		// Each reload fetches again, the request count in the page rises, so the html must differ
		// from before.
		for (Runnable reload : List.<Runnable>of(browser::refresh, browser::refresh2,
				() -> button(browser, "Refresh").doClick())) {
			String html = browser.getHtml();
			reload.run();
			waitFor(browser::isReady);
			assertNotEquals(html, browser.getHtml());
		}
	}

	@Test
	void homeButtonGoesToTheStoredHomePageAndHomeToTheHosts() throws Exception {
		EMBrowser browser = open(base + "/a");
		// The home page is expected to start as the first page opened.
		assertEquals(base + "/a", browser.getHomePage());

		browser.setHomePage(base + "/b");
		button(browser, "Home").doClick();
		waitFor(browser::isReady);
		assertEquals(base + "/b", browser.getPage());

		// home() is expected to go to the host's home page, given here by ie.home; cleared in
		// finally so later tests don't see it.
		System.setProperty("ie.home", base + "/home");
		try {
			assertTrue(browser.home());
			waitFor(browser::isReady);
			assertEquals(base + "/home", browser.getPage());
		} finally {
			System.clearProperty("ie.home");
		}
	}

	@Test
	void searchButtonGoesToTheSearchPage() throws Exception {
		EMBrowser browser = open(base + "/a");

		System.setProperty("ie.search", base + "/search");
		try {
			button(browser, "Search").doClick();
			waitFor(browser::isReady);
			assertEquals(base + "/search", browser.getPage());
		} finally {
			System.clearProperty("ie.search");
		}
	}

	@Test
	void printButtonPrintsThePage() throws Exception {
		EMBrowser browser = open(base + "/a");
		// The printed page is checked on captured standard output: the title "Page /a" and the
		// text "GET /a".
		ByteArrayOutputStream out = captureOut();

		button(browser, "Print").doClick();
		assertTrue(out.toString().contains("Page /a"));
		assertTrue(out.toString().contains("GET /a"));
	}

	@Test
	void pageStateWhileLoadingAndUntilTheHtmlStopsChanging() throws Exception {
		EMBrowser browser = open(base + "/a");
		assertTrue(browser.isPageLoaded());
		assertTrue(browser.waitForPage(1));
		// 4 is the complete ready state; 1, checked below, is loading.
		assertEquals(4, browser.getReadyState());

		browser.setPage(base + "/slow");
		assertTrue(browser.isBusy());
		assertEquals(1, browser.getReadyState());
		assertFalse(browser.isReady());
		waitFor(browser::isReady);
		assertFalse(browser.isBusy());

		// Replaces the html 12 times 150 ms apart, about 1.8 seconds; the wait is expected to
		// return at least 300 and only after this thread has ended.
		Thread changer = new Thread(() -> {
			try {
				for (int i = 1; i <= 12; i++) {
					browser.setHtml("<p>" + "x".repeat(i) + "</p>");
					Thread.sleep(150);
				}
			} catch (InterruptedException ex) {
			}
		});
		changer.start();
		assertTrue(browser.waitForPageToFullyLoad() >= 300);
		assertFalse(changer.isAlive());

		// with no document left, polling gives up after 10 seconds
		browser.quit();
		// The 20-second bound turns a wait that never returns into a failure instead of a hang.
		assertEquals(10000, assertTimeoutPreemptively(Duration.ofSeconds(20), () -> browser.waitForPageToFullyLoad()));
	}

	@Test
	void pageHtmlReadAndReplaced() throws Exception {
		EMBrowser browser = open(base + "/a");
		assertNotNull(browser.getDocument());
		assertTrue(browser.getHtml().contains("GET /a"));

		assertTrue(browser.setHtml("<body><p>Replaced</p></body>"));
		assertTrue(browser.getHtml().contains("Replaced"));
		assertFalse(browser.getHtml().contains("GET /a"));
	}

	@Test
	void elementsOfTheBodyFormsAndScripts() throws Exception {
		EMBrowser browser = open(base + "/a");

		// Counts follow the served page: one link, two inputs (q and user; the button is no
		// input), two forms, one script.
		assertEquals(1, browser.getHtmlBodyElements("a").getlength());
		assertEquals(2, browser.getHtmlFormInputElements().getlength());
		assertEquals(2, browser.getHtmlForms().getlength());
		assertEquals(2, browser.getHtmlFormElementCount());
		IHTMLElementCollection scripts = browser.getHtmlScripts();
		assertEquals(1, scripts.getlength());
		// Writes the same scripts back.
		assertTrue(browser.setHtmlScripts(scripts));
	}

	@Test
	void formFieldsReadAndSet() throws Exception {
		EMBrowser browser = open(base + "/a");

		// A field is found by form name, then by input name.
		assertEquals("one", browser.getHtmlFormItem("get", "q"));
		assertTrue(browser.setHtmlFormItem("post", "user", "alice"));
		assertEquals("alice", browser.getHtmlFormItem("post", "user"));
	}

	@Test
	void formsSubmittedAndClickedSendTheirFields() throws Exception {
		EMBrowser browser = open(base + "/a");

		browser.setHtmlFormItem("get", "q", "two");
		assertTrue(browser.submitHtmlForm("get"));
		waitFor(browser::isReady);
		// The page echoes the URI, so the query shows the submitted field.
		assertTrue(browser.getHtml().contains("GET /got?q=two"));

		browser.setHtmlFormItem("post", "user", "alice");
		assertTrue(browser.clickHtmlFormItem("post", "send"));
		waitFor(browser::isReady);
		// Clicking the form's send button posts the fields as the body.
		assertTrue(browser.getHtml().contains("POST /posted user=alice"));
	}

	@Test
	void cookiesFromAndToTheServer() throws Exception {
		EMBrowser browser = open(base + "/a");
		assertTrue(browser.getCookie().contains("served=yes"));

		// A cookie set through the browser must reach the server on the next load, where the page
		// echoes the Cookie header.
		assertTrue(browser.setCookie("typed=1; path=/"));
		assertTrue(browser.getCookie().contains("typed=1"));
		browser.refresh();
		waitFor(browser::isReady);
		assertTrue(browser.getHtml().contains("typed=1"));
	}

	@Test
	void controlGeometryFollowsThePanel() throws Exception {
		EMBrowser browser = open(base + "/a");

		browser.setSize(640, 480);
		// the resize reaches the control on the event thread
		SwingUtilities.invokeAndWait(() -> {
		});
		// The size set above is read back.
		assertEquals(640, browser.getWidth());
		assertEquals(480, browser.getHeight());

		// Each setter returns true on success and its getter reads the value back.
		assertTrue(browser.setLeft(5));
		assertEquals(5, browser.getLeft());
		assertTrue(browser.setTop(6));
		assertEquals(6, browser.getTop());
		assertTrue(browser.setResizable(true));
		assertTrue(browser.isResizable());
		assertTrue(browser.setBrowserSize(new Dimension(300, 200)));
		assertEquals(new Dimension(300, 200), browser.getBrowserSize());
		assertEquals(new Point(0, 0), browser.getBrowserLocation());
		assertTrue(browser.isBrowserVisible());
	}

	@Test
	void controlModes() throws Exception {
		EMBrowser browser = open(base + "/a");
		// Expected defaults right after open: silent and visible.
		assertTrue(browser.isSilent());
		assertTrue(browser.isVisible());

		assertTrue(browser.setFullScreen(true));
		assertTrue(browser.setOffLine(true));
		assertTrue(browser.setSilent(false));
		assertTrue(browser.setTheaterMode(true));
		assertTrue(browser.setBrowserVisible(false));

		assertTrue(browser.isFullScreen());
		assertTrue(browser.isOffLine());
		assertFalse(browser.isSilent());
		assertTrue(browser.isTheaterMode());
		assertFalse(browser.isVisible());
	}

	@Test
	void barsShownOrHiddenAndTheStatusBarShowsTheNavigation() throws Exception {
		EMBrowser browser = open(base + "/a");
		// Waits for the first load's final status so a late status event cannot replace the text
		// set below.
		waitFor(() -> "Done".equals(browser.getStatusBarText()));

		assertTrue(browser.setToolBarVisible(false));
		assertFalse(browser.isToolBarVisible());
		assertTrue(browser.setAddressBarVisible(false));
		assertFalse(browser.isAddressBarVisible());
		assertTrue(browser.setStatusBarText("Working"));
		assertEquals("Working", browser.getStatusBarText());
		assertTrue(browser.setStatusBarVisible(false));
		assertFalse(browser.isStatusBarVisible());
	}

	@Test
	void debugPrintsTheEventsAndTheDocumentsForms() throws Exception {
		EMBrowser browser = open(base + "/a");
		ByteArrayOutputStream out = captureOut();

		// Turns on both the component's and the document listener's output, as the
		// "DocumentComplete:" and "Form:" lines below show.
		assertTrue(browser.setAllDebug(true));
		browser.setPage(base + "/b");
		// the first page's events may still come in; wait for the inputs listed after the second's
		waitFor(() -> out.toString().matches("(?s).*Document: " + base + "/b.*Input: user = .*"));
		assertTrue(out.toString().contains("StatusTextChange: Done"));
		assertTrue(out.toString().contains("DocumentComplete: " + base + "/b"));
		assertTrue(out.toString().contains("Form: get"));
		assertTrue(out.toString().contains("Input: q = one"));

		// With both flags off, a full load plus 200 ms for late events must print nothing.
		assertTrue(browser.setDebug(false));
		assertTrue(browser.setDocumentDebug(false));
		out.reset();
		browser.setPage(base + "/a");
		waitFor(browser::isReady);
		Thread.sleep(200);
		assertEquals("", out.toString());
	}

	@Test
	void closeEndsTheControl() throws Exception {
		EMBrowser browser = open(base + "/a");
		assertNotNull(browser.getBrowserControl());
		// Found before quit; once the control ends, this thread is expected to stop within 5
		// seconds.
		Thread monitor = addressMonitor(browser);

		assertTrue(browser.quit());
		monitor.join(5000);
		assertFalse(monitor.isAlive());
		// every later call gives its error value
		assertFalse(browser.exitBrowser());
		assertNull(browser.getPage());
		assertEquals(-1, browser.getReadyState());
		assertNull(browser.getHtml());

		// exitBrowser is expected to end a second browser the same way as quit.
		EMBrowser other = open(base + "/b");
		Thread otherMonitor = addressMonitor(other);
		assertTrue(other.exitBrowser());
		assertNull(other.getPage());
		otherMonitor.join(5000);
		assertFalse(otherMonitor.isAlive());
	}

	@Test
	void errorPaths() throws Exception {
		EMBrowser browser = open(base + "/a");

		// an empty address goes nowhere
		JTextField field = addressField(browser);
		// Whitespace only, which is expected to start no navigation.
		field.setText("  ");
		field.postActionEvent();
		// Still complete and still on /a, so no load began.
		assertEquals(4, browser.getReadyState());
		assertEquals(base + "/a", browser.getPage());

		// The first page has no earlier history entry.
		assertFalse(browser.back());
		assertFalse(browser.submitHtmlForm("nosuchform"));

		// A 404 is expected to show an error page and a status text naming 404.
		browser.setPage(base + "/missing");
		waitFor(browser::isReady);
		assertTrue(browser.getHtml().contains("Cannot display the webpage"));
		waitFor(() -> browser.getStatusBarText().contains("404"));
	}

	/**
	 * Every test opens through here so the first page has loaded before the test acts.
	 */
	private static EMBrowser open(String page) throws InterruptedException {
		EMBrowser browser = new EMBrowser(page);
		waitFor(browser::isReady);
		return browser;
	}

	/**
	 * Up to 200 polls 50 ms apart, about 10 seconds; the last check reports the failure if the
	 * condition never held.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** The thread that keeps the browser's address field in sync, once it is started */
	private static Thread addressMonitor(EMBrowser browser) throws Exception {
		// The private field is read by reflection and polled until set, since the thread is
		// started after the browser opens.
		Field field = EMBrowser.class.getDeclaredField("setAddressMonitorThread");
		field.setAccessible(true);
		for (int i = 0; i < 200 && field.get(browser) == null; i++) {
			Thread.sleep(50);
		}
		return (Thread) field.get(browser);
	}

	private ByteArrayOutputStream captureOut() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush so each println reaches the buffer at once.
		System.setOut(new PrintStream(out, true));
		return out;
	}

	/**
	 * Depth first, each container before its children, so nested toolbars and panels are searched
	 * too.
	 */
	private static List<Component> components(Container container) {
		List<Component> components = new ArrayList<>();
		for (Component component : container.getComponents()) {
			components.add(component);
			if (component instanceof Container) {
				components.addAll(components((Container) component));
			}
		}
		return components;
	}

	/**
	 * The first button with exactly this label; an AssertionError if none.
	 */
	private static JButton button(EMBrowser browser, String label) {
		for (Component component : components(browser)) {
			if (component instanceof JButton && label.equals(((JButton) component).getText())) {
				return (JButton) component;
			}
		}
		throw new AssertionError("No button " + label);
	}

	/**
	 * The first text field found is taken as the address field.
	 */
	private static JTextField addressField(EMBrowser browser) {
		for (Component component : components(browser)) {
			if (component instanceof JTextField) {
				return (JTextField) component;
			}
		}
		throw new AssertionError("No address field");
	}
}
