package cc.symero.symero.component.activity

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import app.ui.ClickHandler
import cc.symero.symero.R

/** Tells the user a newer version is published; its button opens the store listing. */
class VersionActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_version)
        ActivityCompat.requireViewById<View>(this, R.id.version_update_button).setOnClickListener(ClickHandler(1, this))
    }
}
