/*
 * Shows the warehouse shelf list from ApiClient, filters it by address text, opens a tapped shelf
 * and creates new shelves through a dialog. ShelfListScreen owns the list, loading and error state
 * and passes those MutableState holders to loadShelves, which fills them from shelfList. The first
 * composition, the top-bar refresh, the retry button and each successful create all run that same
 * loader. ShelfAddressCard draws one row, and a tap is turned into five address parts by splitting
 * the address on dashes. CreateShelfDialog collects the five parts, rejects blanks and returns
 * them through onCreate, after which the screen calls shelfCreate and reloads.
 */
package ru.obvedor.staff.ui.screen

import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import ru.obvedor.staff.data.api.ApiClient
import ru.obvedor.staff.data.api.ShelfAddress

// ── Экран списка полок ──

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ShelfListScreen(
    onBack: () -> Unit,
    onOpenShelf: (warehouse: String, floor: String, shelf: String, level: String, row: String) -> Unit,
) {
    // ctx is needed for the success Toast after a create. Coroutines launched from scope are
    // cancelled when this screen leaves composition.
    val ctx   = LocalContext.current
    val scope = rememberCoroutineScope()

    // These are raw MutableState holders because loadShelves writes into them directly. The
    // delegates below read the same holders, and error is also written by the create flow.
    val shelvesState = remember { mutableStateOf<List<ShelfAddress>>(emptyList()) }
    val loadingState = remember { mutableStateOf(true) }
    val errorState   = remember { mutableStateOf<String?>(null) }
    val shelves by shelvesState
    val loading by loadingState
    var error   by errorState
    // The search text and dialog flag live outside the list state, so a reload keeps the typed
    // query.
    var showAddDialog by remember { mutableStateOf(false) }
    var searchQuery by remember { mutableStateOf("") }

    // A local wrapper, so every trigger passes the same three holders to loadShelves.
    suspend fun load() = loadShelves(loadingState, errorState, shelvesState)

    // Keyed on Unit, so the load runs once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) { load() }

    // The list is recomputed only when the list or the query changes. The match is a
    // case-insensitive substring, so "k-1" matches "K-1-2-B-3". A blank or spaces-only query shows
    // every shelf.
    val filtered = remember(shelves, searchQuery) {
        if (searchQuery.isBlank()) shelves
        else shelves.filter { it.address.contains(searchQuery.uppercase(), ignoreCase = true) }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("📦 Склад") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, null) }
                },
                actions = {
                    IconButton(onClick = { scope.launch { load() } }) { Icon(Icons.Default.Refresh, null) }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    titleContentColor = MaterialTheme.colorScheme.onPrimary,
                    navigationIconContentColor = MaterialTheme.colorScheme.onPrimary,
                ),
            )
        },
        floatingActionButton = {
            ExtendedFloatingActionButton(
                text = { Text("Создать полку") },
                icon = { Icon(Icons.Default.Add, null) },
                onClick = { showAddDialog = true },
                containerColor = MaterialTheme.colorScheme.primary,
                contentColor = MaterialTheme.colorScheme.onPrimary,
            )
        },
    ) { pad ->
        Box(Modifier.padding(pad).fillMaxSize()) {
            // The branch order matters. Loading is checked first, so during any reload the spinner
            // replaces both the error and the list, including the search field.
            when {
                loading -> CircularProgressIndicator(Modifier.align(Alignment.Center))
                // error is set both by loadShelves and by a failed create. A failed create
                // therefore replaces the list with this message until a reload clears it.
                error != null -> Column(
                    Modifier.align(Alignment.Center).padding(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text("⚠️ $error", color = MaterialTheme.colorScheme.error)
                    Spacer(Modifier.height(12.dp))
                    Button(onClick = { scope.launch { load() } }) { Text("Повторить") }
                }
                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp, 12.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // The search field is the first lazy item, so it scrolls with the shelves and
                    // is hidden together with them.
                    item {
                        OutlinedTextField(
                            value = searchQuery,
                            onValueChange = { searchQuery = it },
                            modifier = Modifier.fillMaxWidth(),
                            singleLine = true,
                            placeholder = { Text("Поиск") },
                        )
                    }
                    // Rows come from filtered, not shelves, so a tap always refers to a shelf that
                    // is currently visible.
                    items(filtered) { shelf ->
                        ShelfAddressCard(shelf) {
                            // Парсим адрес: Warehouse-Floor-Shelf-Level-Row
                            val parts = shelf.address.split("-")
                            // "K-1-2-B-3" gives five parts and passes them as they are. "K-1-2-B"
                            // has four, so the row defaults to "А". Any other count, such as "K"
                            // or an address with six parts, keeps only the first part and uses
                            // "1", "1", "1", "А".
                            when (parts.size) {
                                5 -> onOpenShelf(parts[0], parts[1], parts[2], parts[3], parts[4])
                                4 -> onOpenShelf(parts[0], parts[1], parts[2], parts[3], "А")
                                else -> onOpenShelf(parts[0], "1", "1", "1", "А")
                            }
                        }
                    }
                }
            }
        }
    }

    // Диалог создания полки
    if (showAddDialog) {
        // onCreate hides the dialog before the request starts. This drops the dialog from
        // composition and discards its remembered fields, so after a failure the user must enter
        // them again.
        CreateShelfDialog(
            onDismiss = { showAddDialog = false },
            onCreate = { warehouse, floor, shelf, level, row ->
                showAddDialog = false
                scope.launch {
                    try {
                        // All five parts are sent exactly as typed. The level is not upper-cased
                        // here.
                        val r = ApiClient.api.shelfCreate(wh = warehouse, fl = floor, sh = shelf, lt = level, rw = row)
                        if (r.ok) {
                            // The toast upper-cases the level to match the dialog preview, even
                            // though the request received it as typed.
                            Toast.makeText(ctx, "Полка создана: $warehouse-$floor-$shelf-${level.uppercase()}-$row", Toast.LENGTH_SHORT).show()
                            // The reload briefly shows the spinner and then the list including the
                            // new shelf.
                            load()
                        } else {
                            // A rejected create reuses the screen's error state, so the error view
                            // appears instead of a dialog message. An exception without a message
                            // leaves error null, and the list stays shown.
                            error = r.error ?: "Ошибка"
                        }
                    } catch (e: Throwable) { error = e.message }
                }
            },
        )
    }
}

