// Stands in for the Kotlin Android Extensions' synthetic properties of the layout
// category_list_item on a View (kotlinx.android.synthetic.main.category_list_item.view.*): each
// property looks its view up under the given view by id. Only the views CompanyCategoryAdapter uses.
package kotlinx.android.synthetic.main.category_list_item.view

import android.view.View
import android.widget.TextView

val View.title_text: TextView get() = findViewById(com.renriza.R.id.title_text)
val View.filterText: View get() = findViewById(com.renriza.R.id.filterText)
