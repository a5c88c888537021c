/*
 * Stand-in for MSHTML's IHTMLFormElement: a form of the page loaded in the
 * stand-in WebBrowser control, backed by a jsoup FormElement; submit() has
 * the control navigate to the form's action with its named fields.
 */
package MSHTML;

import com.develop.jawin.COMException;
import com.develop.jawin.DispatchPtr;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.StringJoiner;

import org.jsoup.Connection;
import org.jsoup.nodes.FormElement;

import SHDocVw.IWebBrowser2;

public class IHTMLFormElement extends DispatchPtr {

	public IHTMLFormElement(DispatchPtr pointer) throws COMException {
		super(pointer, pointer.peer instanceof FormElement);
	}

	public String getname() {
		return form().attr("name");
	}

	public int getlength() {
		return form().elements().size();
	}

	/** The form control at an Integer index, else the first whose name or id is name; null if none */
	public DispatchPtr item(Object name) {
		return new IHTMLElementCollection(form().elements(), host).item(name);
	}

	/** Send the named fields, urlencoded, to the action: GET as the query, POST as the body */
	public void submit() throws COMException {
		// Unlike MSHTML, enctype is ignored: POST fields are always sent urlencoded.
		StringJoiner fields = new StringJoiner("&");
		for (Connection.KeyVal field : form().formData()) {
			fields.add(URLEncoder.encode(field.key(), StandardCharsets.UTF_8) + "="
					+ URLEncoder.encode(field.value(), StandardCharsets.UTF_8));
		}
		String action = form().attr("action").isEmpty() ? form().ownerDocument().location() : form().absUrl("action");
		if (form().attr("method").equalsIgnoreCase("post")) {
			((IWebBrowser2) host).Navigate(action, fields.toString());
		} else {
			((IWebBrowser2) host).Navigate(action.split("[?#]")[0] + "?" + fields);
		}
	}

	private FormElement form() {
		return (FormElement) peer;
	}
}
