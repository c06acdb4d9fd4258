package com.example.myapplication.ui.settings

/**
 * Возвращает content type (null) для элементов `itemsIndexed`.
 */
class SettingsItemContentType(
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Throws on an out-of-range index; all items share the null content type.
        items[index]
        return null
    }
}
