/*
 * Shows one or more chat conversations in a swipeable pager, with one ChatConversationFragment per
 * entry of data, and sends new messages for the page being shown. onCreate fills data in one of
 * two ways: it points at a shared ChatDataInstance list, or it builds a single entry from intent
 * extras. It then sets up the pager, the avatar tabs and the icon buttons, and every click is
 * routed through optionClick by view id. sendMessage sorts a message into a kind by its arguments
 * (1 text, 2 link or image, 3 mp4, 4 location). Text and location messages go into the visible
 * fragment's list at once, before the multipart post is made with Ion. The activity and the
 * visible fragment are recorded in ChatDataInstance on resume and page change, and cleared in
 * onDestroy.
 */
package com.renriza.kotlin.chat

import android.animation.Animator
import android.app.Activity
import android.app.Fragment
import android.app.FragmentManager
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v13.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.util.Base64
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import com.google.gson.JsonObject
import com.koushikdutta.async.future.FutureCallback
import com.koushikdutta.async.http.body.FilePart
import com.koushikdutta.async.http.body.Part
import com.koushikdutta.ion.Ion
import com.makeramen.roundedimageview.RoundedImageView
import com.renriza.MyApplication
import com.renriza.R
import com.renriza.compressor.Compressor
import com.renriza.decoder.JSONManager
import com.renriza.kotlin.fragment.chat.ChatConversationFragment
import com.renriza.kotlin.model.Message
import com.renriza.kotlin.model.MessageData
import com.renriza.kotlin.singletons.ChatDataInstance
import com.renriza.model.Company
import com.renriza.model.DataManager
import com.renriza.model.User
import com.renriza.singletons.DataUser
import com.renriza.decoder.Base64ParseToUrl
import kotlinx.android.synthetic.main.activity_chat_conversation.*
import java.io.File
import java.util.HashMap

/**
 * Implements View.OnClickListener itself, so each button registers this and onClick forwards the
 * view id to optionClick.
 */
class ChatConversationActivity : Activity(), View.OnClickListener {

    /**
     * The [android.support.v4.view.PagerAdapter] that provides a fragment
     * for each conversation. The [FragmentPagerAdapter] derivative keeps
     * every loaded fragment in memory.
     */
    private var mSectionsPagerAdapter: SectionsPagerAdapter? = null
    private var isNewMessage: Boolean = false
    /**
     * True only when the extra userFrom equals "chatActivity". Back then just finishes; otherwise
     * ChatActivity is started before finishing.
     */
    private var isChatActivity: Boolean = false
    /**
     * One entry per pager page, where the index is the page position. onCreate either replaces it
     * with a ChatDataInstance list (same object, not a copy) or appends a single entry. Reads are
     * public, reassignment is private.
     */
    var data = mutableListOf<MessageData>()
        private set
    private var page = 1
    /**
     * Current user's profile image from extras. It is only forwarded when the location option is
     * opened.
     */
    private var imageProfileMe: String = ""


    /**
     * Adds params to the fragment adapter's list right away, except for kinds "2" and "3". Those
     * kinds appear only after the server accepts them and newMessages is called. params must
     * contain data_message, or the !! throws.
     */
    private fun addNewMessage(chatConversationFragment: ChatConversationFragment, params: HashMap<String, List<String>>) {

        if ((params["data_message"]!![0] != "2") && (params["data_message"]!![0] != "3")) {

            chatConversationFragment.addMessage(params, chatConversationFragment.adapter!!.data)

        }


    }

