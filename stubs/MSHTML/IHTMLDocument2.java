/*
 * Stand-in for MSHTML's IHTMLDocument2: the page loaded in the stand-in
 * WebBrowser control (SHDocVw.IWebBrowser2), backed by a jsoup Document, with
 * its cookies in the control's cookie jar.
 */
package MSHTML;

import com.develop.jawin.COMException;
import com.develop.jawin.DispatchPtr;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.Map;

import org.jsoup.nodes.Document;

import SHDocVw.IWebBrowser2;

public class IHTMLDocument2 extends DispatchPtr {

	public IHTMLDocument2(DispatchPtr pointer) throws COMException {
		super(pointer, pointer.peer instanceof Document);
	}

	public DispatchPtr getbody() {
		return new DispatchPtr(document().body(), host);
	}

	public IHTMLElementCollection getforms() {
		return new IHTMLElementCollection(document().getElementsByTag("form"), host);
	}

	public IHTMLElementCollection getscripts() {
		return new IHTMLElementCollection(document().getElementsByTag("script"), host);
	}

	/**
	 * Only "complete" or "loading" here, taken from the control; MSHTML also gives uninitialized,
	 * loaded and interactive.
	 */
	public String getreadyState() throws COMException {
		return browser().getReadyState() == IWebBrowser2.READYSTATE_COMPLETE ? "complete" : "loading";
	}

	/** The cookies the control's jar holds for this page, as "a=1; b=2" */
	public String getcookie() throws COMException {
		try {
			return String.join("; ", browser().cookies.get(uri(), Map.of()).getOrDefault("Cookie", List.of()));
		} catch (IOException ex) {
			throw new COMException(ex.toString());
		}
	}

	/** Put a cookie such as "a=1; path=/" into the control's jar for this page */
	public void setcookie(String cookie) throws COMException {
		try {
			browser().cookies.put(uri(), Map.of("Set-Cookie", List.of(cookie)));
		} catch (IOException ex) {
			throw new COMException(ex.toString());
		}
	}

	private Document document() {
		return (Document) peer;
	}

	private IWebBrowser2 browser() {
		return (IWebBrowser2) host;
	}

	private URI uri() {
		return URI.create(document().location());
	}
}
