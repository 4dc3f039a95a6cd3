package app.security

/**
 * Which pages of the exchange belong where. LOCKED_URL prefixes are the main web app's
 * trading pages: they stay in MainActivity and close the in-app browser. locked_url pages need the
 * PIN: MainActivity opens them in SubActivity and asks for the lock on return.
 */
object LockState {
    val LOCKED_URL: List<String> = listOf("https://app.trading.example/")

    private const val LOCKED_PREFIX = "https://app.exchange.example/"

    fun locked_url(url: String): Boolean = url.startsWith(LOCKED_PREFIX)
}
