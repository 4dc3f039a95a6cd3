/*
 * Holds one parsed chart sample: a price and its timestamp.
 */
package cc.symero.symero.widget.data

data class PriceData(
    val price: Float,
    val timestamp: Long
)
