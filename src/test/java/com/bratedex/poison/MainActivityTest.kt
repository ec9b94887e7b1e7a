/*
 * Robolectric tests that drive MainActivity through the favourites grid, the details screen,
 * importing data from other apps, the card-size setting, the kill switch and the full-mode rule.
 * Each test first opens the database and sets up remote config. It then builds activities with
 * Robolectric and runs the main looper with idle until a condition holds. Results are read through
 * shadows: started intents, toasts and dialogs. resetRemote sets the full-mode default back after
 * each test.
 */
package com.bratedex.poison

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.preference.ListPreference
import androidx.preference.PreferenceFragmentCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.list.checkItem
import com.bratedex.poison.database.DB
import com.bratedex.poison.sources.ChapterEntry
import com.bratedex.poison.sources.FavItem
import com.bratedex.poison.ui.details.DetailsActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
	/**
	 * The image addresses point at this machine, where the first test expects no image to load and
	 * checks for the broken-image drawable. The second item's non-ASCII type checks that text
	 * passes through the intent unchanged.
	 */
	private val favs = listOf(FavItem("https://a.example/1", "http://127.0.0.1:9/1.png", "Anime"),
		FavItem("https://a.example/2", "http://127.0.0.1:9/2.png", "Película"))
	/**
	 * The remote-config keys come from string resources. They are getters, so the lookup happens
	 * when used, after the test application exists.
	 */
	private val killKey get() = applicationContext.getString(R.string.remote_kill_switch)
	private val fullKey get() = applicationContext.getString(R.string.remote_maintainment)

	// As the splash leaves things: the database open and remote config set up
	@Before
	fun setUp() {
		// INSTANCE must exist before any activity starts, because the grid and the import both go
		// through it.
		DB.create()
		// Reading the property is enough to set up remote config; its value is not used here.
		UserOptions.remoteConfig
		// Lets work that set-up posted to the main looper finish before the test body runs.
		idle()
	}

	@After
	fun resetRemote() {
		// Sets the full-mode default back to false after every test, whatever the test set.
		UserOptions.remoteConfig.setDefaultsAsync(mapOf(fullKey to false))
	}

	/**
	 * Advances the main looper 50 ms at a time for up to 200 rounds (10 s of looper time) and
	 * returns as soon as until holds. The real 10 ms sleep between rounds gives work on other
	 * threads time to post back. With the default condition, it runs just one round.
	 */
	private fun idle(until: () -> Boolean = { true }) {
		repeat(200) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
			if (until()) return
			Thread.sleep(10)
		}
	}

	/**
	 * Creates, starts and resumes MainActivity and makes it visible.
	 */
	private fun launchMain() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

	private val Activity.grid get() = findViewById<RecyclerView>(R.id.recycler)

	/**
	 * Fills a fresh menu, borrowed from a throwaway PopupMenu, through the options-panel callback.
	 * Each call therefore sees the items the activity and its fragments add at that moment.
	 */
	private fun Activity.options() = PopupMenu(this, grid).menu.also { onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, it) }

	// Another installed app that exports its data through the migrate action
	private fun installExporter(main: Activity, pkg: String) {
		// Registers a fake activity named pkg.Export that answers the migrate action in the
		// default category. Intent queries then find it as an installed app.
		val component = ComponentName(pkg, "$pkg.Export")
		shadowOf(main.packageManager).addActivityIfNotPresent(component)
		shadowOf(main.packageManager).addIntentFilterForActivity(component,
			IntentFilter("41287.custom.action.MIGRATE").apply { addCategory(Intent.CATEGORY_DEFAULT) })
		// Rebuilds the options menu so the migrate item can react to the new exporter, and idle
		// lets that run.
		main.invalidateOptionsMenu()
		idle()
	}

	@Test
	fun storedFavouritesShowAsCardsAndATapOpensTheirDetails() {
		// runBlocking waits for the suspending insert, so both rows exist before launch.
		runBlocking { DB.INSTANCE.favDao().addAll(favs) }
		val main = launchMain()
		// The paged list loads off the main thread, so the test waits until both cards are laid
		// out.
		idle { main.grid.childCount == 2 }
		assertEquals(2, main.grid.childCount)
		// no image at that address: the card shows ic_image_broken
		val image = main.grid.getChildAt(0).findViewById<ImageView>(R.id.image)
		// Glide sets the error drawable asynchronously, so the test waits for any drawable first.
		idle { image.drawable != null }
		assertEquals(R.drawable.ic_image_broken, shadowOf(image.drawable).createdFromResId)

		// Tapping the second card must start DetailsActivity with that item's three fields as
		// extras. The test rebuilds them into a FavItem and compares it with favs[1].
		main.grid.getChildAt(1).performClick()
		val intent = shadowOf(main).nextStartedActivity
		assertEquals(DetailsActivity::class.java.name, intent.component?.className)
		assertEquals(favs[1], FavItem(intent.getStringExtra("link")!!, intent.getStringExtra("image")!!, intent.getStringExtra("type")!!))
		// Builds DetailsActivity from the same intent the tap produced, as the system would launch
		// it.
		val details = Robolectric.buildActivity(DetailsActivity::class.java, intent).setup().get()
		assertEquals("https://a.example/2", details.findViewById<TextView>(R.id.link).text.toString())
		assertEquals("Película", details.findViewById<TextView>(R.id.type).text.toString())
		assertEquals("cardImg", details.findViewById<View>(R.id.image).transitionName)
	}

	@Test
	fun importFromTheMenuFillsTheGrid() {
		val main = launchMain()
		// With no exporter installed, the migrate item is absent.
		assertNull(main.options().findItem(R.id.migrate))
		installExporter(main, "other.app")
		assertEquals("Migrar datos", main.options().findItem(R.id.migrate).title)

		// With a single exporter, the click starts it for a result directly, with no picker
		// dialog.
		shadowOf(main).clickMenuItem(R.id.migrate)
		val launched = shadowOf(main).nextStartedActivityForResult.intent
		assertEquals("other.app", launched.`package`)
		// A successful result carries both lists as parcelable extras under favs and chaps. The
		// grid then shows the two imported favourites and a toast confirms.
		shadowOf(main).receiveResult(launched, Activity.RESULT_OK, Intent()
			.putParcelableArrayListExtra("favs", ArrayList(favs))
			.putParcelableArrayListExtra("chaps", arrayListOf(ChapterEntry("https://a.example/1/3"))))
		idle { main.grid.childCount == 2 }
		assertEquals(2, main.grid.childCount)
		assertEquals("Datos importados", ShadowToast.getTextOfLatestToast())
	}

	@Test
	fun importPicksAmongAppsAndReportsCancelAndMissingData() {
		val main = launchMain()
		installExporter(main, "one.app")
		installExporter(main, "two.app")
		// Clicks the menu item, checks one app in the picker dialog and confirms. It asserts
		// nothing starts before the positive button is pressed, then returns the intent that was
		// launched.
		val pick = { index: Int ->
			shadowOf(main).clickMenuItem(R.id.migrate)
			val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
			dialog.checkItem(index)
			assertNull(shadowOf(main).nextStartedActivityForResult)
			dialog.getActionButton(WhichButton.POSITIVE).performClick()
			shadowOf(main).nextStartedActivityForResult.intent
		}
		// Here index 1 maps to two.app, the second exporter installed.
		val second = pick(1)
		assertEquals("two.app", second.`package`)
		// A cancelled result gives the cancel toast. An OK result with no data gives the
		// import-error toast.
		shadowOf(main).receiveResult(second, Activity.RESULT_CANCELED, null)
		assertEquals("Importación cancelada", ShadowToast.getTextOfLatestToast())
		shadowOf(main).receiveResult(pick(0), Activity.RESULT_OK, null)
		assertEquals("Error al importar datos", ShadowToast.getTextOfLatestToast())
	}

	@Test
	fun otherCardSizeChangesTheGridsColumns() {
		val main = launchMain()
		idle()
		// Reads the column count the grid's layout manager currently uses.
		val columns = { (main.grid.layoutManager as GridLayoutManager).spanCount }
		// GridAutoFitLayoutManager divides the grid's inner width by the card width. For example,
		// a 320 px grid with 92 px cards and no padding gets 320 / 92 = 3 columns.
		assertEquals(3, columns())

		shadowOf(main).clickMenuItem(R.id.settings)
		val intent = shadowOf(main).nextStartedActivity
		val settings = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
		assertEquals("Configuración", settings.supportActionBar?.title)
		// The preference screen is the fragment hosted in R.id.settings.
		val fragment = settings.supportFragmentManager.findFragmentById(R.id.settings) as PreferenceFragmentCompat
		val list = fragment.findPreference<ListPreference>("card_size_type")!!
		// Calls the change listener as a user's pick would, and stores "1" only if the listener
		// accepts it.
		if (list.callChangeListener("1")) list.value = "1"
		idle()
		// A larger card size must reach the grid and bring it down to two columns.
		assertEquals(2, columns())
	}

	@Test
	fun killSwitchMessageMovesTheUserAway() {
		// Without a kill message, MainActivity stays open.
		assertFalse(launchMain().isFinishing)
		// With a kill-switch default set, the next MainActivity finishes at once and starts
		// MovedActivity. MovedActivity shows the message as its only child of the content view.
		UserOptions.remoteConfig.setDefaultsAsync(mapOf(killKey to "Nos mudamos"))
		val main = launchMain()
		assertTrue(main.isFinishing)
		val moved = Robolectric.buildActivity(MovedActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
		assertEquals("Nos mudamos", (moved.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as TextView).text)
	}

	@Test
	fun fullModeNeedsAFullUserAndTheRemoteFlag() {
		// The three cases show that full mode needs both user type 0 and the remote flag. Turning
		// off either one makes it false.
		UserOptions.remoteConfig.setDefaultsAsync(mapOf(fullKey to true))
		UserOptions.setType(0)
		assertTrue(UserOptions.isFullMode())
		UserOptions.setType(1)
		assertFalse(UserOptions.isFullMode())
		UserOptions.setType(0)
		UserOptions.remoteConfig.setDefaultsAsync(mapOf(fullKey to false))
		assertFalse(UserOptions.isFullMode())
	}
}
