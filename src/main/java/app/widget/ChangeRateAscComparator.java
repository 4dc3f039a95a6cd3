/*
 * Orders tickers by change-rate percentage by passing both tickers' values to
 * LazyFactory.compareNullable. Each argument must be a TickerData, or the casts throw
 * ClassCastException.
 */
package app.widget;

import cc.symero.symero.widget.data.TickerData;

import java.util.Comparator;

import app.support.LazyFactory;

// 上昇幅（％）昇順のための比較クラス
public final class ChangeRateAscComparator<T> implements Comparator {

    @Override
    public final int compare(final Object p1, final Object p2) {
        return LazyFactory.compareNullable(
            (((TickerData) p1).getChangeRatePercent()),
            (((TickerData) p2).getChangeRatePercent())
        );
    }
}
