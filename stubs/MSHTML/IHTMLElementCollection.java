/*
 * Stand-in for MSHTML's IHTMLElementCollection: a list of elements of the page
 * loaded in the stand-in WebBrowser control, backed by jsoup Elements.
 */
package MSHTML;

import com.develop.jawin.DispatchPtr;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class IHTMLElementCollection extends DispatchPtr {

	public IHTMLElementCollection(Elements elements, DispatchPtr host) {
		super(elements, host);
	}

	public int getlength() {
		return elements().size();
	}

	/** The element at an Integer index, else the first whose name or id is name; null if none */
	public DispatchPtr item(Object name) {
		if (name instanceof Integer) {
			int index = (Integer) name;
			return index >= 0 && index < getlength() ? new DispatchPtr(elements().get(index), host) : null;
		}
		for (Element element : elements()) {
			if (element.attr("name").equals(name) || element.id().equals(name)) {
				return new DispatchPtr(element, host);
			}
		}
		return null;
	}

	private Elements elements() {
		return (Elements) peer;
	}
}
