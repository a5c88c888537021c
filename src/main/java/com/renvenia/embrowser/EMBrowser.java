package com.renvenia.embrowser;

import MSHTML.DispHTMLBody;
import MSHTML.IHTMLDocument2;
import MSHTML.IHTMLElement;
import MSHTML.IHTMLElementCollection;
import MSHTML.IHTMLFormElement;
import MSHTML.IHTMLInputElement;

import com.develop.jawin.COMException;
import com.develop.jawin.DispatchPtr;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**
 * The EMBrowser class can be used as both a standalone web browsing
 * utility and embedded in other projects to add web browsing capabilities.
 * 
 * This class relies on jawin.jar for access to the COM browser control and
 * the MSHTML document interfaces.
 */
public final class EMBrowser extends JPanel implements ComponentListener {

	private static boolean debug = false;

	private static final int SETPAGE_SLEEP = 2000;
	private static final int SETADDRESS_DELAY_SLEEP = 1000;

	public Canvas browser;
	private DispatchPtr plg;
	private String thePage = null;

	private ImageIcon iconBack = null;
	private ImageIcon iconForward = null;
	private ImageIcon iconStop = null;
	private ImageIcon iconRefresh = null;
	private ImageIcon iconHome = null;
	private ImageIcon iconSearch = null;
	private ImageIcon iconPrint = null;

	private ImageIcon iconGo = null;

	private JToolBar toolBarField = null;
	private JTextField addressBarField = null;
	private JLabel statusBarField = null;
	private JButton buttonGo = null;

	private JButton tbbuttonBack = null;
	private JButton tbbuttonForward = null;
	private JButton tbbuttonStop = null;
	private JButton tbbuttonRefresh = null;
	private JButton tbbuttonHome = null;
	private JButton tbbuttonSearch = null;
	private JButton tbbuttonPrint = null;

	private String homePage = null;

	private int setPageDelay = 1000;

	private boolean showToolBarField = false;
	private boolean showAddressBarField = false;
	private boolean showStatusBarField = false;

	private boolean isInitialized = false;

	private boolean pageLoaded = false;

	private Component topWindow = null;
	private JFrame parent = null;

	private SetAddressMonitorThread setAddressMonitorThread = null;

	/**
	 * Construct a web browser with the default toolbar components displayed and
	 * an empty initial page.
	 * 
	 */
	public EMBrowser() {
		// Passes four arguments, so this resolves to the String constructor that defaults init to
		// true.
		this("", true, true, true);
	}

	/**
	 * Construct a web browser with the default toolbar components displayed.
	 * 
	 * @param thePage
	 *            The page to set the home page to and set the browser to
	 *            initially.
	 */
	public EMBrowser(URL thePage) {
		// thePage must not be null; toString() on it throws before any field is set.
		this(thePage.toString(), true, true, true, true);
	}

	/**
	 * Construct a web browser with the default toolbar components displayed.
	 * 
	 * @param thePage
	 *            The page to set the home page to and set the browser to
	 *            initially.
	 * @param init
	 *            The method used to initialize this class, true = automatically
	 *            initialize and goto the home page, false = efer to the
	 *            initialize() method
	 */
	public EMBrowser(URL thePage, boolean init) {
		this(thePage.toString(), true, true, true, init);
	}

	/**
	 * Construct a web browser with the default toolbar components displayed.
	 * 
	 * @param thePage
	 *            The page to set the home page to and set the browser to
	 *            initially.
	 */
	public EMBrowser(String thePage) {
		this(thePage, true, true, true, true);
	}

	/**
	 * Construct a web browser with the default toolbar components displayed.
	 * 
	 * @param thePage
	 *            The page to set the home page to and set the browser to
	 *            initially.
	 * @param init
	 *            The method used to initialize this class, true = automatically
	 *            initialize and goto the home page, false = efer to the
	 *            initialize() method
	 */
	public EMBrowser(String thePage, boolean init) {
		this(thePage, true, true, true, init);
	}

	/**
	 * Construct a web browser with the toolbar components displayed based on
	 * the supplied parameters.
	 * 
	 * @param thePage
	 *            The page to set the home page to and set the browser to
	 *            initially.
	 * @param showToolBarField
	 *            The flag determining if the page navigational buttons are
	 *            shown on the toolbar.
	 * @param showAddressBarField
	 *            The flag determining if the address bar is displayed that
	 *            allows the user to manually navigate to any url.
	 * @param showStatusBarField
	 *            The flag determining if the status bar is displayed showing
	 *            page navigation information.
	 */
	public EMBrowser(URL thePage, boolean showToolBarField, boolean showAddressBarField, boolean showStatusBarField) {
		this(thePage.toString(), showToolBarField, showAddressBarField, showStatusBarField, true);
	}

	/**
	 * Construct a web browser with the toolbar components displayed based on
	 * the supplied parameters.
	 * 
	 * @param thePage
	 *            The page to set the home page to and set the browser to
	 *            initially.
	 * @param showToolBarField
	 *            The flag determining if the page navigational buttons are
	 *            shown on the toolbar.
	 * @param showAddressBarField
	 *            The flag determining if the address bar is displayed that
	 *            allows the user to manually navigate to any url.
	 * @param showStatusBarField
	 *            The flag determining if the status bar is displayed showing
	 *            page navigation information.
	 */
	public EMBrowser(String thePage, boolean showToolBarField, boolean showAddressBarField, boolean showStatusBarField) {
		this(thePage, showToolBarField, showAddressBarField, showStatusBarField, true);
	}

	/**
	 * Construct a web browser with the toolbar components displayed based on
	 * the supplied parameters.
	 * 
	 * @param thePage
	 *            The page to set the home page to and set the browser to
	 *            initially.
	 * @param showToolBarField
	 *            The flag determining if the page navigational buttons are
	 *            shown on the toolbar.
	 * @param showAddressBarField
	 *            The flag determining if the address bar is displayed that
	 *            allows the user to manually navigate to any url.
	 * @param showStatusBarField
	 *            The flag determining if the status bar is displayed showing
	 *            page navigation information.
	 * @param init
	 *            The method used to initialize this class, true = automatically
	 *            initialize and goto the home page, false = efer to the
	 *            initialize() method
	 */
	public EMBrowser(String thePage, boolean showToolBarField, boolean showAddressBarField, boolean showStatusBarField,
			boolean init) {

		this.thePage = thePage;

		this.showToolBarField = showToolBarField;
		this.showAddressBarField = showAddressBarField;
		this.showStatusBarField = showStatusBarField;

		setLayout(new BorderLayout(1, 1));
		setBackground(SystemColor.control);

		addComponentListener(this);

		// With init false nothing but the layout is built; browser and every button stay null
		// until initialize() is called, and most methods then just return their error value.
		if (init) {
			initialize(showToolBarField, showAddressBarField, showStatusBarField);
		}
	}

