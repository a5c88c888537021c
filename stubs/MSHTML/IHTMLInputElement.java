/*
 * Stand-in for MSHTML's IHTMLInputElement: an input of the page loaded in the
 * stand-in WebBrowser control, backed by a jsoup Element.
 */
package MSHTML;

import com.develop.jawin.COMException;
import com.develop.jawin.DispatchPtr;

import org.jsoup.nodes.Element;

public class IHTMLInputElement extends DispatchPtr {

	public IHTMLInputElement(DispatchPtr pointer) throws COMException {
		super(pointer, pointer.peer instanceof Element && ((Element) pointer.peer).normalName().equals("input"));
	}

	public String getname() {
		return input().attr("name");
	}

	public String getvalue() {
		return input().val();
	}

	public void setvalue(String value) {
		input().val(value);
	}

	private Element input() {
		return (Element) peer;
	}
}
