/*
 * Stand-in for the download hosts and the vendor's web servers, which cannot be reached here:
 * a small HTTP file server on the JDK's com.sun.net.httpserver. It serves the files of one
 * folder (the query string is ignored), honours "Range: bytes=a-b" with 206 and Content-Range
 * unless told to ignore it, logs every request line, and can wait after each chunk it sends, as a
 * slow host does, or answer a given Range once with 503, as a host that drops a request does.
 * By hand: java -cp target/classes stubserver.FileServer FOLDER PORT [--ignore-range]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileServer implements HttpHandler {

	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

	private final File folder;
	private final HttpServer server;
	public volatile boolean ignoreRange = false;
	public volatile int chunkDelayMillis = 0;
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/** Range headers, such as "bytes=0-1", to answer once with 503. */
	public final Set<String> failOnce = Collections.synchronizedSet(new HashSet<String>());

	public FileServer(File folder, int port) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + getPort() + "/" + path;
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String range = exchange.getRequestHeaders().getFirst("Range");
		String line = exchange.getRequestMethod() + " " + exchange.getRequestURI() + (range != null ? " Range: " + range : "");
		requests.add(line);
		System.out.println("[stub server] " + line);

		File file = new File(folder, exchange.getRequestURI().getPath());
		if (range != null && failOnce.remove(range)) {
			exchange.sendResponseHeaders(503, -1);
			exchange.close();
			return;
		}
		if (!file.isFile() || !file.getCanonicalPath().startsWith(folder.getCanonicalPath())) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		long size = file.length();
		long start = 0;
		long end = size - 1;
		int status = 200;
		Matcher m = range != null && !ignoreRange ? RANGE.matcher(range) : null;
		if (m != null && m.matches()) {
			start = Long.parseLong(m.group(1));
			if (m.group(2).length() > 0)
				end = Math.min(Long.parseLong(m.group(2)), size - 1);
			if (start > end) {
				exchange.getResponseHeaders().set("Content-Range", "bytes */" + size);
				exchange.sendResponseHeaders(416, -1);
				exchange.close();
				return;
			}
			status = 206;
			exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + size);
		}
		if (!ignoreRange)
			exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		long length = end - start + 1;
		exchange.sendResponseHeaders(status, length > 0 ? length : -1);
		OutputStream out = exchange.getResponseBody();
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		try {
			raf.seek(start);
			byte[] buffer = new byte[8192];
			while (length > 0) {
				int count = raf.read(buffer, 0, (int) Math.min(buffer.length, length));
				if (count < 0)
					break;
				out.write(buffer, 0, count);
				length -= count;
				if (chunkDelayMillis > 0)
					Thread.sleep(chunkDelayMillis);
			}
		} catch (IOException | InterruptedException e) {
			// the client went away, as a paused download does
		} finally {
			raf.close();
			exchange.close();
		}
	}

	public static void main(String[] args) throws IOException {
		FileServer fileServer = new FileServer(new File(args[0]), Integer.parseInt(args[1]));
		fileServer.ignoreRange = args.length > 2 && args[2].equals("--ignore-range");
		System.out.println("[stub server] serving " + args[0] + " at " + fileServer.url(""));
	}
}