	/**
	 * Return a flag representing the page loaded status of this instance of the
	 * EMBrowser
	 * 
	 * @return true if loaded, false otherwise
	 */
	public boolean isPageLoaded() {
		return this.pageLoaded;
	}

	/**
	 * Wait for 'maxWait' seconds for the currently loading page to load.
	 * 
	 * @param maxWait
	 *            The number of seconds to wait for the current page to load
	 * @return True if the page loaded, false otherwise
	 */
	public boolean waitForPage(int maxWait) {
		boolean result = false;

		try {
			// maxWait is in seconds with one poll per second; a value of 0 or less returns the
			// current state without waiting.
			while ((isPageLoaded() == false) && (maxWait-- > 0)) {
				Tools.sleep(1000);
			}
		} catch (Exception ex) {
		}

		// Re-read after the loop so a page that finished during the final sleep still reports
		// true.
		result = isPageLoaded();

		return result;
	}

	/**
	 * Wait until the html content of the browser has stopped changing, polling
	 * for at most 10 seconds
	 * 
	 * @return The number of milliseconds waited
	 */
	public long waitForPageToFullyLoad() {
		long elapsedTime = 0;

		try {
			String html = null;

			// The body length must repeat on 3 consecutive polls; polls returning null neither
			// count nor reset the run.
			final int SAMECHECK = 3;
			// Polling gives up after 10 seconds, like the waitForPage() wait before it.
			final long MAXPOLLTIME = 10000;
			long htmlSize = 0;
			long lastHtmlSize = 0;
			long sameCheckCount = 0;

			// Waits up to 10 seconds for the loaded flag first; the result is ignored and polling
			// starts either way.
			waitForPage(10);

			// Ends after MAXPOLLTIME even if getHtml() keeps returning null or the length keeps
			// changing.
			while ((sameCheckCount < SAMECHECK) && (elapsedTime < MAXPOLLTIME)) {
				html = getHtml();

				if (html != null) {
					htmlSize = html.length();

					// A different size starts the run of equal sizes over.
					if (htmlSize == lastHtmlSize) {
						sameCheckCount++;
					} else {
						lastHtmlSize = htmlSize;
						sameCheckCount = 0;
					}
				}

				Tools.sleep(100);

				// Counts only the nominal 100 ms per poll, so the result is an estimate that
				// ignores getHtml() time and the earlier waitForPage() wait.
				elapsedTime = elapsedTime + 100;
			}
		} catch (Exception ex) {
		}

		return elapsedTime;
	}

	/**
	 * Return the current initialization state of the browser, true if
	 * initialized, false otherwise.
	 * 
	 * @return true if initialized, false otherwise.
	 */
	public boolean isInitialized() {
		return isInitialized;
	}

	/**
	 * Needed when the initialize=false constructor is used, this method is
	 * called to perform the initialization process.
	 * 
	 * @return True if initialized successfully, false otherwise.
	 */
	public boolean initialize() {
		return (initialize(this.showToolBarField, this.showAddressBarField, this.showStatusBarField));
	}

