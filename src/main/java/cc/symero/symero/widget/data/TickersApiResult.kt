/*
 * Gson-mapped ticker response holding an integer success field and a ticker list.
 */
package cc.symero.symero.widget.data

import com.google.gson.annotations.SerializedName

data class TickersApiResult(
    @SerializedName("success")
    val success: Int,
    @SerializedName("data")
    val data: List<TickerData>
)
