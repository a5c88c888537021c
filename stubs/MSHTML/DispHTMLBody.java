/*
 * Stand-in for MSHTML's DispHTMLBody: the body of the page loaded in the
 * stand-in WebBrowser control, backed by a jsoup Element.
 */
package MSHTML;

import com.develop.jawin.COMException;
import com.develop.jawin.DispatchPtr;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class DispHTMLBody extends DispatchPtr {

	public DispHTMLBody(DispatchPtr pointer) throws COMException {
		super(pointer, pointer.peer instanceof Element && ((Element) pointer.peer).normalName().equals("body"));
	}

	public String getouterHTML() {
		return body().outerHtml();
	}

	/** Replace the body with the one parsed from html */
	public void setouterHTML(String html) {
		body().replaceWith(Jsoup.parse(html, body().baseUri()).body());
	}

	public IHTMLElementCollection getElementsByTagName(String tag) {
		return new IHTMLElementCollection(body().getElementsByTag(tag), host);
	}

	private Element body() {
		return (Element) peer;
	}
}
