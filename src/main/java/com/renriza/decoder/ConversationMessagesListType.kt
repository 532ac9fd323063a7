/*
 * Gives Gson the full generic type ArrayList<Message> for deserializing lists.
 */
package com.renriza.decoder

import com.google.gson.reflect.TypeToken
import com.renriza.kotlin.model.Message

import java.util.ArrayList

class ConversationMessagesListType : TypeToken<ArrayList<Message>>()
