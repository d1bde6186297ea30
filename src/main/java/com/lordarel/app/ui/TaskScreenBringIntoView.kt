/*
 * Keeps the experimental-API opt-in in one place while asking the requester to bring its content
 * into view.
 */
package com.lordarel.app.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.relocation.BringIntoViewRequester

@OptIn(ExperimentalFoundationApi::class)
internal suspend fun bringTaskIntoView(requester: BringIntoViewRequester) {
    requester.bringIntoView()
}
