/*
 * Keeps the cart as a list in a StateFlow; each mutation publishes a new list, then writes the
 * whole list as JSON to SharedPreferences. Before init runs, changes stay in memory only, and
 * init's load then replaces them with any stored items.
 */
package ru.obvedor.shop.data

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Корзина в памяти + сохранение в SharedPreferences.
 * Повторные вызовы init(context) игнорируются.
 */
object CartStore {
    private const val PREFS = "cart"
    private const val KEY = "items"

    private var prefs: SharedPreferences? = null
    private val gson = Gson()

    private val _items = MutableStateFlow<List<CartItem>>(emptyList())
    val items: StateFlow<List<CartItem>> = _items

    fun init(context: Context) {
        // Repeated calls return here, so stored items are loaded only once.
        if (prefs != null) return
        prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        load()
    }

    fun add(item: CartItem) {
        val list = _items.value.toMutableList()
        // Lines merge by key: re-adding the same product, size and color sums quantities, e.g. 2
        // plus 3 gives 5.
        val idx = list.indexOfFirst { it.key == item.key }
        if (idx >= 0) {
            val ex = list[idx]
            list[idx] = ex.copy(qty = ex.qty + item.qty)
        } else {
            list.add(item)
        }
        _items.value = list
        save()
    }

    fun setQty(key: String, qty: Int) {
        // Zero or negative quantity deletes the line.
        if (qty <= 0) { remove(key); return }
        // An unknown key leaves the list unchanged, though it is still saved.
        _items.value = _items.value.map { if (it.key == key) it.copy(qty = qty) else it }
        save()
    }

    fun remove(key: String) {
        _items.value = _items.value.filterNot { it.key == key }
        save()
    }

    fun clear() {
        _items.value = emptyList()
        save()
    }

    fun totalOf(list: List<CartItem>): Double = list.sumOf { it.price * it.qty }

    fun countOf(list: List<CartItem>): Int = list.sumOf { it.qty }

    private fun save() {
        prefs?.edit()?.putString(KEY, gson.toJson(_items.value))?.apply()
    }

    private fun load() {
        val json = prefs?.getString(KEY, null) ?: return
        val type = object : TypeToken<List<CartItem>>() {}.type
        // Malformed JSON or a null parse result yields an empty cart.
        _items.value = try { gson.fromJson(json, type) ?: emptyList() } catch (e: Exception) { emptyList() }
    }
}
