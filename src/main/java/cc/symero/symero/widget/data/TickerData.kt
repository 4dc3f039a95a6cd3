package cc.symero.symero.widget.data

import com.google.gson.annotations.SerializedName

import java.math.BigDecimal
import java.math.RoundingMode

data class TickerData(
    @SerializedName("pair")
    val pair: String,
    @SerializedName("sell")
    val sell: String,
    @SerializedName("buy")
    val buy: String,
    @SerializedName("open")
    val open: BigDecimal,
    @SerializedName("high")
    val high: String,
    @SerializedName("low")
    val low: String,
    @SerializedName("last")
    val last: BigDecimal,
    @SerializedName("vol")
    val vol: String,
    @SerializedName("timestamp")
    val timestamp: Long
) {
    val baseAsset: String
        get() {
            // Takes the text before the first underscore. A pair with no underscore returns whole.
            return pair.split("_")[0]
        }

    val changePrice: BigDecimal
        get() {
            return last.subtract(open)
        }

    val changeRatePercent: BigDecimal
        get() {
            // A zero open returns 0 instead of dividing by zero. Otherwise the result has 2
            // decimals, rounded half up. For example, open 200 and last 210 give 5.00.
            return if (open.signum() == 0) BigDecimal("0")
            else changePrice.multiply(BigDecimal("100")).divide(open, 2, RoundingMode.HALF_UP)
        }
}
