/*
 * Holds, for the whole process, the widget's tickers keyed by base asset, their currency icons and
 * their rendered chart bitmaps. getTickers fills the map from the tickers file on disk when it is
 * empty, going through putTickers, which loads each icon from a one-day disk cache or by download.
 * refreshTickers runs a background task on a single-thread executor, fetchJson downloads and
 * parses JSON while toggling the widget's error view, and delete releases all of it and clears the
 * singleton.
 */
package app.widget;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;
import android.text.format.DateUtils;

import androidx.lifecycle.LocalDataSourceImpl;

import com.caverock.androidsvg.SVG;

import cc.symero.symero.widget.SymeroAppWidgetProvider;
import cc.symero.symero.widget.data.TickerData;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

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

import app.webview.ApiClient;

import kotlin.text.StringsKt;

public final class TickerCache {
	/**
	 * Set by getInstance and cleared by delete only while it still points at the instance being
	 * deleted.
	 */
	public static TickerCache instance;
	public final Gson gson;
	/**
	 * A later ticker with the same base asset replaces the earlier value but keeps its original
	 * position, since LinkedHashMap keeps insertion order on re-put.
	 */
	public final LinkedHashMap<String, TickerData> tickers;
	public final HashMap<String, Bitmap> currencyIcons;
	/**
	 * Keyed by ticker pair and filled by ChartRenderHandler, which recycles any bitmap it
	 * replaces.
	 */
	public final HashMap<String, Bitmap> chartBitmaps;
	public final Context context;
	/**
	 * Created lazily in refreshTickers and made anew once the old one has terminated.
	 */
	public ExecutorService executor;
	/**
	 * Its fallbackTransformation is used as the File holding the tickers JSON that getTickers
	 * reads and delete removes.
	 */
	public final ChartImageFactory tickerFileCache;

	public TickerCache(Context context) {
		this.context = context;
		gson = new Gson();
		tickers = new LinkedHashMap<>();
		currencyIcons = new HashMap<>();
		chartBitmaps = new HashMap<>();
		tickerFileCache = new ChartImageFactory(context, "apis/tickers_jpy.json");
	}

