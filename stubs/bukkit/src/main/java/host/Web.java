// Stand-in web services on loopback, started as "PORT FOLDER": the file feed that stands for the
// plug-in site (files.rss for any slug, listing FOLDER's .jar files, and the files themselves) and
// the paste service (POST stores a text for one hour and answers with its address).
package host;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import com.sun.net.httpserver.HttpServer;

public class Web {
	private static final long HOUR = 3600 * 1000L;

	public static HttpServer start(int port, File folder) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		String base = "http://127.0.0.1:" + http.getAddress().getPort();
		Map<String, byte[]> pastes = new HashMap<String, byte[]>();
		Map<String, Long> pasted = new HashMap<String, Long>();
		http.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] body = null;
			if (exchange.getRequestMethod().equals("POST")) {
				String id = Integer.toString(pastes.size() + 1);
				try (Scanner text = new Scanner(exchange.getRequestBody(), "UTF-8")) {
					pastes.put(id, text.useDelimiter("\\A").next().getBytes(StandardCharsets.UTF_8));
				}
				pasted.put(id, System.currentTimeMillis());
				body = (base + "/" + id).getBytes(StandardCharsets.UTF_8);
			} else if (path.endsWith("/files.rss")) {
				body = feed(folder, base).getBytes(StandardCharsets.UTF_8);
			} else if (path.startsWith("/files/")) {
				File file = new File(folder, new File(path).getName());
				body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
			} else if (pasted.containsKey(path.substring(1))
					&& System.currentTimeMillis() - pasted.get(path.substring(1)) < HOUR) {
				body = pastes.get(path.substring(1));
			}
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null)
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			exchange.close();
		});
		http.start();
		return http;
	}

	/** RSS 2.0, newest file first; the title is the file name without ".jar". */
	static String feed(File folder, String base) throws IOException {
		File[] jars = folder.listFiles((dir, name) -> name.endsWith(".jar"));
		jars = jars == null ? new File[0] : jars;
		Arrays.sort(jars, Comparator.comparingLong(File::lastModified).reversed());
		StringBuilder rss = new StringBuilder("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>files</title>");
		for (File jar : jars)
			rss.append("<item><title>").append(jar.getName().replaceAll("\\.jar$", ""))
					.append("</title><enclosure url=\"").append(base).append("/files/")
					.append(URLEncoder.encode(jar.getName(), "UTF-8").replace("+", "%20"))
					.append("\" length=\"").append(jar.length()).append("\" type=\"application/java-archive\"/></item>");
		return rss.append("</channel></rss>").toString();
	}

	public static void main(String[] args) throws IOException {
		HttpServer http = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Feed and paste stand-in on http://127.0.0.1:" + http.getAddress().getPort());
	}
}
