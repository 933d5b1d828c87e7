/*
 * Holds the shop app's shared UI state (user, favorite product ids, categories, boot flag and
 * seasonal config) as Compose state that screens read and only this class writes. Each action
 * starts a coroutine in viewModelScope, calls Repository or the network client, then replaces
 * state and reports back through callbacks. bootstrap runs at start: it loads config, the current
 * user and categories, and sets booted once the user request finishes. Opening the staff panel
 * reuses a live staff Session if one exists, otherwise builds it from the shop account. Logout
 * clears both the shop cookies and the staff Session.
 */
package ru.obvedor.shop

import android.app.Application
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.obvedor.shop.data.ApiResult
import ru.obvedor.shop.data.Category
import ru.obvedor.shop.data.LoginReq
import ru.obvedor.shop.data.MobileConfig
import ru.obvedor.shop.data.Net
import ru.obvedor.shop.data.RegisterReq
import ru.obvedor.shop.data.Repository
import ru.obvedor.shop.data.UpdateProfileReq
import ru.obvedor.shop.data.User
import ru.obvedor.shop.data.toIntSafe
import ru.obvedor.shop.ui.theme.SeasonalTheme
import ru.obvedor.staff.StaffActivity
import ru.obvedor.staff.data.Session
import ru.obvedor.staff.data.api.ApiClient

class AppViewModel(app: Application) : AndroidViewModel(app) {
    private val repo = Repository()

    var user by mutableStateOf<User?>(null)
        private set

    /**
     * Replaced as a whole set, never mutated in place; emptied on logout, on a 401 at boot and
     * whenever favorites are loaded while logged out.
     */
    var favoriteIds by mutableStateOf<Set<Int>>(emptySet())
        private set

    var categories by mutableStateOf<List<Category>>(emptyList())
        private set

    /**
     * Set to true after the first me() request, whether it succeeded or failed.
     */
    var booted by mutableStateOf(false)
        private set

    /**
     * Starts from SeasonalTheme's current values so the UI has a config before the network
     * answers.
     */
    var mobileConfig by mutableStateOf(
        MobileConfig(
            season = SeasonalTheme.season,
            logo = SeasonalTheme.logo,
            animations = SeasonalTheme.animations
        )
    )
        private set

    val isLoggedIn get() = user != null
    /**
     * A null user gives a null role, which is not in the set, so the result is false.
     */
    val isAdmin get() = user?.role in setOf("admin", "developer")

    /**
     * A response without success or a thrown exception leaves the previous config in place.
     */
    fun refreshConfig() {
        viewModelScope.launch {
            try {
                val cfg = Net.api().mobileConfig()
                if (cfg.success) {
                    mobileConfig = cfg
                    // Keeps SeasonalTheme in step with mobileConfig.
                    SeasonalTheme.update(getApplication(), cfg.season, cfg.logo, cfg.animations)
                }
            } catch (_: Exception) {}
        }
    }