	/** The one cache of the process, made on first use with the application context. */
	public static synchronized TickerCache getInstance(Context context) {
		if (instance == null) {
			// Storing the application context keeps the singleton from holding onto a
			// shorter-lived caller.
			instance = new TickerCache(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Drops everything cached once the last widget is gone: stops the refresh executor, clears the
	 * tickers and bitmaps and deletes the tickers file; the next getInstance starts afresh.
	 */
	public final void delete() {
		if (executor != null) {
			executor.shutdownNow();
		}
		tickers.clear();
		for (Bitmap bitmap : currencyIcons.values()) {
			bitmap.recycle();
		}
		currencyIcons.clear();
		for (Bitmap bitmap : chartBitmaps.values()) {
			bitmap.recycle();
		}
		chartBitmaps.clear();
		((File) tickerFileCache.fallbackTransformation).delete();
		// Locks the same class monitor as the static synchronized getInstance, so clearing cannot
		// interleave with creation, and a newer instance made meanwhile is left in place.
		synchronized (TickerCache.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}

	public final Bitmap loadCurrencyIcon(String assetName) throws IOException {
		Bitmap createBitmap;
		Context context = this.context;
		// 24 dp in pixels; at density 3.0 the icon is 72 by 72.
		int iconSize = (int) (context.getResources().getDisplayMetrics().density * 24.0f);
		String url = "https://app.exchange.example/assets/images/currency/" + assetName + ".svg";
		File file = new File(context.getCacheDir(), "assets/images/currency/" + assetName + ".svg");
		File cacheDir = context.getCacheDir();
		String filePath = "assets/images/currency/" + assetName + ".svg";
		StringBuilder sb = new StringBuilder();
		// For "assets/images/currency/X.svg" there are four parts, so size is 2 and indexes 0 to 2
		// give the directory "assets/images/currency/".
		List parts = StringsKt.split(filePath, new String[]{"/"}, false, 0);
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
		// The empty file created here lets the write below run; if the directory cannot be made,
		// no file exists and downloads are not stored, though their timestamp still is.
		if ((directory.exists() || directory.mkdirs()) && !file.exists()) {
			file.createNewFile();
		}
		LocalDataSourceImpl preferences = new LocalDataSourceImpl(context);
		Gson localGson = new Gson();
		// Holds a JSON map of asset name to the time in millis its icon was last saved; an empty
		// string starts an empty map.
		String savedAtJson = preferences.getString("assetNameImageLastSavedAt");
		HashMap savedAtByAsset;
		if (savedAtJson.length() == 0) {
			savedAtByAsset = new HashMap();
		} else {
			Object parsed = localGson.fromJson(savedAtJson, new TimestampMapType().getType());
			savedAtByAsset = (HashMap) parsed;
		}
		// A missing entry becomes 0, so now minus 0 is far beyond one day and the icon is
		// downloaded.
		Long lastSavedAt = (Long) savedAtByAsset.get(assetName);
		if (lastSavedAt == null) {
			lastSavedAt = 0L;
		}
		long longValue = lastSavedAt.longValue();
		String svgText;
		// a cached icon is reused for one day before it is downloaded again
		if (file.exists() && file.length() > 0 && System.currentTimeMillis() - longValue < DateUtils.DAY_IN_MILLIS) {
			byte[] bytes = new byte[(int) file.length()];
			FileInputStream fileInputStream = new FileInputStream(file);
			fileInputStream.read(bytes, 0, bytes.length);
			fileInputStream.close();
			svgText = new String(bytes, kotlin.text.Charsets.UTF_8);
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
			} catch (SocketTimeoutException | ConnectException | UnknownHostException | NetworkErrorException e) {
				// Only these network failures show the error view; this method never hides it
				// again, as fetchJson does on success.
				SymeroAppWidgetProvider.WidgetHelper.setErrorViewShown(true, context);
				svgText = null;
			}
			// A failed or empty download becomes an empty string, which skips the write and leaves
			// the old timestamp, so the next call tries again; meanwhile a cached icon is still shown.
			if (svgText == null) {
				svgText = "";
			}
			// A stale cached file is reused here even past the one-day window.
			if (svgText.length() == 0 && file.length() > 0) {
				svgText = kotlin.io.FilesKt.readText(file, kotlin.text.Charsets.UTF_8);
			} else if (svgText.length() != 0) {
				byte[] bytes = svgText.getBytes(kotlin.text.Charsets.UTF_8);
				if (file.exists()) {
					FileOutputStream fileOutputStream = new FileOutputStream(file);
					BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
					try {
						bufferedOutputStream.write(bytes);
						bufferedOutputStream.flush();
					} finally {
						bufferedOutputStream.close();
					}
				}
				savedAtByAsset.put(assetName, Long.valueOf(System.currentTimeMillis()));
				preferences.save("assetNameImageLastSavedAt", savedAtByAsset);
			}
		}
		SVG svg;
		try {
			svg = SVG.getFromString(svgText);
		} catch (com.caverock.androidsvg.SVGParseException parseException) {
			parseException.printStackTrace();
			// A file that fails to parse is deleted, so the next call downloads it again.
			file.delete();
			svg = null;
		}
		if (svg == null) {
			// A new ARGB_8888 bitmap starts fully transparent, so a missing icon draws as blank
			// space of the same size.
			createBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
		} else {
			// renders the SVG document into a picture of the icon size
			Picture picture = new Picture();
			Canvas canvas = picture.beginRecording(iconSize, iconSize);
			float boxSize = iconSize;
			// The document is scaled into a square box of the icon size.
			svg.renderToCanvas(canvas, new android.graphics.RectF(0.0f, 0.0f, boxSize, boxSize));
			picture.endRecording();
			PictureDrawable pictureDrawable = new PictureDrawable(picture);
			createBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
			new Canvas(createBitmap).drawPicture(pictureDrawable.getPicture());
		}
		return createBitmap;
	}

	public final void putTickers(List<TickerData> list) throws IOException {
		for (TickerData tickerData : list) {
			// The ticker is stored before its icon loads, so if loading throws, the ticker stays
			// in the map without an icon.
			tickers.put(tickerData.getBaseAsset(), tickerData);
			Bitmap icon = loadCurrencyIcon(tickerData.getBaseAsset());
			// The new icon is fetched first and only then replaces and recycles the old one.
			Bitmap bitmap = currencyIcons.get(tickerData.getBaseAsset());
			if (bitmap != null) {
				bitmap.recycle();
			}
			currencyIcons.put(tickerData.getBaseAsset(), icon);
		}
	}

	public final ArrayList<TickerData> getTickers() {
		try {
			// Disk is read only while the map is empty; after that the in-memory tickers are
			// returned as they are.
			if (tickers.size() <= 0) {
				ChartImageFactory chartImageFactory = tickerFileCache;
				if (((File) chartImageFactory.fallbackTransformation).exists() && ((File) chartImageFactory.fallbackTransformation).length() > 0) {
					byte[] bytes = new byte[(int) ((File) chartImageFactory.fallbackTransformation).length()];
					FileInputStream fileInputStream = new FileInputStream((File) chartImageFactory.fallbackTransformation);
					fileInputStream.read(bytes, 0, bytes.length);
					fileInputStream.close();
					String cachedJson = new String(bytes, kotlin.text.Charsets.UTF_8);
					Object parsed = this.gson.fromJson(cachedJson, new TickerListType().getType());
					putTickers((List) parsed);
				}
			}
			// Returns a copy in insertion order, so changes to the list do not touch the cache.
			return new ArrayList<>(tickers.values());
		} catch (Throwable throwable) {
			// IOExceptions from reading the file or loading icons escape unwrapped.
			throw sneakyThrow(throwable);
		}
	}

	public final void refreshTickers() {
		// One thread means refresh tasks run one at a time, in submission order.
		if (executor == null || executor.isTerminated()) {
			executor = Executors.newSingleThreadExecutor();
		}
		Executor current = executor;
		current.execute(new app.ui.BackgroundTask(1, this));
	}

	/**
	 * Downloads url and parses it as cls. It returns null and shows the error view on a parse
	 * error or one of the listed network failures; ConnectException is a SocketException, so it is
	 * covered too. Other exceptions propagate, and success hides the error view.
	 */
	public final Object fetchJson(Class cls, String url) {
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
			Object result = this.gson.fromJson(json, cls);
			SymeroAppWidgetProvider.WidgetHelper.setErrorViewShown(false, this.context);
			return result;
		} catch (JsonSyntaxException | SocketTimeoutException | UnknownHostException | SocketException | SSLHandshakeException | SSLPeerUnverifiedException | NetworkErrorException e) {
			SymeroAppWidgetProvider.WidgetHelper.setErrorViewShown(true, this.context);
			return null;
		}
	}

	// rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Erasure leaves the cast unchecked, so the throwable is rethrown unchanged and nothing is
		// ever returned.
		throw (T) thrown;
	}
}
