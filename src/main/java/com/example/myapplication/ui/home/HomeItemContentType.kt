/*
 * Turns a per-anime content-type function into an index-based lambda by reading items at that
 * index.
 */
package com.example.myapplication.ui.home

import com.example.myapplication.data.models.Anime

class HomeItemContentType(
    private val contentType: (Anime) -> Any?,
    private val items: List<Anime>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
