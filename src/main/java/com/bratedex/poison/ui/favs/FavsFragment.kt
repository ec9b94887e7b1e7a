/*
 * Shows the favourites grid and imports favourites and chapter history from another installed app.
 * The grid's layout manager is rebuilt whenever CardSize changes, and Repository.favsList feeds
 * pages into the adapter. The menu item appears only when another package handles the migrate
 * action. Choosing it launches that app, or a picker if there are several, through an
 * activity-result launcher. The returned parcelable lists are written to Room in one transaction.
 */
package com.bratedex.poison.ui.favs

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.room.withTransaction

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.bratedex.poison.CardSize
import com.bratedex.poison.R
import com.bratedex.poison.custom.GridAutoFitLayoutManager
import com.bratedex.poison.database.DB
import com.bratedex.poison.retrofit.Repository
import com.bratedex.poison.sources.ChapterEntry
import com.bratedex.poison.sources.FavItem

import kotlinx.coroutines.launch

class FavsFragment : Fragment(R.layout.fragment_list) {
    /**
     * Lazy because requireActivity only works once the fragment is attached, not during field
     * initialisation.
     */
    private val favsAdapter by lazy { FavsAdapter(requireActivity()) }
    /**
     * Launchers must be registered before the fragment is created, hence a field initialiser; any
     * non-OK result only shows a cancellation toast.
     */
    private val migration = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            onMigrationResult(it.data)
        } else Toast.makeText(requireContext(), "Importación cancelada", Toast.LENGTH_SHORT).show()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        // Each card-size change builds a new GridAutoFitLayoutManager from the size in pixels, so
        // the column count follows the setting; the same adapter is reattached.
        CardSize.listenerLive.observe(viewLifecycleOwner) {
            view.findViewById<RecyclerView>(R.id.recycler).apply {
                layoutManager = GridAutoFitLayoutManager(requireContext(), CardSize.getSizePx(requireContext()))
                adapter = favsAdapter
            }
        }

        Repository.favsList.observe(viewLifecycleOwner) {
            // submitList diffs against the current list, so only changed favourites rebind.
            favsAdapter.submitList(it)
        }
    }

    // Only offer migration when another installed app can export its data
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        if (requireContext().packageManager.queryIntentActivities(
                Intent("41287.custom.action.MIGRATE"),
                PackageManager.MATCH_DEFAULT_ONLY
            ).any { it.activityInfo.packageName != requireContext().packageName }
        ) inflater.inflate(R.menu.menu_favs, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val pm = requireContext().packageManager
        // Builds one explicit intent per other app handling the migrate action, storing its
        // visible label under "name" for the picker.
        pm.queryIntentActivities(
            Intent("41287.custom.action.MIGRATE"),
            PackageManager.MATCH_DEFAULT_ONLY
        ).filter { it.activityInfo.packageName != requireContext().packageName }
            .map {
                Intent("41287.custom.action.MIGRATE").apply {
                    setPackage(it.activityInfo.packageName)
                    putExtra("name", it.loadLabel(pm))
                }
            }.also {
                // With no app, false reports the selection unhandled; one app launches directly;
                // several open a single-choice dialog that launches only after the positive
                // button.
                when (it.size) {
                    0 -> return false
                    1 -> migration.launch(it[0])
                    else -> MaterialDialog(requireContext()).show {
                        title(text = "Migrar datos")
                        listItemsSingleChoice(items = it.map { it.getStringExtra("name")!! }, waitForPositiveButton = true) { _, i, _ ->
                            migration.launch(it[i])
                        }
                        positiveButton(text = "Migrar")
                    }
                }
            }
        return true
    }

    /**
     * A null result Intent means nothing can be read, so it shows an error toast and stops.
     */
    private fun onMigrationResult(data: Intent?) {
        if (data == null) {
            Toast.makeText(requireContext(), "Error al importar datos", Toast.LENGTH_SHORT).show()
            return
        }
        lifecycleScope.launch {
            // Either list may be missing from the result; a missing one is skipped, not treated as
            // an error.
            val favs = data.getParcelableArrayListExtra<FavItem>("favs")
            val chaps = data.getParcelableArrayListExtra<ChapterEntry>("chaps")
            DB.INSTANCE.apply {
                // Both inserts share one transaction, so a failure in either rolls back both and
                // leaves no partial import.
                withTransaction {
                    if (favs != null) favDao().addAll(favs)
                    if (chaps != null) chaptersDao().addAll(chaps)
                }
            }
            // Runs only after the transaction has committed, since withTransaction suspends until
            // then.
            Toast.makeText(requireContext(), "Datos importados", Toast.LENGTH_SHORT).show()
        }
    }
}
