package com.example.myapplication.ui.settings

/**
 * Возвращает ключ элемента по индексу для `itemsIndexed`.
 */
class SettingsItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any>,
) : (Int) -> Any? {
    /**
     * Index must lie within items, or this throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = key(index, items[index])
}
