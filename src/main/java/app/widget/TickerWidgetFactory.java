/*
 * Builds the rows of a list app widget from the tickers held by the shared TickerCache singleton,
 * which onDataSetChanged and getViewAt each create lazily while it is still null. onDataSetChanged
 * copies the cache's tickers, sorts them by the sort type saved for this widget id, and replaces
 * the tickers list in place. getCount and getViewAt then read that list by position. Each row gets
 * the currency name and icon, a chart bitmap reloaded from cache files when the in-memory set is
 * incomplete, a tap intent for the ticker's pair, a formatted price and a signed change rate, with
 * text sized to fit.
 */
package app.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Size;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import androidx.lifecycle.LocalDataSourceImpl;

import cc.symero.symero.R;
import cc.symero.symero.widget.data.TickerData;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import androidx.core.content.ContextCompat;

/**
 * Supplies the rows of the ticker list app widget.
 */
public final class TickerWidgetFactory implements RemoteViewsService.RemoteViewsFactory {

    public final Context context;
    /**
     * Rows shown by the widget. Only onDataSetChanged fills it and onDestroy empties it, so
     * getCount is 0 before the first data change.
     */
    public final ArrayList<TickerData> tickers;
    public final LocalDataSourceImpl preferences;
    /**
     * Identifies the widget this factory serves; it keys the sort preference and the size options.
     */
    public final int appWidgetId;

    public TickerWidgetFactory(final Context context, final Intent intent) {
        super();
        this.context = context;
        this.preferences = new LocalDataSourceImpl(context);
        // The id is parsed from the intent data's scheme-specific part, so a part of "42" gives
        // 42. With no data the id is -1, and a non-numeric part makes parseInt throw
        // NumberFormatException.
        this.appWidgetId = intent.getData() != null && intent.getData().getSchemeSpecificPart() != null ?
                Integer.parseInt(intent.getData().getSchemeSpecificPart()) :
                -1;
        this.tickers = new ArrayList<>();
    }

