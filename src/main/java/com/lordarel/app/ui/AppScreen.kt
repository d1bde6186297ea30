/*
 * Lists the screens the app can show, from home to privacy.
 */
package com.lordarel.app.ui

enum class AppScreen {
    HOME,
    TASK,
    DURATION,
    FOCUS,
    CHECK_IN,
    NEXT_STEP,
    SUPPORT,
    SETTINGS,
    PRIVACY,
}