    /**
     * The kind is picked by priority: a non-empty url_content gives 2, else a non-null
     * message_image_path gives 2 or 3, else both coordinates non-empty give 4, else plain text
     * gives 1. For example, url_content "", path null and coordinates "10","20" give kind 4.
     */
    fun sendMessage(userId: String?, message_content: String, position: Int, url_content: String, message_image_path: Uri?, message_tock_id: String?, message_latitude: String, message_longitude: String) {


        // The text is UTF-8 encoded to Base64 and then passed through
        // Base64ParseToUrl.ParseBase64. The result is what the form sends as message_content.
        var base_64 = Base64ParseToUrl.ParseBase64(Base64.encodeToString(message_content.toByteArray(charset("UTF-8")), Base64.DEFAULT))
        // The link gets the same encoding and goes out as message_content_url.
        var urlImage = Base64ParseToUrl.ParseBase64(Base64.encodeToString(url_content.toByteArray(charset("UTF-8")), Base64.DEFAULT))

        // Form fields, each key mapping to a one-element list, which is the shape
        // setMultipartParameters takes.
        var params = hashMapOf<String, List<String>>()
        // Filled only in the media branch, with exactly one FilePart.
        var files = mutableListOf<Part>()

        // Path-segment form of the request, beginning with the DataUser id and token; each branch
        // below appends its own fields.
        var url = "https://api.example/ws/index.php/service/ws/ws_id/34/uid/" + DataUser.instance.userId + "/token/" + DataUser.instance.token + "/vrs/2"


        if (url_content != "") {

            with(params) {

                put("message_content_url", listOf(urlImage))
                put("data_message", listOf("2"))
                // An empty caption is replaced by the fixed value "IA==", so message_content is
                // always set for link messages.
                if (message_content == "") {
                    put("message_content", listOf("IA=="))
                } else {
                    put("message_content", listOf(base_64))
                }

            }

            url += "/message_content_url/" + urlImage + "/data_message/2" + "/message_content/" + "IA=="
        } else if (message_image_path != null) {


            if (Compressor.isImageFile(message_image_path.toString().replace("file://", ""))) {

                // Images are scaled to at most 1040 px high at quality 99 before upload. Files
                // that are not images are attached unchanged.
                val compressedImage = Compressor.Builder(this).setMaxHeight(1040.0f)
                        .setQuality(99).build()

                var file = compressedImage.compressToFile(File(message_image_path.toString().replace("file://", "")))

                // The file is sent under the multipart field name "filename".
                files.add(FilePart("filename", file))

            } else {

                var file = File(message_image_path.toString().replace("file://", ""))

                files.add(FilePart("filename", file))
            }

            if (message_image_path.toString().contains(".mp4")) {
                params.put("data_message", listOf("3"))
            } else {
                params.put("data_message", listOf("2"))
            }

            // Same empty-caption placeholder rule as the link branch.
            if (message_content == "") {
                params.put("message_content", listOf("IA=="))
            } else {
                params.put("message_content", listOf(base_64))
            }




            // files[0] exists because both branches above add exactly one part.
            url += "/filename/" + files[0].filename + "/data_message/" + params["data_message"]!![0] + "/message_content/" + "IA=="

        } else if (message_latitude != "" && message_longitude != "") {

            with(params) {

                put("message_latitude", listOf(message_latitude))
                put("message_longitude", listOf(message_longitude))
                if (message_content == "") {
                    put("message_content", listOf("IA=="))
                } else {
                    put("message_content", listOf(base_64))
                }
                // Kind 4 marks a location message; the caption rule is the same as for media.
                put("data_message", listOf("4"))

            }


            url += "/message_latitude/" + message_latitude + "/message_longitude/" + message_longitude + "/data_message/" + "4"

        } else {

            // Plain text: kind 1 with the encoded text as content.
            url += "/message_content/" + base_64 + "/data_message/1"
            params.put("message_content", listOf(base_64))
            params.put("data_message", listOf("1"))

        }



        // The tock id is attached only when it is non-null and non-empty. For single-user launches
        // onCreate defaults it to "0", so it is then always sent.
        if(null != message_tock_id && message_tock_id != "") {

             url += "/message_tock_id/" + message_tock_id

            with(params) {
                put("message_tock_id",listOf(message_tock_id))
            }

        }


        // Sends only if there is something to send. Because && binds tighter than ||, the
        // coordinates count only as a pair. For example, latitude "5" with longitude "" does not
        // pass on its own.
        if (url_content != "" || message_image_path != null || base_64 != "" || message_latitude != "" && message_longitude != "") {

            url += "/message_user_id/" + userId

            // The creator is the logged-in user from DataUser; a null id throws here.
            params.put("message_creator_id", listOf(DataUser.instance.userId!!))


            // With FragmentPagerAdapter, instantiateItem returns the fragment already added for
            // that position, or creates it through getItem. The message therefore goes to the
            // conversation on screen.
            val chatConversationFragment = container?.adapter?.instantiateItem(container, container.currentItem) as ChatConversationFragment

            isNewMessage = true
            // Local echo happens before the request, so text and location messages show even while
            // the post is in flight.
            addNewMessage(chatConversationFragment, params);

            // The DataUser shared parameters are set first, then this message's fields, vrs, the
            // recipient id and the file part, all posted to one fixed endpoint.
            Ion.with(MyApplication.appContext).load("https://api.example/ws/index.php/service/ws/ws_id/34").setMultipartParameters(DataUser.instance.paramsServices).setMultipartParameters(params).setMultipartParameter("vrs", "2").setMultipartParameter("message_user_id", userId).addMultipartParts(files).asJsonObject().setCallback(object : FutureCallback<JsonObject> {

                override fun onCompleted(e: Exception?, result: JsonObject?) {

                    if (e == null) {

                        // getSendMessage returning false means the server refused the message. The
                        // toast tells the user both accounts must follow each other.
                        if (!JSONManager.getSendMessage(result!!)) {

                            Toast.makeText(this@ChatConversationActivity, "Deben seguirse mutuamente.", Toast.LENGTH_LONG).show()

                        }
                        else {
                            // Kinds 1 and 4 were already added by addNewMessage. Only the media
                            // kinds 2 and 3 ask the adapter for newMessages here.
                            if (params["data_message"]!![0] != "1" && params["data_message"]!![0] != "4") {
                                chatConversationFragment.adapter?.newMessages();
                            }
                        }

                    } else {
                        e.stackTrace
                        // Any transport or parsing exception ends in a generic failure toast.
                        Toast.makeText(this@ChatConversationActivity, "No se pudo enviar el mensaje.", Toast.LENGTH_LONG).show()
                    }
                }


            })


        }

    }

