// Part of the stand-in server (see Server.java): the small HTML pages the app opens in WebViews (agreement,
// contact, common problems, legal protocol from the seed) and the page frame the other pages use.
package server;

import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Pages {

	private Pages() {
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static Server.Html html(String title, String body) {
		return new Server.Html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
				+ "content=\"width=device-width,initial-scale=1\"><title>" + esc(title) + "</title></head><body><h1>" + esc(title)
				+ "</h1>" + body + "</body></html>");
	}

	/** /edu/html/NAME.html from the seed's pages (UseAgree, ContactUs, CommonProblem, LegalProtocol); null if none. */
	static Object seedPage(String name) {
		for (Map.Entry<String, JsonElement> e : Server.store.seed.getAsJsonObject("pages").entrySet()) {
			if (e.getKey().equalsIgnoreCase(name)) {
				JsonObject page = e.getValue().getAsJsonObject();
				StringBuilder body = new StringBuilder();
				for (JsonElement p : page.getAsJsonArray("paragraphs")) {
					body.append("<p>").append(esc(p.getAsString())).append("</p>");
				}
				return html(Store.str(page, "title"), body.toString());
			}
		}
		return null;
	}

	/** One forum media entry as HTML. */
	static String mediaHtml(Map<String, Object> m) {
		String url = esc(String.valueOf(m.get("url")));
		String type = String.valueOf(m.get("mtype"));
		String media = "img".equals(type) ? "<img src=\"" + url + "\"/>" : "audio".equals(type) ? "<audio controls src=\"" + url + "\"></audio>"
				: "video".equals(type) ? "<video controls src=\"" + url + "\"></video>" : "";
		return "<p>" + esc(String.valueOf(m.get("describe"))) + "</p>" + media;
	}
}
