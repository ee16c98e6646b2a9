/*
 * Serves 100000 seeded random bytes from a local HTTP server and runs FileDownloader against it
 * with three threads. The server answers a single "bytes=from-to" Range header with a 206 reply
 * and records the header. The test then checks the file written to a temporary directory, the last
 * progress report and the three ranges that were requested.
 */
package com.elneren.download.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {

	@Test
	public void threeThreadsFetchTheRangesOfTheFile() throws Exception {
		final byte[] data = new byte[100000];
		new Random(7).nextBytes(data);
		// A Vector, because handlers on several pool threads add to it at the same time.
		final List<String> ranges = new Vector<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The cached pool lets the three range requests be answered at once instead of one after
		// another on the server's own dispatch thread.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/app/game.apk", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String range = ex.getRequestHeaders().getFirst("Range");
				int from = 0, to = data.length - 1;
				if (range != null) {
					ranges.add(range);
					// For example, "bytes=33334-66667" gives from 33334 and to 66667, so the reply
					// body is 33334 bytes long.
					String[] p = range.substring("bytes=".length()).split("-");
					from = Integer.parseInt(p[0]);
					to = Integer.parseInt(p[1]);
				}
				ex.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
				try {
					ex.getResponseBody().write(data, from, to - from + 1);
				} catch (IOException e) {
				}
				ex.close();
			}
		});
		server.start();
		try {
			DownloadTask task = new DownloadTask();
			task.pause = false;
			task.setDownloadUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/app/game.apk");
			File dir = Files.createTempDirectory("dl").toFile();
			final int[] last = new int[2];
			new FileDownloader(RuntimeEnvironment.getApplication(), dir, 3, task)
					.download(new FileDownloader.DownloadProgressListener() {
						public synchronized void onDownloadSize(int downsize, int totalsize, DownloadTask t) {
							// Reports come from several download threads and may arrive out of
							// order, so the largest count seen is kept.
							last[0] = Math.max(last[0], downsize);
							last[1] = totalsize;
						}
					});
			assertArrayEquals(data, Files.readAllBytes(new File(dir, "game.apk").toPath()));
			assertEquals(data.length, last[0]);
			assertEquals(data.length, last[1]);
			// Sorted because the threads' requests arrive in no fixed order. The expected parts
			// are 33334 bytes each, 100000 divided by 3 rounded up, and the last one ends at byte
			// 99999.
			Collections.sort(ranges);
			assertEquals("[bytes=0-33333, bytes=33334-66667, bytes=66668-99999]", ranges.toString());
		} finally {
			server.stop(0);
		}
	}
}
