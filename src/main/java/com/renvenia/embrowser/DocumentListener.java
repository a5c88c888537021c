package com.renvenia.embrowser;

import com.develop.jawin.COMException;
import com.develop.jawin.DispatchPtr;

import MSHTML.IHTMLDocument2;
import MSHTML.IHTMLElementCollection;
import MSHTML.IHTMLFormElement;
import MSHTML.IHTMLInputElement;
import SHDocVw.DWebBrowserEvents2;
import SHDocVw.IWebBrowser2;

/**
 * The browser control's listener for completed documents, used to parse the
 * html components of the loaded page.
 */
public class DocumentListener implements DWebBrowserEvents2 {

	private boolean debug = false;

	/**
	 * Print each completed document's URL, forms and inputs to standard output
	 * 
	 * @param debug
	 *            True to enable debugging, false to disable
	 */
	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public void DocumentComplete(IWebBrowser2 browser, String url) {
		// Without debug nothing here is needed, so the document is not even read.
		if (!this.debug) {
			return;
		}

		System.out.println("Document: " + url);

		try {
			IHTMLElementCollection forms = new IHTMLDocument2(browser.getDocument()).getforms();

			for (int i = 0; i < forms.getlength(); i++) {
				IHTMLFormElement form = (IHTMLFormElement) forms.item(i).queryInterface(IHTMLFormElement.class);
				System.out.println("Form: " + form.getname());

				for (int j = 0; j < form.getlength(); j++) {
					DispatchPtr item = form.item(j);

					try {
						// A control that has no IHTMLInputElement interface, such as a button,
						// throws here and is skipped; the form's other controls are still listed.
						IHTMLInputElement input = (IHTMLInputElement) item.queryInterface(IHTMLInputElement.class);
						System.out.println("  Input: " + input.getname() + " = " + input.getvalue());
					} catch (COMException notAnInput) {
					}
				}
			}
		} catch (COMException ex) {
			// Any other COM failure ends the listing for this page only; it is printed and not
			// passed back to the control.
			ex.printStackTrace();
		}
	}
}
