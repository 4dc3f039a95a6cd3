package app.model

import com.google.gson.annotations.SerializedName

/**
 * The version check's answer, {"version":"x.y.z"}.
 */
data class VersionInfo(
    @SerializedName("version")
    val version: String
)
