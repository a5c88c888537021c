/*
 * Stand-in for Internet Explorer's WebBrowser control (ProgID Shell.Explorer)
 * through its IWebBrowser2 interface, which needs Windows. It loads pages
 * through java.net (file:, http:, https:, jar:) on a background thread, parses
 * them with jsoup, keeps a history and one cookie jar, and fires its events to
 * the sinks handed to advise(). It draws nothing: no renderer is rebuilt here.
 */
package SHDocVw;

import com.develop.jawin.COMException;
import com.develop.jawin.DispatchPtr;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class IWebBrowser2 extends DispatchPtr {

	public static final int OLECMDID_PRINT = 6;

	private static final int READYSTATE_LOADING = 1;
	public static final int READYSTATE_COMPLETE = 4;

	/** The control's cookie jar, shared by its page loads and document.cookie */
	public final CookieManager cookies = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

	private final List<DWebBrowserEvents2> sinks = new CopyOnWriteArrayList<>();
	private final List<String> history = new ArrayList<>();
	private int historyIndex = -1;

	private volatile Document document = null;
	private volatile String locationURL = "";
	private volatile Thread loader = null;
	private volatile int readyState = 0;
	private volatile boolean quit = false;

	private int left, top, width, height;
	private boolean resizable, visible = true, fullScreen, offline, silent, theaterMode;

	public IWebBrowser2(String progId) throws COMException {
		super(null, null);
		if (!"Shell.Explorer".equals(progId)) {
			throw new COMException("Class not registered: " + progId);
		}
	}

	/** Hand the control a sink for its events */
	public void advise(DWebBrowserEvents2 sink) throws COMException {
		check();
		sinks.add(sink);
	}

	public void Navigate(String url) throws COMException {
		Navigate(url, null);
	}

	/** Navigate, sending postData as an urlencoded form body when it is not null */
	public void Navigate(String url, String postData) throws COMException {
		check();
		load(url, postData, -1);
	}

	public void GoBack() throws COMException {
		goTo(-1);
	}

	public void GoForward() throws COMException {
		goTo(1);
	}

	/**
	 * Goes to the ie.home system property or about:blank; the real control goes to the home page
	 * set in Internet Explorer's settings.
	 */
	public void GoHome() throws COMException {
		Navigate(System.getProperty("ie.home", "about:blank"));
	}

	/**
	 * Goes to ie.search or about:blank; the real control goes to the search page set in Internet
	 * Explorer's settings.
	 */
	public void GoSearch() throws COMException {
		Navigate(System.getProperty("ie.search", "about:blank"));
	}

	public void Refresh() throws COMException {
		check();
		load(locationURL, null, historyIndex);
	}

	/**
	 * Takes no refresh level and does exactly what Refresh does; the real Refresh2 accepts a level
	 * argument.
	 */
	public void Refresh2() throws COMException {
		Refresh();
	}

	/** Cancel the load in progress; the page and its location stay */
	public void Stop() throws COMException {
		check();
		if (loader != null) {
			loader = null;
			readyState = READYSTATE_COMPLETE;
			fireStatusText("Stopped");
		}
	}

	public DispatchPtr getDocument() throws COMException {
		check();
		Document current = document;
		if (current == null) {
			throw new COMException("No document");
		}
		return new DispatchPtr(current, this);
	}

	/** The stand-in printer: OLECMDID_PRINT writes the page's title and text to standard output */
	public void ExecWB(int cmdId, int cmdExecOpt) throws COMException {
		Document page = (Document) getDocument().peer;
		// cmdExecOpt is ignored and every command but print throws; the real control accepts many
		// OLECMDID commands and uses the option to decide whether to prompt.
		if (cmdId != OLECMDID_PRINT) {
			throw new COMException("Command not supported: " + cmdId);
		}
		System.out.println(page.title());
		System.out.println(page.body().text());
	}

	public void Quit() throws COMException {
		check();
		quit = true;
		loader = null;
	}

	public String getLocationURL() throws COMException { check(); return locationURL; }
	public boolean getBusy() throws COMException { check(); return loader != null; }
	public int getReadyState() throws COMException { check(); return readyState; }

	public int getLeft() throws COMException { check(); return left; }
	public void setLeft(int left) throws COMException { check(); this.left = left; }
	public int getTop() throws COMException { check(); return top; }
	public void setTop(int top) throws COMException { check(); this.top = top; }
	public int getWidth() throws COMException { check(); return width; }
	public void setWidth(int width) throws COMException { check(); this.width = width; }
	public int getHeight() throws COMException { check(); return height; }
	public void setHeight(int height) throws COMException { check(); this.height = height; }
	public boolean getResizable() throws COMException { check(); return resizable; }
	public void setResizable(boolean resizable) throws COMException { check(); this.resizable = resizable; }
	public boolean getVisible() throws COMException { check(); return visible; }
	public void setVisible(boolean visible) throws COMException { check(); this.visible = visible; }
	public boolean getFullScreen() throws COMException { check(); return fullScreen; }
	public void setFullScreen(boolean fullScreen) throws COMException { check(); this.fullScreen = fullScreen; }
	public boolean getOffline() throws COMException { check(); return offline; }
	public void setOffline(boolean offline) throws COMException { check(); this.offline = offline; }
	public boolean getSilent() throws COMException { check(); return silent; }
	public void setSilent(boolean silent) throws COMException { check(); this.silent = silent; }
	public boolean getTheaterMode() throws COMException { check(); return theaterMode; }
	public void setTheaterMode(boolean theaterMode) throws COMException { check(); this.theaterMode = theaterMode; }

	private void check() throws COMException {
		if (quit) {
			throw new COMException("The object invoked has disconnected from its clients");
		}
	}

	/** Load the history entry offset steps from the current one */
	private void goTo(int offset) throws COMException {
		check();
		int index;
		String url;
		synchronized (this) {
			index = historyIndex + offset;
			if (index < 0 || index >= history.size()) {
				throw new COMException("No history entry");
			}
			url = history.get(index);
		}
		load(url, null, index);
	}

	/** Start loading url on a background thread; entry is its history index, -1 for a new entry */
	private void load(String url, String postData, int entry) {
		Thread thread = new Thread(() -> complete(url, postData, entry), "Navigate " + url);
		thread.setDaemon(true);
		synchronized (this) {
			loader = thread;
			readyState = READYSTATE_LOADING;
		}
		fireStatusText("Opening page " + url + "...");
		thread.start();
	}

	private void complete(String url, String postData, int entry) {
		Document page;
		String status = "Done";
		try {
			page = fetch(url, postData);
		} catch (Exception ex) {
			status = "Cannot display the webpage " + url + ": " + ex;
			page = Document.createShell(url);
			page.title("Cannot display the webpage");
			page.body().appendElement("h1").text("Cannot display the webpage");
			page.body().appendElement("p").text(status);
		}
		synchronized (this) {
			if (loader != Thread.currentThread()) {
				return;
			}
			if (entry < 0) {
				history.subList(historyIndex + 1, history.size()).clear();
				history.add(page.location());
				entry = history.size() - 1;
			}
			historyIndex = entry;
			document = page;
			locationURL = page.location();
			readyState = READYSTATE_COMPLETE;
			loader = null;
		}
		fireStatusText(status);
		for (DWebBrowserEvents2 sink : sinks) {
			sink.DocumentComplete(this, page.location());
		}
	}

	private Document fetch(String url, String postData) throws Exception {
		if (url.isEmpty() || url.equals("about:blank")) {
			return Jsoup.parse("", "about:blank");
		}
		URLConnection connection = new URL(url).openConnection();
		if (connection instanceof HttpURLConnection) {
			URI uri = connection.getURL().toURI();
			for (Map.Entry<String, List<String>> header : cookies.get(uri, Map.of()).entrySet()) {
				if (!header.getValue().isEmpty()) {
					connection.setRequestProperty(header.getKey(), String.join("; ", header.getValue()));
				}
			}
			if (postData != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream out = connection.getOutputStream()) {
					out.write(postData.getBytes(StandardCharsets.UTF_8));
				}
			}
			cookies.put(uri, connection.getHeaderFields());
			HttpURLConnection http = (HttpURLConnection) connection;
			if (http.getResponseCode() >= 400) {
				throw new IOException("HTTP " + http.getResponseCode() + " " + http.getResponseMessage());
			}
		}
		try (InputStream in = connection.getInputStream()) {
			return Jsoup.parse(in, null, connection.getURL().toString());
		}
	}

	private void fireStatusText(String text) {
		for (DWebBrowserEvents2 sink : sinks) {
			sink.StatusTextChange(text);
		}
	}
}
