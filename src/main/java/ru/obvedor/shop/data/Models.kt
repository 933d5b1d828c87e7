package ru.obvedor.shop.data

/** Разбирает строку как дробное число и отбрасывает дробную часть; при ошибке -> 0. */
fun String?.toIntSafe(): Int {
    // Parsing as Double first turns "12.7" into 12; null or "abc" gives 0.
    val raw = this?.trim() ?: return 0
    return raw.toDoubleOrNull()?.toInt() ?: 0
}

/** Дробная версия: убирает пробелы и принимает запятую как разделитель; при ошибке -> 0.0. */
fun String?.toDoubleSafe(): Double {
    // "1 234,5" becomes "1234.5", then 1234.5.
    val raw = this?.trim()?.replace(" ", "")?.replace(',', '.') ?: return 0.0
    return raw.toDoubleOrNull() ?: 0.0
}

/** Истиной считаются только "1" и "true". */
fun String?.toBoolSafe(): Boolean = this == "1" || this == "true"
