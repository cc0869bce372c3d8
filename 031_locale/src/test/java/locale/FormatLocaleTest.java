/*
 * Formats values into phrase names for three languages, whose ASR_TTS_Language classes sit in the
 * arabic, english and hindi packages of these test sources, and compares the phrase arrays
 * exactly. Each call builds a fresh minimal session from JDK proxies, sets its current language,
 * asks Toolkit.getFormatter for that session's formatter and formats one value with one format
 * name. A language with no localization yields no formatter at all.
 */
package locale;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.jaltatia.runtime.platforms.Toolkit;
import com.jaltatia.sce.runtime.Format;
import com.jaltatia.sce.runtime.ILocaleFormatter;
import com.jaltatia.sce.runtime.InputFormatException;
import com.jaltatia.sce.runtime.LocaleResults;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.lang.reflect.Proxy;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;

/**
 * Formats values into phrase names the way PromptElement does for variable audio: the formatter
 * of the session's language comes from Toolkit.getFormatter, the last format attribute names the
 * format.
 */
class FormatLocaleTest {

	private static SCESession session(String language) {
		// Every context method answers null; the request answers only getRequestURL, with a URL
		// under /app, and the servlet supplies that context and null init parameters.
		ServletContext context = (ServletContext) Proxy.newProxyInstance(FormatLocaleTest.class.getClassLoader(),
				new Class<?>[] { ServletContext.class }, (proxy, method, args) -> null);
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(FormatLocaleTest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class },
				(proxy, method, args) -> method.getName().equals("getRequestURL") ? new StringBuffer("http://localhost/app/Start") : null);
		HttpServlet servlet = new HttpServlet() {
			private static final long serialVersionUID = 1L;

			@Override
			public ServletContext getServletContext() {
				return context;
			}

			@Override
			public String getInitParameter(String name) {
				return null;
			}
		};
		SCESession session = SCESession.getSession(request, null, servlet);
		// The language is set before Toolkit.getFormatter reads the session.
		session.setCurrentLanguage(language);
		return session;
	}

	private static String[] format(String language, String format, String value) throws InputFormatException {
		ILocaleFormatter formatter = Toolkit.getFormatter(session(language));
		// A fresh LocaleResults per call, and the format name travels as the value of the
		// attribute named format.
		return formatter.formatTextToAudio(value, new Format("format", format), new LocaleResults());
	}

	@Test
	void englishNumberCurrencyDate() throws Exception {
		// 1234 with Nn reads as 1, 1000, std_sil_050, 2, 100, 30, 4: thousands, then hundreds,
		// tens and units, with that phrase after the thousands group.
		assertArrayEquals(new String[] { "std_1", "std_1000", "std_sil_050", "std_2", "std_100", "std_30", "std_4" },
				format("english", "Nn", "1234"));
		assertArrayEquals(new String[] { "std_12", "std_dollars_and", "std_50", "std_cents" }, format("english", "N$2", "12.50"));
		// The English date takes dashes and speaks month, day ordinal, then the year as 2, 1000,
		// 20, 2.
		assertArrayEquals(new String[] { "std_december", "std_third", "std_sil_050", "std_2", "std_1000", "std_20", "std_2" },
				format("english", "DMSPDYY", "2022-12-03"));
		assertThrows(InputFormatException.class, () -> format("english", "Nn", "12a"));
	}

	@Test
	void arabicNumberCurrencyDate() throws Exception {
		// Arabic puts units before tens: 1234 gives thousand, two hundred, and four, and thirty.
		assertArrayEquals(new String[] { "std_1000", "std_200", "std_and", "std_4", "std_and", "std_30" }, format("arabic", "Nn", "1234"));
		assertArrayEquals(new String[] { "std_12", "std_dollars_and", "std_50", "std_cents" }, format("arabic", "N$2", "12.50"));
		// This date has no separators and puts the day ordinal before the month; month 13 below is
		// refused.
		assertArrayEquals(new String[] { "std_third", "std_december", "std_2000", "std_and", "std_2", "std_and", "std_20" },
				format("arabic", "DMSPDYY", "20221203"));
		assertThrows(InputFormatException.class, () -> format("arabic", "DMSPDYY", "2022-13-03"));
		// a whole rupee amount, with the one "and" that the number itself holds
		assertArrayEquals(new String[] { "std_100", "std_and", "std_50", "std_rupees" }, format("arabic", "indian_currency", "150"));
	}

	@Test
	void hindiNumberCurrencyDate() throws Exception {
		// Hindi with Nnn keeps the last two digits as one phrase: 1234 ends in std_34 instead of
		// 30 and 4.
		assertArrayEquals(new String[] { "std_1", "std_1000", "std_2", "std_100", "std_34" }, format("hindi", "Nnn", "1234"));
		// N$R2 speaks rupees and paise, where N$2 in the other languages speaks dollars and cents.
		assertArrayEquals(new String[] { "std_12", "std_rupees", "std_50", "std_paise" }, format("hindi", "N$R2", "12.50"));
		assertArrayEquals(new String[] { "std_3", "std_december", "std_2", "std_1000", "std_22" }, format("hindi", "DDMSPYY", "20221203"));
		assertThrows(InputFormatException.class, () -> format("hindi", "Nnn", ""));
	}

	@Test
	void noFormatterWithoutLocalizationBundle() {
		// a language the application does not hold has no localization, so no bundle
		assertNull(Toolkit.getFormatter(session("klingon")));
	}
}
