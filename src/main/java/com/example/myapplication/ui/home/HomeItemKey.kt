/*
 * Turns a per-anime key function into an index-based key lambda by looking up items at that index.
 */
package com.example.myapplication.ui.home

import com.example.myapplication.data.models.Anime

class HomeItemKey(
    private val key: (Anime) -> Any?,
    private val items: List<Anime>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
