package app.widget;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;

import androidx.lifecycle.o_2;

import c3.g_2;

import cc.symero.symero.widget.SymeroAppWidgetProvider;
import cc.symero.symero.widget.data.TickerData;

import e7.Gson;
import e7.r_2;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import network.ApiClient;

import r8.k_2;

public final class TickerCache {
	public static TickerCache instance;
	public final Gson gson;
	public final LinkedHashMap<String, TickerData> tickers;
	public final HashMap<String, Bitmap> currencyIcons;
	public final HashMap<String, Bitmap> chartBitmaps;
	public final Context context;
	public ExecutorService executor;
	public final ChartImageFactory tickerFileCache;

	public TickerCache(Context context) {
		this.context = context;
		gson = new Gson();
		tickers = new LinkedHashMap<>();
		currencyIcons = new HashMap<>();
		chartBitmaps = new HashMap<>();
		tickerFileCache = new ChartImageFactory(context, "apis/tickers_jpy.json");
	}

	/**
	 * Returns the icon for an asset from the cache directory or the network, rendered to a square
	 * bitmap.
	 */
	public final Bitmap loadCurrencyIcon(String assetName) throws IOException {
		Bitmap createBitmap;
		Context context = this.context;
		// Icon side in pixels, 24 dp; at density 3.0 this is 72.
		int iconSize = (int) (context.getResources().getDisplayMetrics().density * 24.0f);
		String url = "https://app.exchange.example/assets/images/currency/" + assetName + ".svg";
		File file = new File(context.getCacheDir(), "assets/images/currency/" + assetName + ".svg");
		File cacheDir = context.getCacheDir();
		String filePath = "assets/images/currency/" + assetName + ".svg";
		StringBuilder sb = new StringBuilder();
		// Builds the parent directory path by joining every segment but the last with "/", so
		// "assets/images/currency/btc.svg" gives "assets/images/currency/"; with a single segment
		// size is -1 and the path stays empty.
		List parts = k_2.j0(filePath, new String[]{"/"});
		int size = parts.size() - 2;
		if (size >= 0) {
			int index = 0;
			while (true) {
				sb.append((String) parts.get(index));
				sb.append("/");
				if (index == size) {
					break;
				}
				index++;
			}
		}
		File directory = new File(cacheDir, sb.toString());
		// The empty file is created up front because the download below only writes when the file
		// already exists.
		if ((directory.exists() || directory.mkdirs()) && !file.exists()) {
			file.createNewFile();
		}
		o_2 preferences = new o_2(context);
		Gson localGson = new Gson();
		String savedAtJson = preferences.c("assetNameImageLastSavedAt");
		HashMap hashMap;
		// An empty preference string means no icon has ever been saved, so every asset starts with
		// a timestamp of zero and is downloaded.
		if (savedAtJson.length() == 0) {
			hashMap = new HashMap();
		} else {
			Object parsed = localGson.fromJson(savedAtJson, new TimestampMapType().b);
			hashMap = (HashMap) parsed;
		}
		Long lastSavedAt = (Long) hashMap.get(assetName);
		if (lastSavedAt == null) {
			lastSavedAt = 0L;
		}
		long longValue = lastSavedAt.longValue();
		String svgText;
		// a cached icon is reused for one day before it is downloaded again
		if (file.exists() && file.length() > 0 && System.currentTimeMillis() - longValue < 86400000) {
			// The whole file is read with one read call and its length is cast to int, so the
			// cached SVG must fit in an int-sized array.
			byte[] bytes = new byte[(int) file.length()];
			FileInputStream fileInputStream = new FileInputStream(file);
			fileInputStream.read(bytes, 0, bytes.length);
			fileInputStream.close();
			svgText = new String(bytes, r8.a_2.b);
		} else {
			try {
				// lets the compiler accept catching exceptions the helper does not declare
				if (false) {
					throw (SocketTimeoutException) null;
				}
				if (false) {
					throw (ConnectException) null;
				}
				svgText = ApiClient.Companion.get(context, url);
			} catch (SocketTimeoutException | ConnectException | NetworkErrorException e) {
				SymeroAppWidgetProvider.WidgetHelper.setErrorViewShown(true, context);
				svgText = null;
			}
			// A failed or empty download becomes an empty string, which skips the write and leaves
			// the old timestamp, so the next call tries again.
			if (svgText == null) {
				svgText = "";
			}
			if (svgText.length() != 0) {
				byte[] bytes = svgText.getBytes(r8.a_2.b);
				if (file.exists()) {
					FileOutputStream fileOutputStream = new FileOutputStream(file);
					BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
					bufferedOutputStream.write(bytes);
					bufferedOutputStream.flush();
					bufferedOutputStream.close();
				}
				// The timestamp is saved even when the file could not be written, which keeps an
				// empty file from being downloaded again for a day.
				hashMap.put(assetName, Long.valueOf(System.currentTimeMillis()));
				preferences.e("assetNameImageLastSavedAt", hashMap);
			}
		}
		c3.f svg;
		try {
			svg = c3.f.b(svgText);
		} catch (c3.h_2 parseException) {
			parseException.printStackTrace();
			// A file that cannot be parsed is deleted so the next call starts again from a fresh
			// download.
			file.delete();
			svg = null;
		}
		if (svg == null) {
			// With no usable SVG a blank transparent bitmap of the icon size is returned, never
			// null.
			createBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
		} else {
			// renders the SVG document into a picture of the icon size
			Picture picture = new Picture();
			Canvas canvas = picture.beginRecording(iconSize, iconSize);
			float boxSize = iconSize;
			c3.f.a_2 viewPort = new c3.f.a_2(0.0f, 0.0f, boxSize, boxSize);
			g_2 renderer = new g_2(canvas, svg.b);
			renderer.c_4 = svg;
			c3.f.d0_2 root = svg.a;
			if (root == null) {
				String.format("Nothing to render. Document is empty.");
			} else {
				c3.f.a_2 viewBox = root.o;
				c3.e_2 aspectRatio = root.n;
				renderer.d = new g_2.g_3();
				renderer.e = new Stack<>();
				cc.symero.symero.R(renderer.d, c3.f.c0_2.a());
				g_2.g_3 state = renderer.d;
				state.f_3 = null;
				state.h = false;
				renderer.e.push(new g_2.g_3(state));
				renderer.g = new Stack<>();
				renderer.f_3 = new Stack<>();
				Boolean rootFlag = root.d;
				if (rootFlag != null) {
					renderer.d.h = rootFlag;
				}
				renderer.O();
				c3.f.a_2 box = new c3.f.a_2(viewPort);
				c3.f.n width = root.r;
				if (width != null) {
					box.c_4 = width.b(renderer, box.c_4);
				}
				c3.f.n height = root.s;
				if (height != null) {
					box.d = height.b(renderer, box.d);
				}
				renderer.F(root, box, viewBox, aspectRatio);
				renderer.N();
			}
			picture.endRecording();
			PictureDrawable pictureDrawable = new PictureDrawable(picture);
			createBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
			new Canvas(createBitmap).drawPicture(pictureDrawable.getPicture());
		}
		return createBitmap;
	}

