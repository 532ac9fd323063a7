/*
 * Gives Gson the full generic type ArrayList<User> for deserializing lists.
 */
package com.renriza.decoder

import com.google.gson.reflect.TypeToken
import com.renriza.model.User

import java.util.ArrayList

class SavedUsersListType : TypeToken<ArrayList<User>>()
