// Stands in for the Kotlin Android Extensions' synthetic properties of the layout
// activity_chat_conversation (kotlinx.android.synthetic.main.activity_chat_conversation.*): each
// property looks its view up in the activity by id. Only the views ChatConversationActivity uses.
package kotlinx.android.synthetic.main.activity_chat_conversation

import android.app.Activity
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.EditText
import android.widget.TextView

/**
 * In this stub, every read of one of these properties calls findViewById again. The Kotlin Android
 * Extensions instead cache each view per activity after the first lookup.
 */
val Activity.container: ViewPager get() = findViewById(com.renriza.R.id.container)
val Activity.tabs: TabLayout get() = findViewById(com.renriza.R.id.tabs)
val Activity.tabs_content: View get() = findViewById(com.renriza.R.id.tabs_content)
val Activity.content_view: View get() = findViewById(com.renriza.R.id.content_view)
val Activity.name: TextView get() = findViewById(com.renriza.R.id.name)
val Activity.back: TextView get() = findViewById(com.renriza.R.id.back)
val Activity.more_options: TextView get() = findViewById(com.renriza.R.id.more_options)
val Activity.option_photo: TextView get() = findViewById(com.renriza.R.id.option_photo)
val Activity.option_gallery: TextView get() = findViewById(com.renriza.R.id.option_gallery)
val Activity.option_position: TextView get() = findViewById(com.renriza.R.id.option_position)
val Activity.option_gif: TextView get() = findViewById(com.renriza.R.id.option_gif)
val Activity.send_message: TextView get() = findViewById(com.renriza.R.id.send_message)
val Activity.options_message: View get() = findViewById(com.renriza.R.id.options_message)
val Activity.close_options: View get() = findViewById(com.renriza.R.id.close_options)
val Activity.options: View get() = findViewById(com.renriza.R.id.options)
val Activity.text_message: EditText get() = findViewById(com.renriza.R.id.text_message)
