/*
 * Builds the app's navigation graph: a titled screen for each route in the table, the categories
 * graph, the content graph and the blog list. The caller chooses the start destination. Each route
 * string here must match the string that code navigating to it builds.
 */
package co.brivedex.imis.navigation

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import co.brivedex.imis.core.designsystem.R
import co.brivedex.imis.core.ui.component.ImisTitledScreen
import co.brivedex.imis.feature.catalog.presentation.categoriesGraph
import co.brivedex.imis.navigation.graph.contentNavGraph

/** Destinations whose screens are not part of this app yet, each a plain screen with its title. */
private val plainDestinations = mapOf(
    "home" to R.string.nav_home,
    "cart" to R.string.nav_cart,
    "auth/login" to R.string.profile_login,
)

@Composable
fun ImisNavHost(navController: NavHostController, neshanApiKey: String, startDestination: String) {
    NavHost(navController, startDestination) {
        // Adding a route and a title string to the map is enough to make that route reachable,
        // with the title as its whole screen.
        plainDestinations.forEach { (route, title) ->
            composable(route) { ImisTitledScreen(stringResource(title)) }
        }
        // categoriesGraph takes the controller because its screens navigate by themselves;
        // contentNavGraph needs none.
        categoriesGraph(navController)
        contentNavGraph()
        // Example: AppRoutes.blogList("Magazine") gives blog?title=Magazine, and the header reads
        // Magazine; without a title the screen shows nav_blog.
        composable("blog?title={title}", listOf(navArgument("title") { nullable = true })) { entry ->
            ImisTitledScreen(entry.arguments?.getString("title") ?: stringResource(R.string.nav_blog))
        }
    }
}