    /**
     * Runs the same fade-out as the close button, so the options panel is gone when the screen
     * comes back.
     */
    override fun onPause() {
        super.onPause()
        optionClick(R.id.close_options, this)
    }

    /**
     * Clears the static references so other code stops sending updates to this activity or its
     * fragment, and resets the chat pause flag.
     */
    override fun onDestroy() {
        ChatDataInstance.chatConversationActivity = null;
        DataManager.getInstance().ispausechat = false
        ChatDataInstance.chatConversationFragmentVisible = null
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_conversation)

        var intent = intent
        var extras = intent.extras
        var position = 0


        // Assumes the intent always has extras; the activity is opened only with extras.
        if (extras.containsKey("userFrom")) {
            isChatActivity = extras.get("userFrom") == "chatActivity"
        }

        if (extras.containsKey("isDataMessagePersonal")) {

            val isDataMessagePersonal = extras.getBoolean("isDataMessagePersonal")
            imageProfileMe = extras.getString("image_profile_me")
            // Selects which shared list backs the pager. position picks the page to open first.
            data = if (isDataMessagePersonal) ChatDataInstance.dataMessagePersonal else ChatDataInstance.data
            position = extras.getInt("position")

        } else {
            // Otherwise a single conversation is built from extras. Its Message is blank except
            // for the tock id, which defaults to "0", and company fields default to "".
            val user = User()
            val tockId = extras.getString("tock_id", "0")
            var message = Message("", "", "", "", "", "", "", "", "", "", "", tockId, "", "", "")
            var company = Company()
            user.user_name_privacity = extras.getString("name")
            user.user_image_profile_url = extras.getString("image")
            user.user_id = extras.getString("user_id")

            company.company_name = extras.getString("company", "")
            company.company_picture_url = extras.getString("image_company", "")

            data.add(MessageData(user, message, company))
        }
        // Create the adapter that will return a fragment for each conversation.
        mSectionsPagerAdapter = SectionsPagerAdapter(fragmentManager)

// Set up the ViewPager with the sections adapter.
        container.adapter = mSectionsPagerAdapter
        // Creates one tab per page from the adapter count, so data must be filled before this
        // point.
        tabs?.setupWithViewPager(container)


