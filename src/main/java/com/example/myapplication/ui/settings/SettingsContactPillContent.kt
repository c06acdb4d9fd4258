/*
 * Renders the contact pill: a hint line and two outlined buttons, built from an icon, label and
 * URL list whose links take the owner and repository names from BuildConfig. A tap gives a light
 * haptic, then hands the URL to openLink. openLink fires a VIEW intent and, when no activity can
 * handle it, falls back to a long toast that shows the URL.
 */
package com.example.myapplication.ui.settings

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.example.myapplication.BuildConfig
import com.example.myapplication.R
import com.example.myapplication.data.models.UiStrings
import com.example.myapplication.utils.performHaptic

/**
 * Contact pill body: buttons that open the Telegram and GitHub contact links.
 */
@Composable
fun SettingsContactPillContent(strings: UiStrings, view: View, context: Context) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, bottom = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text(strings.bugReport, color = MaterialTheme.colorScheme.secondary)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each Triple is destructured into icon, label and url, so adding a contact button
            // means adding one entry to this list.
            listOf(
                Triple(R.drawable.tg, "Telegram", "https://t.me/${BuildConfig.GITHUB_OWNER}"),
                Triple(R.drawable.gh, "GitHub", "https://github.com/${BuildConfig.GITHUB_OWNER}/${BuildConfig.GITHUB_REPO}/issues")
            ).forEach { (icon, label, url) ->
                OutlinedButton(onClick = { performHaptic(view, "light"); openLink(context, url) }) {
                    // The icon has no content description and is decorative; the label text next
                    // to it carries the meaning.
                    Image(painterResource(icon), contentDescription = null, modifier = Modifier.size(20.dp))
                    Spacer(Modifier.width(8.dp))
                    Text(label)
                }
            }
        }
    }
}

/**
 * Opens [url] in the app that handles it; with none installed, shows the link in a toast.
 */
internal fun openLink(context: Context, url: String) {
    try {
        // Only ActivityNotFoundException is caught here; any other exception from startActivity
        // reaches the caller.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    } catch (e: ActivityNotFoundException) {
        Toast.makeText(context, url, Toast.LENGTH_LONG).show()
    }
}
