/*
 * Navigation routes; the route strings key the NavHost destinations and the tabs.
 */
package dortalia.apps.bitcoinminer.data.model

sealed class Screen(val route: String) {
    object mainScreen : Screen("main_screen")
    object withdrawalScreen : Screen("withdrawal_screen")
}
