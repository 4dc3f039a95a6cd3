/*
 * Turns a chart response of string rows into price points and then into chart coordinates.
 * convertToPricePoints reads each row as a price followed by a timestamp. chartEntityPoints sorts
 * the result by timestamp and places each point relative to the earliest one.
 */
package cc.symero.symero.widget.data

import android.graphics.PointF

import com.google.gson.annotations.SerializedName

data class ChartApiResult(
    @SerializedName("success")
    val success: Int,
    @SerializedName("data")
    val data: List<List<String>>
) {

    /**
     * チャートの始値ともっとも古い時刻の差を時間として価格を返す
     */
    fun chartEntityPoints(): ArrayList<PointF> {
        val chartEntityPoints: ArrayList<PointF> = ArrayList()
        val orderedData = this.convertToPricePoints()
        if (orderedData.size <= 0) return chartEntityPoints
        if (orderedData.size > 1) orderedData.sortBy { it.timestamp }
        val openPriceData = orderedData[0]
        for (order in orderedData) {
            val begin = openPriceData.timestamp
            // Whole-number division by 1000, so a timestamp of 1,005,000 against an earliest of
            // 1,000,000 gives an x of 5.
            val openTime = (order.timestamp - begin) / 1000
            chartEntityPoints.add(PointF(openTime.toFloat(), order.price))
        }
        return chartEntityPoints
    }

    /**
     * 価格と時刻の組に変換して返す
     */
    fun convertToPricePoints(): ArrayList<PriceData> {
        val priceDataList = ArrayList<PriceData>()
        data.forEach { inner ->
            if (inner.size < 2) return@forEach
            try {
                priceDataList.add(PriceData(inner[0].toFloat(), inner[1].toLong()))
            } catch (npe: NullPointerException) {
                npe.printStackTrace()
            } catch (nfe: NumberFormatException) {
                nfe.printStackTrace()
            }
        }
        return priceDataList
    }
}
