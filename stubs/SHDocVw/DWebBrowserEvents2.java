/*
 * Stand-in for the WebBrowser control's event interface DWebBrowserEvents2:
 * the events the stand-in control in IWebBrowser2 fires to its sinks.
 */
package SHDocVw;

public interface DWebBrowserEvents2 {

	/** The control's status text has changed */
	default void StatusTextChange(String text) {
	}

	/** A document has finished loading in the browser */
	default void DocumentComplete(IWebBrowser2 browser, String url) {
	}
}
