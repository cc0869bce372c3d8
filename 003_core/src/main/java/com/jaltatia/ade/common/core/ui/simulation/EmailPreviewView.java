package com.jaltatia.ade.common.core.ui.simulation;

import com.jaltatia.ade.common.core.ui.help.ContextHelpSystem;

import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/**
 * "Email Preview" view (id com.jaltatia.ade.common.views.EmailPreviewView): the simulation view
 * shows the body of an e-mail the application sends in its browser.
 */
public class EmailPreviewView extends ViewPart {

	/**
	 * Last view whose controls were created; cleared when it is disposed.
	 */
	private static EmailPreviewView instance = null;

	/**
	 * Only these tag names count as HTML; "a < b" or "<brand>" in plain text does not match, since
	 * \b stops "br" at "brand".
	 */
	private static final Pattern HTML_TAG = Pattern.compile(
			"<\\s*(html|body|head|p|br|div|span|table|b|i|a|font|h[1-6]|ul|ol|li)\\b[^>]*>", Pattern.CASE_INSENSITIVE);

	private Browser browser;

	public static EmailPreviewView getInstance() {
		return instance;
	}

	public Browser getBrowser() {
		return browser;
	}

	@Override
	public void createPartControl(Composite parent) {
		browser = new Browser(parent, SWT.NONE);
		ContextHelpSystem.setHelp(browser, "com.jaltatia.sce.help.EmailPreviewView");
		// The instance is set only after the browser exists, so getInstance hands out a view whose
		// browser has been created.
		instance = this;
	}

	@Override
	public void setFocus() {
		if (browser != null) {
			browser.setFocus();
		}
	}

	@Override
	public void dispose() {
		// The field is cleared only when this is the registered view, so disposing an older view
		// leaves a newer one in place.
		if (instance == this) {
			instance = null;
		}
		super.dispose();
	}

	/**
	 * @return true if the text is HTML markup (holds an HTML tag) rather than plain text
	 */
	public static boolean isHTMLContentType(String text) {
		// null counts as not HTML.
		return text != null && HTML_TAG.matcher(text).find();
	}

	/**
	 * Turns plain text into HTML that shows the same: markup characters escaped, line breaks kept.
	 */
	public static String stringToHTMLString(String text) {
		// text must not be null. The 16 extra chars give some room for escapes.
		StringBuilder sb = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			// \r is dropped so that "a\r\nb" gives "a<br>b" with one break.
			case '\r':
				break;
			case '\n':
				sb.append("<br>");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