	/**
	 * Needed when the initialize=false constructor is used, this method is
	 * called to perform the initialization process.
	 * 
	 * Construct a web browser with the toolbar components displayed based on
	 * the supplied parameters.
	 * 
	 * @param showToolBarField
	 *            The flag determining if the page navigational buttons are
	 *            shown on the toolbar.
	 * @param showAddressBarField
	 *            The flag determining if the address bar is displayed that
	 *            allows the user to manually navigate to any url.
	 * @param showStatusBarField
	 *            The flag determining if the status bar is displayed showing
	 *            page navigation information.
	 * @return True if initialized successfully, false otherwise.
	 */
	public boolean initialize(boolean showToolBarField, boolean showAddressBarField, boolean showStatusBarField) {
		boolean result = false;

		try {
			this.showToolBarField = showToolBarField;
			this.showAddressBarField = showAddressBarField;
			this.showStatusBarField = showStatusBarField;

			// Add the browser
			this.browser = new WebBrowserComponent(this);
			((WebBrowserComponent) this.browser).SetSilent(true);

			// Load the go button icon
			this.iconGo = new ImageIcon("images/go.png");

			// Create the panels to hold the toolbar, address bar, and
			// browser
			JPanel topPanel = new JPanel(new BorderLayout());

			// Add the toolbar to the toolBarField and set visibility
			this.toolBarField = new JToolBar();
			// Buttons must exist before setPage() runs: setPage() touches tbbuttonStop and
			// setPageLoadedStatus() reads tbbuttonBack, and a null there is swallowed so the page
			// state silently stays unset.
			tbAddButtons(this.toolBarField);
			this.toolBarField.setVisible(showToolBarField);

			// A separate listener instance from the toolbar's; both dispatch on the event source,
			// so sharing or not makes no difference.
			ToolbarActionListener toolbarActionListener = new ToolbarActionListener();

			// Create the address panel
			JPanel addressPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

			// Add a label for the address field
			JLabel addressBarFieldLabel = new JLabel("Address");
			addressBarFieldLabel.setVisible(showAddressBarField);

			// Create a field allowing addresses to be manually entered and 
			// bind the enter key to the same action as the go button
			this.addressBarField = new JTextField(80);
			this.addressBarField.setVisible(showAddressBarField);
			// Pressing Enter in the field fires an ActionEvent with the field as source, which the
			// listener treats the same as the Go button.
			this.addressBarField.addActionListener(toolbarActionListener);

			// Create a go button
			this.buttonGo = new JButton("Go", this.iconGo);
			this.buttonGo.setDefaultCapable(false);
			this.buttonGo.setToolTipText("Click to goto the page entered in the address field");
			this.buttonGo.setMnemonic('G');
			this.buttonGo.addActionListener(toolbarActionListener);
			this.buttonGo.setVisible(showAddressBarField);

			addressPanel.add(addressBarFieldLabel);
			addressPanel.add(this.addressBarField);
			addressPanel.add(this.buttonGo);

			topPanel.add(this.toolBarField, BorderLayout.NORTH);
			topPanel.add(addressPanel, BorderLayout.CENTER);

			// Add the browser to the center panel
			JPanel centerPanel = new JPanel(new BorderLayout());
			centerPanel.add(this.browser, BorderLayout.CENTER);

			// Create the status bar
			JPanel bottomPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			this.statusBarField = new JLabel();
			this.statusBarField.setHorizontalAlignment(SwingConstants.LEFT);
			this.statusBarField.setVisible(showStatusBarField);
			bottomPanel.add(this.statusBarField);

			// Add all the panels to this panel
			add(topPanel, BorderLayout.NORTH);
			add(centerPanel, BorderLayout.CENTER);
			add(bottomPanel, BorderLayout.SOUTH);

			// Set the initial page
			setPage(this.thePage);

			// Started after the synchronous setPage() so a page that fails to show a location on
			// the first Navigate is retried in the background.
			new SetPageOnThread(this, EMBrowser.SETPAGE_SLEEP, 1, this, thePage).start();

			this.isInitialized = true;

			result = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return (result);
	}

	/**
	 * Get the COMObject of the underlying COM browser control
	 * 
	 * @return the browser control if successful, null otherwise
	 */
	public Object getBrowserControl() {
		Object control = null;

		try {
			control = ((WebBrowserComponent) this.browser).control;
		} catch (Exception ex) {
		}

		return control;
	}

	/**
	 * Exit this browser
	 * 
	 * @return true if successful, false otherwise
	 */
	public boolean exitBrowser() {
		boolean result = false;

		try {
			stopAddressMonitor();
			((WebBrowserComponent) this.browser).exitInstance();
			result = true;
		} catch (Exception ex) {
		}

		return result;
	}

	/**
	 * Return the size of the Browser
	 * 
	 * @return the Dimension of the Browser
	 */
	public Dimension getBrowserSize() {
		Dimension size = null;

		try {
			size = this.browser.getSize();
		} catch (Exception ex) {
		}

		return size;
	}

	/**
	 * Set the size of the browser
	 * 
	 * @param newSize
	 * @return true if successful, false otherwise
	 */
	public boolean setBrowserSize(Dimension newSize) {
		boolean result = false;

		try {
			this.browser.setSize(newSize);
			result = true;
		} catch (Exception ex) {
		}

		return result;
	}

	/**
	 * Return the location of the Browser
	 * 
	 * @return the Point of the Browser
	 */
	public Point getBrowserLocation() {
		Point location = null;

		try {
			location = this.browser.getLocation();
		} catch (Exception ex) {
		}

		return location;
	}

	/**
	 * Return the visibility of the Browser
	 * 
	 * @return true if the Browser is visible, false otherwise
	 */
	public boolean isBrowserVisible() {
		boolean result = false;

		try {
			result = this.browser.isVisible();
		} catch (Exception ex) {
		}

		return result;
	}

	/**
	 * Set the page for this browser to view
	 * 
	 * @param thePage
	 *            The page to set the browser to
	 */
	public void setPage(URL thePage) {
		setPage(thePage.toString());
	}

	/**
	 * Set the page for this browser to view
	 * 
	 * @param thePage
	 *            The page to set the browser to
	 */
	public void setPage(String thePage) {
		setPage(thePage, true);
	}

	/**
	 * Set the page for this browser to view
	 * 
	 * @param thePage
	 *            The page to set the browser to
	 * @param setStop
	 *            true if the stop button should be disabled, false otherwise
	 */
	public void setPage(String thePage, boolean setStop) {
		try {
			// Update the button states while loading
			setPageLoadedStatus(false);

			// A null tbbuttonStop throws here and the whole navigation is skipped silently by the
			// catch.
			if (setStop)
				this.tbbuttonStop.setEnabled(false);

			// Set the current page
			this.thePage = thePage;

			// Set the page in the browser
			((WebBrowserComponent) this.browser).Navigate(thePage);

			// Set the address in the address field
			setAddressFieldText(thePage);

			// Disable the stop button
			if (setStop)
				this.tbbuttonStop.setEnabled(false);

			// The first page navigated to becomes the home page unless setHomePage() was called
			// earlier.
			if (this.homePage == null) {
				// Set the home page if no page is set yet
				this.homePage = thePage;
			}

			// Set the page loaded status to indicate the page has
			// loaded
			setPageLoadedStatus(true);
		} catch (Exception ex) {
		}
	}

	/**
	 * Synchronized because the monitor thread and event handlers both call this; a hidden address
	 * bar is never written.
	 */
	public synchronized void setAddressFieldText(String address) {
		if (this.showAddressBarField) {
			this.addressBarField.setText(address);
		}
	}

	/**
	 * Return the current page for this browser
	 * 
	 * @return The current address, null on error or if no address is found
	 */
	public String getPage() {
		String page = null;

		try {
			if (this.browser != null) {
				if (((WebBrowserComponent) this.browser).control != null) {
					page = ((WebBrowserComponent) this.browser).control.getLocationURL();
				}
			}
		} catch (COMException ex) {
		}

		return page;
	}

	/**
	 * Return the home page for this browser
	 * 
	 * @return The current page setup as the home page for this browser instance
	 */
	public String getHomePage() {
		return this.homePage;
	}

	/**
	 * Reset the home page for this browser
	 * 
	 * @param homePage
	 *            The page to setup as the home page for this browser instance
	 */
	public void setHomePage(String homePage) {
		this.homePage = homePage;
	}

	/**
	 * Navigate this browser to the previous page (moves backward one slot in
	 * the list)
	 * 
	 * @return true if successful, false otherwise
	 */
	public boolean back() {
		boolean result = false;

		try {
			((WebBrowserComponent) this.browser).control.GoBack();
			// Writes the last page passed to setPage(), not the page the control moved to; the
			// monitor thread corrects the field on its next poll.
			setAddressFieldText(this.thePage);
			result = true;
		} catch (Exception ex) {
		}

		return result;
	}

	/**
	 * Navigate this browser to the next page (moves forward one slot in the
	 * list)
	 * 
	 * @return true if successful, false otherwise
	 */
	public boolean forward() {
		boolean result = false;

		try {
			((WebBrowserComponent) this.browser).control.GoForward();
			setAddressFieldText(this.thePage);
			result = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	/**
	 * Stop the Browser from loading the page
	 */
	public void stop() {
		try {
			((WebBrowserComponent) this.browser).control.Stop();
		} catch (Exception ex) {
		}
	}

	/**
	 * Refresh the Browser by reloading the page from the server again
	 */
	public void refresh() {
		try {
			((WebBrowserComponent) this.browser).control.Refresh();
		} catch (Exception ex) {
		}
	}

	/**
	 * Refresh the Browser using the control's Refresh2 call
	 */
	public void refresh2() {
		try {
			((WebBrowserComponent) this.browser).control.Refresh2();
		} catch (Exception ex) {
		}
	}

	/**
	 * Navigate to the page setup as the "Home" page in Internet Explorer.
	 * 
	 * @return true if successful, false otherwise
	 */
	public boolean home() {
		boolean result = false;

		try {
			((WebBrowserComponent) this.browser).control.GoHome();
			setAddressFieldText(this.thePage);
			result = true;
		} catch (Exception ex) {
		}

		return result;
	}

	/**
	 * Print the current web page
	 */
	public boolean print() {
		boolean result = false;

		try {
			((WebBrowserComponent) this.browser).Print();
			result = true;
		} catch (Exception ex) {
		}

		return result;
	}

	/**
	 * Bring up the search page specified in the Internet Explorer settings
	 */
	public boolean search() {
		boolean result = false;

		try {
			((WebBrowserComponent) this.browser).control.GoSearch();
			result = true;
		} catch (Exception ex) {
		}

		return result;
	}

	/**
	 * Return the outer html of the current document body
	 * 
	 * @return the html, null on error
	 */
	public String getHtml() {
		String html = null;

		try {
			IHTMLDocument2 document = getDocument();

			if (document != null) {
				// Wraps whatever getbody() returns; a failure here is caught and reported as null.
				DispHTMLBody body = new DispHTMLBody(document.getbody());
				html = body.getouterHTML();
			}
		} catch (Exception ex) {
		}

		return html;
	}

	/**
	 * Replace the outer html of the current document body
	 * 
	 * @return true if successful, false otherwise
	 */
	public boolean setHtml(String html) {
		boolean result = false;

		try {
			IHTMLDocument2 document = getDocument();

			if (document != null) {
				DispHTMLBody body = new DispHTMLBody(document.getbody());
				body.setouterHTML(html);

				result = true;
			}
		} catch (Exception ex) {
		}

		return result;
	}

	/**
	 * Return the current document of the browser control
	 * 
	 * @return the document, null on error
	 */
	public IHTMLDocument2 getDocument() {
		IHTMLDocument2 document = null;

		try {
			document = new IHTMLDocument2(((WebBrowserComponent) this.browser).control.getDocument());
		} catch (Exception ex) {
		}

		return document;
	}

	/**
	 * Return the input elements of the document body
	 * 
	 * @return the input elements, null on error
	 */
	public IHTMLElementCollection getHtmlFormInputElements() {
		return getHtmlBodyElements("input");
	}

	/**
	 * Return the elements of the document body with the given tag name
	 * 
	 * @param tag
	 * @return the matching elements, null on error
	 */
	public IHTMLElementCollection getHtmlBodyElements(String tag) {
		IHTMLElementCollection bodyElements = null;

		try {
			IHTMLDocument2 document = getDocument();

			if (document != null) {
				DispHTMLBody body = new DispHTMLBody(document.getbody());

				bodyElements = body.getElementsByTagName(tag);
			}
		} catch (Exception ex) {
		}

		return bodyElements;
	}

	/**
	 * Return the forms of the current document
	 * 
	 * @return the forms, null on error
	 */
	public IHTMLElementCollection getHtmlForms() {
		IHTMLElementCollection forms = null;

		try {
			IHTMLDocument2 document = getDocument();

			if (document != null) {
				forms = document.getforms();
			}
		} catch (Exception ex) {
		}

		return forms;
	}

	/**
	 * Return the scripts of the current document
	 * 
	 * @return the scripts, null on error
	 */
	public IHTMLElementCollection getHtmlScripts() {
		IHTMLElementCollection scripts = null;

		try {
			IHTMLDocument2 document = getDocument();

			if (document != null) {
				scripts = document.getscripts();
			}
		} catch (Exception ex) {
		}

		return scripts;
	}

	/**
	 * setHtmlScripts
	 * 
	 * @return true if a document is present, false otherwise
	 */
	public boolean setHtmlScripts(IHTMLElementCollection scripts) {
		boolean result = false;

		try {
			IHTMLDocument2 document = getDocument();

			if (document != null) {
				result = true;
			}
		} catch (Exception ex) {
		}

		return result;
	}

	/**
	 * submitHtmlForm
	 * 
	 * @return true if successful, false otherwise
	 */
	public boolean submitHtmlForm(String formName) {
		boolean result = false;

		try {
			IHTMLElementCollection forms = getHtmlForms();

			// A null forms collection or a form name with no match throws, and the method returns
			// false after printing the trace.
			DispatchPtr dispatchPtr = forms.item(formName);

			Object obj = dispatchPtr.queryInterface(IHTMLFormElement.class);

			if (obj != null) {
				IHTMLFormElement formElement = (IHTMLFormElement) obj;

				formElement.submit();
				result = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	/**
	 * Click the named item of the named form
	 * 
	 * @param formName
	 * @param itemName
	 * @return true if successful, false otherwise
	 */
	public boolean clickHtmlFormItem(String formName, String itemName) {
		boolean result = false;

		try {
			IHTMLElementCollection forms = getHtmlForms();

			DispatchPtr dispatchPtr = forms.item(formName);

			Object obj = dispatchPtr.queryInterface(IHTMLFormElement.class);

			if (obj != null) {
				IHTMLFormElement formElement = (IHTMLFormElement) obj;

				// Looks the item up inside the named form, as getHtmlFormItem does.
				DispatchPtr itemDispatchPtr = formElement.item(itemName);

				Object itemObj = itemDispatchPtr.queryInterface(IHTMLElement.class);

				if (itemObj != null) {
					IHTMLElement htmlElement = (IHTMLElement) itemObj;
					htmlElement.click();

					result = true;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	/**
	 * getHtmlFormElementCount
	 * 
	 * @return the length of the forms collection, -1 on error
	 */
	public int getHtmlFormElementCount() {
		// -1 marks failure, including the case where getHtmlForms() returns null.
		int formElementCount = -1;  

		try {
			IHTMLElementCollection forms = getHtmlForms();

			formElementCount = forms.getlength();
		} catch (Exception ex) {
		}

		return formElementCount;
	}

	/**
	 * getHtmlFormItem
	 * 
	 * @return the value of the named input element, null on error
	 */
	public String getHtmlFormItem(String formName, String itemName) {
		String itemValue = null;

		try {
			IHTMLDocument2 document = getDocument();

			if (document != null) {
				// The item is looked up by name among the elements of the named form.
				IHTMLElementCollection forms = document.getforms();

				IHTMLFormElement formElement = (IHTMLFormElement) forms.item(formName).queryInterface(IHTMLFormElement.class);

				DispatchPtr dispatchPtr = formElement.item(itemName);

				Object obj = dispatchPtr.queryInterface(IHTMLInputElement.class);

				if (obj != null) {
					IHTMLInputElement inputElement = (IHTMLInputElement) obj;

					itemValue = inputElement.getvalue();
				}
			}
		} catch (Exception ex) {
		}

		return itemValue;
	}

	/**
	 * setHtmlFormItem
	 * 
	 * @return true if the value of the named input element was set, false
	 *         otherwise
	 */
	public boolean setHtmlFormItem(String formName, String itemName, String value) {
		boolean result = false;

		try {
			IHTMLDocument2 document = getDocument();

			if (document != null) {
				// As in getHtmlFormItem, the input is found in the named form.
				IHTMLElementCollection forms = document.getforms();

				IHTMLFormElement formElement = (IHTMLFormElement) forms.item(formName).queryInterface(IHTMLFormElement.class);

				DispatchPtr dispatchPtr = formElement.item(itemName);

				Object obj = dispatchPtr.queryInterface(IHTMLInputElement.class);

				if (obj != null) {
					IHTMLInputElement inputElement = (IHTMLInputElement) obj;

					inputElement.setvalue(value);

					result = true;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	/**
	 * Return the cookie of the current document
	 * 
	 * @return The cookie string, null if none exists for this document or if
	 *         one of the exceptions occurred
	 */
	public String getCookie() {
		String cookieValue = null;

		try {
			IHTMLDocument2 document = getDocument();

			if (document != null) {
				cookieValue = document.getcookie();
			}
		} catch (Exception ex) {
		}

		return cookieValue;

	}

	/**
	 * Set the cookie of the current document
	 * 
	 * @param cookie
	 * @return true if successful, false otherwise
	 */
	public boolean setCookie(String cookie) {
		boolean result = false;

		try {
			IHTMLDocument2 document = getDocument();

			if (document != null) {
				document.setcookie(cookie);

				result = true;
			}
		} catch (Exception ex) {
		}

		return result;

	}

	/**
	 * Return the left position of the browser control.
	 * 
	 * @return the left position, -1 on error
	 */
	public int getLeft() {
		int left = -1;

		try {
			left = ((WebBrowserComponent) this.browser).control.getLeft();
		} catch (Exception ex) {
		}

		return left;
	}

	/**
	 * Set the left position of the browser control.
	 * 
	 * @param left
	 * @return true if successful, false otherwise
	 */
	public boolean setLeft(int left) {
		boolean result = false;

		try {
			((WebBrowserComponent) this.browser).control.setLeft(left);
			result = true;
		} catch (Exception ex) {
		}

		return result;
	}

	/**
	 * Return the top position of the browser control.
	 * 
	 * @return the top position, 0 on error
	 */
	public int getTop() {
		int top = 0;

		try {
			top = ((WebBrowserComponent) this.browser).control.getTop();
		} catch (Exception ex) {
		}

		return top;
	}

	/**
	 * Set the top position of the browser control.
	 * 
	 * @param top
	 * @return true if successful, false otherwise
	 */
	public boolean setTop(int top) {
		boolean result = false;

		try {
			((WebBrowserComponent) this.browser).control.setTop(top);
			result = true;
		} catch (Exception ex) {
		}

		return result;
	}

	/**
	 * Return the width of the browser control.
	 * 
	 * @return the width, 0 on error
	 */
	public int getWidth() {
		int width = 0;

		try {
			width = ((WebBrowserComponent) this.browser).control.getWidth();
		} catch (Exception ex) {
		}

		return width;
	}

	/**
	 * Set the width of the browser control.
	 * 
	 * @param width
	 * @return true if successful, false otherwise
	 */
	public boolean setWidth(int width) {
		boolean result = false;

		try {
			((WebBrowserComponent) this.browser).control.setWidth(width);
			result = true;
		} catch (Exception ex) {
		}

		return result;
	}

	/**
	 * Return the height of the browser control.
	 * 
	 * @return the height, 0 on error
	 */
	public int getHeight() {
		int height = 0;

		try {
			height = ((WebBrowserComponent) this.browser).control.getHeight();
		} catch (Exception ex) {
		}

		return height;
	}

	/**
	 * Set the height of the browser control.
	 * 
	 * @param height
	 * @return true if successful, false otherwise
	 */
	public boolean setHeight(int height) {
		boolean result = false;

		try {
			((WebBrowserComponent) this.browser).control.setHeight(height);
			result = true;
		} catch (Exception ex) {
		}

		return result;
	}

	/**
	 * Is the browser control resizable?
	 * 
	 * @return true if resizable, false otherwise.
	 */
	public boolean isResizable() {
		boolean result = false;

		try {
			result = ((WebBrowserComponent) this.browser).control.getResizable();
		} catch (Exception ex) {
		}

		return result;
	}

	/**
	 * Set the browser control to be resizable or not.
	 * 
	 * @param resizable
	 * @return true if successful, false otherwise
	 */
	public boolean setResizable(boolean resizable) {
		boolean result = false;

		try {
			((WebBrowserComponent) this.browser).control.setResizable(resizable);
			result = true;
		} catch (Exception ex) {
		}

		return result;
	}

	/**
	 * Return the current location URL of the browser.
	 * 
	 * @return the current address, null on error
	 */
	public String getLocationURL() {
		return getPage();
	}

	/**
	 * Is the browser control visible?
	 * 
	 * @return true if the browser control is visible, false otherwise.
	 */
	public boolean isVisible() {
		boolean result = false;

		try {
			result = ((WebBrowserComponent) this.browser).control.getVisible();
		} catch (Exception ex) {
		}

		return result;
	}

	/**
	 * Set the browser control to be visible or not.
	 * 
	 * @param visible
	 * @return true if successful, false otherwise
	 */
	public boolean setBrowserVisible(boolean visible) {
		boolean result = false;

		try {
			((WebBrowserComponent) this.browser).control.setVisible(visible);
			result = true;
		} catch (Exception ex) {
		}

		return result;
	}

	/**
	 * Is the toolbar visible?
	 * 
	 * @return true if the toolbar is visible, false otherwise
	 */
	public boolean isToolBarVisible() {
		boolean result = false;

		try {
			result = this.toolBarField.isVisible();
		} catch (Exception ex) {
		}

		return result;
	}

	/**
	 * Set the toolbar to be visible or not.
	 * 
	 * @param visible
	 * @return true if successful, false if an error occurred
	 */
	public boolean setToolBarVisible(boolean visible) {
		boolean result = false;

		try {
			this.toolBarField.setVisible(visible);
			result = true;
		} catch (Exception ex) {
		}

		return result;
	}

	/**
	 * Is the address bar visible?
	 * 
	 * @return true if the address bar is visible, false otherwise
	 */
	public boolean isAddressBarVisible() {
		boolean result = false;

		try {
			result = this.addressBarField.isVisible();
		} catch (Exception ex) {
		}

		return result;
	}

	/**
	 * Set the address bar to be visible or not.
	 * 
	 * @param visible
	 * @return true if successful, false if an error occurred
	 */
	public boolean setAddressBarVisible(boolean visible) {
		boolean result = false;

		try {
			this.addressBarField.setVisible(visible);
			result = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	/**
	 * Is the status bar visible?
	 * 
	 * @return true if the status bar is visible, false otherwise
	 */
	public boolean isStatusBarVisible() {
		boolean result = false;

		try {
			result = this.statusBarField.isVisible();
		} catch (Exception ex) {
		}

		return result;
	}

	/**
	 * Set the status bar to be visible or not.
	 * 
	 * @param visible
	 * @return true if successful, false if an error occurred
	 */
	public boolean setStatusBarVisible(boolean visible) {
		boolean result = false;

		try {
			this.statusBarField.setVisible(visible);
			result = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	/**
	 * Return the current status bar text
	 * 
	 * @return The status bar text
	 */
	public String getStatusBarText() {
		String text = null;

		try {
			text = this.statusBarField.getText();
		} catch (Exception ex) {
		}

		return text;
	}

	/**
	 * Set the status bar text data
	 * 
	 * @param text
	 *            The new text to display
	 * @return true if successful, false otherwise
	 */
	public synchronized boolean setStatusBarText(String text) {
		boolean result = false;

		try {
			// Returns true even when the status bar is hidden and the text is not stored.
			if (this.showStatusBarField) {
				this.statusBarField.setText(text);
			}

			result = true;
		} catch (Exception ex) {
		}

		return result;
	}

	/**
	 * Is this Browser running in full screen mode?
	 * 
	 * @return true if the Browser is running in full screen mode, false
	 *         otherwise.
	 */
	public boolean isFullScreen() {
		boolean result = false;

		try {
			result = ((WebBrowserComponent) this.browser).control.getFullScreen();
		} catch (Exception ex) {
		}

		return result;
	}

	/**
	 * Set the browser to be in full screen mode.
	 * 
	 * @param fullScreen
	 * @return true if successful, false otherwise
	 */
	public boolean setFullScreen(boolean fullScreen) {
		boolean result = false;

		try {
			((WebBrowserComponent) this.browser).control.setFullScreen(fullScreen);
			result = true;
		} catch (Exception ex) {
		}

		return result;
	}

	/**
	 * Return the ready state of the browser control.
	 * 
	 * @return the ready state, -1 on error.
	 */
	public int getReadyState() {
		int ready = -1;

		try {
			ready = ((WebBrowserComponent) this.browser).control.getReadyState();
		} catch (Exception ex) {
		}

		return ready;
	}

	/**
	 * Is this Browser in offline mode?
	 * 
	 * @return true if the Browser is in offline mode, false otherwise.
	 */
	public boolean isOffLine() {
		boolean result = false;

		try {
			result = ((WebBrowserComponent) this.browser).control.getOffline();
		} catch (Exception ex) {
		}

		return result;
	}

	/**
	 * Set the browser to offline mode.
	 * 
	 * @param offLine
	 * @return true if successful, false otherwise
	 */
	public boolean setOffLine(boolean offLine) {
		boolean result = false;

		try {
			((WebBrowserComponent) this.browser).control.setOffline(offLine);
			result = true;
		} catch (Exception ex) {
		}

		return result;
	}

	/**
	 * Is this Browser in silent mode?
	 * 
	 * @return true if the Browser is in silent mode, false otherwise.
	 */
	public boolean isSilent() {
		boolean result = false;

		try {
			result = ((WebBrowserComponent) this.browser).control.getSilent();
		} catch (Exception ex) {
		}

		return result;
	}

	/**
	 * Set the browser to be in silent mode.
	 * 
	 * @param silent
	 * @return true if successful, false otherwise
	 */
	public boolean setSilent(boolean silent) {
		boolean result = false;

		try {
			((WebBrowserComponent) this.browser).control.setSilent(silent);
			result = true;
		} catch (Exception ex) {
		}

		return result;
	}

	/**
	 * Is this Browser in theater mode?
	 * 
	 * @return true if the Browser is in theater mode, false otherwise.
	 */
	public boolean isTheaterMode() {
		boolean result = false;

		try {
			result = ((WebBrowserComponent) this.browser).control.getTheaterMode();
		} catch (Exception ex) {
		}

		return result;
	}

	/**
	 * Set the browser to be in theater mode.
	 * 
	 * @param theater
	 * @return true if successful, false otherwise
	 */
	public boolean setTheaterMode(boolean theater) {
		boolean result = false;

		try {
			((WebBrowserComponent) this.browser).control.setTheaterMode(theater);
			result = true;
		} catch (Exception ex) {
		}

		return result;
	}

	/**
	 * Is this Browser busy?
	 * 
	 * @return true if the Browser is busy, false otherwise.
	 */
	public boolean isBusy() {
		boolean result = false;

		try {
			result = ((WebBrowserComponent) this.browser).control.getBusy();
		} catch (Exception ex) {
		}

		return result;
	}

	/**
	 * Return true if the current document is ready for automation
	 * 
	 * @return true if ready, false otherwise
	 */
	public boolean isReady()
    {
		boolean result = false;

    	try
    	{
    		IHTMLDocument2 document = getDocument();
    		
    		// A null document throws inside the try, so a missing document reads as not ready.
    		if ("complete".equalsIgnoreCase(document.getreadyState()))
    		{
    			result = true;
    		}
    	}
    	catch (Exception ex)
    	{
    	}
    	
		return result;
	}
	
	/**
	 * Quit the browser control
	 * 
	 * @return true if successful, false otherwise
	 */
	public boolean quit()
	{
		boolean result = false;
		
		try
    	{
			stopAddressMonitor();
			((WebBrowserComponent) this.browser).control.Quit();

    		result = true;
    	}
    	catch (Exception ex)
    	{
    	}
    	
		return result;
	}

	/**
	 * Allow for setting of all debugging to true/false (i.e. the mshtml
	 * document listener and the browser listener)
	 * 
	 * @param debug
	 *            True to enable debugging, false to disable
	 * @return true if successful, false otherwise
	 */
	public boolean setAllDebug(boolean debug) {
		boolean result = false;

		try {
			setDebug(debug);
			setDocumentDebug(debug);

			result = true;
		} catch (Exception ex) {
		}

		return result;
	}

	/**
	 * Set debugging of the underlying WebBrowserComponent
	 * 
	 * @param debug
	 *            True to enable debugging, false to disable
	 * @return true if successful, false otherwise
	 */
	public boolean setDebug(boolean debug) {
		boolean result = false;

		try {
			((WebBrowserComponent) this.browser).setDebug(debug);

			result = true;
		} catch (Exception ex) {
		}

		return result;
	}

	/**
	 * Set debugging of the event listener used to parse html components of the
	 * currently loaded html
	 * 
	 * @param debug
	 *            True to enable debugging, false to disable
	 * @return true if successful, false otherwise
	 */
	public boolean setDocumentDebug(boolean debug) {
		boolean result = false;

		try {
			// Reads the listener straight from the component; when none is attached the call still
			// reports success.
			DocumentListener documentListener = ((WebBrowserComponent) this.browser).documentListener;

			if (documentListener != null) {
				documentListener.setDebug(debug);
			}

			result = true;
		} catch (Exception ex) {
		}

		return result;
	}

	public void setParentFrame(JFrame parent) {
		this.parent = parent;
	}

	/**
	 * Run EMBrowser as a standalone web browsing utility
	 * 
	 * @param args
	 *            The page to open, an empty page if none is given
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame("EMBrowser");
		EMBrowser emBrowser = new EMBrowser(args.length > 0 ? args[0] : "");

		emBrowser.setParentFrame(frame);
		frame.getContentPane().add(emBrowser);
		// As wide as the toolbar and address bar need, each on one row
		frame.pack();
		frame.setSize(frame.getWidth(), 768);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
	}

	private boolean tbAddButtons(JToolBar toolbar) {
		boolean result = false;

		try {
			// Add the toolbar button icons
			this.iconBack = new ImageIcon("images/back.png");
			this.iconForward = new ImageIcon("images/forward.png");
			this.iconStop = new ImageIcon("images/stop.png");
			this.iconRefresh = new ImageIcon("images/refresh.png");
			this.iconHome = new ImageIcon("images/home.png");
			this.iconSearch = new ImageIcon("images/search.png");
			this.iconPrint = new ImageIcon("images/print.png");

			toolbar.setFloatable(false);
			Dimension separator = new Dimension(5, 5);

			// Add an action listener for handling the toolbar buttons
			ToolbarActionListener toolbarActionListener = new ToolbarActionListener();

			this.tbbuttonBack = new JButton("Back", this.iconBack);
			this.tbbuttonBack.setDefaultCapable(false);
			this.tbbuttonBack.setToolTipText("Click to go back one page");
			this.tbbuttonBack.setMnemonic('B');
			this.tbbuttonBack.addActionListener(toolbarActionListener);
			this.tbbuttonBack.setEnabled(false);
			toolbar.add(this.tbbuttonBack);
			toolbar.addSeparator(separator);

			this.tbbuttonForward = new JButton("Forward", this.iconForward);
			this.tbbuttonForward.setDefaultCapable(false);
			this.tbbuttonForward.setToolTipText("Click to go to forward one page");
			this.tbbuttonForward.setMnemonic('F');
			this.tbbuttonForward.addActionListener(toolbarActionListener);
			this.tbbuttonForward.setEnabled(false);
			toolbar.add(this.tbbuttonForward);
			toolbar.addSeparator(separator);

			this.tbbuttonStop = new JButton("Stop", this.iconStop);
			this.tbbuttonStop.setDefaultCapable(false);
			this.tbbuttonStop.setToolTipText("Click to stop loading the current page");
			this.tbbuttonStop.setMnemonic('X');
			this.tbbuttonStop.addActionListener(toolbarActionListener);
			this.tbbuttonStop.setEnabled(false);
			toolbar.add(this.tbbuttonStop);
			toolbar.addSeparator(separator);

			this.tbbuttonRefresh = new JButton("Refresh", this.iconRefresh);
			this.tbbuttonRefresh.setDefaultCapable(false);
			this.tbbuttonRefresh.setToolTipText("Click to go to forward one page");
			this.tbbuttonRefresh.setMnemonic('R');
			this.tbbuttonRefresh.addActionListener(toolbarActionListener);
			this.tbbuttonRefresh.setEnabled(false);
			toolbar.add(this.tbbuttonRefresh);
			toolbar.addSeparator(separator);

			this.tbbuttonHome = new JButton("Home", this.iconHome);
			this.tbbuttonHome.setDefaultCapable(false);
			this.tbbuttonHome.setToolTipText("Click to go to the eBay home page");
			this.tbbuttonHome.setMnemonic('H');
			this.tbbuttonHome.addActionListener(toolbarActionListener);
			toolbar.add(this.tbbuttonHome);
			toolbar.addSeparator(separator);

			this.tbbuttonSearch = new JButton("Search", this.iconSearch);
			this.tbbuttonSearch.setDefaultCapable(false);
			this.tbbuttonSearch.setToolTipText("Click to search the current page");
			this.tbbuttonSearch.setMnemonic('S');
			this.tbbuttonSearch.addActionListener(toolbarActionListener);
			toolbar.add(this.tbbuttonSearch);
			toolbar.addSeparator(separator);

			this.tbbuttonPrint = new JButton("Print", this.iconPrint);
			this.tbbuttonPrint.setDefaultCapable(false);
			this.tbbuttonPrint.setToolTipText("Click to print the current page");
			this.tbbuttonPrint.setMnemonic('P');
			this.tbbuttonPrint.addActionListener(toolbarActionListener);
			this.tbbuttonPrint.setEnabled(false);
			toolbar.add(this.tbbuttonPrint);
			toolbar.addSeparator(separator);

			result = true;
		} catch (Exception ex) {
		}

		return result;
	}

	/**
	 * Thread that is used to make sure the set address field stays in sync with
	 * the loaded page
	 */
	static class SetAddressMonitorThread extends Thread {

		private String startingPage = null;
		private int delay = 0;

		private final EMBrowser emBrowser;

		/**
		 * Default Constructor
		 */
		public SetAddressMonitorThread(EMBrowser emBrowser, int delay) {
			this.emBrowser = emBrowser;

			// Captures the location at construction so the first poll only writes the field if
			// navigation has moved on since then.
			this.startingPage = this.emBrowser.getPage();
			this.delay = delay;
		}
		
		/**
		* Main thread processing loop.
		*/
		public void run() {
		   try
		   {
				String currentPage = null;
		
				// Runs until quit() or exitBrowser() interrupts the thread.
				while (true) {
					try {
						currentPage = this.emBrowser.getPage();
		
						// A null currentPage makes trim() throw when startingPage is non-null; the
						// inner catch swallows that and the loop simply sleeps and tries again.
						if (((this.startingPage == null) || (!currentPage.trim().equalsIgnoreCase(this.startingPage.trim())))
								&& ((currentPage != null) && (currentPage.trim().length() > 0))) {
		
							this.emBrowser.setAddressFieldText(currentPage);
							this.startingPage = currentPage;
						}
					} catch (Exception innerEx) {
					}
		
					// An interruption here leaves the loop, which is the only way the thread
					// stops.
					Tools.sleep(this.delay);
				}
		   }
		   catch (InterruptedException ex)
		   {
		   }
		   catch (Exception ex)
		   {
			   ex.printStackTrace();
		   }
		} 
	}

	/**
	 * Thread that keeps setting the initial page until the browser reports a
	 * location, then updates the toolbar button states
	 */
	static class SetPageOnThread extends Thread {

		private int delay = 0;
		private int tries = 0;
		private EMBrowser browser = null;
		private String thePage = null;

		private final EMBrowser emBrowser;

		/**
		 * Default Constructor
		 */
		public SetPageOnThread(EMBrowser emBrowser, int delay, int tries, EMBrowser browser, URL thePage) {
			this(emBrowser, delay, tries, browser, thePage.toString());
		}

		/**
		 * Default Constructor
		 */
		public SetPageOnThread(EMBrowser emBrowser, int delay, int tries, EMBrowser browser, String thePage) {
			this.emBrowser = emBrowser;
			
			this.delay = delay;
			this.tries = tries;
			this.browser = browser;
			this.thePage = thePage;
		}

		/**
		 * Main thread processing loop.
		 */
		public void run() {
			boolean pageLoaded = false;

			try {
				// The first sleep is fixed at 1000 ms; the delay and tries fields passed in by
				// initialize() are never read here.
				sleep(1000);

				this.emBrowser.tbbuttonStop.setEnabled(true);

				int retries = 100;

				// Keeps re-issuing the navigation until the control reports a non-empty location,
				// at most 99 times because the pre-decrement stops the loop when retries reaches
				// 0; with the 1000 ms sleep that is roughly 99 seconds before giving up.
				while ((--retries > 0) && ((this.emBrowser.getPage() == null) || (this.emBrowser.getPage().length() == 0))) {
					// setStop is false so this retry loop does not disable the stop button that
					// run() enabled just before it.
					this.emBrowser.setPage(this.thePage, false);

					try {
						sleep(1000);
					} catch (InterruptedException iex) {
					}
				}

				// pageLoaded becomes true whether the loop saw a location or ran out of retries;
				// it stays false only when an exception escapes the try.
				pageLoaded = true;
			} catch (Exception ex) {
			}

			// Have to force a browser change in order for it to look right
			browser.invalidate();
			browser.repaint();
			this.emBrowser.tbbuttonBack.setEnabled(pageLoaded);
			this.emBrowser.tbbuttonForward.setEnabled(pageLoaded);
			this.emBrowser.tbbuttonStop.setEnabled(false);
			this.emBrowser.tbbuttonRefresh.setEnabled(pageLoaded);
			this.emBrowser.tbbuttonPrint.setEnabled(pageLoaded);

			if (debug) {
				// Have debug on here to see various information if wanted
				this.emBrowser.setAllDebug(true);

				System.out.println(this.emBrowser.getHtml());
			}
		} // run

	} // SetPageOnThread

	public void componentResized(ComponentEvent componentEvent) {
		// Keep the browser control the size of this panel
		setWidth(getSize().width);
		setHeight(getSize().height);
	}

	public void componentMoved(ComponentEvent componentEvent) {
	}

	public void componentShown(ComponentEvent componentEvent) {
	}

	public void componentHidden(ComponentEvent componentEvent) {
	}

	/**
	 * Stop the thread that keeps the address field in sync, once the control
	 * is closed
	 */
	private void stopAddressMonitor() {
		if (this.setAddressMonitorThread != null) {
			this.setAddressMonitorThread.interrupt();
		}
	}

	private boolean setPageLoadedStatus(boolean pageLoaded) {
		boolean result = false;

		try {
			boolean setStates = false;

			// Button states are only rewritten when the loaded flag actually flips and Back is
			// still disabled; once Back has been enabled, later calls leave the buttons alone.
			if ((this.pageLoaded != pageLoaded) && !this.tbbuttonBack.isEnabled()) {
				setStates = true;
			} else {
				setStates = false;
			}

			// Stored before the repaint so isPageLoaded() already reflects the new state while
			// waitForPage() is polling.
			this.pageLoaded = pageLoaded;

			// Have to force a browser change in order for it to look right
			this.browser.invalidate();
			this.browser.repaint();

			if (setStates) {
				this.tbbuttonBack.setEnabled(pageLoaded);
				this.tbbuttonForward.setEnabled(pageLoaded);
				this.tbbuttonStop.setEnabled(false);
				this.tbbuttonRefresh.setEnabled(pageLoaded);
				this.tbbuttonPrint.setEnabled(pageLoaded);
			}

			if (debug) {
				// Have debug on here to see various information if wanted
				setAllDebug(true);

				System.out.println(getHtml());
			}

			// Start a thread that will monitor the page status in case the user
			// clicks a link causing the address to change
			if (this.setAddressMonitorThread == null) {
				// The monitor polls every SETADDRESS_DELAY_SLEEP ms (1000) so links clicked inside
				// the page still update the address field.
				this.setAddressMonitorThread = new SetAddressMonitorThread(this, EMBrowser.SETADDRESS_DELAY_SLEEP);
				this.setAddressMonitorThread.start();
			}

			result = true;
		} catch (Exception ex) {
		}

		return result;
	}

	class ToolbarActionListener implements ActionListener {

		public void actionPerformed(ActionEvent actionEvent) {
			Object object = actionEvent.getSource();

			if (object == tbbuttonBack) {
				back();
			} else if (object == tbbuttonForward) {
				forward();
			} else if (object == tbbuttonStop) {
				stop();
			} else if (object == tbbuttonRefresh) {
				refresh();
			} else if (object == tbbuttonHome) {
				// Navigates to the stored homePage rather than calling home(), which would use the
				// control's own home setting.
				setPage(homePage);
			} else if (object == tbbuttonSearch) {
				search();
			} else if (object == tbbuttonPrint) {
				print();
			} else if ((object == addressBarField) || (object == buttonGo)) {
				String url = addressBarField.getText().trim();

				// An address made only of spaces is rejected as empty because it was trimmed
				// above.
				if (url.length() == 0) {
					try {
						JOptionPane.showMessageDialog(EMBrowser.this, "Please enter an address for a page to go to.",
								"Address Info", JOptionPane.ERROR_MESSAGE);
					} catch (Exception ex) {
					}

					addressBarField.requestFocus();
				} else {
					setPage(url);
				}
			}
		}
	}
}