	/**
	 * Stores each ticker under its base asset and swaps in a fresh icon, recycling the old bitmap
	 * only after the new one is loaded.
	 */
	public final void putTickers(List<TickerData> list) throws IOException {
		for (TickerData tickerData : list) {
			tickers.put(tickerData.getBase_asset(), tickerData);
			// The icon is loaded before the old bitmap is recycled, so an exception here leaves
			// the previous icon in place.
			Bitmap icon = loadCurrencyIcon(tickerData.getBase_asset());
			Bitmap bitmap = currencyIcons.get(tickerData.getBase_asset());
			if (bitmap != null) {
				bitmap.recycle();
			}
			currencyIcons.put(tickerData.getBase_asset(), icon);
		}
	}

	public final ArrayList<TickerData> getTickers() {
		try {
			// The file cache is read only while the in-memory map is empty; after that the map is
			// the only source.
			if (tickers.size() <= 0) {
				ChartImageFactory chartImageFactory = tickerFileCache;
				if (((File) chartImageFactory.file).exists() && ((File) chartImageFactory.file).length() > 0) {
					byte[] bytes = new byte[(int) ((File) chartImageFactory.file).length()];
					FileInputStream fileInputStream = new FileInputStream((File) chartImageFactory.file);
					fileInputStream.read(bytes, 0, bytes.length);
					fileInputStream.close();
					String cachedJson = new String(bytes, r8.a_2.b);
					Object parsed = this.gson.fromJson(cachedJson, new TickerListType().b);
					putTickers((List) parsed);
				}
			}
			// A copy keeps callers from changing the map, and ticker order follows insertion
			// order.
			return new ArrayList<>(tickers.values());
		} catch (Throwable throwable) {
			// Checked exceptions from file reading or icon loading leave this method undeclared.
			throw sneakyThrow(throwable);
		}
	}

	public final void update() {
		// A new single-thread executor replaces one that is missing or already terminated, so
		// updates run one at a time.
		if (executor == null || (Boolean.valueOf(executor.isTerminated()) == Boolean.TRUE)) {
			executor = Executors.newSingleThreadExecutor();
		}
		Executor current = executor;
		current.execute(new r1.b(1, this));
	}

	/**
	 * Returns null after any listed network or parse failure and turns the error view on; a
	 * success turns it off.
	 */
	public final Object fetch(Class cls, String url) {
		try {
			// lets the compiler accept catching exceptions the helper does not declare
			if (false) {
				throw (SocketTimeoutException) null;
			}
			if (false) {
				throw (ConnectException) null;
			}
			if (false) {
				throw (UnknownHostException) null;
			}
			if (false) {
				throw (SSLHandshakeException) null;
			}
			if (false) {
				throw (SSLPeerUnverifiedException) null;
			}
			String json = ApiClient.Companion.get(this.context, url);
			Object result = this.gson.b(cls, json);
			SymeroAppWidgetProvider.WidgetHelper.setErrorViewShown(false, this.context);
			return result;
		} catch (r_2 | SocketTimeoutException | UnknownHostException | SocketException | SSLHandshakeException | SSLPeerUnverifiedException | NetworkErrorException e) {
			SymeroAppWidgetProvider.WidgetHelper.setErrorViewShown(true, this.context);
			return null;
		}
	}

	// rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
