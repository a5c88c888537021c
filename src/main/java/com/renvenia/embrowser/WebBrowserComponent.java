package com.renvenia.embrowser;

import java.awt.Canvas;

import com.develop.jawin.COMException;

import SHDocVw.DWebBrowserEvents2;
import SHDocVw.IWebBrowser2;

/**
 * The browser area of an EMBrowser: a Canvas holding the Internet Explorer
 * WebBrowser control. It relays the control's status text to the EMBrowser
 * status bar.
 */
public class WebBrowserComponent extends Canvas implements DWebBrowserEvents2 {

	/**
	 * The OLECMDEXECOPT value that has ExecWB print without showing the print dialog.
	 */
	private static final int OLECMDEXECOPT_DONTPROMPTUSER = 2;

	public IWebBrowser2 control = null;
	public DocumentListener documentListener = null;

	private final EMBrowser emBrowser;

	private boolean debug = false;

	/**
	 * Create the browser control and hand it this component and a
	 * DocumentListener as its event sinks.
	 * 
	 * @param emBrowser
	 *            The EMBrowser whose status bar shows the control's status
	 */
	public WebBrowserComponent(EMBrowser emBrowser) throws COMException {
		this.emBrowser = emBrowser;

		// A COMException here fails the constructor, so no component is returned without a
		// control.
		this.control = new IWebBrowser2("Shell.Explorer");
		this.documentListener = new DocumentListener();

		// Both sinks get every event: this one relays the status text, and the listener lists
		// forms only while its own debug flag is set.
		this.control.advise(this);
		this.control.advise(this.documentListener);
	}

	public void SetSilent(boolean silent) throws COMException {
		this.control.setSilent(silent);
	}

	public void Navigate(String url) throws COMException {
		this.control.Navigate(url);
	}

	/**
	 * Print the current page without prompting the user
	 */
	public void Print() throws COMException {
		this.control.ExecWB(IWebBrowser2.OLECMDID_PRINT, OLECMDEXECOPT_DONTPROMPTUSER);
	}

	public void exitInstance() throws COMException {
		this.control.Quit();
	}

	/**
	 * Print every event received from the control to standard output
	 * 
	 * @param debug
	 *            True to enable debugging, false to disable
	 */
	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public void StatusTextChange(String text) {
		if (this.debug) {
			System.out.println("StatusTextChange: " + text);
		}

		// Relayed whether or not debug is on; the flag only adds the printout.
		this.emBrowser.setStatusBarText(text);
	}

	public void DocumentComplete(IWebBrowser2 browser, String url) {
		if (this.debug) {
			System.out.println("DocumentComplete: " + url);
		}
	}
}
