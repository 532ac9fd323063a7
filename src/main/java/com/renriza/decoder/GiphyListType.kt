/*
 * Gives Gson the full generic type ArrayList<Giphy> for deserializing lists.
 */
package com.renriza.decoder

import com.google.gson.reflect.TypeToken
import com.renriza.kotlin.model.Giphy

import java.util.ArrayList

class GiphyListType : TypeToken<ArrayList<Giphy>>()
