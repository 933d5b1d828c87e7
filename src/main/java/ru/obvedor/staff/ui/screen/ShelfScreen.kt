/*
 * Shows the products stored at one storage address and lets the user refresh the list, change a
 * product's quantity, remove it, open it, or search for a product and add it. ShelfScreen keeps
 * list, loading and error state in three MutableState holders and passes them to the top-level
 * loadShelf, which fills them from ApiClient.api.shelfGet. Every change (remove, quantity update,
 * add) first calls the API and then reloads the whole list, so the screen never edits its local
 * list directly. ShelfProductCard keeps its own edit and delete-confirmation flags and reports
 * changes only through callbacks. AddProductToShelfDialog runs its own product search and returns
 * the chosen id and quantity through onAdd.
 */
package ru.obvedor.staff.ui.screen

import android.widget.Toast
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.*
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import ru.obvedor.staff.data.api.ApiClient
import ru.obvedor.staff.data.api.Product
import ru.obvedor.staff.data.api.ShelfProduct

/**
 * Each API call below receives the five address parts unchanged. The shelf is loaded on first
 * composition and loaded again whenever any of those parts changes.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ShelfScreen(
    wh:        String,
    fl:        String,
    sh:        String,
    lt:        String,
    rw:        String,
    onBack:    () -> Unit,
    onOpenProduct: (Int) -> Unit,
) {
    val ctx   = LocalContext.current
    val scope = rememberCoroutineScope()

    // ── Адрес для заголовка ───────────────────────────────────────────────
    val addr = buildString {
        // Blank parts are skipped so no empty segments appear: wh "A", fl "2", sh blank, lt "5",
        // rw blank gives "A-2-5". wh is appended even when blank.
        append(wh)
        if (fl.isNotBlank()) append("-$fl")
        if (sh.isNotBlank()) append("-$sh")
        if (lt.isNotBlank()) append("-$lt")
        if (rw.isNotBlank()) append("-$rw")
    }

    // The state is created as MutableState holders rather than through `by` delegates so the same
    // objects can be handed to the top-level loadShelf, which writes them. The delegated reads
    // below make the screen recompose. loadingState starts true, so the first frame shows the
    // spinner instead of the empty-shelf message before any fetch has run.
    val productsState = remember { mutableStateOf<List<ShelfProduct>>(emptyList()) }
    val loadingState  = remember { mutableStateOf(true) }
    val errorState    = remember { mutableStateOf<String?>(null) }
    val products by productsState
    val loading  by loadingState
    val error    by errorState

    var showAddDialog by remember { mutableStateOf(false) }

    // This local zero-argument loadShelf binds this screen's address and state holders. The call
    // inside it resolves to the top-level eight-parameter function, not to itself, because the
    // argument counts differ.
    suspend fun loadShelf() = loadShelf(wh, fl, sh, lt, rw, loadingState, errorState, productsState)

    // Keyed on all five address parts: the load runs once on entry, and a running load is
    // cancelled and restarted if any part changes.
    LaunchedEffect(wh, fl, sh, lt, rw) { loadShelf() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = "📦 $addr",
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Назад")
                    }
                },
                actions = {
                    IconButton(onClick = { scope.launch { loadShelf() } }) {
                        Icon(Icons.Filled.Refresh, contentDescription = "Обновить")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor             = MaterialTheme.colorScheme.primary,
                    titleContentColor          = MaterialTheme.colorScheme.onPrimary,
                    navigationIconContentColor = MaterialTheme.colorScheme.onPrimary,
                ),
            )
        },
        floatingActionButton = {
            ExtendedFloatingActionButton(
                onClick          = { showAddDialog = true },
                icon             = { Icon(Icons.Filled.Add, null) },
                text             = { Text("Добавить товар") },
                containerColor   = MaterialTheme.colorScheme.primary,
                contentColor     = MaterialTheme.colorScheme.onPrimary,
            )
        },
    ) { pad ->
        Box(modifier = Modifier.padding(pad).fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // Branch order sets priority: loading beats error, and error beats empty. The whole
            // list is therefore replaced by the spinner during every reload, including the ones
            // triggered after a card action.
            when {
                loading -> CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))

                error != null -> {
                    Column(
                        modifier = Modifier.align(Alignment.Center).padding(24.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text("⚠️ $error", color = MaterialTheme.colorScheme.error)
                        Spacer(Modifier.height(12.dp))
                        // Retry reuses the same load, which clears the error before fetching.
                        Button(onClick = { scope.launch { loadShelf() } }) { Text("Повторить") }
                    }
                }

                // Reached only after a load finished with no error message and the server returned
                // no items.
                products.isEmpty() -> {
                    Column(
                        modifier = Modifier.align(Alignment.Center).padding(24.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text("📭", fontSize = 48.sp)
                        Spacer(Modifier.height(8.dp))
                        Text(
                            "На этой полке пока нет товаров",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        Spacer(Modifier.height(4.dp))
                        Text(
                            "Нажмите «Добавить товар» ниже",
                            color  = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 13.sp,
                        )
                    }
                }

                else -> {
                    LazyColumn(
                        modifier            = Modifier.fillMaxSize(),
                        contentPadding      = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // Keying by product_id keeps each card's remembered state with its product
                        // when the order changes. LazyColumn requires keys to be unique, so a
                        // product cannot appear twice in one list.
                        items(products, key = { it.product_id }) { item ->
                            ShelfProductCard(
                                product        = item,
                                onOpenProduct  = { onOpenProduct(item.product_id) },
                                onDelete       = {
                                    scope.launch {
                                        // Remove, then reload. If shelfRemoveProduct throws, the
                                        // reload is skipped and the list stays as it was.
                                        // loadShelf catches its own failures, so this toast comes
                                        // from the remove call.
                                        try {
                                            ApiClient.api
                                                .shelfRemoveProduct(
                                                    wh = wh, fl = fl,
                                                    sh = sh, lt = lt, rw = rw,
                                                    productId = item.product_id,
                                                )
                                            loadShelf()
                                        } catch (e: Throwable) {
                                            Toast.makeText(ctx, e.message, Toast.LENGTH_LONG).show()
                                        }
                                    }
                                },
                                onUpdateQty    = { newQty ->
                                    scope.launch {
                                        try {
                                            // A quantity change goes through shelfAddProduct with
                                            // the edited value as qty, the same endpoint the add
                                            // dialog uses. On success the list is reloaded so the
                                            // badge shows what the server now holds.
                                            ApiClient.api
                                                .shelfAddProduct(
                                                    wh = wh, fl = fl,
                                                    sh = sh, lt = lt, rw = rw,
                                                    productId = item.product_id, qty = newQty,
                                                )
                                            loadShelf()
                                        } catch (e: Throwable) {
                                            Toast.makeText(ctx, e.message, Toast.LENGTH_LONG).show()
                                        }
                                    }
                                },
                            )
                        }
                    }
                }
            }
        }
    }

    // ── Диалог добавления товара ──────────────────────────────────────────
    if (showAddDialog) {
        // The dialog is closed before the request starts, which drops its remembered search state.
        // If the add fails, only a toast prefixed with "Ошибка:" is shown, and the user has to
        // reopen the dialog and search again.
        AddProductToShelfDialog(
            onDismiss = { showAddDialog = false },
            onAdd     = { productId, qty ->
                showAddDialog = false
                scope.launch {
                    try {
                        ApiClient.api
                            .shelfAddProduct(
                                wh = wh, fl = fl,
                                sh = sh, lt = lt, rw = rw,
                                productId = productId, qty = qty,
                            )
                        loadShelf()
                    } catch (e: Throwable) {
                        Toast.makeText(ctx, "Ошибка: ${e.message}", Toast.LENGTH_LONG).show()
                    }
                }
            },
        )
    }
}

/**
 * Sets loading and clears error before the request, and resets loading in finally whatever the
 * outcome. On success the list is replaced. On failure the list is left untouched and error is
 * set, so the screen shows the error instead of the stale list. If a thrown exception has no
 * message, error stays null and the previous list, or the empty-shelf message, is shown again.
 */