        // Each tab gets the user's avatar view. With zero tabs the range 0..-1 is empty and the
        // loop does nothing.
        for (i in 0..(tabs?.getTabCount()!! - 1)) {
            tabs?.getTabAt(i)?.customView = printUser(i)
        }

        // Icon font from assets; the escaped strings set below are glyphs in this font.
        val fontIcons = Typeface.createFromAsset(MyApplication.appContext.assets, "icomoon.ttf")



        back?.setOnClickListener(this)
        back.setTypeface(fontIcons)
        back.setText("\ue9f7")
        more_options.setOnClickListener(this)
        more_options.setTypeface(fontIcons)
        more_options.setText("\ue920")

        option_photo.setTypeface(fontIcons)
        option_photo.setText("\ue916")

        option_gallery.setTypeface(fontIcons)
        option_gallery.setText("\ue921")

        option_position.setTypeface(fontIcons)
        option_position.setText("\ue9f8")

        option_gif.setTypeface(fontIcons)
        option_gif.setText("\ue91a")

        send_message.setTypeface(fontIcons)
        send_message.setText("\uea19")

        send_message.setOnClickListener(this)
        options_message.setOnClickListener(this)
        option_gallery.setOnClickListener(this)
        option_photo.setOnClickListener(this)
        option_position.setOnClickListener(this)
        option_gif.setOnClickListener(this)
        close_options.setOnClickListener(this)

