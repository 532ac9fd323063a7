/*
 * Process-wide holder through which chat screens reach each other and share message data: the
 * screen references start null and any caller may set them, and each message list is one shared,
 * unsynchronized instance.
 */
package com.renriza.kotlin.singletons

import com.renriza.kotlin.chat.ChatActivity
import com.renriza.kotlin.chat.ChatConversationActivity
import com.renriza.kotlin.chat.OptionsChatActivity
import com.renriza.kotlin.fragment.chat.ChatConversationFragment
import com.renriza.kotlin.model.MessageData

object ChatDataInstance {

    var chatActivityVisible : ChatActivity? = null
    var chatConversationActivity : ChatConversationActivity? = null
    var chatConversationFragmentVisible : ChatConversationFragment? = null
    var optionsChatActivity : OptionsChatActivity? = null
    val dataMessagePersonal : MutableList<MessageData> = ArrayList<MessageData>()
    private var pageMessagePersonal : Int = 1

    val data : MutableList<MessageData> = ArrayList<MessageData>()
    private var page : Int = 1

}
