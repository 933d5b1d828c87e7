/*
 * Reads a whole stream into memory but refuses streams longer than a given limit.
 */
package ru.obvedor.shop.notifications

import java.io.ByteArrayOutputStream
import java.io.InputStream

/**
 * Reads 8 KiB chunks; require throws once the running total exceeds limit.
 */
internal fun InputStream.readNBytesCompat(limit: Int): ByteArray { val out = ByteArrayOutputStream(); val buffer = ByteArray(8192); var total = 0; while (true) { val n = read(buffer); if (n < 0) break; total += n; require(total <= limit); out.write(buffer, 0, n) }; return out.toByteArray() }