        // On each swipe the title, the recorded visible fragment and that fragment's newMessage
        // refresh follow the new page.
        container?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageSelected(position: Int) {

                var fragment: ChatConversationFragment

                // Guard for an empty list, where data[position] would throw.
                if (data.size > 0) {
                    name?.text = data[position].user.user_name_privacity

                    fragment = (container?.adapter?.instantiateItem(container, position) as ChatConversationFragment)


                    // Other code can reach the open conversation through this static reference.
                    ChatDataInstance.chatConversationFragmentVisible = fragment
                    fragment.newMessage()

                }


            }

            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }
        })

        // Opens the page given in extras, which is 0 for single-user launches.
        container?.setCurrentItem(position)

        if(data.size > 0) {
            name?.text = data[position].user.user_name_privacity
        }

        // Tabs start hidden. The layout listener below fades them in once the keyboard is not
        // covering the screen.
        tabs_content.visibility= View.GONE

        // Hide the tabs while the soft keyboard takes more than 15% of the screen
        content_view.viewTreeObserver.addOnGlobalLayoutListener {
            // Worked example: root height 2000 and visible bottom 1200 give a keypad of 800, above
            // 300, so the tabs fade out. A visible bottom of 1950 gives 50, so they fade in. The
            // check runs on every layout pass.
            val r = Rect()
            content_view.getWindowVisibleDisplayFrame(r)
            val screenHeight = content_view.rootView.height
            val keypadHeight = screenHeight - r.bottom
            if (keypadHeight > screenHeight * 0.15) {

                tabs_content?.apply {
                    animate()?.apply {
                        alpha(0f)?.apply {
                            setDuration(200)?.apply {
                                setListener((object : Animator.AnimatorListener{
                                    override fun onAnimationRepeat(animation: Animator?) {

                                    }

                                    // GONE on both end and cancel, so the tabs stop taking layout
                                    // space even when the fade is cut short.
                                    override fun onAnimationEnd(animation: Animator?) {
                                       tabs_content.visibility= View.GONE
                                    }

                                    override fun onAnimationCancel(animation: Animator?) {
                                        tabs_content.visibility= View.GONE
                                    }

                                    override fun onAnimationStart(animation: Animator?) {

                                    }


                                }))
                            }
                        }
                    }

                }

            }else {

                // Made VISIBLE at start so the fade from the current alpha to 1 can be seen.
                tabs_content.animate().apply {
                    this.alpha(1f).setDuration(400).setListener(object : Animator.AnimatorListener{
                        override fun onAnimationRepeat(animation: Animator?) {

                        }

                        override fun onAnimationEnd(animation: Animator?) {

                        }

                        override fun onAnimationCancel(animation: Animator?) {

                        }

                        override fun onAnimationStart(animation: Animator?) {
                            tabs_content.visibility= View.VISIBLE
                        }


                    })
                }
            }



        }

    }


    /**
     * Registers this activity for other code. After a 50 ms post it resolves the current page's
     * fragment, marks it visible, refreshes it and scrolls its list to position 0.
     */
    override fun onResume() {
        super.onResume()

        ChatDataInstance.chatConversationActivity = this;


        if (data.size > 0) {
            Handler().postDelayed(Runnable {

                var fragment: ChatConversationFragment
                fragment = (container?.adapter?.instantiateItem(container, container?.currentItem as Int) as ChatConversationFragment)

                ChatDataInstance.chatConversationFragmentVisible = fragment
                fragment.newMessage()
                fragment.recycler?.layoutManager?.scrollToPosition(0)

            }, 50)
        }


    }

    /**
     * Inflates account_profile and loads the avatar of data[i] into its RoundedImageView through
     * Ion. i must be a valid index into data.
     */
    private fun printUser(i: Int): View {
        val view = LayoutInflater.from(this).inflate(R.layout.account_profile, null)


        val imageProfileLoad = Ion.with(this).load(data[i].user.user_image_profile_url).withBitmap()
        imageProfileLoad.intoImageView(view.findViewById(R.id.image) as RoundedImageView?)


        return view
    }


    override fun onClick(v: View?) {
        optionClick(v?.id as Int, v.context);
    }

    /**
     * super already finishes the activity. ChatActivity is started only when this screen was not
     * opened from it.
     */
    override fun onBackPressed() {
        super.onBackPressed()

        if (!isChatActivity) {
            startActivity(Intent(this, ChatActivity::class.java))
            finish()
        } else {
            finish()
        }
    }

    /**
     * Central dispatcher for button ids. onPause also calls it directly with close_options.
     */
    private fun optionClick(option: Int, context: Context) {

        when (option)
        {
            R.id.back -> if (!isChatActivity) {
                startActivity(Intent(this, ChatActivity::class.java))
                finish()
            } else {
                finish()
            }

            // Passes the current page's position, message id and user id to the menu screen.
            R.id.more_options -> {

                var intent = Intent(context, ChatConversationMenuActivity::class.java)

                intent.putExtra("position", container?.currentItem)
                intent.putExtra("messageId", data[container?.currentItem!!].message.message_id)
                intent.putExtra("user_id", data[container?.currentItem!!].user.user_id)
                context.startActivity(intent)
            }

            // Fades the options panel in, making it VISIBLE at start so the alpha change shows.
            R.id.options_message -> {

                options.animate().alpha(1f).setDuration(150).setListener(object : Animator.AnimatorListener{
                    override fun onAnimationRepeat(animation: Animator?) {

                    }

                    override fun onAnimationEnd(animation: Animator?) {

                    }

                    override fun onAnimationCancel(animation: Animator?) {

                    }

                    override fun onAnimationStart(animation: Animator?) {
                        options.visibility= View.VISIBLE
                    }


                })
            }

            // Sends the typed text to the current page's user with its tock id, with no link, file
            // or location. The field is cleared afterwards; the text was already captured for the
            // post.
            R.id.send_message -> {

                var message = text_message?.text?.toString() as String

                sendMessage(data[container?.currentItem!!].user.user_id, message, container?.currentItem!!, "", null,data[container?.currentItem!!].message.message_tock_id, "", "")

                text_message?.text?.clear()
            }
            // Fade-out that ends GONE, even when cancelled, so the hidden panel takes no space.
            R.id.close_options -> {

                options.animate().alpha(0f).setDuration(150).setListener(object : Animator.AnimatorListener{
                    override fun onAnimationRepeat(animation: Animator?) {

                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        options.visibility= View.GONE
                    }

                    override fun onAnimationCancel(animation: Animator?) {
                        options.visibility= View.GONE
                    }

                    override fun onAnimationStart(animation: Animator?) {
                        options.visibility= View.VISIBLE
                    }


                })
            }
            // Photo, gallery, gif and position open OptionsChatActivity with the same page extras.
            // They differ only in the option string, and position also adds image_profile_me.
            R.id.option_photo -> {
                var intent = Intent(context, OptionsChatActivity::class.java)

                intent.putExtra("position", container?.currentItem)
                intent.putExtra("messageId", data[container?.currentItem!!].message.message_id)
                intent.putExtra("user_id", data[container?.currentItem!!].user.user_id)
                intent.putExtra("name", data[container?.currentItem!!].user.user_name_privacity)
                intent.putExtra("option", "photo")
                intent.putExtra("tock_id", data[container?.currentItem!!].message.message_tock_id)

                context.startActivity(intent)
            }
            R.id.option_gallery -> {
                var intent = Intent(context, OptionsChatActivity::class.java)

                intent.putExtra("position", container?.currentItem)
                intent.putExtra("messageId", data[container?.currentItem!!].message.message_id)
                intent.putExtra("user_id", data[container?.currentItem!!].user.user_id)
                intent.putExtra("name", data[container?.currentItem!!].user.user_name_privacity)
                intent.putExtra("option", "gallery")
                intent.putExtra("tock_id", data[container?.currentItem!!].message.message_tock_id)

                context.startActivity(intent)
            }
            R.id.option_gif -> {
                var intent = Intent(context, OptionsChatActivity::class.java)

                intent.putExtra("position", container?.currentItem)
                intent.putExtra("messageId", data[container?.currentItem!!].message.message_id)
                intent.putExtra("user_id", data[container?.currentItem!!].user.user_id)
                intent.putExtra("name", data[container?.currentItem!!].user.user_name_privacity)
                intent.putExtra("option", "gif")
                intent.putExtra("tock_id", data[container?.currentItem!!].message.message_tock_id)

                context.startActivity(intent)
            }
            // The option string for this button is "ubication".
            R.id.option_position -> {
                var intent = Intent(context, OptionsChatActivity::class.java)

                intent.putExtra("position", container?.currentItem!!)
                intent.putExtra("messageId", data[container?.currentItem!!].message.message_id)
                intent.putExtra("user_id", data[container?.currentItem!!].user.user_id)
                intent.putExtra("name", data[container?.currentItem!!].user.user_name_privacity)
                intent.putExtra("option", "ubication")
                intent.putExtra("tock_id", data[container?.currentItem!!].message.message_tock_id)
                intent.putExtra("image_profile_me", imageProfileMe)

                context.startActivity(intent)
            }

        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true
        }

        return super.onOptionsItemSelected(item)
    }


    /**
     * A [FragmentPagerAdapter] that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    inner class SectionsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        /**
         * A new fragment is built from the page's user. FragmentPagerAdapter calls this only when
         * no fragment exists yet for that position.
         */
        override fun getItem(position: Int): Fragment {

            return ChatConversationFragment.newInstance(data.get(position).user) as Fragment

        }

        /**
         * Page count follows data.size, so tabs and pages match the list.
         */
        override fun getCount(): Int {
            return data.size
        }

        /**
         * Titles are empty because each tab shows a custom avatar view instead.
         */
        override fun getPageTitle(position: Int): CharSequence {
            return ""
        }
    }


}
