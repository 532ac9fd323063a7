/*
 * Message callbacks with empty default bodies, so implementers override only what they need.
 */
package com.renriza.kotlin.chat

import com.renriza.kotlin.model.Message

import java.util.HashMap

public interface NewMessage {

    fun newMessage() {}

    fun addMessage(params: HashMap<String, List<String>>, listMessages: List<Message>) {}

}
