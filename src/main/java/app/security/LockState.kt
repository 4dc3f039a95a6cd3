package app.security

/**
 * Which pages of the exchange belong where. MAIN_APP_URLS prefixes are the main web app's
 * trading pages: they stay in MainActivity and close the in-app browser. isLockedUrl pages need the
 * PIN: MainActivity opens them in SubActivity and asks for the lock on return.
 */
object LockState {
    val MAIN_APP_URLS: List<String> = listOf("https://app.trading.example/")

    private const val LOCKED_PREFIX = "https://app.exchange.example/"

    fun isLockedUrl(url: String): Boolean = url.startsWith(LOCKED_PREFIX)
}
