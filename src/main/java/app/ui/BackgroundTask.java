/*
 * Runs one of three jobs chosen by kind, and target is cast to the type that job needs. Kind 0
 * clears the lock screen hint text. Kind 1 downloads the ticker list, stores it in memory and in a
 * file, fetches a daily chart for each pair, hands each chart to a handler on the main looper, and
 * then tells the widgets their list data changed. Any other kind refreshes a stored token and
 * queues the next refresh. Any throwable, checked ones included, leaves run() unwrapped.
 */
package app.ui;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.PointF;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import cc.symero.symero.R;
import cc.symero.symero.widget.SymeroAppWidgetProvider;
import cc.symero.symero.widget.data.ChartApiResult;
import cc.symero.symero.widget.data.TickerData;
import cc.symero.symero.widget.data.TickersApiResult;

import app.widget.ChartImageFactory;
import app.widget.ChartRenderHandler;
import app.widget.TickerCache;

import kotlin.text.Charsets;
import locking.ProcessLock;
import kotlinsupport.KotlinIntrinsics;
import core.AppInstance;
import tokens.TokenRefreshTask;
import tokens.TokenRefresher;
import tokenstore.TokenInfo;
import tokenstore.TokenStorage;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public final class BackgroundTask implements Runnable {
    /**
     * Selects the branch in run(). Only 0 and 1 are named explicitly; every other value means
     * token refresh.
     */
    public final int kind;

    /**
     * Must be a BaseLockActivity for kind 0, a TickerCache for kind 1 and a TokenRefresher
     * otherwise, or the cast in run() throws ClassCastException.
     */
    public final Object target;

    public BackgroundTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        try {
            int i = this.kind;
            Object obj = this.target;
            switch (i) {
                case 0:
                    // The lock activity posts this with a delay after a wrong PIN, so the
                    // remaining-attempts hint disappears a while after it is shown.
                    BaseLockActivity baseLockActivity = (BaseLockActivity) obj;

                    KotlinIntrinsics.checkParameter("this$0", baseLockActivity);
                    TextView textView = baseLockActivity.hintTextView;
                    if (textView != null) {
                        textView.setText("");
                        return;
                    } else {
                        KotlinIntrinsics.throwUninitialized("mHintTextView");
                        throw null;
                    }
                case 1:
                    TickerCache tickerCache = (TickerCache) obj;
                    KotlinIntrinsics.checkParameter("this$0", tickerCache);
                    // A null result ends the job without touching the cache, the file or the
                    // widgets.
                    TickersApiResult tickersApiResult = (TickersApiResult) tickerCache.fetchJson(TickersApiResult.class, "https://api.exchange.example/tickers_jpy");
                    if (tickersApiResult != null) {
                        List<TickerData> data = tickersApiResult.getData();
                        // The list is stored in memory first, then serialized with the same Gson
                        // instance into UTF-8 bytes for the file.
                        tickerCache.putTickers(data);
                        ChartImageFactory chartImageFactory = tickerCache.tickerFileCache;
                        String json = tickerCache.gson.toJson(data);
                        KotlinIntrinsics.checkExpression("gson.toJson(tickerData)", json);
                        chartImageFactory.getClass();
                        byte[] bytes = json.getBytes(Charsets.UTF_8);
                        KotlinIntrinsics.checkExpression("this as java.lang.String).getBytes(charset)", bytes);
                        // The cached tickers are only written when the cache file already exists
                        if (((File) chartImageFactory.fallbackTransformation).exists()) {
                            File file = (File) chartImageFactory.fallbackTransformation;
                            KotlinIntrinsics.checkParameter("willSaveFile", file);
                            FileOutputStream fileOutputStream = new FileOutputStream(file);
                            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                            try {
                                bufferedOutputStream.write(bytes);
                                bufferedOutputStream.flush();
                            } finally {
                                bufferedOutputStream.close();
                            }
                        }
                        // Chart requests are made one per pair, in order, on this thread. A pair
                        // whose chart result is null is skipped, and the remaining pairs still
                        // run.
                        for (TickerData tickerData : data) {
                            StringBuilder urlBuilder = new StringBuilder("https://api.exchange.example/");
                            urlBuilder.append(tickerData.getPair());
                            urlBuilder.append("/chart/1day");
                            String string = urlBuilder.toString();
                            ChartApiResult chartApiResult = (ChartApiResult) tickerCache.fetchJson(ChartApiResult.class, string);
                            if (chartApiResult != null) {
                                ArrayList<PointF> points = chartApiResult.chartEntityPoints();
                                BigDecimal changeRatePercent = tickerData.getChangeRatePercent();
                                // The message carries no data. The points, the change rate and the
                                // ticker go into the handler's constructor, along with the main
                                // looper.
                                Message message = new Message();
                                Looper mainLooper = Looper.getMainLooper();
                                new ChartRenderHandler(tickerCache, points, changeRatePercent, tickerData, mainLooper).sendMessage(message);
                            }
                        }
                        // This runs after every pair has been requested, so the widget list is
                        // told to reload once per job rather than once per chart.
                        Context context = tickerCache.context;
                        KotlinIntrinsics.checkParameter("context", context);
                        AppWidgetManager.getInstance(context)
                                .notifyAppWidgetViewDataChanged(SymeroAppWidgetProvider.WidgetHelper.getWidgetIds(context),
                                        R.id.widget_list_view);
                        return;
                    }
                    return;
                default:
                    TokenRefresher tokenRefresher = (TokenRefresher) obj;
                    tokenRefresher.getClass();
                    TokenInfo tokenInfo = null;
                    // The static lock serializes refreshes within the process, and the ProcessLock
                    // taken inside guards the storage read and write. The ProcessLock is released
                    // in finally even if token creation throws.
                    synchronized (TokenRefresher.LOCK) {
                        AppInstance appInstance = tokenRefresher.app;
                        appInstance.ensureNotDeleted();
                        final ProcessLock processLock = ProcessLock.acquire(appInstance.applicationContext);
                        try {
                            tokenInfo = tokenRefresher.storage.read();
                            // Only tokens of type 1 or 2 are regenerated. The rebuilt copy keeps
                            // the other fields, gets the new value and type 3, and is written back
                            // before the lock is released. Tokens of any other type pass through
                            // unchanged.
                            if (tokenInfo.type == 2 || tokenInfo.type == 1) {
                                String token = tokenRefresher.createToken(tokenInfo);
                                TokenStorage tokenStorage = tokenRefresher.storage;
                                TokenInfo.Builder builder = new TokenInfo.Builder(tokenInfo);
                                builder.value = token;
                                builder.setType(3);
                                tokenInfo = builder.build();
                                tokenStorage.write(tokenInfo);
                            }
                        } finally {
                            if (processLock != null) {
                                processLock.release();
                            }
                        }
                    }
                    // This runs outside both locks and receives either the token as read or the
                    // rebuilt one. The next refresh is then queued on the refresher's executor.
                    tokenRefresher.onTokenReady(tokenInfo);
                    tokenRefresher.executor.execute(new TokenRefreshTask(tokenRefresher));
                    return;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions from run() without wrapping them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
