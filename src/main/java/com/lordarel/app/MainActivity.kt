/*
 * Hosts the app in one activity: viewModels() scopes LordaRelViewModel to the activity, so the
 * same instance outlives rotation, and the themed LordaRelApp composable becomes the content.
 */
package com.lordarel.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.lordarel.app.ui.LordaRelApp
import com.lordarel.app.ui.LordaRelViewModel
import com.lordarel.app.ui.theme.LordaRelTheme

class MainActivity : ComponentActivity() {
    private val viewModel: LordaRelViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            LordaRelTheme {
                LordaRelApp(viewModel)
            }
        }
    }
}
