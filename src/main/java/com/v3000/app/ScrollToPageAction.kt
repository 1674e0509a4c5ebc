/*
 * When invoked, launches a coroutine in the given scope that animates the pager to the fixed page
 * index.
 */
package com.v3000.app

import com.google.accompanist.pager.PagerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ScrollToPageAction(private val scope: CoroutineScope, private val pagerState: PagerState, private val index: Int) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // Call scroll to on pagerState
            pagerState.animateScrollToPage(index)
        }
    }
}
