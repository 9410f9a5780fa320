/*
 * A replacement for two web services that are gone: the Picasa Web Albums user feed and
 * MemeGenerator.net's list of popular templates. It serves both, on 127.0.0.1 and a free port,
 * from a folder of image files: the subfolder named for a user's id holds that user's photos,
 * the subfolder "templates" the popular templates. Point PhotosList.feedUrl at feedUrl()
 * and PhotosList.popularUrl at popularUrl().
 */
package photoserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Arrays;

public class PhotoServer implements HttpHandler {

	private static final String FEED = "/data/feed/api/user/";
	private static final String POPULAR = "/Generators_Select_ByPopular";
	private static final String PHOTOS = "/photos/";

	/** The folder of image files to serve */
	private File mFolder;

	private HttpServer mServer;

	/** The address that this server answers on */
	private String mAddress;

	public PhotoServer(File folder) throws IOException {
		mFolder = folder;
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", this);
		mServer.start();
		mAddress = "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	public String feedUrl() {
		return mAddress + FEED;
	}

	public String popularUrl() {
		return mAddress + POPULAR;
	}

	public void stop() {
		mServer.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String type = "application/atom+xml";
		byte[] body = null;
		File file = null;
		if (path.startsWith(FEED)) {
			body = feed(path.substring(FEED.length()));
		} else if (path.equals(POPULAR)) {
			type = "application/json";
			body = popular(exchange.getRequestURI().getQuery());
		} else if (path.startsWith(PHOTOS)) {
			file = new File(mFolder, path.substring(PHOTOS.length()));
		} else if (path.startsWith("/400x/") || path.startsWith("/700x/")) {
			// the replacement does not resize: both sizes are the template as it is
			file = new File(new File(mFolder, "templates"), path.substring("/400x/".length()));
		}
		if (file != null && file.isFile()) {
			type = URLConnection.guessContentTypeFromName(file.getName());
			body = Files.readAllBytes(file.toPath());
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}

	/** The Atom feed of a user's photos, each a media:content element; null for an unknown user */
	private byte[] feed(String id) {
		File[] photos = images(new File(mFolder, id));
		if (photos == null) {
			return null;
		}
		StringBuilder feed = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?>\n"
				+ "<feed xmlns='http://www.w3.org/2005/Atom' xmlns:media='http://search.yahoo.com/mrss/'>\n");
		for (File photo : photos) {
			// Each entry holds only a title and a media:content element, while a Picasa Web Albums
			// entry carries more, such as an id and an updated time.
			feed.append("<entry><title>").append(photo.getName()).append("</title><media:group><media:content url='")
					.append(mAddress).append(PHOTOS).append(id).append('/').append(photo.getName())
					.append("' type='").append(URLConnection.guessContentTypeFromName(photo.getName()))
					.append("' medium='image'></media:content></media:group></entry>\n");
		}
		return feed.append("</feed>\n").toString().getBytes();
	}

	/** One page of the popular templates, as pageIndex and pageSize in the query ask */
	private byte[] popular(String query) {
		int pageIndex = 0, pageSize = 0;
		for (String parameter : query.split("&")) {
			String[] pair = parameter.split("=");
			if (pair[0].equals("pageIndex")) {
				pageIndex = Integer.parseInt(pair[1]);
			} else if (pair[0].equals("pageSize")) {
				pageSize = Integer.parseInt(pair[1]);
			}
		}
		File[] templates = images(new File(mFolder, "templates"));
		StringBuilder list = new StringBuilder("{\"success\":true,\"result\":[");
		for (int i = pageIndex * pageSize; templates != null && i < templates.length && i < (pageIndex + 1) * pageSize; i++) {
			if (i > pageIndex * pageSize) {
				list.append(',');
			}
			list.append("{\"imageUrl\":\"").append(mAddress).append("/400x/").append(templates[i].getName()).append("\"}");
		}
		return list.append("]}").toString().getBytes();
	}

	/** The image files of a folder in name order, or null when there is no such folder */
	private static File[] images(File folder) {
		File[] images = folder.listFiles();
		if (images != null) {
			Arrays.sort(images);
		}
		return images;
	}
}
