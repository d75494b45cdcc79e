/*
 * Exercises HttpManager end to end against an HttpServer on a free local port, with the test
 * instance acting as every listener and appending each callback to mEvents. Callbacks are posted
 * to the main looper, so await() sleeps and idles it until enough events arrive. setUp clears the
 * manager singleton so each test gets a fresh one, networkOff fakes lost connectivity, and the
 * static mHold future lets a test stall /file requests. Assertions compare the exact event
 * sequence.
 */
package cn.com.beldelix.http.manager;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;

import cn.com.beldelix.http.download.DownloadRunnable;
import cn.com.beldelix.http.enums.*;
import cn.com.beldelix.http.listener.*;

import com.sun.net.httpserver.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.*;
import java.lang.reflect.Field;
import java.net.*;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/** HttpManager's jobs against a local server; the test is every listener and records what it is told. */
@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest implements OnBitmapReqListener, OnHttpRequestListener, OnHttpReqListener, OnDownloadListener {

	private static String mUrl;
	private static String mDir;
	/**
	 * Filled from Random(1) in startServer, so the file body is the same in every run.
	 */
	private static final byte[] mBody = new byte[5000];
	/**
	 * Counts /file requests carrying a Range header, one per download part.
	 */
	private static final AtomicInteger mRangeRequests = new AtomicInteger();
	/**
	 * Completed by default so /file answers at once; a test swaps in an incomplete future to stall
	 * those requests until it completes it.
	 */
	private static CompletableFuture<Void> mHold = CompletableFuture.completedFuture(null);

	private final List<Object> mEvents = new CopyOnWriteArrayList<Object>();
	/**
	 * Last result (map, body, JSONObject or file) handed to any listener.
	 */
	private Object mResult;
	private HttpManager mHttpManager;

	@BeforeClass
	public static void startServer() throws IOException {
		// The new subdirectory does not exist yet, so a download must create the parent directory.
		mDir = Files.createTempDirectory("download") + "/new";
		new Random(1).nextBytes(mBody);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", HttpManagerTest::serve);
		// A cached pool lets a stalled /file handler wait without blocking other requests.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		mUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** /png, /echo ({method: decoded params}), /file (with Range, held while mHold is), else the path's status. */
	private static void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String range = exchange.getRequestHeaders().getFirst("Range");
		byte[] data = mBody;
		int code = 200;
		if ("/png".equals(path)) {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
			data = png.toByteArray();
		} else if ("/echo".equals(path)) {
			String method = exchange.getRequestMethod();
			String query = "GET".equals(method) ? exchange.getRequestURI().getRawQuery()
					: new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
			// URLDecoder turns s=a+b%26c back into s=a b&c, so assertions see the raw values.
			data = ("{\"" + method + "\":\"" + URLDecoder.decode(query, "UTF-8") + "\"}").getBytes("UTF-8");
		} else if (path.startsWith("/file")) {
			mHold.join();
			if (null != range) {
				mRangeRequests.incrementAndGet();
				// Strips the 6-character bytes= prefix; for example, bytes=1667-3333 returns bytes
				// 1667 through 3333 inclusive, with status 206.
				String[] bounds = range.substring(6).split("-");
				data = Arrays.copyOfRange(mBody, Integer.parseInt(bounds[0]), Integer.parseInt(bounds[1]) + 1);
				code = 206;
			}
		} else {
			// Any other path is read as a status code, such as /404 or /500, sent with no body.
			code = Integer.parseInt(path.substring(1));
			data = new byte[0];
		}
		// HttpServer takes -1 as the length of a response without a body.
		exchange.sendResponseHeaders(code, 0 == data.length ? -1 : data.length);
		exchange.getResponseBody().write(data);
		exchange.close();
	}

	@Before
	public void setUp() throws Exception {
		// HttpManager keeps its first context: let it take this test's application.
		Field instance = HttpManager.class.getDeclaredField("mHttpManager");
		instance.setAccessible(true);
		instance.set(null, null);
		mHttpManager = HttpManager.getInstance(RuntimeEnvironment.getApplication());
	}

	private void networkOff() {
		// With no active network info, NetUtils.isNetworkAvailable reports false.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Runs the main looper until the listeners have been told count things, or 5 s have passed. */
	private void await(int count) throws InterruptedException {
		// At most 500 rounds of 10 ms; each idle runs the callbacks posted to the main looper
		// since the last round.
		for (int i = 0; i < 500 && mEvents.size() < count; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void showLogTurnsTheLibrarysLogOffAndOn() {
		mHttpManager.showLog(false);
		// A null listener makes request return false; with logging off, nothing is logged under
		// the HttpManager tag.
		assertFalse(mHttpManager.request(RequestType.GET, mUrl, "", false, null));
		assertTrue(ShadowLog.getLogsForTag("HttpManager").isEmpty());
		mHttpManager.showLog(true);
		mHttpManager.request(RequestType.GET, mUrl, "", false, null);
		assertEquals("onHttpReqListener is null", ShadowLog.getLogsForTag("HttpManager").get(0).msg);
	}

	@Test
	public void requestBitmapGivesTheServedImage() throws Exception {
		assertTrue(mHttpManager.requestBitmap(mUrl + "png", this));
		await(2);
		assertEquals(asList("start", "bitmap 3x2"), mEvents);
	}

	@Test
	public void requestBitmapFailsOnAnErrorStatusABadUrlAndNoNetwork() throws Exception {
		assertTrue(mHttpManager.requestBitmap(mUrl + "404", this));
		await(2);
		// The ftp URL and the no-network call are checked without await, so their start and error
		// must arrive before requestBitmap returns.
		assertFalse(mHttpManager.requestBitmap("ftp://a/b.png", this));
		networkOff();
		assertFalse(mHttpManager.requestBitmap(mUrl + "png", this));
		assertEquals(asList("start", "error", "start", "error", "start", "error"), mEvents);
	}

	@Test
	public void requestGetWithAMapGivesTheResultInTheMap() throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("n", 1);
		params.put("s", "a b&c");
		assertTrue(mHttpManager.request(RequestType.GET, mUrl + "echo", params, this));
		await(2);
		assertEquals(asList("start", true), mEvents);
		String result = (String) ((Map<?, ?>) mResult).get("result");
		// The echoed text is decoded, so the space and ampersand in the value come back as sent.
		assertTrue(result.contains("n=1") && result.contains("s=a b&c"));
	}

	@Test
	public void requestPostWithAMapGivesJson() throws Exception {
		assertTrue(mHttpManager.request(RequestType.POST, mUrl + "echo", Collections.<String, Object>singletonMap("k", "v"), true, this));
		await(2);
		assertEquals(asList("start", ReturnInfo.SUCCESS), mEvents);
		// The map is form-encoded into the POST body, and the reply is parsed as JSON.
		assertEquals("k=v", ((JSONObject) mResult).get("POST"));
	}

	@Test
	public void requestWithAStringSendsItAsGiven() throws Exception {
		assertTrue(mHttpManager.request(RequestType.GET, mUrl + "echo?q=0", "a=1&b=x", false, this));
		await(2);
		assertEquals(asList("start", ReturnInfo.SUCCESS), mEvents);
		// The string is appended to the existing query with &.
		assertEquals("{\"GET\":\"q=0&a=1&b=x\"}", mResult);
	}

	@Test
	public void requestReportsEachError() throws Exception {
		assertFalse(mHttpManager.request(RequestType.GET, "ftp://a/", new HashMap<String, Object>(), false, this));
		mHttpManager.request(RequestType.GET, mUrl + "500", "", false, this);
		// Covers the start and ERROR_URL of the ftp call and the start and ERROR_SERVER of the 500
		// call.
		await(4);
		// The PNG body is not JSON, so parsing fails and the result is null.
		mHttpManager.request(RequestType.GET, mUrl + "png", "", true, this);
		await(6);
		assertNull(mResult);
		networkOff();
		assertFalse(mHttpManager.request(RequestType.POST, mUrl + "echo", "a=1", false, this));
		assertEquals(asList("start", ReturnInfo.ERROR_URL, "start", ReturnInfo.ERROR_SERVER, "start", ReturnInfo.ERROR_JSON,
				"start", ReturnInfo.ERROR_NETWORK), mEvents);
		// The map-listener variant reports an empty URL as false with msg req url invalid, without
		// waiting.
		assertFalse(mHttpManager.request(RequestType.GET, "", null, this));
		assertEquals(asList(false, "req url invalid"), asList(mEvents.get(8), ((Map<?, ?>) mResult).get("msg")));
	}

	@Test
	public void downloadFetchesThePartsIntoTheFile() throws Exception {
		mRangeRequests.set(0);
		mHttpManager.download(mUrl + "file", mDir, "f.bin", 3, this);
		await(2);
		assertEquals(asList("start", "finish"), mEvents);
		assertArrayEquals(mBody, Files.readAllBytes(((File) mResult).toPath()));
		// 5000 bytes over 3 threads gives blocks of 1667, so there is one Range request per part.
		assertEquals(3, mRangeRequests.get());
	}

	@Test
	public void stopDownloadEndsItWithoutCallbacksAndLetsItStartAgain() throws Exception {
		String url = mUrl + "file";
		// Holds every /file request until it is released below, so the first task is still running
		// when it is stopped.
		mHold = new CompletableFuture<Void>();
		mHttpManager.download(url, mDir, "f.bin", 2, this);
		mHttpManager.stopDownload(url);
		assertNull(DownloadRunnable.getDownloadRunnableMap(url));
		mHttpManager.download(url, mDir, "f.bin", 2, this);
		// Of these two calls only one adds a start event, as the expected list shows.
		mHttpManager.download(url, mDir, "f.bin", 2, this);
		mHold.complete(null);
		await(3);
		// An extra wait and idle, so that a late callback from the stopped task would show up in
		// the list.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(asList("start", "start", "finish"), mEvents);
	}

	@Test
	public void downloadReportsEachError() throws Exception {
		mHttpManager.download("ftp://a/f.bin", mDir, "f.bin", 1, this);
		mHttpManager.download(mUrl + "404", mDir, "f.bin", 1, this);
		await(3);
		networkOff();
		mHttpManager.download(mUrl + "file", mDir, "f.bin", 1, this);
		// A bad URL and a lost network fail before any start event; the 404 fails after start with
		// ERROR_DOWNLOAD.
		assertEquals(asList(DownloadErrorInfo.ERROR_URL, "start", DownloadErrorInfo.ERROR_DOWNLOAD, DownloadErrorInfo.ERROR_NETWORK), mEvents);
	}

	/**
	 * onStart, onRequestStart and onStartDownload all record start, so sequences read the same
	 * across listener types.
	 */
	public void onStart() { mEvents.add("start"); }
	public void onFinish(Bitmap bitmap) { mEvents.add("bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight()); }
	public void onError() { mEvents.add("error"); }
	public void onRequestStart() { mEvents.add("start"); }
	public void onRequestResult(boolean success, Map<String, Object> resultMap) { mResult = resultMap; mEvents.add(success); }
	public void onRequestResult(ReturnInfo returnInfo, Object result) { mResult = result; mEvents.add(returnInfo); }
	public void onStartDownload() { mEvents.add("start"); }
	public void onErrorDownload(DownloadErrorInfo downloadErrorInfo) { mEvents.add(downloadErrorInfo); }
	public void onFinishDownload(File file) { mResult = file; mEvents.add("finish"); }
}
