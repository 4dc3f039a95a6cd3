/*
 * Builds and refreshes this app's home-screen list widgets, reacts to their button and system
 * broadcasts, and runs a one-minute heartbeat alarm that asks TickerCache to refresh its tickers.
 * Every redraw goes through updateWidgets, which takes the RemoteViews from buildWidgetViews,
 * attaches the list adapter and row click template, and then reloads the list data. The per-widget
 * sort type and the error flag live in preferences and are read back on every build. A sort or
 * reload button sends a broadcast back to this provider, onReceive routes it by action, and a sort
 * change leads to a rebuild of only that widget.
 */
package cc.symero.symero.widget

import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.PowerManager
import android.view.View
import android.widget.RemoteViews

import androidx.lifecycle.LocalDataSourceImpl

import cc.symero.symero.R
import cc.symero.symero.component.activity.MainActivity

import com.google.gson.Gson

import com.google.gson.reflect.TypeToken

import android.preference.PreferenceManager

import androidx.core.content.ContextCompat

import app.widget.TickerCache

/**
 * Implementation of App Widget functionality.
 */
class SymeroAppWidgetProvider : AppWidgetProvider() {
    /**
     * Static helpers shared by the provider callbacks and callable from elsewhere with just a
     * Context, since the provider instance is created anew for each broadcast.
     */
    companion object WidgetHelper {
        /**
         * This request code and the heartbeat action together identify the alarm's PendingIntent,
         * so cancelHeartbeat can find the one startHeartbeat made.
         */
        const val heartbeatActiveWidgetRequestCode = 20002
        /**
         * All widgets share this request code, so they share one list template PendingIntent, and
         * FLAG_UPDATE_CURRENT refreshes it on each build.
         */
        const val pendingIntentTemplateRequestCode = 20001

        /**
         * ハートビートの設定
         */
        fun startHeartbeat(context: Context) {
            // Cancelling first leaves only one repeating alarm, however many times onUpdate or
            // ACTION_USER_PRESENT calls this.
            cancelHeartbeat(context)

            // ハートビートアラーム
            val intentHeartbeat = Intent(context, SymeroAppWidgetProvider::class.java)
            intentHeartbeat.action = "cc.symero.symero.widget.heartbeatactivewidget"
            val pendingIntentHeartbeat = PendingIntent.getBroadcast(
                context,
                heartbeatActiveWidgetRequestCode,
                intentHeartbeat,
                PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // RTC does not wake the device, so a sleeping device delivers the tick late. The first
            // tick fires right away and later ones follow about every 60 s, though the system may
            // batch repeating alarms.
            alarmManager.setRepeating(
                AlarmManager.RTC,
                System.currentTimeMillis(),
                60_000L,
                pendingIntentHeartbeat
            )
        }

        /**
         * ハートビートの停止
         */
        fun cancelHeartbeat(context: Context) {
            val intentOfCancel = Intent(context, SymeroAppWidgetProvider::class.java)
            intentOfCancel.action = "cc.symero.symero.widget.heartbeatactivewidget"
            // FLAG_NO_CREATE returns null instead of making a new PendingIntent when no matching
            // one exists, so the let below skips the cancel if no alarm was ever set.
            val pendingIntentOfCancel = PendingIntent.getBroadcast(
                context,
                heartbeatActiveWidgetRequestCode,
                intentOfCancel,
                PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_NO_CREATE
            )
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            pendingIntentOfCancel?.let { alarmManager.cancel(it) }
        }

        fun setErrorViewShown(isShown: Boolean, context: Context) {
            val localDataSource = LocalDataSourceImpl(context)
            // Returning when the stored flag already matches avoids rebuilding every widget when
            // nothing would change.
            if (localDataSource.preferences.getBoolean("isShowErrorView", false) == isShown) return
            localDataSource.save("isShowErrorView", isShown)
            // The error flag is not kept per widget, so every placed widget is redrawn, not just
            // one.
            updateWidgets(context, getWidgetIds(context))
        }

        /**
         * 指定のWidgetの更新処理
         */
        fun updateWidgets(context: Context, appWidgetIds: IntArray) {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            appWidgetIds.forEach { appWidgetId ->
                val views: RemoteViews = buildWidgetViews(context, appWidgetId)
                // Rows of a collection view cannot have their own PendingIntents, so this template
                // opens MainActivity and each row's fill-in intent is merged into it.
                val intent = Intent(context, MainActivity::class.java)
                views.setPendingIntentTemplate(
                    R.id.widget_list_view, PendingIntent.getActivity(
                        context,
                        pendingIntentTemplateRequestCode,
                        intent,
                        PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    )
                )
                val intentRemote = Intent(context, SymeroAppWidgetRemoteViewsService::class.java)
                // The widget id in the data URI makes each widget's adapter intent distinct, so
                // each widget gets its own RemoteViewsService factory and not a shared one.
                intentRemote.data = Uri.fromParts("content", appWidgetId.toString(), null)
                views.setRemoteAdapter(R.id.widget_list_view, intentRemote)
                appWidgetManager.updateAppWidget(appWidgetId, views)
            }
            // Setting the adapter alone may not reload rows that already exist. This call makes
            // each factory fetch its data again, which is how a new sort order or error state
            // reaches the list.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widget_list_view)
        }

        /**
         * WidgetのRemoteViews生成
         */
        fun buildWidgetViews(context: Context, appWidgetId: Int): RemoteViews {
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            val isError = preferences.getBoolean("isShowErrorView", false)
            val gson = Gson()
            val json = preferences.getString("widgetListSortType", "") ?: ""
            // The map is stored as JSON keyed by widget id as a string. For example {"17":2} gives
            // widget 17 sort type 2, while widget 18 is absent and falls back to 1.
            val sortTypeMap: HashMap<String, Int> = if (json.isEmpty()) {
                HashMap()
            } else {
                val hashMapType = object : TypeToken<HashMap<String, Int>>() {}.type
                gson.fromJson(json, hashMapType)
            }
            // Sort types are 1 for the default list, 2 for the price_asc button and 3 for the
            // price_desc button. Exactly one of the three icons below shows as active.
            val sortType = sortTypeMap[appWidgetId.toString()] ?: 1
            val views: RemoteViews = RemoteViews(context.packageName, R.layout.symero_app_widget)
            views.setInt(
                R.id.widget_header_layout,
                "setBackgroundColor",
                ContextCompat.getColor(context, R.color.widget_header_layout_background_color)
            )
            views.setInt(
                R.id.widget_list_layout,
                "setBackgroundColor",
                ContextCompat.getColor(context, R.color.widget_list_layout_background_color)
            )
            views.setImageViewResource(R.id.appwidget_logo_image, R.mipmap.widget_logo)
            views.setImageViewResource(
                R.id.price_asc_sort_button,
                if (sortType == 2) R.mipmap.widget_icon_sort_down_active else R.mipmap.widget_icon_sort_down
            )
            views.setImageViewResource(
                R.id.price_desc_sort_button,
                if (sortType == 3) R.mipmap.widget_icon_sort_up_active else R.mipmap.widget_icon_sort_up
            )
            views.setImageViewResource(
                R.id.default_sort_button,
                if (sortType == 1) R.mipmap.widget_icon_list_active else R.mipmap.widget_icon_list
            )
            views.setImageViewResource(R.id.reload_button, R.mipmap.widget_icon_refresh)
            views.setTextColor(
                R.id.error_message_text,
                ContextCompat.getColor(context, R.color.widget_error_message_text_color)
            )

            // The two states are mutually exclusive. The error state hides the list and sort
            // buttons and shows the message and reload button, and the normal state does the
            // reverse, so reload can only be tapped while an error shows.
            if (isError) {
                views.setViewVisibility(R.id.price_asc_sort_button, View.INVISIBLE)
                views.setViewVisibility(R.id.price_desc_sort_button, View.INVISIBLE)
                views.setViewVisibility(R.id.default_sort_button, View.INVISIBLE)
                views.setViewVisibility(R.id.reload_button, View.VISIBLE)
                views.setViewVisibility(R.id.widget_list_view, View.INVISIBLE)
                views.setViewVisibility(R.id.error_message_text, View.VISIBLE)
                views.setTextViewText(R.id.error_message_text, context.getString(R.string.widget_error_message))
            } else {
                views.setViewVisibility(R.id.price_asc_sort_button, View.VISIBLE)
                views.setViewVisibility(R.id.price_desc_sort_button, View.VISIBLE)
                views.setViewVisibility(R.id.default_sort_button, View.VISIBLE)
                views.setViewVisibility(R.id.reload_button, View.INVISIBLE)
                views.setViewVisibility(R.id.widget_list_view, View.VISIBLE)
                views.setViewVisibility(R.id.error_message_text, View.INVISIBLE)
            }

            // Each button's broadcast uses the widget id as request code and its own action. Since
            // actions differ, the buttons' PendingIntents stay separate, and FLAG_UPDATE_CURRENT
            // refreshes their extras.
            val intentSortAsc = Intent(context, SymeroAppWidgetProvider::class.java)
            intentSortAsc.action = "cc.symero.symero.widget.sortasc"
            intentSortAsc.putExtra("sortType", 2)
            intentSortAsc.putExtra("appWidgetIds", intArrayOf(appWidgetId))
            views.setOnClickPendingIntent(
                R.id.price_asc_sort_button, PendingIntent.getBroadcast(
                    context,
                    appWidgetId,
                    intentSortAsc,
                    PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
            )

            val intentSortDesc = Intent(context, SymeroAppWidgetProvider::class.java)
            intentSortDesc.action = "cc.symero.symero.widget.sortdesc"
            intentSortDesc.putExtra("appWidgetIds", intArrayOf(appWidgetId))
            intentSortDesc.putExtra("sortType", 3)
            views.setOnClickPendingIntent(
                R.id.price_desc_sort_button, PendingIntent.getBroadcast(
                    context,
                    appWidgetId,
                    intentSortDesc,
                    PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
            )

            val intentSortDefault = Intent(context, SymeroAppWidgetProvider::class.java)
            intentSortDefault.action = "cc.symero.symero.widget.sortdefault"
            intentSortDefault.putExtra("sortType", 1)
            intentSortDefault.putExtra("appWidgetIds", intArrayOf(appWidgetId))
            views.setOnClickPendingIntent(
                R.id.default_sort_button, PendingIntent.getBroadcast(
                    context,
                    appWidgetId,
                    intentSortDefault,
                    PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
            )

            // The reload intent carries no sortType, so onReceive reads the default 1, but the
            // reload branch ignores it.
            val intentReload = Intent(context, SymeroAppWidgetProvider::class.java)
            intentReload.action = "cc.symero.symero.widget.reload"
            intentReload.putExtra("appWidgetIds", intArrayOf(appWidgetId))
            views.setOnClickPendingIntent(
                R.id.reload_button, PendingIntent.getBroadcast(
                    context,
                    appWidgetId,
                    intentReload,
                    PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
            )

            return views
        }

        /**
         *  WidgetIdの取得
         */
        fun getWidgetIds(context: Context): IntArray {
            return AppWidgetManager.getInstance(context).getAppWidgetIds(
                ComponentName(context, SymeroAppWidgetProvider::class.java)
            )
        }

        /**
         * Read-modify-write of the whole JSON map: ids already in it keep their values, given ids
         * are set or overwritten, and an empty id array saves the map unchanged and redraws
         * nothing.
         */
        fun applySortType(context: Context, sortType: Int, appWidgetIds: IntArray) {
            val local = LocalDataSourceImpl(context)
            val gson = Gson()
            val json = local.getString("widgetListSortType")
            val map: HashMap<String, Int> = if (json.isEmpty()) {
                HashMap()
            } else {
                val hashMapType = object : TypeToken<HashMap<String, Int>>() {}.type
                gson.fromJson(json, hashMapType)
            }
            appWidgetIds.forEach { widgetId ->
                map[widgetId.toString()] = sortType
            }
            local.save("widgetListSortType", map)
            // Only the given widgets are rebuilt, with their list adapter and row template, and
            // the list reload afterwards makes the new order show.
            updateWidgets(context, appWidgetIds)
        }
    }

    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle
    ) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        // A resize or other options change redraws only this widget so it can be laid out again.
        updateWidgets(context, intArrayOf(appWidgetId))
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The base class turns standard widget broadcasts into onUpdate, onDeleted, onEnabled,
        // onDisabled and onAppWidgetOptionsChanged before the custom actions below are checked.
        super.onReceive(context, intent)
        // A missing extra becomes an empty array, which makes a sort broadcast a no-op, and a
        // missing sortType becomes 1.
        val appWidgetIds = intent.getIntArrayExtra("appWidgetIds") ?: intArrayOf()
        val sortType = intent.getIntExtra("sortType", 1)
        when {
            // All three sort actions go through the same path, since the chosen type comes from
            // the sortType extra and not from the action.
            intent.action.equals("cc.symero.symero.widget.sortasc", ignoreCase = false) ||
                    intent.action.equals("cc.symero.symero.widget.sortdesc", ignoreCase = false) ||
                    intent.action.equals("cc.symero.symero.widget.sortdefault", ignoreCase = false) -> {
                applySortType(context, sortType, appWidgetIds)
            }
            // After a boot the widgets are redrawn from the stored preferences.
            intent.action.equals(Intent.ACTION_BOOT_COMPLETED, ignoreCase = false) -> {
                updateWidgets(context, getWidgetIds(context))
            }
            intent.action.equals(Intent.ACTION_LOCKED_BOOT_COMPLETED, ignoreCase = false) -> {
                updateWidgets(context, getWidgetIds(context))
            }
            // When the device is unlocked the heartbeat restarts and tickers are refreshed at
            // once, without waiting for the next tick.
            intent.action.equals(Intent.ACTION_USER_PRESENT, ignoreCase = false) -> {
                startHeartbeat(context)
                TickerCache.getInstance(context.applicationContext).refreshTickers()
            }
            intent.action.equals("cc.symero.symero.widget.heartbeatactivewidget", ignoreCase = false) -> {
                val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
                // Ticks that arrive while the screen is not interactive are skipped, so no refresh
                // runs with the display off.
                if (pm.isInteractive) {
                    TickerCache.getInstance(context.applicationContext).refreshTickers()
                }
            }
            intent.action.equals("cc.symero.symero.widget.reload", ignoreCase = false) -> {
                TickerCache.getInstance(context.applicationContext).refreshTickers()
            }
        }
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        updateWidgets(context, appWidgetIds)
        // The heartbeat starts after the redraw, and since startHeartbeat cancels first, repeated
        // updates keep a single alarm.
        startHeartbeat(context)
        super.onUpdate(context, appWidgetManager, appWidgetIds)
    }

    override fun onEnabled(context: Context) {
        super.onEnabled(context)
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        super.onDeleted(context, appWidgetIds)
    }

    override fun onDisabled(context: Context) {
        // Runs when the last widget is removed: the heartbeat stops and TickerCache is told to
        // delete.
        cancelHeartbeat(context)
        TickerCache.getInstance(context).delete()
    }

}