/**
 * Drives the loading, error and list holders through one fetch. It sets loading on, clears the old
 * error, calls shelfList and always turns loading off at the end.
 */
internal suspend fun loadShelves(
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    shelves: MutableState<List<ShelfAddress>>,
) {
    // Clearing error first lets a retry move the screen from the error view to the spinner.
    loading.value = true; error.value = null
    try {
        val r = ApiClient.api.shelfList()
        // On failure the previous list is kept in state, but it is hidden because error is
        // non-null.
        if (r.ok) shelves.value = r.shelves
        else error.value = r.error ?: "Ошибка"
    } catch (e: Throwable) { error.value = e.message }
    finally { loading.value = false }
}

/**
 * Shows one shelf as a tappable card. The card holds an icon, the address, an optional warehouse
 * name, a stock summary and a chevron.
 */
@Composable
internal fun ShelfAddressCard(shelf: ShelfAddress, onClick: () -> Unit) {
    // The whole card is the click target, not only the chevron.
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape    = RoundedCornerShape(12.dp),
        elevation= CardDefaults.cardElevation(1.dp),
    ) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The icon sits on a tile filled with the primary color at 10% alpha.
            Surface(
                shape = RoundedCornerShape(8.dp),
                color = MaterialTheme.colorScheme.primary.copy(alpha = 0.1f),
            ) {
                Icon(
                    imageVector = Icons.Outlined.Inventory2,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.primary,
                    modifier = Modifier.padding(8.dp).size(24.dp),
                )
            }
            // weight(1f) takes the remaining width, which keeps the chevron pinned to the right
            // edge.
            Column(Modifier.weight(1f)) {
                Text(shelf.address, fontWeight = FontWeight.Bold, fontSize = 18.sp, letterSpacing = 1.sp)
                // The warehouse line is omitted when the name is blank, so cards can differ in
                // height.
                if (shelf.warehouse_name.isNotBlank()) {
                    Text(shelf.warehouse_name, fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                // Only product_count decides the branch. Zero or less shows the empty label, and
                // total_qty is shown only when there are products.
                if (shelf.product_count > 0) {
                    Spacer(Modifier.height(2.dp))
                    Text(
                        "📦 ${shelf.product_count} товаров · ${shelf.total_qty} шт.",
                        fontSize = 12.sp,
                        color = Color(0xFF388E3C),
                    )
                } else {
                    Text("Пустая полка", fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
            Icon(Icons.Outlined.ChevronRight, null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

// ── Диалог создания полки ──
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun CreateShelfDialog(
    onDismiss: () -> Unit,
    onCreate: (String, String, String, String, String) -> Unit,
) {
    // ctx is used for the validation toasts under the confirm button.
    val ctx = LocalContext.current

    // Each pair is a code and a label. The code goes into the preview and onCreate, while the
    // label is only shown in the dropdown.
    val warehouses = listOf("K" to "Главный склад (K)", "SH" to "Шуйский (SH)", "Rio" to "РИО")
    // Defaults to "K", so a warehouse is always preselected when the dialog opens.
    var wh        by remember { mutableStateOf("K") }
    var whExpanded by remember { mutableStateOf(false) }
    var fl        by remember { mutableStateOf("") }
    var sh        by remember { mutableStateOf("") }
    var lt        by remember { mutableStateOf("") }
    var rw        by remember { mutableStateOf("") }

    // The preview is rebuilt only when a field changes, and blank parts are skipped along with
    // their dash. For example, wh "K", fl "1", sh "", lt "b", rw "3" gives "K-1-B-3".
    val addrPreview = remember(wh, fl, sh, lt, rw) {
        buildString {
            append(wh)
            if (fl.isNotBlank()) append("-$fl")
            if (sh.isNotBlank()) append("-$sh")
            if (lt.isNotBlank()) append("-${lt.uppercase()}")
            if (rw.isNotBlank()) append("-$rw")
        }
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Создать полку") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Склад
                ExposedDropdownMenuBox(expanded = whExpanded, onExpandedChange = { whExpanded = it }) {
                    // The field shows the label of the selected code and falls back to the raw
                    // code. It is read-only, so only the menu changes wh, and menuAnchor ties the
                    // menu's position to this field.
                    OutlinedTextField(
                        value = warehouses.find { it.first == wh }?.second ?: wh,
                        onValueChange = {}, readOnly = true,
                        label = { Text("Склад *") },
                        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(whExpanded) },
                        modifier = Modifier.fillMaxWidth().menuAnchor(),
                    )
                    // Picking an item stores its code and closes the menu in one click.
                    ExposedDropdownMenu(expanded = whExpanded, onDismissRequest = { whExpanded = false }) {
                        warehouses.forEach { (code, label) ->
                            DropdownMenuItem(text = { Text(label) }, onClick = { wh = code; whExpanded = false })
                        }
                    }
                }

                // Этаж + Стеллаж
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Characters capitalization is only a soft-keyboard hint. The stored text is
                    // not upper-cased by this code.
                    OutlinedTextField(fl, { fl = it }, Modifier.weight(1f),
                        singleLine = true, label = { Text("Этаж *") }, placeholder = { Text("1") },
                        keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters))
                    OutlinedTextField(sh, { sh = it }, Modifier.weight(1f),
                        singleLine = true, label = { Text("Стеллаж *") }, placeholder = { Text("1") },
                        keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters))
                }

                // Ярус + Ряд
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The level is the only part upper-cased afterwards, and only in the preview
                    // and the success toast.
                    OutlinedTextField(lt, { lt = it }, Modifier.weight(1f),
                        singleLine = true, label = { Text("Ярус *") }, placeholder = { Text("А") },
                        keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters))
                    OutlinedTextField(rw, { rw = it }, Modifier.weight(1f),
                        singleLine = true, label = { Text("Ряд *") }, placeholder = { Text("1") },
                        keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters))
                }

                Card(
                    shape = RoundedCornerShape(8.dp),
                    colors = CardDefaults.cardColors(containerColor = Color(0xFFE8F5E9)),
                ) {
                    Column(Modifier.padding(12.dp)) {
                        Text("Адрес:", fontSize = 11.sp, color = Color(0xFF888888))
                        // This preview updates live as the user types, so staff can check the
                        // address before confirming.
                        Text(addrPreview, fontWeight = FontWeight.Bold, fontSize = 20.sp, letterSpacing = 2.sp)
                    }
                }
            }
        },
        confirmButton = {
            Button(onClick = {
                when {
                    // The checks run in order, and the first blank field gets a toast while the
                    // dialog stays open. isBlank rejects spaces-only input, but values with
                    // surrounding spaces pass to onCreate unchanged.
                    wh.isBlank()              -> Toast.makeText(ctx, "Выберите склад", Toast.LENGTH_SHORT).show()
                    fl.isBlank()              -> Toast.makeText(ctx, "Укажите этаж", Toast.LENGTH_SHORT).show()
                    sh.isBlank()              -> Toast.makeText(ctx, "Укажите стеллаж", Toast.LENGTH_SHORT).show()
                    lt.isBlank()              -> Toast.makeText(ctx, "Укажите ярус", Toast.LENGTH_SHORT).show()
                    rw.isBlank()              -> Toast.makeText(ctx, "Укажите ряд", Toast.LENGTH_SHORT).show()
                    else -> onCreate(wh, fl, sh, lt, rw)
                }
            }) { Text("Создать") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Отмена") } },
    )
}