internal suspend fun loadShelf(
    warehouse: String,
    floor:     String,
    shelf:     String,
    lot:       String,
    row:       String,
    loading:   MutableState<Boolean>,
    error:     MutableState<String?>,
    products:  MutableState<List<ShelfProduct>>,
) {
    loading.value = true
    error.value   = null
    try {
        val resp = ApiClient.api
            .shelfGet(wh = warehouse, fl = floor, sh = shelf, lt = lot, rw = row)
        // A response with ok false and no error text falls back to the generic loading-error
        // message.
        if (resp.ok) products.value = resp.items
        else error.value = resp.error ?: "Ошибка загрузки"
    } catch (e: Throwable) { error.value = e.message }
    finally { loading.value = false }
}

// ── Карточка одного товара на полке ──────────────────────────────────────────

@Composable
internal fun ShelfProductCard(
    product:       ShelfProduct,
    onDelete:      () -> Unit,
    onOpenProduct: () -> Unit,
    onUpdateQty:   (Int) -> Unit,
) {
    // These flags are remembered per list item. Because items are keyed by product_id, they stay
    // with their product. qtyEdit is seeded from product.qty only once and does not follow later
    // reloads, which is why it is re-seeded when editing starts and when it is cancelled.
    var editMode   by remember { mutableStateOf(false) }
    var qtyEdit    by remember { mutableStateOf(product.qty.toString()) }
    var confirmDel by remember { mutableStateOf(false) }

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape    = RoundedCornerShape(12.dp),
        elevation= CardDefaults.cardElevation(2.dp),
    ) {
        Column(modifier = Modifier.padding(14.dp)) {

            // ── Название + количество ────────────────────────────────────
            Row(verticalAlignment = Alignment.Top) {
                // weight(1f) gives the name column all the width the badge does not use, so the
                // badge stays at the end of the row even for long names.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text       = product.name,
                        fontWeight = FontWeight.SemiBold,
                        fontSize   = 15.sp,
                        maxLines   = 2,
                    )
                    // The article line is shown only when the sku has non-blank text.
                    if (product.sku.isNotBlank()) {
                        Text(
                            text     = "Арт: ${product.sku}",
                            color    = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 12.sp,
                        )
                    }
                }

                Spacer(Modifier.width(8.dp))

                // Бейдж количества
                if (!editMode) {
                    // The badge is hidden while editing because the text field below already shows
                    // the value being changed.
                    Surface(
                        shape   = RoundedCornerShape(8.dp),
                        color   = MaterialTheme.colorScheme.primary.copy(alpha = 0.1f),
                    ) {
                        Row(
                            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                text       = product.qty.toString(),
                                fontWeight = FontWeight.Bold,
                                fontSize   = 22.sp,
                                color      = MaterialTheme.colorScheme.primary,
                            )
                        }
                    }
                }
            }

            Spacer(Modifier.height(10.dp))

            // ── Режим редактирования количества ─────────────────────────
            if (editMode) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment     = Alignment.CenterVertically,
                ) {
                    // The filter accepts only digit characters, so signs, spaces and decimal
                    // points are rejected: "12a" is refused and "12" is kept. An empty string
                    // passes the filter, because all() is true for no characters.
                    OutlinedTextField(
                        value         = qtyEdit,
                        onValueChange = { if (it.all(Char::isDigit)) qtyEdit = it },
                        label         = { Text("Кол-во") },
                        singleLine    = true,
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Number
                        ),
                        modifier = Modifier.weight(1f),
                    )
                    // toIntOrNull gives null for "" and for values beyond Int range such as
                    // "99999999999". In that case nothing is sent, but edit mode still closes. "0"
                    // parses to 0 and is sent as is.
                    Button(
                        onClick = {
                            val q = qtyEdit.toIntOrNull()
                            if (q != null) onUpdateQty(q)
                            editMode = false
                        },
                        modifier = Modifier.height(54.dp),
                    ) { Text("✓") }
                    // Cancel restores the field to the quantity currently shown, so the next edit
                    // does not start from abandoned text.
                    OutlinedButton(
                        onClick  = { editMode = false; qtyEdit = product.qty.toString() },
                        modifier = Modifier.height(54.dp),
                    ) { Text("✕") }
                }
            } else {
                // ── Кнопки действий ──────────────────────────────────────
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment     = Alignment.Top,
                ) {
                    // The field is re-seeded here because the product's quantity may have changed
                    // through a reload since qtyEdit was first remembered.
                    OutlinedButton(
                        onClick  = {
                            qtyEdit  = product.qty.toString()
                            editMode = true
                        },
                        modifier = Modifier.weight(1f),
                    ) { Icon(Icons.Filled.Edit, null, Modifier.size(16.dp)); Spacer(Modifier.width(4.dp)); Text("Кол-во") }

                    // The card only forwards the tap; the caller supplies the product id.
                    OutlinedButton(onClick = onOpenProduct) {
                        Icon(Icons.Filled.FactCheck, null, Modifier.size(16.dp)); Spacer(Modifier.width(4.dp)); Text("Карточка")
                    }

                    // Deletion takes two taps: the icon arms confirmDel, and the red button calls
                    // onDelete and disarms it. The flag stays armed until that second tap,
                    // including while edit mode hides this row.
                    if (confirmDel) {
                        Button(
                            onClick = { onDelete(); confirmDel = false },
                            colors  = ButtonDefaults.buttonColors(
                                containerColor = MaterialTheme.colorScheme.error,
                            ),
                        ) { Text("Удалить?") }
                    } else {
                        IconButton(onClick = { confirmDel = true }) {
                            Icon(Icons.Filled.Delete, null,
                                tint = MaterialTheme.colorScheme.error)
                        }
                    }
                }
            }
        }
    }
}

