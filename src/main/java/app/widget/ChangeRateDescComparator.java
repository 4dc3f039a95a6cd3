/*
 * Orders tickers by change-rate percentage reversed: both values are negated before
 * LazyFactory.compareNullable, so 2.5 and -1.0 are compared as -2.5 and 1.0, which inverts the
 * order an ascending comparison gives.
 */
package app.widget;

import cc.symero.symero.widget.data.TickerData;

import java.util.Comparator;

import app.support.LazyFactory;

// 上昇幅（％）降順のための比較クラス
public final class ChangeRateDescComparator<T> implements Comparator {

    @Override
    public final int compare(final Object p1, final Object p2) {
        return LazyFactory.compareNullable(
            (((TickerData) p1).getChangeRatePercent().negate()),
            (((TickerData) p2).getChangeRatePercent().negate())
        );
    }
}
