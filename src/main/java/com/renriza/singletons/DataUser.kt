/*
 * Keeps the signed-in user's id, token and company id in memory, mirrored in SharedPreferences,
 * and builds request parameters from them. The single instance loads the stored values when it is
 * created. saveData writes new values and deleteStorage resets them, and both rebuild
 * paramsServices so that it matches the current token and id.
 */
package com.renriza.singletons

import android.content.Context

import com.renriza.MyApplication
import com.renriza.model.User

import java.sql.Timestamp

class DataUser private constructor() {
    private var user: User?=null
    var userId: String? = null
        private set
    var token: String? = null
        private set
    var userCompanyId: String? = null
        private set

    var userFollowings: java.util.ArrayList<User> = java.util.ArrayList()

    lateinit var paramsServices: MutableMap<String, List<String>>

    fun getUser(): User? {
        return this.user
    }
    fun setUser(user: User?){
        this.user = user
    }

    fun loadInfo() {
        val sharedPreferences = MyApplication.appContext.getSharedPreferences(MyApplication.DATA_USER, Context.MODE_PRIVATE)
        try {
            // getString throws when the key holds a non-string value, so the catch rereads the id
            // with getInt and converts it, e.g. 42 becomes "42".
            userId = sharedPreferences.getString(MyApplication.DATA_USER_ID, "-1")
            token = sharedPreferences.getString(MyApplication.DATA_USER_TOKEN, "")
            userCompanyId = sharedPreferences.getString("userCompanyId", null)
        } catch (e: Exception) {
            // older installs stored the user id as an int
            userId = sharedPreferences.getInt(MyApplication.DATA_USER_ID, -1).toString()
            token = sharedPreferences.getString(MyApplication.DATA_USER_TOKEN, "")
            userCompanyId = sharedPreferences.getString("userCompanyId", null)
        }
        this.loadParamsService()
    }

    private fun loadParamsService() {
        // Each call builds a new map, so anyone holding the previous map keeps stale values; the
        // !! assertions throw if token or id is null.
        paramsServices = java.util.HashMap()
        paramsServices.put("token", listOf(this.token!!))
        paramsServices.put("uid", listOf(userId!!))
    }

    init {
        this.loadInfo()
    }

    fun saveData(userId: String, token: String, userInputs: String, time_init: Timestamp, user_company_id: String) {
        this.userId = userId
        this.token = token
        this.userCompanyId = user_company_id
        val editor = MyApplication.appContext.getSharedPreferences(MyApplication.DATA_USER, Context.MODE_PRIVATE).edit()
        editor.putString(MyApplication.DATA_USER_ID, userId)
        editor.putString(MyApplication.DATA_USER_TOKEN, token)
        editor.putString("userinputs", userInputs)
        // Only the timestamp's milliseconds are kept, so nanosecond precision is lost.
        editor.putLong("time_init", time_init.time)
        editor.putString("userCompanyId", user_company_id)
        editor.apply()
        this.loadParamsService()
    }
    fun deleteStorage() {
        val editor = MyApplication.appContext.getSharedPreferences(MyApplication.DATA_USER, Context.MODE_PRIVATE).edit()
        editor.putString(MyApplication.DATA_USER_ID, "-1")
        editor.putString(MyApplication.DATA_USER_TOKEN, "")
        // The reset values mirror the defaults loadInfo reads back: id "-1", an empty token, and
        // no company id, since putString with null removes the key.
        editor.putString("userinputs", "1")
        editor.putLong("time_init", 0)
        editor.putString("userCompanyId", null)
        editor.apply()
        this.loadInfo()
    }

    companion object {

        @JvmField val instance: DataUser = DataUser()
        fun getInstance(): DataUser = instance
    }
}
