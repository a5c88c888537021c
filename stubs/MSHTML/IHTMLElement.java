/*
 * Stand-in for MSHTML's IHTMLElement: an element of the page loaded in the
 * stand-in WebBrowser control, backed by a jsoup Element.
 */
package MSHTML;

import com.develop.jawin.COMException;
import com.develop.jawin.DispatchPtr;

import org.jsoup.nodes.Element;

import SHDocVw.IWebBrowser2;

public class IHTMLElement extends DispatchPtr {

	public IHTMLElement(DispatchPtr pointer) throws COMException {
		super(pointer, pointer.peer instanceof Element);
	}

	/** A submit input or button submits its form; a link navigates to its href */
	public void click() throws COMException {
		// Unlike MSHTML, this fires no click event and runs no script.
		Element element = (Element) peer;
		String type = element.attr("type").toLowerCase();
		boolean submits = element.normalName().equals("input") ? type.equals("submit") || type.equals("image")
				: element.normalName().equals("button") && (type.isEmpty() || type.equals("submit"));
		Element form = element.closest("form");
		if (submits && form != null) {
			new IHTMLFormElement(new DispatchPtr(form, host)).submit();
		} else if (element.normalName().equals("a") && element.hasAttr("href")) {
			((IWebBrowser2) host).Navigate(element.absUrl("href"));
		}
	}
}
