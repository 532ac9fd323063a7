// Stands in for the Kotlin Android Extensions' synthetic properties of the layout activity_search
// (kotlinx.android.synthetic.main.activity_search.*): each property looks its view up in the
// activity by id. Only the views SearchActivity uses.
package kotlinx.android.synthetic.main.activity_search

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText

val Activity.placeCategoriesRecyclerView: RecyclerView get() = findViewById(com.renriza.R.id.placeCategoriesRecyclerView)
val Activity.searchRecyclerView: RecyclerView get() = findViewById(com.renriza.R.id.searchRecyclerView)
val Activity.backButton: View get() = findViewById(com.renriza.R.id.backButton)
val Activity.clearButton: View get() = findViewById(com.renriza.R.id.clearButton)
val Activity.searchEditText: EditText get() = findViewById(com.renriza.R.id.searchEditText)
val Activity.loaderContainer: View get() = findViewById(com.renriza.R.id.loaderContainer)
