/*
 * Builds one documentation page as an HTML string in memory and writes it out in UTF-8.
 * generatePage picks the page body by both the page name and the model's type, using writeOverview
 * and row as helpers, and every model text passes through escape before it enters the markup. A
 * page name and model that do not match are logged, and nothing is written for them. The class
 * holds no state and cannot be instantiated.
 */
package com.jaltatia.sce.projectdoc;

import com.jaltatia.sce.projectdoc.datamodel.Details;
import com.jaltatia.sce.projectdoc.datamodel.Flowmap;
import com.jaltatia.sce.projectdoc.datamodel.Overview;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.log4j.Logger;

/**
 * Writes the HTML pages of a project's documentation. Each page is written as
 * &lt;page&gt;.html in the destination folder, from its data model: "head" (title and the
 * links to the other pages) and "overview" from an {@link Overview}, "details" from a
 * {@link Details}, "flowmap" from a {@link Flowmap}. Images go to the "images" folder beside the
 * pages.
 */
public class ProjectDocGenerationMgr {

	private static final Logger LOGGER = Logger.getLogger(ProjectDocGenerationMgr.class);

	private ProjectDocGenerationMgr() {
	}

	/**
	 * @return true when the page was written
	 */
	public static boolean generatePage(String page, Object model, File destDir) {
		StringBuilder html = new StringBuilder();
		html.append("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>").append(escape(page))
				.append("</title></head>\n<body>\n");
		if ("head".equals(page) && model instanceof Overview) {
			Overview overview = (Overview) model;
			html.append("<h1>").append(escape(overview.getName())).append("</h1>\n");
			html.append("<p>Version ").append(escape(overview.getVersion())).append("</p>\n<ul>\n");
			// The link names are fixed and written unescaped, and they match the file names
			// generatePage gives those pages, so "overview" links to overview.html.
			for (String link : new String[] { "overview", "details", "flowmap" }) {
				html.append("<li><a href=\"").append(link).append(".html\">").append(link).append("</a></li>\n");
			}
			html.append("</ul>\n");
		} else if ("overview".equals(page) && model instanceof Overview) {
			writeOverview((Overview) model, html);
		} else if ("details".equals(page) && model instanceof Details) {
			// Each flow gets its own heading and table, so a flow with no details still gets a
			// table with only the header row.
			for (Details.Flow flow : ((Details) model).getFlows()) {
				html.append("<h2>").append(escape(flow.getName())).append("</h2>\n");
				html.append("<table border=\"1\">\n<tr><th>Name</th><th>Type</th><th>Description</th></tr>\n");
				for (String[] detail : flow.getDetails()) {
					// The detail array is passed as the whole varargs list, so its three entries
					// become the three cells.
					row(html, detail);
				}
				html.append("</table>\n");
			}
		} else if ("flowmap".equals(page) && model instanceof Flowmap) {
			for (String[] flow : ((Flowmap) model).getFlows()) {
				html.append("<h2>").append(escape(flow[0])).append("</h2>\n");
				// The image is listed only if its absolute path, the third entry, exists; the src
				// uses the page-relative second entry, so a missing file leaves just the heading.
				if (new File(flow[2]).exists()) {
					html.append("<img src=\"").append(escape(flow[1])).append("\" alt=\"").append(escape(flow[0]))
							.append("\">\n");
				}
			}
		} else {
			// Also reached when the model type does not fit the page, for example page "details"
			// with an Overview.
			LOGGER.error("No project documentation page \"" + page + "\" for "
					+ (model == null ? "null" : model.getClass().getName()));
			return false;
		}
		html.append("</body></html>\n");

		// Named after the page; Files.newOutputStream with default options truncates an existing
		// file of that name.
		File file = new File(destDir, page + ".html");
		try {
			// Creates the destination folder and its images subfolder for every page written;
			// createDirectories does nothing when they already exist.
			Files.createDirectories(new File(destDir, "images").toPath());
			Writer writer = new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8);
			try {
				writer.write(html.toString());
			} finally {
				// Closing in finally releases the file even when the write throws, and that
				// IOException still reaches the catch below.
				writer.close();
			}
			return true;
		} catch (IOException e) {
			LOGGER.error("Error writing project documentation page " + file, e);
			return false;
		}
	}

	private static void writeOverview(Overview overview, StringBuilder html) {
		html.append("<h1>").append(escape(overview.getName())).append("</h1>\n<table border=\"1\">\n");
		row(html, "Description", overview.getDescription());
		row(html, "Version", overview.getVersion());
		row(html, "Vendor", overview.getVendor());
		row(html, "Category", overview.getCategory());
		row(html, "Runtime platform", overview.getPlatform());
		row(html, "VoiceXML compatibility", overview.getVxmlComp());
		html.append("</table>\n<h2>Languages</h2>\n<table border=\"1\">\n");
		// The header is written as an ordinary row, so its labels appear in td cells rather than
		// th.
		row(html, "Language", "TTS", "ASR", "Localization bundle", "Standard phrases");
		for (Overview.Language language : overview.getLanguages()) {
			row(html, language.getName(), language.getTtsCode(), language.getAsrCode(), language.getBundle(),
					language.isStandardPhrases() ? "yes" : "no");
		}
		html.append("</table>\n<h2>Pluggable data connectors</h2>\n<ul>\n");
		for (String pdc : overview.getPDCs()) {
			html.append("<li>").append(escape(pdc)).append("</li>\n");
		}
		html.append("</ul>\n");
	}

	/**
	 * Each argument becomes one escaped cell.
	 */
	private static void row(StringBuilder html, String... cells) {
		html.append("<tr>");
		for (String cell : cells) {
			html.append("<td>").append(escape(cell)).append("</td>");
		}
		html.append("</tr>\n");
	}

	private static String escape(String text) {
		// Null model fields therefore render as empty cells instead of the text "null".
		if (text == null) {
			return "";
		}
		// The ampersand is replaced first so the ampersands of the other entities are not escaped
		// again: a<b becomes a&lt;b, not a&amp;lt;b.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