// ── Диалог добавления товара на полку ────────────────────────────────────────

@Composable
private fun AddProductToShelfDialog(
    onDismiss: () -> Unit,
    onAdd:     (productId: Int, qty: Int) -> Unit,
) {
    val ctx   = LocalContext.current
    val scope = rememberCoroutineScope()

    // This state lives only while the dialog is shown. selectedProduct switches the body between
    // search mode (null) and quantity mode (set). qty starts at "1".
    var searchQuery   by remember { mutableStateOf("") }
    var searchResults by remember { mutableStateOf<List<Product>>(emptyList()) }
    var searching     by remember { mutableStateOf(false) }
    var selectedProduct by remember { mutableStateOf<Product?>(null) }
    var qty           by remember { mutableStateOf("1") }

    // Confirm is disabled until a product is chosen. The quantity is normalised before onAdd: ""
    // or an out-of-range value becomes 1, "0" is raised to 1, and "7" stays 7. The return@Button
    // guard covers the case where the lambda runs with no selection.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                onClick  = {
                    val p = selectedProduct ?: return@Button
                    val q = qty.toIntOrNull()?.coerceAtLeast(1) ?: 1
                    onAdd(p.id, q)
                },
                enabled  = selectedProduct != null,
            ) { Text("Добавить") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Отмена") }
        },
        title = { Text("Добавить товар на полку") },
        text  = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {

                // Поиск товара и результаты
                if (selectedProduct == null) {
                    // A search runs only when the trailing icon is tapped, not on each keystroke.
                    // The query is copied before launch, so typing during a request does not
                    // change what is being searched.
                    OutlinedTextField(
                        value         = searchQuery,
                        onValueChange = { searchQuery = it },
                        label         = { Text("Поиск товара") },
                        singleLine    = true,
                        modifier      = Modifier.fillMaxWidth(),
                        trailingIcon  = {
                            IconButton(onClick = {
                                val q = searchQuery
                                scope.launch {
                                    // searching is cleared after the try/catch whatever the
                                    // outcome. On failure a short toast is shown and the previous
                                    // results stay on screen.
                                    searching = true
                                    try {
                                        searchResults = ApiClient.api.productsList(q = q).items
                                    } catch (e: Throwable) {
                                        Toast.makeText(ctx, e.message, Toast.LENGTH_SHORT).show()
                                    }
                                    searching = false
                                }
                            }) { Icon(Icons.Filled.Search, null) }
                        },
                    )

                    if (searching) {
                        CircularProgressIndicator(
                            modifier = Modifier.align(Alignment.CenterHorizontally).size(28.dp),
                        )
                    }

                    // At most eight results are drawn. Tapping one selects it and clears the
                    // results, which moves the dialog into quantity mode.
                    searchResults.take(8).forEach { p ->
                        Surface(
                            modifier = Modifier.fillMaxWidth(),
                            shape    = RoundedCornerShape(8.dp),
                            color    = MaterialTheme.colorScheme.surfaceVariant,
                            onClick  = { selectedProduct = p; searchResults = emptyList() },
                        ) {
                            Column(modifier = Modifier.padding(8.dp)) {
                                Text(p.name, fontWeight = FontWeight.Medium, fontSize = 14.sp)
                                if (p.sku.isNotBlank()) {
                                    Text("Арт: ${p.sku}",
                                        fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                                }
                            }
                        }
                    }
                } else {
                    // Выбранный товар
                    Card(
                        shape  = RoundedCornerShape(8.dp),
                        colors = CardDefaults.cardColors(
                            containerColor = Color(0xFFE3F2FD),
                        ),
                    ) {
                        Row(
                            modifier = Modifier.padding(10.dp).fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Column(modifier = Modifier.weight(1f)) {
                                // The `!!` is needed because selectedProduct is a delegated
                                // property, so Kotlin cannot smart-cast it. In this branch it was
                                // non-null when checked.
                                Text(selectedProduct!!.name,
                                    fontWeight = FontWeight.SemiBold, fontSize = 14.sp)
                                if (selectedProduct!!.sku.isNotBlank()) {
                                    Text("Арт: ${selectedProduct!!.sku}",
                                        fontSize = 12.sp,
                                        color = MaterialTheme.colorScheme.onPrimaryContainer)
                                }
                            }
                            // Clearing the selection returns to search mode and resets the
                            // quantity to "1". searchQuery is kept, but the results were emptied
                            // on selection, so the user has to tap search again.
                            IconButton(onClick = { selectedProduct = null; qty = "1" }) {
                                Icon(Icons.Filled.Clear, null,
                                    tint = MaterialTheme.colorScheme.onPrimaryContainer)
                            }
                        }
                    }

                    // Uses the same digits-only filter as the card. An empty value is allowed here
                    // and becomes 1 on confirm.
                    OutlinedTextField(
                        value         = qty,
                        onValueChange = { if (it.all(Char::isDigit)) qty = it },
                        label         = { Text("Количество") },
                        singleLine    = true,
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Number
                        ),
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
        },
    )
}
