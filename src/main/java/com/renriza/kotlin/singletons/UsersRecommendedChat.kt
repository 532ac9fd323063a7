/*
 * Keeps a most-recent-first list of users in memory and mirrors it as JSON to shared preferences
 * under "UsersRecommendedChat". loadUsers fills the list from the saved JSON, and addUser puts a
 * user at the front and saves at once.
 */
package com.renriza.kotlin.singletons

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.renriza.MyApplication
import com.renriza.decoder.JSONManager
import com.renriza.model.User

object UsersRecommendedChat {

    private val list :  MutableList<User> = arrayListOf()


    fun loadUsers(){

        val pref = MyApplication.appContext.getSharedPreferences(MyApplication.DATA_USER, Context.MODE_PRIVATE)

        val jsonUserFriendsSaved = JsonParser().parse(
                pref.getString("UsersRecommendedChat", "[]"))



        // Appends to whatever the list already holds, and the !! throws if the parser returns
        // null.
        list.addAll(JSONManager.initUserSaved(jsonUserFriendsSaved.asJsonArray)!!)
    }

    private fun saveUsers(){
        val gson = Gson()

        // Fewer than 10 users are all saved, but from 10 upward only the first nine are: 12 users
        // save indexes 0 to 8.
        val usersJson = gson.toJson(list.subList(0, if (list.size < 10) list.size else 9 ))

        // Saving list to shared preferences
        val prefs = MyApplication.appContext.getSharedPreferences(MyApplication.DATA_USER, Context.MODE_PRIVATE)
        val editor = prefs.edit()

        editor.putString("UsersRecommendedChat", usersJson.toString())
        editor.apply()
    }

    /**
     * Drops every entry with the same user_id first, so one user never appears twice and a repeat
     * add just moves them to the front.
     */
    fun addUser(user: User){

        val usersToRemove : MutableList<User> = arrayListOf()

        for (other: User in list ){
            if(other.user_id == user.user_id){
                usersToRemove.add(other)
            }
        }

        list.removeAll(usersToRemove)

        list.add(0, user)

        saveUsers()
    }


}
