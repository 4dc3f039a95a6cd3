/*
 * Gson type token for reading the tickers file as a list.
 */
package app.widget;

import cc.symero.symero.widget.data.TickerData;

import java.util.List;

public final class TickerListType extends com.google.gson.reflect.TypeToken<List<? extends TickerData>> {
}
