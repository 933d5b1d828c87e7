package ru.obvedor.staff.ui.nav

import androidx.compose.ui.graphics.vector.ImageVector

/** Вкладка нижнего меню: маршрут во внутреннем NavHost, подпись и иконка. */
class Tab(val route: String, val label: String, val icon: ImageVector)
