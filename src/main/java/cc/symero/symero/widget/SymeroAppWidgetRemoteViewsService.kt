package cc.symero.symero.widget

import android.content.Intent
import android.widget.RemoteViewsService

import app.widget.TickerWidgetFactory

/**
 * Hands each widget's list its rows. The intent's data Uri ("content:<widget id>") tells the
 * factory which widget, and so which sort type, it serves.
 */
class SymeroAppWidgetRemoteViewsService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        return TickerWidgetFactory(applicationContext, intent)
    }
}
