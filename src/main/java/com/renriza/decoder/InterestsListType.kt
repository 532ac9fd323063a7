/*
 * Gives Gson the full generic type ArrayList<Interest> for deserializing lists.
 */
package com.renriza.decoder

import com.google.gson.reflect.TypeToken
import com.renriza.kotlin.model.Interest

import java.util.ArrayList

class InterestsListType: TypeToken<ArrayList<Interest>>()