    fun openStaff(onReady: () -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            // Fast path: if a staff session is stored and its health check passes, me() is
            // skipped; a false result or an exception falls through to me().
            if (Session.url.isNotBlank() && Session.login.isNotBlank()) {
                try {
                    if (StaffRepository.healthCheck()) { onReady(); return@launch }
                } catch (_: Exception) {}
            }
            repo.me().let { res ->
                when (res) {
                    is ApiResult.Ok -> {
                        val authInfo = res.data.staff
                        if (authInfo != null && !authInfo.url.isNullOrBlank()) {
                            // A missing login becomes an empty string and a missing password the
                            // literal "2FA".
                            Session.update(authInfo.url!!, authInfo.login ?: "", authInfo.password ?: "2FA", authInfo.city)
                            onReady()
                        } else if (authInfo != null) {
                            onError("🚧 Скоро будет доступно. Ожидается подключение к тестам.")
                        } else {
                            onError("Доступно участникам тестирования")
                        }
                    }
                    is ApiResult.Err -> onError(res.message)
                }
            }
        }
    }

    /**
     * Пока экран открыт (AppRoot отменяет цикл на паузе), раз в минуту обновляет конфиг сайта и
     * избранное. Первое обновление — через минуту: при возврате на экран их уже обновил bootstrap.
     */
    suspend fun pollUpdates() {
        // Runs until the calling coroutine is cancelled; delay is where cancellation takes effect.
        while (true) {
            delay(POLL_MS)
            refreshConfig()
            loadFavorites()
        }
    }

    /** Открывает панель сотрудника (StaffActivity), а если нельзя — показывает причину. */
    suspend fun openStaffPanel(context: Context) {
        // Turns openStaff's callbacks into a suspend result: every path in openStaff calls exactly
        // one callback, so await resumes with null for ready or with the error text.
        val error = CompletableDeferred<String?>()
        openStaff(onReady = { error.complete(null) }, onError = { error.complete(it) })
        val message = error.await()
        if (message == null) context.startActivity(Intent(context, StaffActivity::class.java))
        else Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    fun bootstrap() {
        refreshConfig()
        viewModelScope.launch {
            // Only a 401 clears the user; other errors keep whatever user is already set.
            repo.me().let { res ->
                when (res) {
                    is ApiResult.Ok -> {
                        user = res.data.user
                        // loadFavorites checks isLoggedIn, so it must run after user is assigned.
                        if (user != null) loadFavorites()
                    }
                    is ApiResult.Err -> if (res.code == 401) {
                        user = null
                        favoriteIds = emptySet()
                        Session.clear()
                    }
                }
            }
            booted = true
        }
        // Started alongside the user request, not after it.
        loadCategories()
    }

    fun loadCategories() {
        viewModelScope.launch {
            repo.categories().let {
                // A null list becomes empty; on error the previous categories stay.
                if (it is ApiResult.Ok) categories = it.data.categories ?: emptyList()
            }
        }
    }

    fun loadFavorites() {
        // Logged out: favorites are cleared at once without a request.
        if (!isLoggedIn) {
            favoriteIds = emptySet()
            return
        }
        viewModelScope.launch {
            repo.favoriteList().let {
                if (it is ApiResult.Ok) {
                    // Ids arrive as strings; those toIntSafe turns into null are dropped and
                    // duplicates collapse, e.g. "5", "5" and a null id give {5}.
                    favoriteIds = (it.data.items ?: emptyList())
                        .mapNotNull { p -> p.id?.toIntSafe() }
                        .toSet()
                }
            }
        }
    }

    fun toggleFavorite(productId: Int, onMessage: (String) -> Unit = {}) {
        if (!isLoggedIn) {
            onMessage("Войдите, чтобы добавить в избранное")
            return
        }
        viewModelScope.launch {
            repo.favoriteToggle(productId).let {
                when (it) {
                    is ApiResult.Ok -> {
                        // The server's favorited flag decides, not the local set: with {3},
                        // toggling 7 with favorited true gives {3, 7}, toggling 3 with false gives
                        // {}.
                        favoriteIds = if (it.data.favorited) favoriteIds + productId else favoriteIds - productId
                    }
                    is ApiResult.Err -> onMessage(it.message)
                }
            }
        }
    }

    fun login(login: String, password: String, onDone: (Boolean, String) -> Unit) {
        viewModelScope.launch {
            // The login is trimmed, the password is sent as typed.
            repo.login(LoginReq(login.trim(), password)).let {
                when (it) {
                    is ApiResult.Ok -> {
                        // An Ok reply without a user counts as a failed login and shows the
                        // server's error text.
                        if (it.data.user != null) {
                            user = it.data.user
                            loadFavorites()
                            onDone(true, it.data.message ?: "Вход выполнен")
                        } else {
                            onDone(false, it.data.error ?: "Не удалось войти")
                        }
                    }
                    is ApiResult.Err -> onDone(false, it.message)
                }
            }
        }
    }

    fun register(req: RegisterReq, onDone: (Boolean, String) -> Unit) {
        viewModelScope.launch {
            repo.register(req).let {
                when (it) {
                    is ApiResult.Ok -> {
                        if (it.data.user != null) {
                            user = it.data.user
                            loadFavorites()
                            onDone(true, it.data.message ?: "Регистрация успешна")
                        } else {
                            onDone(false, it.data.error ?: "Не удалось зарегистрироваться")
                        }
                    }
                    is ApiResult.Err -> onDone(false, it.message)
                }
            }
        }
    }

    fun updateProfile(req: UpdateProfileReq, onDone: (Boolean, String) -> Unit) {
        viewModelScope.launch {
            repo.updateProfile(req).let {
                when (it) {
                    is ApiResult.Ok -> {
                        // Success means the reply carries a user; otherwise the current user
                        // stays. The message prefers message, then error, then the default.
                        if (it.data.user != null) user = it.data.user
                        onDone(it.data.user != null, it.data.message ?: it.data.error ?: "Готово")
                    }
                    is ApiResult.Err -> onDone(false, it.message)
                }
            }
        }
    }

    fun logout(onDone: () -> Unit = {}) {
        viewModelScope.launch {
            // A failed server logout is ignored so the local cleanup below still runs.
            try { ApiClient.api.logout() } catch (_: Exception) {}
            repo.logout()
            // Cookies and the staff session are cleared before the user state, and onDone is
            // called last.
            Net.cookieJar.clear()
            Session.clear()
            user = null
            favoriteIds = emptySet()
            onDone()
        }
    }

    private companion object {
        /**
         * One minute between polls.
         */
        const val POLL_MS = 60_000L
    }
}