    @Override
    public RemoteViews getViewAt(final int i) {
        // Position -1 and positions at or past the end of the list yield no row.
        if (i == -1) {
            return null;
        }
        if (this.tickers.size() <= i) {
            return null;
        }

        // Creates the shared cache on the application context, the same way onDataSetChanged does.
        if (TickerCache.instance == null) {
            TickerCache.instance = new TickerCache(this.context.getApplicationContext());
        }
        final TickerCache cache = TickerCache.instance;
        final TickerData ticker = tickers.get(i);
        final String packageName = this.context.getPackageName();
        final RemoteViews views = new RemoteViews(packageName, R.layout.symero_app_widget_list_item);
        // 通貨アイコン
        views.setTextColor(R.id.currency_text_view, Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                ? this.context.getResources().getColor(R.color.widget_currency_name_text_color)
                : ContextCompat.getColor(this.context, R.color.widget_currency_name_text_color));
        // Locale.ROOT keeps the upper-casing independent of the device language.
        views.setTextViewText(R.id.currency_text_view, ticker.getBaseAsset().toUpperCase(Locale.ROOT));
        // Icons are kept per base asset. A missing or recycled bitmap is reloaded, and an
        // IOException from loading escapes unchecked through rethrow.
        Bitmap coinIcon = cache.currencyIcons.get(ticker.getBaseAsset());
        if (coinIcon == null || coinIcon.isRecycled()) {
            try { coinIcon = cache.loadCurrencyIcon(ticker.getBaseAsset()); } catch (IOException e) { throw rethrow(e); }
        }
        views.setImageViewBitmap(R.id.currency_icon_image_view, coinIcon);

        // チャート画像
        // Reload the chart images from the cache files when not every ticker has one in memory.
        final ArrayList<TickerData> cachedTickers = cache.getTickers();
        // A count mismatch is the only trigger. Once every cached ticker has a bitmap, the files
        // are not reread, even if they change on disk.
        if (cache.chartBitmaps.size() != cachedTickers.size()) {
            try {
                for (TickerData cachedTicker : cachedTickers) {
                    final String pair = cachedTicker.getPair();
                    final Context cacheContext = cache.context;
                    final String filePath = "assets/images/chart/" + pair + ".png";
                    final File file = new File(cacheContext.getCacheDir(), filePath);
                    final File cacheDir = cacheContext.getCacheDir();
                    final StringBuilder pathBuilder = new StringBuilder();
                    final List<String> segments = StringsKt.split(filePath, new String[]{"/"}, false, 0);
                    for (int part = 0, size = segments.size() - 1; part < size; ++part) {
                        pathBuilder.append(segments.get(part));
                        pathBuilder.append("/");
                    }
                    final File dir = new File(cacheDir, pathBuilder.toString());
                    // Creates the parent folders and an empty file when they are missing. A file
                    // that was never written stays empty and yields no bitmap below.
                    if ((dir.exists() || dir.mkdirs()) && !file.exists()) {
                        file.createNewFile();
                    }
                    Bitmap chartBitmap;
                    // An empty file leaves chartBitmap null, and decodeByteArray also returns null
                    // for bytes that are not an image.
                    if (file.exists() && file.length() > 0L) {
                        final int length = (int) file.length();
                        final byte[] bytes = new byte[length];
                        final FileInputStream stream = new FileInputStream(file);
                        stream.read(bytes, 0, length);
                        stream.close();
                        chartBitmap = BitmapFactory.decodeByteArray(bytes, 0, length);
                    } else {
                        chartBitmap = null;
                    }
                    // Only a decoded bitmap replaces the map entry, and the previous bitmap is
                    // recycled first to free its memory. A failed decode keeps the old entry.
                    if (chartBitmap != null) {
                        final String chartPair = cachedTicker.getPair();
                        final Bitmap oldChart = cache.chartBitmaps.get(chartPair);
                        if (oldChart != null) {
                            oldChart.recycle();
                        }
                        cache.chartBitmaps.put(chartPair, chartBitmap);
                    }
                }
            } catch (IOException e) {
                throw rethrow(e);
            }
        }

        // キャッシュから画像を設定。
        Bitmap chart = cache.chartBitmaps.get(ticker.getPair());
        // Skips a bitmap recycled after it was fetched; the image view then keeps whatever the
        // item layout defines.
        if (chart != null && !chart.isRecycled()) {
            views.setImageViewBitmap(R.id.price_chart_view, chart);
        }

        // 最低幅を設けてチャートの画像表示の切り替え
        final AppWidgetManager widgetManager = AppWidgetManager.getInstance(this.context);
        Size widgetSize;
        final Configuration configuration = this.context.getResources().getConfiguration();
        final BaseBundle widgetOptions = widgetManager.getAppWidgetOptions(appWidgetId);
        // Portrait pairs the minimum width with the maximum height, and landscape pairs the
        // maximum width with the minimum height. Absent options read as 0.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            widgetSize = new Size(
                widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 0),
                widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 0)
            );
        } else {
            widgetSize = new Size(
                widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 0),
                widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 0)
            );
        }

        // Widths under 300 dp hide the chart.
        final boolean chartHidden = widgetSize.getWidth() < 300;
        // A width of 0 from missing options also hides the chart.
        if (chartHidden) {
            views.setViewVisibility(R.id.price_chart_view, View.GONE);
        } else {
            views.setViewVisibility(R.id.price_chart_view, View.VISIBLE);
        }

        // 各通貨の画面に遷移する。
        final Intent fillInIntent = new Intent();
        // The fill-in data is a trade URL for this ticker's pair with an os query parameter,
        // merged into the list's pending-intent template when the row container is tapped.
        fillInIntent.setData(Uri.parse(new StringBuilder().append("https://app.trading.example/trade/").append(ticker.getPair()).append("?os=android").toString()));
        views.setOnClickFillInIntent(R.id.widget_item_container, fillInIntent);

        final BigDecimal changeRatePercent = ticker.getChangeRatePercent();

        // 価格
        views.setTextColor(R.id.price_text_view, Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                ? this.context.getResources().getColor(R.color.widget_price_text_color)
                : ContextCompat.getColor(this.context, R.color.widget_price_text_color));

        final BigDecimal lastPrice = ticker.getLast();
        // 桁数にあわせてコンマ挿入
        final StringBuilder dec = new StringBuilder("#,###");
        // Builds a pattern with one optional digit per decimal place of the price. For example,
        // 12345.678 has scale 3 and gives "#,###.###", while a scale of 0 gives "#,###", so 12345
        // prints as 12,345.
        if (lastPrice.scale() > 0) {
            dec.append(".");
        }
        for (int digit = 0, scale = lastPrice.scale(); digit < scale; ++digit) {
            dec.append("#");
        }

        // 桁数変更
        DecimalFormat decimalFormat = new DecimalFormat(dec.toString());
        // Forces the full scale to print, so 1.500 keeps its trailing zeros instead of becoming
        // 1.5.
        decimalFormat.setMinimumFractionDigits(lastPrice.scale());
        String priceStr = this.context.getString(R.string.yen_price_text, decimalFormat.format(lastPrice));
        SpannableString priceSpan = new SpannableString(priceStr);

        // Estimated width of the price text, used to shrink long prices.
        float priceTextWidth;
        // indexOf returns -1 when the text has no point, and a point at index 0 also takes the
        // no-point branch.
        int pointIndex = StringsKt.indexOf(priceSpan, ".", 0, false);
        if (pointIndex > 0) { // 12,345.678
            priceSpan.setSpan(new RelativeSizeSpan(1.05f), 0, pointIndex, 0);
            priceSpan.setSpan(new RelativeSizeSpan(0.8f), pointIndex, priceSpan.length(), 0);
            priceSpan.setSpan(
                new ForegroundColorSpan(Color.rgb(136, 136, 136)),
                pointIndex,
                priceSpan.length(),
                0
            );
            // Counts characters weighted by their relative size: 11 characters with the point at
            // index 6 give 6*1.05 + 5*0.8 = 10.3.
            priceTextWidth = ((float) (priceSpan.length() - pointIndex) * 0.8f) + ((float) pointIndex * 1.05f);
        } else {
            priceSpan.setSpan(new RelativeSizeSpan(1.05f), 0, priceSpan.length(), 0);
            priceTextWidth = (float) priceSpan.length() * 1.05f;
        }
        // Each width unit above 10 lowers the size by 0.1, so width 10.3 gives 1.05 - 0.03 = 1.02.
        // Width 8.4 would give 1.21 and is capped at 1.05.
        float priceTextSize = 1.05f - (priceTextWidth - 10.0f) * 0.1f;
        if (priceTextSize > 1.05f) {
            priceTextSize = 1.05f;
        }
        // RelativeSizeSpans multiply, so this whole-text factor stacks on the 1.05 and 0.8 spans
        // set above.
        priceSpan.setSpan(new RelativeSizeSpan(priceTextSize), 0, priceSpan.length(), 0);
        views.setTextViewText(R.id.price_text_view, priceSpan);

        // 変化率計算
        final String str;
        // Zero counts as a rise: it gets the primary color and a '+' prefix, so a BigDecimal 0
        // gives "+0%".
        if (changeRatePercent.signum() >= 0) {
            views.setTextColor(R.id.price_change_view, ContextCompat.getColor(this.context, R.color.symero_primary));
            str = new StringBuilder().append('+').append(changeRatePercent).append('%').toString();
        } else {
            views.setTextColor(R.id.price_change_view, ContextCompat.getColor(this.context, R.color.symero_accept));
            str = new StringBuilder().append(changeRatePercent).append('%').toString();
        }
        views.setTextViewText(R.id.price_change_view, str);
        // Shrink the text for every byte beyond seven.
        final int charLength = str.getBytes(Charsets.UTF_8).length - 7;
        // setFloat calls TextView.setTextSize(float) on the remote view, which reads the value as
        // scaled pixels.
        views.setFloat(
            R.id.price_change_view,
            "setTextSize",
            11.0f - (float) (charLength >= 0 ? charLength : 0) * 3.0f
        );
        return views;
    }

    @Override
    public int getCount() {
        return this.tickers.size();
    }

    @Override
    public long getItemId(final int i) {
        // Ids are list positions, so after a re-sort the same id can belong to a different ticker.
        return i;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the platform show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // Every row inflates the same item layout.
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Nothing is prepared here; the list is first filled in onDataSetChanged.
     */
    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        if (TickerCache.instance == null) {
            TickerCache.instance = new TickerCache(this.context.getApplicationContext());
        }
        final TickerCache cache = TickerCache.instance;
        // Sorting works on this copy, which leaves the cache's own list in its original order.
        final ArrayList<TickerData> sortedTickers = new ArrayList<>(cache.getTickers());

        final Gson json = new Gson();
        // The preference holds a JSON object that maps widget ids, as strings, to sort types. An
        // empty string yields an empty map, so every widget falls back to the default.
        final String sortTypes = this.preferences.getString("widgetListSortType");
        final HashMap<?, ?> sortTypeMap = sortTypes.isEmpty()
                ? new HashMap<String, Integer>()
                : (HashMap<?, ?>) json.fromJson(sortTypes, new SortMapTypeToken().getType());
        final Integer sortType = (Integer) sortTypeMap.get(Integer.toString(this.appWidgetId));
        // Type 1 is the default, and any value other than 2 or 3 keeps the cache's order. The size
        // guards skip sorting lists of zero or one ticker.
        switch (sortType == null ? /*デフォルトsort条件*/ 1 : sortType) {
        case /*ソート条件2*/ 2:
            if (sortedTickers.size() > 1) {
                Collections.sort(sortedTickers, new ChangeRateAscComparator<TickerData>());
            }
            break;
        case /*ソート条件3*/ 3:
            if (sortedTickers.size() > 1) {
                Collections.sort(sortedTickers, new ChangeRateDescComparator<TickerData>());
            }
            break;
        }

        // Clearing and refilling the final list replaces its contents before the platform queries
        // getCount and getViewAt.
        this.tickers.clear();
        this.tickers.addAll(sortedTickers);
    }

    @Override
    public void onDestroy() {
        // Drops the rows when the factory is torn down; the shared cache is left as it is.
        this.tickers.clear();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets callers infer T as RuntimeException, so the original checked
        // exception is thrown without a throws clause. The method never returns, which is why
        // callers write throw rethrow(e).
        throw (T) thrown;
    }
}
