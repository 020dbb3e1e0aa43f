/*
 * Runs the whole app under Robolectric on shop data written for each test and drives the Compose
 * UI: bottom tabs, categories navigation, the expired-session login sheet, the gifts tab and color
 * resolution. start writes the data, edited by the given block, puts its path in the imis.data
 * system property and launches the activity. closeApp closes the activity and idles the main
 * looper.
 */
package co.brivedex.imis

import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import co.brivedex.imis.navigation.MainShellViewModel
import java.time.Duration
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ui.compose.UiUtils

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @get:Rule val rule = createEmptyComposeRule()

    private lateinit var app: ActivityScenario<MainActivity>

    /**
     * The property is set before launch so that the launched app sees it; the scenario is kept in
     * app for closeApp.
     */
    private fun start(edit: JSONObject.() -> Unit = {}): ActivityScenario<MainActivity> {
        System.setProperty("imis.data", shopData(edit).path)
        return ActivityScenario.launch(MainActivity::class.java).also { app = it }
    }

    // Paging's list uses Compose's static main dispatcher, which stalls if Robolectric drops its task.
    @After fun closeApp() {
        app.close()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /**
     * Matches both the text and the Tab role, so a screen title with the same text is not picked
     * up.
     */
    private fun tab(title: String) =
        rule.onNode(hasText(title) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab))

    private fun text(text: String) = rule.onNodeWithText(text)

    @Test fun bottomBarShowsTabTitlesSwitchesTabsAndKeepsEachTabsPlace() {
        start { getJSONObject("config").getJSONArray("bottomTabs").put(JSONObject("""{"type":"deals","route":"deals"}""")) }.onActivity {
            val shell = ViewModelProvider(it)[MainShellViewModel::class.java]
            // The view model's flags are read directly: favorites on, wholesale pricing off and
            // product market titles on, as the test data sets them.
            assertEquals(listOf(true, false, true), listOf(shell.favoritesEnabled.value, shell.wholesalePricingEnabled.value, shell.showProductMarketTitle.value))
        }
        tab("deals").assertIsDisplayed() // no title and no string: the type
        // useUnmergedTree finds the count text even when it is merged into a parent's semantics;
        // the cart count in the test data is 2.
        rule.onNodeWithText("2", useUnmergedTree = true).assertIsDisplayed()
        tab("Categories").performClick()
        // Groceries has children, so it opens a sub-list that contains Fruit.
        text("Groceries").performClick()
        text("Fruit").assertIsDisplayed()
        // Leaving the tab and coming back shows Fruit again: each tab keeps its own back stack.
        tab("Home").performClick()
        text("Fruit").assertDoesNotExist()
        tab("Categories").performClick()
        text("Fruit").assertIsDisplayed()
        // Tapping the tab that is already selected returns to its root list, where Books is shown.
        tab("Categories").performClick()
        text("Books").assertIsDisplayed()
        tab("Magazine").performClick() // the config's title, carried to the blog list
        // Two nodes: the tab's label and the blog screen's title taken from the route.
        rule.onAllNodesWithText("Magazine").assertCountEquals(2)
    }

    @Test fun loginSheetShowsOffMainTabsOnceSessionExpired() {
        // With sessionValid false, the cart count request gets a 401.
        start { put("sessionValid", false) }
        tab("Categories").performClick()
        text("Groceries").performClick()
        text("Session expired").assertDoesNotExist() // the 401 at start came on a main tab
        // Going to CREATED and back restarts lifecycle-bound collection, so the cart count is
        // requested again and its 401 now arrives off a main tab.
        app.moveToState(Lifecycle.State.CREATED).moveToState(Lifecycle.State.RESUMED)
        // Close dismisses the sheet, and it stays hidden afterwards.
        text("Close").performClick()
        text("Session expired").assertDoesNotExist()
        app.moveToState(Lifecycle.State.CREATED).moveToState(Lifecycle.State.RESUMED)
        // A further 401 raises the sheet again; Log in opens the login screen, which has no bottom
        // bar, so the Home tab is gone.
        text("Log in").performClick()
        text("Log in").assertIsDisplayed()
        tab("Home").assertDoesNotExist()
    }

    @Test fun categoriesOpenChildrenThenCatalogOrNoProducts() {
        start()
        tab("Categories").performClick()
        text("Groceries").performClick()
        // Groceries is now the sub-list's title.
        text("Groceries").assertIsDisplayed()
        text("Vegetables").performClick()
        // Vegetables has no products, so tapping it shows the message and does not navigate.
        text("This category has no products").assertIsDisplayed()
        text("Fruit").performClick()
        // Fruit has products, so the catalog opens with its Products tab.
        text("Products").assertIsDisplayed()
    }

    @Test fun giftsTabOpensGiftsScreen() {
        start()
        tab("Gifts").performClick()
        // Two nodes: the Gifts tab's label and the gifts screen's title.
        rule.onAllNodesWithText("Gifts").assertCountEquals(2)
    }

    @Test fun colorResourceResolvesInComposition() {
        var color = 0L
        // Sets new content so that resolveColor runs inside a real composition with the activity's
        // resources.
        start().onActivity { it.setContent { color = UiUtils.resolveColor(currentComposer, R.color.brand) } }
        rule.waitForIdle()
        // resolveColor returns a packed Color value, so it is compared with Color.value rather
        // than an ARGB Int.
        assertEquals(Color(0xFF1565C0).value.toLong(), color)
    }
}
