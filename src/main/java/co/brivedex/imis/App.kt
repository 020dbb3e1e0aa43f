/*
 * Declares the Hilt application and the single activity. On create, the activity reads the
 * neshan_api_key string resource and hands it, together with a navigation controller, to MainShell
 * as its whole Compose content.
 */
package co.brivedex.imis

import android.app.Application
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.navigation.compose.rememberNavController
import co.brivedex.imis.navigation.MainShell
import dagger.hilt.android.AndroidEntryPoint
import dagger.hilt.android.HiltAndroidApp

/**
 * Passing Application::class to the annotation lets the class extend Hilt_ImisApp, which in turn
 * extends Application.
 */
@HiltAndroidApp(Application::class)
class ImisApp : Hilt_ImisApp()

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val neshanApiKey = getString(R.string.neshan_api_key)
        // rememberNavController keeps one controller across recompositions of this content.
        setContent { MaterialTheme { MainShell(rememberNavController(), neshanApiKey) } }
    }
}
