/*
 * Turns web-service responses, already parsed into Gson JsonObject trees, into the app's model
 * objects and flags. Most methods walk a fixed path that starts at ws_response and goes through
 * one named object, often chosen by the caller, to an array or object. They map each item with a
 * fresh Gson instance, sometimes joining sibling objects onto the result. stateResult and
 * codeStatusResult read the response envelope, login needs both to pass before it saves the
 * session through DataUser, and zone writes into the shared DataManager zona. Failures inside a
 * try are logged and become null, false or an empty list, while lookups made before a try reach
 * the caller as exceptions.
 */
package com.renriza.decoder

import android.util.Log
import android.view.View

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.renriza.MyApplication
import com.renriza.R
import com.renriza.kotlin.model.Giphy
import com.renriza.kotlin.model.Interest
import com.renriza.kotlin.model.Message
import com.renriza.kotlin.model.MessageData
import com.renriza.model.Advisor
import com.renriza.model.Age
import com.renriza.model.BigCompany
import com.renriza.model.Category
import com.renriza.model.Company
import com.renriza.model.CompanyCategory
import com.renriza.model.Companysubsidiary
import com.renriza.model.DataCity
import com.renriza.model.DataLastPosition
import com.renriza.model.DataManager
import com.renriza.model.Gallery
import com.renriza.model.Gender
import com.renriza.model.Place
import com.renriza.model.Prizeparent
import com.renriza.model.Product
import com.renriza.model.ProductPhoto
import com.renriza.model.Relation
import com.renriza.model.Road
import com.renriza.model.Services
import com.renriza.model.SexualAffinity
import com.renriza.model.StatusCivil
import com.renriza.model.Thematic
import com.renriza.model.TockDuration
import com.renriza.model.User
import com.renriza.model.Vertical
import com.renriza.model.ZoneTockAll
import com.renriza.model.prize
import com.renriza.model.prizeparentuser
import com.renriza.model.tock.DataTockInteractive
import com.renriza.model.tock.DataTockMotivation
import com.renriza.model.tock.Duration
import com.renriza.model.tock.Other
import com.renriza.model.tock.Tock
import com.renriza.singletons.DataUser
import com.renriza.utils.Alert

import java.sql.Timestamp
import java.util.ArrayList
import java.util.Calendar
import java.util.Hashtable

/**
 * All members sit in the companion object, so callers use JSONManager.method() with no instance.
 * The class keeps no fields of its own, and each call starts from the response it is given.
 */
class JSONManager {
    companion object {

        /**
         * Reads ws_response.bdata.result and compares its string form with "1", so a JSON number 1
         * and the string "1" both pass, while 1.0 or "true" do not. A missing ws_response, bdata
         * or result ends in an exception that is logged and turned into false.
         */
        fun permissionsView(jsonObject: JsonObject): Boolean {
            try {
                val wsResponse = jsonObject.getAsJsonObject("ws_response")
                val data = wsResponse.getAsJsonObject("bdata")
                val result = data.get("result")
                return (result.asString.equals("1"))
            } catch (e: Exception) {
                Log.d("PermissionsView", "JSONManagerKt: " + e.message)
                return false
            }
        }

        /**
         * Gives the element's string form, or the text "null" in three cases. The first is a JSON
         * null. The second is a missing element: the ?. call yields null, the !! throws, and the
         * catch absorbs it. The third is a value that cannot be read as a string, such as an
         * object. Callers compare against this text, so a real value spelled "null" cannot be told
         * apart from absence.
         */
        private fun checkNull(jsonElement: JsonElement?): String {
            try {
                return if (jsonElement?.isJsonNull == true) {
                    "null"
                } else {
                    jsonElement?.asString!!
                }
            } catch (e: Exception) {
                Log.d("Checknull", "JSONManagerKt: ${e.message}")
            }
            return "null"
        }

        /**
         * Needs ws_result to equal "OK" exactly, case included. An absent or JSON null value gives
         * false through checkNull's "null", and so does the null result of a failed or cancelled
         * request.
         */
        fun stateResult(jsonResponse: JsonObject?): Boolean {
            try {
                val result = jsonResponse?.get("ws_result")
                return checkNull(result).equals("OK")
            } catch (e: Exception) {
                Log.d("StateResult", "JSONManagerKt: ${e.message}")
            }
            return false
        }

        /**
         * Succeeds only when ws_code_status reads as "200". A number 200 and a string "200" both
         * pass because checkNull uses the string form, and anything else, including a missing
         * field, gives false. login requires this together with stateResult.
         */
        private fun codeStatusResult(response: JsonObject): Boolean {
            try {
                val result = response.get("ws_code_status")
                return checkNull(result).equals("200")
            } catch (e: Exception) {
                Log.d("CodeStatusResult", "JSONManagerKt: ${e.message}")
            }
            return false
        }

        /**
         * Passes a null view, so any error message from the three-argument login appears as a
         * toast. The try here also catches exceptions that the other overload lets escape, such as
         * a missing ws_response or login object on a success envelope, and turns them into false.
         */
        fun login(jsonResponse: JsonObject, fromFacebook: Boolean): Boolean {
            try {
                return login(jsonResponse, fromFacebook, null)
            } catch (e: Exception) {
                Log.d("Login", "JSONManagerKt: ${e.message}")
            }
            return false
        }

        /**
         * On a success envelope, meaning ws_result "OK" and ws_code_status "200", it saves the
         * user and session and returns true. Otherwise it shows the server's ws_result_message, as
         * a snackbar on view when one is given or as a toast, and returns false. Callers of this
         * overload get exceptions from the path lookups before the inner try, since only the
         * shorter overload wraps them.
         */
        fun login(jsonResponse: JsonObject, fromFacebook: Boolean, view: View?): Boolean {
            return if (stateResult(jsonResponse) && codeStatusResult(jsonResponse)) {
                val wsResponse = jsonResponse.getAsJsonObject("ws_response")
                // fromFacebook picks the object that holds user and session: facebookvalidator
                // when true, data when false. Both shapes must carry user and session objects
                // inside it.
                val data = wsResponse.getAsJsonObject(if (fromFacebook) "facebookvalidator" else "data")
                val user = data.getAsJsonObject("user")
                val session = data.getAsJsonObject("session")
                // The calendar is read once here, so the saved timestamp is the moment the
                // response was decoded, in milliseconds since the epoch, not a time taken from the
                // response.
                val cal = Calendar.getInstance()
                try {
                    val dataUser = DataUser.instance
                    // Each field goes through checkNull, so a missing user_id, session_token,
                    // user_inputs or user_company_id is passed on as the text "null" and the login
                    // does not fail. A missing user or session object, by contrast, throws on get,
                    // and the login returns false.
                    val userId = checkNull(user.get("user_id"))
                    val sessionToken = checkNull(session.get("session_token"))
                    val userInputs = checkNull(user.get("user_inputs"))
                    val timestamp = Timestamp(cal.time.time)
                    val companyId = checkNull(user.get("user_company_id"))
                    // Hands the values to DataUser.instance in this order: user id, session token,
                    // inputs, timestamp, company id. true is returned only after saveData
                    // completes without throwing.
                    dataUser.saveData(userId, sessionToken, userInputs, timestamp, companyId)
                    return true
                } catch (e: Exception) {
                    Log.d("Login", "JSONManagerKt: ${e.message}")
                }
                false
            } else {
                try {
                    if (view != null) {
                        // When ws_result_message is absent, checkNull turns it into the text
                        // "null", and that text is what the user is shown.
                        Alert.snackBar(checkNull(jsonResponse.get("ws_result_message")), view)
                    } else {
                        Alert.toast(checkNull(jsonResponse.get("ws_result_message")))
                    }
                } catch (e: Exception) {
                    // Reached only if reading or showing the message throws. The user then sees
                    // the no_internet_connection string from resources, through the same
                    // snackbar-or-toast choice.
                    if (view != null) {
                        Alert.snackBar(MyApplication.appContext.getString(R.string.no_internet_connection), view)
                    } else {
                        Alert.toast(MyApplication.appContext.getString(R.string.no_internet_connection))
                    }
                }
                false
            }
        }

        /**
         * Returns null when data_tock_interactive is absent or JSON null, checked before any
         * parsing. Only the Gson step is inside the try, so a missing ws_response or objectContent
         * object throws to the caller. objectContent names the object under ws_response.
         */
        fun tockInteractive(jsonResponse: JsonObject, objectContent: String): DataTockInteractive? {
            if (!jsonResponse.getAsJsonObject("ws_response").getAsJsonObject(objectContent).has("data_tock_interactive") || jsonResponse.getAsJsonObject("ws_response").getAsJsonObject(objectContent).get("data_tock_interactive").isJsonNull) {
                return null
            }
            val jsonTockInteractive = jsonResponse.getAsJsonObject("ws_response").getAsJsonObject(objectContent).getAsJsonObject("data_tock_interactive")
            val gson = Gson()
            try {
                return gson.fromJson<DataTockInteractive>(jsonTockInteractive, DataTockInteractive::class.java)
            } catch (e: Exception) {
                Log.d("TockInteractive", "JSONManagerKt: ${e.message}")
            }
            return null
        }

        /**
         * Applies the same checks as tockInteractive to data_motivation, written as nested ifs: an
         * absent key, a JSON null value or a Gson failure all give null.
         */
        fun tockMotivation(jsonResponse: JsonObject, objectContent: String): DataTockMotivation? {
            if (jsonResponse.getAsJsonObject("ws_response").getAsJsonObject(objectContent).has("data_motivation")) {
                if (!jsonResponse.getAsJsonObject("ws_response").getAsJsonObject(objectContent).get("data_motivation").isJsonNull) {
                    val jsonTockMotivation = jsonResponse.getAsJsonObject("ws_response").getAsJsonObject(objectContent).getAsJsonObject("data_motivation")
                    val gson = Gson()
                    try {
                        return gson.fromJson<DataTockMotivation>(jsonTockMotivation, DataTockMotivation::class.java)
                    } catch (e: Exception) {
                        Log.d("TockMotivation", "JSONManagerKt: ${e.message}")
                    }
                }
            }
            return null
        }

        /**
         * toZone selects data_tock_zone instead of data_tock. Any item that getTock cannot build
         * aborts the whole call with null rather than being skipped. A missing array throws on
         * size() inside the try and also gives null, whereas an empty array gives an empty list.
         */
        fun tocks(jsonResponse: JsonObject, toZone: Boolean, objectContent: String): ArrayList<Tock>? {
            val tocks = ArrayList<Tock>()
            val arrayTock = jsonResponse.getAsJsonObject("ws_response").getAsJsonObject(objectContent).getAsJsonArray(if (toZone) "data_tock_zone" else "data_tock")
            try {
                if (arrayTock.size() > 0) {
                    for (objectTock in arrayTock) {
                        val itemObjectTock = objectTock.asJsonObject
                        // getTock reports failure as null. Turning that null into an exception
                        // here sends control to the catch, so the caller never receives a partly
                        // built list.
                        val tock = getTock(itemObjectTock) ?: throw NullPointerException()
                        // Content type "1" is always kept, and any other type is kept only with a
                        // non-empty tock_content_url. Three items with type ids "1", "2", "2" and
                        // URLs null, "" and "a" give a list holding the first and third.
                        if (tock.tock_content_type_id != "1") {
                            if (tock.tock_content_url != null && tock.tock_content_url != "") {
                                tocks.add(tock)
                            }
                        } else {
                            tocks.add(tock)
                        }
                    }
                }
            } catch (e: Exception) {
                Log.d("tocks", "JSONManagerKt: ${e.message}")
                return null
            }
            return tocks
        }

        /**
         * Uses the same content-type filter as tocks, on data_tock only and without the size
         * check. An empty array still yields an empty list, and a missing array makes the loop
         * throw, which yields null.
         */
        fun tocksThematics(jsonResponse: JsonObject, objectContent: String): ArrayList<Tock>? {
            val tocks = ArrayList<Tock>()
            val arrayTock = jsonResponse.getAsJsonObject("ws_response").getAsJsonObject(objectContent).getAsJsonArray("data_tock")
            try {
                for (objectTock in arrayTock) {
                    val itemObjectTock = objectTock.asJsonObject
                    val tock = getTock(itemObjectTock) ?: throw NullPointerException()
                    if (tock.tock_content_type_id != "1") {
                        if (tock.tock_content_url != null && tock.tock_content_url != "") {
                            tocks.add(tock)
                        }
                    } else {
                        tocks.add(tock)
                    }
                }
            } catch (e: Exception) {
                Log.d("tocksThematics", "JSONManagerKt: ${e.message}")
                return null
            }
            return tocks
        }

        /**
         * Maps data_prize under ws_response.user into a table of prizes. Each item holds the prize
         * object plus sibling bigcompany, advisor, companysubsidiary and place objects, which are
         * joined onto it. A missing prize object makes the first join throw, and a missing
         * data_prize array makes the loop throw, so either case gives null for the whole call.
         */
        fun prize(jsonResponse: JsonObject): Hashtable<String, prize>? {
            val prize = Hashtable<String, prize>()
            val arrayPrizes = jsonResponse.getAsJsonObject("ws_response").getAsJsonObject("user").getAsJsonArray("data_prize")
            try {
                var i = 0
                for (objectPrize in arrayPrizes) {
                    val itemObjectPrize = objectPrize.asJsonObject
                    val gson = Gson()
                    val itemPrize = gson.fromJson(itemObjectPrize.getAsJsonObject("prize"), com.renriza.model.prize::class.java)
                    itemPrize.bigcompany = gson.fromJson(itemObjectPrize.getAsJsonObject("bigcompany"), BigCompany::class.java)
                    itemPrize.advisor = gson.fromJson(itemObjectPrize.getAsJsonObject("advisor"), Advisor::class.java)
                    itemPrize.companysubsidiary = gson.fromJson(itemObjectPrize.getAsJsonObject("companysubsidiary"), Companysubsidiary::class.java)
                    itemPrize.place = gson.fromJson(itemObjectPrize.getAsJsonObject("place"), Place::class.java)
                    // The key is prize_sequence, or the item's position as text when that is null.
                    // The position counts all items, so sequences "7", null, null give the keys
                    // "7", "1" and "2". An item whose key matches an earlier one replaces it in
                    // the table.
                    prize[itemPrize.prize_sequence ?: ("" + i)] = itemPrize
                    i++
                }
            } catch (e: Exception) {
                Log.d("prize", "JSONManagerKt: ${e.message}")
                return null
            }
            return prize
        }

        /**
         * Unlike prize, each entry starts from an empty prize, and only its advisor,
         * companysubsidiary, place, prizeparent and prizeparentuser come from the item. The
         * prize's own fields keep their constructor values. The list follows the order of
         * data_prizeparent, and any failing item turns the result into null.
         */
        fun prizeParent(jsonResponse: JsonObject): ArrayList<prize>? {
            val prizes = ArrayList<prize>()
            val arrayPrizes = jsonResponse.getAsJsonObject("ws_response").getAsJsonObject("user").getAsJsonArray("data_prizeparent")
            try {
                for (objectPrize in arrayPrizes) {
                    val itemObjectPrize = objectPrize.asJsonObject
                    val gson = Gson()
                    val itemPrize = prize()
                    itemPrize.advisor = gson.fromJson(itemObjectPrize.getAsJsonObject("advisor"), Advisor::class.java)
                    itemPrize.companysubsidiary = gson.fromJson(itemObjectPrize.getAsJsonObject("companysubsidiary"), Companysubsidiary::class.java)
                    itemPrize.place = gson.fromJson(itemObjectPrize.getAsJsonObject("place"), Place::class.java)
                    itemPrize.prizeparent = gson.fromJson(itemObjectPrize.getAsJsonObject("prizeparent"), Prizeparent::class.java)
                    itemPrize.prizeparentuser = gson.fromJson(itemObjectPrize.getAsJsonObject("prizeparentuser"), prizeparentuser::class.java)
                    prizes.add(itemPrize)
                }
            } catch (e: Exception) {
                Log.d("prizeParent", "JSONManagerKt: ${e.message}")
                return null
            }
            return prizes
        }

        /**
         * contentFather names the object under ws_response, and contentObjet names the array
         * inside it. Each element must be a JSON object, so a non-object element or a Gson failure
         * makes the whole result null.
         */
        fun getMessages(jsonResponse: JsonObject, contentObjet: String, contentFather: String): ArrayList<MessageData>? {
            val messages = ArrayList<MessageData>()
            val arrayMessages = jsonResponse.getAsJsonObject("ws_response").getAsJsonObject(contentFather).getAsJsonArray(contentObjet)
            try {
                for (objectMessage in arrayMessages) {
                    val itemObjectUser = objectMessage.asJsonObject
                    val gson = Gson()
                    messages.add(gson.fromJson<MessageData>(itemObjectUser, MessageData::class.java))
                }
            } catch (e: Exception) {
                Log.d("getMessages", "JSONManagerKt: ${e.message}")
                return null
            }
            return messages

        }

        fun getSendMessage(jsonResponse: JsonObject): Boolean {
            val data = jsonResponse.getAsJsonObject("ws_response").getAsJsonObject("data")
            try {
                // Compares the element's JSON text rather than its string value. A number 1 gives
                // the text 1 and matches, while a string value keeps its quotes in that text. A
                // missing result throws on toString and gives false, and a missing data object
                // throws before the try.
                return data.get("result").toString() == "1"
            } catch (e: Exception) {
                Log.d("getSendMessage", "JSONManagerKt: ${e.message}")
            }
            return false
        }

        fun getConversationMessages(jsonResponse: JsonObject): ArrayList<Message>? {
            val messages = jsonResponse.getAsJsonObject("ws_response").getAsJsonObject("data").getAsJsonArray("data_message")
            // The anonymous TypeToken subclass keeps the generic argument at runtime, so Gson
            // builds Message objects inside the list instead of untyped maps. interests, getGiphy
            // and initUserSaved use the same idiom.
            val type = object : TypeToken<ArrayList<Message>>() {}.type
            try {
                // A missing data_message array reaches Gson as null, which gives back null rather
                // than an empty list. A malformed array is logged with a stack trace and also
                // gives null.
                return Gson().fromJson<ArrayList<Message>>(messages, type)
            } catch (e: Exception) {
                Log.d("getConversationMessages", "JSONManagerKt: ${e.message}")
                e.printStackTrace()
            }
            return null
        }

        /**
         * content is the array key, and contentFather is the object under ws_response that holds
         * it. The whole array is converted in one Gson call, so one bad element fails the whole
         * conversion and yields null.
         */
        fun interests(jsonResponse: JsonObject, content: String, contentFather: String): ArrayList<Interest>? {
            val interests = jsonResponse.getAsJsonObject("ws_response").getAsJsonObject(contentFather).getAsJsonArray(content)
            val type = object : TypeToken<ArrayList<Interest>>() {}.type
            try {
                return Gson().fromJson<ArrayList<Interest>>(interests, type)
            } catch (e: Exception) {
                Log.d("interests", "JSONManagerKt: ${e.message}")
            }
            return null
        }

        /**
         * Reads a data array at the top level of the response, not one under ws_response. A
         * missing array reaches Gson as null and comes back as null.
         */
        fun getGiphy(jsonResponse: JsonObject): ArrayList<Giphy>? {
            val data = jsonResponse.getAsJsonArray("data")
            val type = object : TypeToken<ArrayList<Giphy>>() {}.type
            try {
                return Gson().fromJson<ArrayList<Giphy>>(data, type)
            } catch (e: Exception) {
                Log.d("getGiphy", "JSONManagerKt: ${e.message}")
            }

            return null
        }

        /**
         * Takes the array directly, with no envelope, and returns an empty list instead of null
         * when parsing fails. That empty list cannot be told apart from an array that was empty.
         */
        fun initUserSaved(json: JsonArray): ArrayList<User> {
            val type = object : TypeToken<ArrayList<User>>() {}.type
            try {
                return Gson().fromJson<ArrayList<User>>(json, type)
            } catch (e: Exception) {
                Log.d("initUserSaved", "JSONManagerKt: ${e.message}")
            }
            return ArrayList()
        }

        /**
         * Called by getProductsCompanySubsidiary for each array item. It returns null on a Gson
         * failure, and the caller decides how to treat that item.
         */
        private fun getProduct(objectProduct: JsonObject): Product? {
            try {
                return Gson().fromJson<Product>(objectProduct, Product::class.java)
            } catch (e: Exception) {
                Log.d("getProduct", "JSONManagerKt: ${e.message}")
            }
            return null
        }

        /**
         * Reads data_products under the caller's object. One item that fails to parse makes the
         * whole result null rather than being left out, and a missing array makes the loop throw
         * inside the try with the same result.
         */
        fun getProductsCompanySubsidiary(jsonResponse: JsonObject, objectContent: String): ArrayList<Product>? {
            val products = ArrayList<Product>()
            val arrayProducts = jsonResponse.getAsJsonObject("ws_response").getAsJsonObject(objectContent).getAsJsonArray("data_products")
            try {
                for (objectProduct in arrayProducts) {
                    val tmpProduct = objectProduct.asJsonObject
                    // Converting getProduct's null into an exception sends control to the catch
                    // below.
                    val product = getProduct(tmpProduct) ?: throw NullPointerException()
                    products.add(product)
                }
            } catch (e: Exception) {
                Log.d("getProductsSubsidiary", "JSONManagerKt: ${e.message}")
                return null
            }
            return products
        }

        /**
         * The categorieslist array sits directly under ws_response, and each item wraps its data
         * in a category object. An absent array returns null while an empty one returns an empty
         * list, so callers can tell the two apart.
         */
        fun categories(jsonResponse: JsonObject): ArrayList<Category>? {
            val categories = ArrayList<Category>()
            val wsResponse = jsonResponse.getAsJsonObject("ws_response")
            try {
                // getAsJsonArray gives null for a missing key but throws when the value is JSON
                // null or not an array. The catch turns that throw into null as well.
                if (wsResponse.getAsJsonArray("categorieslist") != null) {
                    for (objectCategory in wsResponse.getAsJsonArray("categorieslist")) {
                        val tmpCategory = objectCategory.asJsonObject
                        val gson = Gson()
                        val category = gson.fromJson(tmpCategory.getAsJsonObject("category"), Category::class.java)
                        categories.add(category)
                    }
                    return categories
                }
            } catch (e: Exception) {
                Log.d("categories", "JSONManagerKt: ${e.message}")
            }
            return null
        }

        /**
         * Items of data_age are read whole, with no wrapper object, unlike in categories. The next
         * three lookups follow the same shape and null rules, and differ only in the array key and
         * model type.
         */
        fun getAges(jsonResponse: JsonObject): ArrayList<Age>? {
            val ages = ArrayList<Age>()
            val wsResponse = jsonResponse.getAsJsonObject("ws_response").getAsJsonObject("data")
            try {
                if (wsResponse.getAsJsonArray("data_age") != null) {
                    for (objectCategory in wsResponse.getAsJsonArray("data_age")) {
                        val tmpCategory = objectCategory.asJsonObject
                        val gson = Gson()
                        val category = gson.fromJson(tmpCategory, Age::class.java)
                        ages.add(category)
                    }
                    return ages
                }
            } catch (e: Exception) {
                Log.d("getAges", "JSONManagerKt: ${e.message}")
            }
            return null
        }

        /**
         * Reads data_gender from ws_response.data. It returns null when the array is absent or any
         * item fails, and an empty list when the array is empty.
         */
        fun getGenders(jsonResponse: JsonObject): ArrayList<Gender>? {
            val genders = ArrayList<Gender>()
            val wsResponse = jsonResponse.getAsJsonObject("ws_response").getAsJsonObject("data")
            try {
                if (wsResponse.getAsJsonArray("data_gender") != null) {
                    for (objectCategory in wsResponse.getAsJsonArray("data_gender")) {
                        val tmpCategory = objectCategory.asJsonObject
                        val gson = Gson()
                        val category = gson.fromJson(tmpCategory, Gender::class.java)
                        genders.add(category)
                    }
                    return genders
                }
            } catch (e: Exception) {
                Log.d("getGenders", "JSONManagerKt: ${e.message}")
            }
            return null
        }

        /**
         * Reads data_civil the same way. A missing ws_response or data object throws before the
         * try and reaches the caller.
         */
        fun getStatusCivil(jsonResponse: JsonObject): ArrayList<StatusCivil>? {
            val status = ArrayList<StatusCivil>()
            val wsResponse = jsonResponse.getAsJsonObject("ws_response").getAsJsonObject("data")
            try {
                if (wsResponse.getAsJsonArray("data_civil") != null) {
                    for (objectCategory in wsResponse.getAsJsonArray("data_civil")) {
                        val tmpCategory = objectCategory.asJsonObject
                        val gson = Gson()
                        val category = gson.fromJson(tmpCategory, StatusCivil::class.java)
                        status.add(category)
                    }
                    return status
                }
            } catch (e: Exception) {
                Log.d("getStatusCivil", "JSONManagerKt: ${e.message}")
            }
            return null
        }

        /**
         * Reads data_affinity. Each item must be a JSON object, or asJsonObject throws and the
         * result is null.
         */
        fun getSexualAffinity(jsonResponse: JsonObject): ArrayList<SexualAffinity>? {
            val affinity = ArrayList<SexualAffinity>()
            val wsResponse = jsonResponse.getAsJsonObject("ws_response").getAsJsonObject("data")
            try {
                if (wsResponse.getAsJsonArray("data_affinity") != null) {
                    for (objectCategory in wsResponse.getAsJsonArray("data_affinity")) {
                        val tmpCategory = objectCategory.asJsonObject
                        val gson = Gson()
                        val category = gson.fromJson(tmpCategory, SexualAffinity::class.java)
                        affinity.add(category)
                    }
                    return affinity
                }
            } catch (e: Exception) {
                Log.d("getSexualAffinity", "JSONManagerKt: ${e.message}")
            }
            return null
        }

        /**
         * Builds one Tock from an item whose tock object holds the tock itself and whose sibling
         * keys hold related records. tTock is set only after every step has run, so the caller
         * gets either a complete tock or null, never one filled halfway.
         */
        private fun getTock(objectTock: JsonObject): Tock? {
            var tTock: Tock? = null
            try {
                val gson = Gson()
                // If the item has no tock object, Gson returns null, the next assignment throws,
                // and the method returns null.
                val tock = gson.fromJson(objectTock.getAsJsonObject("tock"), Tock::class.java)
                // other, user and duration are read without a null check. A JSON null value in any
                // of them throws on getAsJsonObject and fails the whole tock.
                tock.other = gson.fromJson(objectTock.getAsJsonObject("other"), Other::class.java)
                tock.user = gson.fromJson(objectTock.getAsJsonObject("user"), User::class.java)
                tock.duration = gson.fromJson(objectTock.getAsJsonObject("duration"), Duration::class.java)
                // The company and thematic keys must be present, even if only as JSON null. An
                // absent key makes get return null and isJsonNull throw, which fails the whole
                // tock.
                tock.company = if (objectTock.get("company").isJsonNull) {
                    null
                } else {
                    gson.fromJson(objectTock.getAsJsonObject("company"), Company::class.java)
                }
                // Unlike company and thematic, companysubsidiary may also be missing altogether
                // and still gives a null field.
                tock.companysubsidiary = if (!objectTock.has("companysubsidiary") || objectTock.get("companysubsidiary").isJsonNull) {
                    null
                } else {
                    gson.fromJson<Companysubsidiary>(objectTock.getAsJsonObject("companysubsidiary"), Companysubsidiary::class.java)
                }
                tock.thematic = if (objectTock.get("thematic").isJsonNull) {
                    null
                } else {
                    gson.fromJson(objectTock.getAsJsonObject("thematic"), Thematic::class.java)
                }
                tTock = tock
            } catch (e: Exception) {
                Log.d("getTock", "JSONManagerKt: ${e.message}")
            }
            return tTock
        }

        /**
         * Expects the user object at the top level of the object it is given, not under
         * ws_response.
         */
        fun getUser(jsonFile: JsonObject): User? {
            try {
                return Gson().fromJson<User>(jsonFile.getAsJsonObject("user"), User::class.java)
            } catch (e: Exception) {
                Log.d("getUser", "JSONManagerKt: ${e.message}")
            }
            return null
        }

        fun getThematics(jsonFile: JsonObject): ArrayList<Thematic>? {
            val thematics = ArrayList<Thematic>()
            // The path is ws_response.data.data_thematic. A missing array makes the loop throw
            // inside the try and gives null, while a missing ws_response or data object throws to
            // the caller.
            val data = jsonFile.getAsJsonObject("ws_response").getAsJsonObject("data").getAsJsonArray("data_thematic")
            try {
                for (objectThematic in data) {
                    val itemObjectThematic = objectThematic.asJsonObject
                    val gson = Gson()
                    thematics.add(gson.fromJson<Thematic>(itemObjectThematic, Thematic::class.java))
                }
            } catch (e: Exception) {
                Log.d("getThematics", "JSONManagerKt: ${e.message}")
                return null
            }
            return thematics
        }

        /**
         * Follows the same shape as getThematics, reading data_duration into TockDuration entries
         * in array order.
         */
        fun getDurations(jsonFile: JsonObject): ArrayList<TockDuration>? {
            val durations = ArrayList<TockDuration>()
            val data = jsonFile.getAsJsonObject("ws_response").getAsJsonObject("data").getAsJsonArray("data_duration")
            try {
                for (objectTockDuration in data) {
                    val itemObjectDuration = objectTockDuration.asJsonObject
                    val gson = Gson()
                    durations.add(gson.fromJson<TockDuration>(itemObjectDuration, TockDuration::class.java))
                }
            } catch (e: Exception) {
                Log.d("getThematics", "JSONManagerKt: ${e.message}")
                return null
            }
            return durations
        }


        fun getGallery(jsonFile: JsonObject): ArrayList<Gallery>? {
            val listGallery = ArrayList<Gallery>()
            // get plus asJsonArray sits outside the try here, so a missing data_gallery throws to
            // the caller instead of giving null.
            val data = jsonFile.getAsJsonObject("ws_response").getAsJsonObject("user").get("data_gallery").asJsonArray
            try {
                if (data.size() > 0) {
                    for (objectGallery in data) {
                        val itemObjectGallery = objectGallery.asJsonObject
                        val gson = Gson()
                        val gallery = gson.fromJson<Gallery>(itemObjectGallery, Gallery::class.java)
                        // Entries whose image URL is null or empty are dropped, so the list can be
                        // shorter than the array.
                        if (gallery.gallery_image_url != null && gallery.gallery_image_url != "") {
                            listGallery.add(gallery)
                        }
                    }
                }
            } catch (e: Exception) {
                Log.d("getGallery", "JSONManagerKt: ${e.message}")
                return null
            }
            return listGallery
        }

        /**
         * Uses user as the object under ws_response.
         */
        fun users(jsonResponse: JsonObject, objectContent: String): ArrayList<User>? {
            return users(jsonResponse, objectContent, "user")
        }

        /**
         * objectContentFather names the object under ws_response, and objectContent names the
         * array in it. Each item holds a user object plus optional company and relation objects.
         * The method returns null when the array is absent and an empty list when it is empty.
         */
        fun users(jsonResponse: JsonObject, objectContent: String, objectContentFather: String): ArrayList<User>? {
            val users = ArrayList<User>()
            val data = jsonResponse.getAsJsonObject("ws_response").getAsJsonObject(objectContentFather)
            try {
                if (data.getAsJsonArray(objectContent) != null) {
                    for (objectUser in data.getAsJsonArray(objectContent)) {
                        val itemObjectUser = objectUser.asJsonObject
                        val gson = Gson()
                        val user = gson.fromJson(itemObjectUser.getAsJsonObject("user"), User::class.java)
                        // A data_companysubsidiary object beside the array supplies one company
                        // for the whole list. When its company is set, each user gets a separately
                        // parsed copy of it, and the item's own company is ignored. If
                        // data_companysubsidiary exists but has no company key, get returns null,
                        // isJsonNull throws, and the whole call gives null.
                        user.company_aux = if (data.has("data_companysubsidiary")) {
                            if (data.getAsJsonObject("data_companysubsidiary").get("company").isJsonNull) {
                                null
                            } else {
                                gson.fromJson(data.getAsJsonObject("data_companysubsidiary").get("company"), Company::class.java)
                            }
                        } else {
                            null
                        }
                        // Falls back to the item's own company only when the shared one produced
                        // no value. An absent or JSON null company on the item leaves company_aux
                        // null.
                        user.company_aux = if (user.company_aux != null) {
                            user.company_aux
                        } else {
                            if (itemObjectUser.has("company")) {
                                if (itemObjectUser.get("company").isJsonNull) {
                                    null
                                } else {
                                    gson.fromJson(itemObjectUser.getAsJsonObject("company"), Company::class.java)
                                }
                            } else {
                                null
                            }
                        }
                        // relation_aux follows the same rule: an absent or JSON null relation
                        // gives null, and anything else gives a parsed Relation.
                        user.relation_aux = if (itemObjectUser.has("relation")) {
                            if (itemObjectUser.get("relation").isJsonNull) {
                                null
                            } else {
                                gson.fromJson(itemObjectUser.getAsJsonObject("relation"), Relation::class.java)
                            }
                        } else {
                            null
                        }
                        users.add(user)
                    }
                    return users
                }
            } catch (e: Exception) {
                Log.d("users", "JSONManagerKt: ${e.message}")
            }
            return null
        }

        /**
         * Reads data_phone_recommend under ws_response.data and keeps only each item's user
         * object. Unlike the three-argument users, an absent array gives an empty list, not null,
         * while a failing item gives null.
         */
        fun users(jsonResponse: JsonObject): ArrayList<User>? {
            val users = ArrayList<User>()
            val data = jsonResponse.getAsJsonObject("ws_response").getAsJsonObject("data")
            try {
                if (data.getAsJsonArray("data_phone_recommend") != null) {
                    for (objectUser in data.getAsJsonArray("data_phone_recommend")) {
                        val itemObjectUser = objectUser.asJsonObject
                        val gson = Gson()
                        users.add(gson.fromJson(itemObjectUser.getAsJsonObject("user"), User::class.java))
                    }
                }

            } catch (e: Exception) {
                Log.d("users", "JSONManagerKt: ${e.message}")
                return null
            }
            return users
        }

        /**
         * Applies the same steps and null-versus-empty rules as the three-argument users,
         * including the shared company from data_companysubsidiary and the fallback to the item's
         * company. Only the log tag differs.
         */
        fun getUsersBlocked(jsonResponse: JsonObject, objectContent: String, objectContentFather: String): ArrayList<User>? {
            val users = ArrayList<User>()
            val data = jsonResponse.getAsJsonObject("ws_response").getAsJsonObject(objectContentFather)
            try {
                if (data.getAsJsonArray(objectContent) != null) {
                    for (objectUser in data.getAsJsonArray(objectContent)) {
                        val itemObjectUser = objectUser.asJsonObject
                        val gson = Gson()
                        val user = gson.fromJson(itemObjectUser.getAsJsonObject("user"), User::class.java)
                        user.company_aux = if (data.has("data_companysubsidiary")) {
                            if (data.getAsJsonObject("data_companysubsidiary").get("company").isJsonNull) {
                                null
                            } else {
                                gson.fromJson(data.getAsJsonObject("data_companysubsidiary").get("company"), Company::class.java)
                            }
                        } else {
                            null
                        }
                        user.company_aux = if (user.company_aux != null) {
                            user.company_aux
                        } else {
                            if (itemObjectUser.has("company")) {
                                if (itemObjectUser.get("company").isJsonNull) {
                                    null
                                } else {
                                    gson.fromJson(itemObjectUser.getAsJsonObject("company"), Company::class.java)
                                }
                            } else {
                                null
                            }
                        }
                        user.relation_aux = if (itemObjectUser.has("relation")) {
                            if (itemObjectUser.get("relation").isJsonNull) {
                                null
                            } else {
                                gson.fromJson(itemObjectUser.getAsJsonObject("relation"), Relation::class.java)
                            }
                        } else {
                            null
                        }
                        users.add(user)
                    }
                    return users
                }
            } catch (e: Exception) {
                Log.d("getUsersBlocked", "JSONManagerKt: ${e.message}")
            }
            return null
        }

        /**
         * Drops verticals whose vertical_count_used_zone is the text "0". An entry whose count is
         * missing is kept. Each vertical sits in a vertical object inside its item.
         */
        fun verticals(jsonResponse: JsonObject, objectContent: String, objectContentFather: String): ArrayList<Vertical>? {
            val verticals = ArrayList<Vertical>()
            val data = jsonResponse.getAsJsonObject("ws_response").getAsJsonObject(objectContentFather).getAsJsonArray(objectContent)
            try {
                for (objectVertical in data) {
                    val itemObjectUser = objectVertical.asJsonObject
                    val gson = Gson()
                    val vertical = gson.fromJson(itemObjectUser.getAsJsonObject("vertical"), Vertical::class.java)
                    if (vertical.vertical_count_used_zone != "0") {
                        verticals.add(vertical)
                    }
                }
            } catch (e: Exception) {
                Log.d("verticals", "JSONManagerKt: ${e.message}")
                return null
            }
            return verticals
        }

        /**
         * Maps ws_response.user.data_photos item by item in array order. One failing item makes
         * the result null.
         */
        fun productPhotos(jsonResponse: JsonObject): ArrayList<ProductPhoto>? {
            val productPhotos = ArrayList<ProductPhoto>()
            val data = jsonResponse.getAsJsonObject("ws_response").getAsJsonObject("user").getAsJsonArray("data_photos")
            try {
                for (objectProductPhoto in data) {
                    val itemProductPhoto = objectProductPhoto.asJsonObject
                    val gson = Gson()
                    productPhotos.add(gson.fromJson<ProductPhoto>(itemProductPhoto, ProductPhoto::class.java))
                }
            } catch (e: Exception) {
                Log.d("productPhotos", "JSONManagerKt: ${e.message}")
                return null
            }
            return productPhotos
        }

        /**
         * The path to data_product.product is resolved before the try, so a missing intermediate
         * object throws to the caller. A missing product object reaches Gson as null and comes
         * back as null.
         */
        fun product(jsonResponse: JsonObject): Product? {
            var result: Product? = null
            val data = jsonResponse.getAsJsonObject("ws_response").getAsJsonObject("user").getAsJsonObject("data_product").getAsJsonObject("product")
            try {
                val gson = Gson()
                result = gson.fromJson<Product>(data, Product::class.java)
            } catch (e: Exception) {
                Log.d("product", "JSONManagerKt: ${e.message}")
                return null
            }
            return result
        }

        /**
         * Reads whisperlist.data_bigcompany_children and keeps one Company per item. An item with
         * no bigcompany key gets an empty Company, so on success the list size and order match the
         * array.
         */
        fun bigCompanyCildren(jsonResponse: JsonObject): ArrayList<Company>? {
            val chiildrens = ArrayList<Company>()
            val data = jsonResponse.getAsJsonObject("ws_response").getAsJsonObject("whisperlist").getAsJsonArray("data_bigcompany_children")
            try {
                for (objectChildren in data) {
                    val itemChildren = objectChildren.asJsonObject
                    val gson = Gson()
                    // A bigcompany value of JSON null passes the has check but makes
                    // getAsJsonObject throw, which gives null for the whole list.
                    chiildrens.add(
                            if (itemChildren.has("bigcompany")) {
                                gson.fromJson<Company>(itemChildren.getAsJsonObject("bigcompany"), Company::class.java)
                            } else {
                                Company()
                            }
                    )
                }
            } catch (e: Exception) {
                Log.d("bigCompanyCildren", "JSONManagerKt: ${e.message}")
                return null
            }
            return chiildrens
        }

        /**
         * Starts inside the try, so a missing ws_response, parent object or array gives null
         * instead of throwing. Each item yields a Place, empty when there is no place key, with
         * related records added from sibling keys.
         */
        fun places(jsonResponse: JsonObject, objectContent: String, objectContentFather: String): ArrayList<Place>? {
            val places = ArrayList<Place>()
            try {
                val data = jsonResponse.getAsJsonObject("ws_response").getAsJsonObject(objectContentFather).getAsJsonArray(objectContent)
                for (objectPlace in data) {
                    val itemPlace = objectPlace.asJsonObject
                    val gson = Gson()
                    val place: Place = if (itemPlace.has("place")) {
                        gson.fromJson<Place>(itemPlace.getAsJsonObject("place"), Place::class.java)

                    } else {
                        Place()
                    }
                    // companysubsidiary must be present in every item, as an object or as JSON
                    // null. An absent key makes isJsonNull throw, and the whole list becomes null.
                    place.companysubsidiary = if (itemPlace.get("companysubsidiary").isJsonNull) {
                        null
                    } else {
                        gson.fromJson<Companysubsidiary>(itemPlace.getAsJsonObject("companysubsidiary"), Companysubsidiary::class.java)
                    }
                    // company, bigcompany and user are set only when their key exists. An absent
                    // key keeps whatever the Place already holds from parsing or construction,
                    // while JSON null sets the field to null.
                    if (itemPlace.has("company")) {
                        place.company = if (itemPlace.get("company").isJsonNull) {
                            null
                        } else {
                            gson.fromJson<Company>(itemPlace.getAsJsonObject("company"), Company::class.java)
                        }
                    }

                    if (itemPlace.has("bigcompany")) {
                        place.bigcompany = if (itemPlace.get("bigcompany").isJsonNull) {
                            null
                        } else {
                            gson.fromJson<BigCompany>(itemPlace.getAsJsonObject("bigcompany"), BigCompany::class.java)
                        }
                    }
                    if (itemPlace.has("user")) {
                        place.user = if (itemPlace.get("user").isJsonNull) {
                            null
                        } else {
                            gson.fromJson<User>(itemPlace.getAsJsonObject("user"), User::class.java)
                        }
                    }
                    places.add(place)
                }

            } catch (e: Exception) {
                Log.d("places", "JSONManagerKt: ${e.message}")
                return null
            }

            return places
        }

        /**
         * objectContent names a single object here, not an array, so on success the result holds
         * exactly one Place. The same rules as in places apply, except that no user record is
         * attached.
         */
        fun listPlaces(jsonResponse: JsonObject, objectContent: String, objectContentFather: String): ArrayList<Place>? {
            val places = ArrayList<Place>()
            try {
                val data = jsonResponse.getAsJsonObject("ws_response").getAsJsonObject(objectContentFather).getAsJsonObject(objectContent)
                val gson = Gson()
                val place: Place = if (data.has("place")) {
                    gson.fromJson<Place>(data.getAsJsonObject("place"), Place::class.java)
                } else {
                    Place()
                }
                place.companysubsidiary = if (data.get("companysubsidiary").isJsonNull) {
                    null
                } else {
                    gson.fromJson<Companysubsidiary>(data.getAsJsonObject("companysubsidiary"), Companysubsidiary::class.java)
                }
                if (data.has("company")) {
                    place.company = if (data.get("company").isJsonNull) {
                        null
                    } else {
                        gson.fromJson<Company>(data.getAsJsonObject("company"), Company::class.java)
                    }
                }
                if (data.has("bigcompany")) {
                    place.bigcompany = if (data.get("bigcompany").isJsonNull) {
                        null
                    } else {
                        gson.fromJson<BigCompany>(data.getAsJsonObject("bigcompany"), BigCompany::class.java)
                    }
                }
                places.add(place)

            } catch (e: Exception) {
                Log.d("listPlaces", "JSONManagerKt: ${e.message}")
                return null
            }

            return places
        }

        /**
         * Converts the named object into one DataCity. Any missing level or Gson failure is logged
         * and gives null.
         */
        fun dataCityZone(jsonResponse: JsonObject, objectContent: String, objectContentFather: String): DataCity? {
            try {
                return Gson().fromJson<DataCity>(jsonResponse.getAsJsonObject("ws_response").getAsJsonObject(objectContentFather).getAsJsonObject(objectContent), DataCity::class.java)
            } catch (e: Exception) {
                Log.d("dataCityZone", "JSONManagerKt: ${e.message}")
            }
            return null
        }

        /**
         * Items are read whole as Thematic, with no wrapper key. The lookup sits inside the try,
         * so a missing path gives null.
         */
        fun interactiveThematics(jsonResponse: JsonObject, objectContent: String, objectContentFather: String): ArrayList<Thematic>? {
            val thematics = ArrayList<Thematic>()
            try {
                val data = jsonResponse.getAsJsonObject("ws_response").getAsJsonObject(objectContentFather).getAsJsonArray(objectContent)
                for (objectThematic in data) {
                    val itemThematic = objectThematic.asJsonObject
                    val gson = Gson()
                    thematics.add(gson.fromJson(itemThematic, Thematic::class.java))
                }

            } catch (e: Exception) {
                Log.d("interactiveThematics", "JSONManagerKt: ${e.message}")
                return null
            }

            return thematics
        }

        // From here on the object key comes first and the array key second.
        fun getServices(jsonResponse: JsonObject, objectContent: String, objectContentFather: String): ArrayList<Services>? {
            // Each item maps whole to Services. Any missing level or bad item is logged and gives
            // null.
            val services = ArrayList<Services>()
            try {
                val data = jsonResponse.getAsJsonObject("ws_response").getAsJsonObject(objectContent).getAsJsonArray(objectContentFather)
                for (objectService in data) {
                    val itemService = objectService.asJsonObject
                    val gson = Gson()
                    services.add(gson.fromJson(itemService, Services::class.java))
                }

            } catch (e: Exception) {
                Log.d("getService", "JSONManagerKt: ${e.message}")
                return null
            }

            return services
        }

        /**
         * Reads the service object inside the named object and returns it on its own. A missing
         * service key reaches Gson as null and gives null without a log entry.
         */
        fun getService(jsonResponse: JsonObject, objectContent: String, objectContentFather: String): Services? {
            try {
                val data = jsonResponse.getAsJsonObject("ws_response").getAsJsonObject(objectContent).getAsJsonObject(objectContentFather)
                return Gson().fromJson(data.getAsJsonObject("service"), Services::class.java)

            } catch (e: Exception) {
                Log.d("getService", "JSONManagerKt: ${e.message}")
                return null
            }
        }

        /**
         * Each category parsed here is marked fromCompany = true and click = false, which
         * separates company-level entries from those built by getCompanySubsidiaryCategories. An
         * empty array gives an empty list.
         */
        fun getCompanyServices(jsonResponse: JsonObject, objectContent: String, objectContentFather: String): ArrayList<CompanyCategory>? {
            val services = ArrayList<CompanyCategory>()
            try {
                val data = jsonResponse.getAsJsonObject("ws_response").getAsJsonObject(objectContent).getAsJsonArray(objectContentFather)
                if (data.size() > 0) {
                    for (objectService in data) {
                        val itemService = objectService.asJsonObject
                        val gson = Gson()
                        val category = gson.fromJson<CompanyCategory>(itemService, CompanyCategory::class.java)
                        // click is reset for each entry, overwriting any value Gson may have read
                        // for it.
                        category.click = false
                        category.fromCompany = true
                        services.add(category)
                    }
                }

            } catch (e: Exception) {
                Log.d("getCompanyService", "JSONManagerKt: ${e.message}")
                return null
            }

            return services
        }

        /**
         * Works like getCompanyServices, except that fromCompany is set to false, marking these
         * categories as belonging to a subsidiary.
         */
        fun getCompanySubsidiaryCategories(jsonResponse: JsonObject, objectContent: String, objectContentFather: String): ArrayList<CompanyCategory>? {
            val categories = ArrayList<CompanyCategory>()
            try {
                val data = jsonResponse.getAsJsonObject("ws_response").getAsJsonObject(objectContent).getAsJsonArray(objectContentFather)
                if (data.size() > 0) {
                    for (objectCategory in data) {
                        val itemCategory = objectCategory.asJsonObject
                        val gson = Gson()
                        val category = gson.fromJson<CompanyCategory>(itemCategory, CompanyCategory::class.java)
                        category.click = false
                        category.fromCompany = false
                        categories.add(category)
                    }
                }

            } catch (e: Exception) {
                Log.d("getSubsidiaryCategories", "JSONManagerKt: ${e.message}")
                return null
            }

            return categories
        }

        /**
         * Each item maps whole to a Company and is flagged with isRoute = true. getZones leaves
         * that flag as parsed.
         */
        fun getRoutes(jsonResponse: JsonObject, objectContent: String, objectContentFather: String): ArrayList<Company>? {
            val routes = ArrayList<Company>()
            try {
                val data = jsonResponse.getAsJsonObject("ws_response").getAsJsonObject(objectContent).getAsJsonArray(objectContentFather)
                for (objectCompany in data) {
                    val itemCompany = objectCompany.asJsonObject
                    val gson = Gson()
                    val company = gson.fromJson<Company>(itemCompany, Company::class.java)
                    company.isRoute = true
                    routes.add(company)
                }

            } catch (e: Exception) {
                Log.d("getRoutes", "JSONManagerKt: ${e.message}")
                return null
            }

            return routes
        }

        /**
         * Unlike in getRoutes, each item wraps its data in a company object, and isRoute is not
         * set here.
         */
        fun getZones(jsonResponse: JsonObject, objectContent: String, objectContentFather: String): ArrayList<Company>? {
            val zones = ArrayList<Company>()
            try {
                val data = jsonResponse.getAsJsonObject("ws_response").getAsJsonObject(objectContent).getAsJsonArray(objectContentFather)
                for (objectCompany in data) {
                    val itemPlace = objectCompany.asJsonObject
                    val gson = Gson()
                    val company = gson.fromJson<Company>(itemPlace.getAsJsonObject("company"), Company::class.java)
                    zones.add(company)
                }

            } catch (e: Exception) {
                Log.d("getZones", "JSONManagerKt: ${e.message}")
                return null
            }

            return zones
        }

        /**
         * Items map whole to Road in array order. A missing path or a bad item gives null.
         */
        fun getRoads(jsonResponse: JsonObject, objectContent: String, objectContentFather: String): ArrayList<Road>? {
            val roads = ArrayList<Road>()
            try {
                val data = jsonResponse.getAsJsonObject("ws_response").getAsJsonObject(objectContent).getAsJsonArray(objectContentFather)
                for (objectRoad in data) {
                    val itemRoad = objectRoad.asJsonObject
                    val gson = Gson()
                    roads.add(gson.fromJson<Road>(itemRoad, Road::class.java))
                }

            } catch (e: Exception) {
                Log.d("getRoads", "JSONManagerKt: ${e.message}")
                return null
            }

            return roads
        }

        /**
         * Each station comes from the item's companysubsidiary object, with the sibling relation
         * object attached. An item without companysubsidiary makes the relation assignment throw,
         * and the whole list becomes null.
         */
        fun getStations(jsonResponse: JsonObject, objectContent: String, objectContentFather: String): ArrayList<Companysubsidiary>? {
            val stations = ArrayList<Companysubsidiary>()
            try {
                val data = jsonResponse.getAsJsonObject("ws_response").getAsJsonObject(objectContent).getAsJsonArray(objectContentFather)
                for (objectCompany in data) {
                    val itemCompany = objectCompany.asJsonObject
                    val gson = Gson()
                    val station = gson.fromJson<Companysubsidiary>(itemCompany.getAsJsonObject("companysubsidiary"), Companysubsidiary::class.java)
                    station.relation = gson.fromJson<Relation>(itemCompany.getAsJsonObject("relation"), Relation::class.java)
                    stations.add(station)
                }

            } catch (e: Exception) {
                Log.d("getStations", "JSONManagerKt: ${e.message}")
                return null
            }

            return stations
        }

        /**
         * Gives the next_page_token text. It gives null when the token is absent, when it is JSON
         * null, or when the parent object cannot be found.
         */
        fun nextPageToken(jsonResponse: JsonObject, objectContentFather: String): String? {
            var pageToken: String? = null
            try {
                val data = jsonResponse.getAsJsonObject("ws_response").getAsJsonObject(objectContentFather)
                if (data.has("next_page_token") && !data.get("next_page_token").isJsonNull) {
                    pageToken = data.get("next_page_token").asString
                }

            } catch (e: Exception) {
                Log.d("nextPageToken", "JSONManagerKt: ${e.message}")
            }

            return pageToken
        }

        /**
         * Reads whisperlist.data_zonestock. An absent key gives null directly, and a JSON null
         * value makes getAsJsonObject throw, which also ends as null.
         */
        fun zoneTockall(jsonResponse: JsonObject): ZoneTockAll? {
            var result: ZoneTockAll? = null
            try {
                val data = jsonResponse.getAsJsonObject("ws_response").getAsJsonObject("whisperlist")
                if (data.has("data_zonestock")) {
                    result = Gson().fromJson(data.getAsJsonObject("data_zonestock"), ZoneTockAll::class.java)
                }

            } catch (e: Exception) {
                Log.d("zoneTockall", "JSONManagerKt: ${e.message}")
            }

            return result
        }

        /**
         * Besides returning the zone company, this updates the shared DataManager zona. That
         * update runs after the try, so it happens even when parsing failed, and any failure or
         * absent company sets iszona to false.
         */
        fun zone(jsonResponse: JsonObject): Company? {
            var result: Company? = null
            try {
                val data = jsonResponse.getAsJsonObject("ws_response").getAsJsonObject("whisperlist")
                if (data.has("company")) {
                    result = Gson().fromJson(data.getAsJsonObject("company"), Company::class.java)
                }

            } catch (e: Exception) {
                Log.d("zone", "JSONManagerKt: ${e.message}")
            }

            // Fields are copied one by one from the parsed Company: coordinates, name, distance,
            // rad, the cover and logo URLs, and company_id as gsid. iszona records whether those
            // fields were refreshed on this call.
            val dataManager = DataManager.getInstance()
            val zona = dataManager.zona
            if (result != null) {
                zona.distance = result.distance
                zona.lat = result.company_latitude
                zona.long = result.company_longitude
                zona.name = result.company_name
                zona.rad = result.rad
                zona.upor = result.company_cover_url
                zona.gsid = result.company_id
                zona.logo = result.company_logo_url
                zona.iszona = true
            } else {
                // Only the flag changes here. The other zona fields keep the values from an
                // earlier successful call, so readers need iszona to know whether they are
                // current.
                zona.iszona = false
            }

            return result
        }

        /**
         * Reads user.data_companysubsidiary.companysubsidiary. The path up to
         * data_companysubsidiary is outside the try and throws to the caller when missing.
         */
        fun companysubsidiary(jsonResponse: JsonObject): Companysubsidiary? {
            val data = jsonResponse.getAsJsonObject("ws_response").getAsJsonObject("user").getAsJsonObject("data_companysubsidiary")
            try {
                return Gson().fromJson(data.getAsJsonObject("companysubsidiary"), Companysubsidiary::class.java)
            } catch (e: Exception) {
                Log.d("companysubsidiary", "JSONManagerKt: ${e.message}")
            }

            return null
        }

        /**
         * Each favorite is a user with its company and relation attached, all three read from the
         * same item with no null checks. A JSON null in any of them makes the whole result null.
         */
        fun favoritesCompany(jsonResponse: JsonObject): ArrayList<User>? {
            val favorites = ArrayList<User>()
            val data = jsonResponse.getAsJsonObject("ws_response").getAsJsonObject("udata").getAsJsonArray("data_search_favorite_bigcompany")
            try {
                for (objectUser in data) {
                    val itemObject = objectUser.asJsonObject
                    val gson = Gson()
                    val user = gson.fromJson(itemObject.getAsJsonObject("user"), User::class.java)
                    user.company_aux = gson.fromJson(itemObject.getAsJsonObject("company"), Company::class.java)
                    user.relation_aux = gson.fromJson(itemObject.getAsJsonObject("relation"), Relation::class.java)
                    favorites.add(user)
                }
            } catch (e: Exception) {
                Log.d("favoritesCompany", "JSONManagerKt: ${e.message}")
                return null
            }

            return favorites
        }

        /**
         * Takes the company from user.data_companysubsidiary, the same object that
         * companysubsidiary reads its subsidiary from.
         */
        fun company(jsonResponse: JsonObject): Company? {
            val data = jsonResponse.getAsJsonObject("ws_response").getAsJsonObject("user").getAsJsonObject("data_companysubsidiary")
            try {
                return Gson().fromJson(data.getAsJsonObject("company"), Company::class.java)
            } catch (e: Exception) {
                Log.d("favoritesCompany", "JSONManagerKt: ${e.message}")
                return null
            }
        }

        /**
         * Takes the company from user.data_company.
         */
        fun getCompany(jsonResponse: JsonObject): Company? {
            val data = jsonResponse.getAsJsonObject("ws_response").getAsJsonObject("user").getAsJsonObject("data_company")
            try {
                return Gson().fromJson(data.getAsJsonObject("company"), Company::class.java)
            } catch (e: Exception) {
                Log.d("getCompany", "JSONManagerKt: ${e.message}")
                return null
            }
        }

        fun getCompanyParentSubsidiary(jsonResponse: JsonObject, type: String): Company? {
            val gson = Gson()
            lateinit var wsResponse: JsonObject
            // Type "1" reads data_companysubsidiary, and type "2" reads data_place. Any other
            // value leaves the lateinit variable unset, so reading it in the try throws
            // UninitializedPropertyAccessException, which the catch turns into null; type "3"
            // therefore gives null.
            when (type) {
                "1" -> wsResponse = jsonResponse.getAsJsonObject("ws_response").getAsJsonObject("user").getAsJsonObject("data_companysubsidiary")
                "2" -> wsResponse = jsonResponse.getAsJsonObject("ws_response").getAsJsonObject("user").getAsJsonObject("data_place")
            }
            try {
                return gson.fromJson(wsResponse.getAsJsonObject("company"), Company::class.java)
            } catch (e: Exception) {
                Log.d("parentSubsidiary", "JSONManagerKt: ${e.message}")
            }
            return null
        }

        fun getCompanySubsidiary(jsonResponse: JsonObject, type: String): Companysubsidiary? {
            val gson = Gson()
            val dataParent: JsonObject
            // Unlike getCompanyParentSubsidiary, any type other than "1" reads data_place here, so
            // "2" and "3" give the same result.
            dataParent = when (type) {
                "1" -> jsonResponse.getAsJsonObject("ws_response").getAsJsonObject("user").getAsJsonObject("data_companysubsidiary")
                else -> jsonResponse.getAsJsonObject("ws_response").getAsJsonObject("user").getAsJsonObject("data_place")
            }
            try {
                return gson.fromJson(dataParent.getAsJsonObject("companysubsidiary"), Companysubsidiary::class.java)
            } catch (e: Exception) {
                Log.d("getCompanySubsidiary", "JSONManagerKt: ${e.message}")
            }

            return null
        }

        /**
         * Takes the place object from user.data_place. getBigcompany, and getCompanySubsidiary
         * with a type other than "1", read from the same data_place object.
         */
        fun getDataPlace(jsonResponse: JsonObject): Place? {
            val data = jsonResponse.getAsJsonObject("ws_response").getAsJsonObject("user").getAsJsonObject("data_place")
            try {
                return Gson().fromJson(data.getAsJsonObject("place"), Place::class.java)
            } catch (e: Exception) {
                Log.d("getDataPlace", "JSONManagerKt: ${e.message}")
            }

            return null
        }

        /**
         * A missing bigcompany key inside data_place reaches Gson as null and gives null.
         */
        fun getBigcompany(jsonResponse: JsonObject): BigCompany? {
            val data = jsonResponse.getAsJsonObject("ws_response").getAsJsonObject("user").getAsJsonObject("data_place")
            try {
                return Gson().fromJson(data.getAsJsonObject("bigcompany"), BigCompany::class.java)
            } catch (e: Exception) {
                Log.d("getBigcompany", "JSONManagerKt: ${e.message}")
            }

            return null
        }

        /**
         * Reads data_user.company. A JSON null company throws on getAsJsonObject, and the catch
         * gives null, the same outcome userCompany reaches by checking first.
         */
        fun getUserCompany(jsonResponse: JsonObject): Company? {
            val data = jsonResponse.getAsJsonObject("ws_response").getAsJsonObject("user").getAsJsonObject("data_user")
            try {
                return Gson().fromJson(data.getAsJsonObject("company"), Company::class.java)
            } catch (e: Exception) {
                Log.d("getUserCompany", "JSONManagerKt: ${e.message}")
            }

            return null
        }

        /**
         * data_road is a single object directly under user, not an array as in getRoads.
         */
        fun getRoad(jsonResponse: JsonObject): Road? {
            val data = jsonResponse.getAsJsonObject("ws_response").getAsJsonObject("user")
            try {
                return Gson().fromJson(data.getAsJsonObject("data_road"), Road::class.java)
            } catch (e: Exception) {
                Log.d("getRoad", "JSONManagerKt: ${e.message}")
                return null
            }
        }

        /**
         * The caller's fromCompany value is stamped on each category, while getCompanyServices and
         * getCompanySubsidiaryCategories use a fixed value. click keeps whatever Gson produced.
         */
        fun getCompanyCategories(jsonResponse: JsonObject, fromCompany: Boolean): ArrayList<CompanyCategory>? {
            val categories = ArrayList<CompanyCategory>()
            val data = jsonResponse.getAsJsonObject("ws_response").getAsJsonObject("user").getAsJsonArray("data_categories")
            try {
                for (objectCompanyCategory in data) {
                    val itemCompanyCategory = objectCompanyCategory.asJsonObject
                    val gson = Gson()
                    val category = gson.fromJson<CompanyCategory>(itemCompanyCategory, CompanyCategory::class.java)
                    category.fromCompany = fromCompany
                    categories.add(category)
                }
            } catch (e: Exception) {
                Log.d("getCompanyCategories", "JSONManagerKt: ${e.message}")
                return null
            }

            return categories
        }

        /**
         * Items of data_companysubsidiaries map whole to Companysubsidiary, without the
         * companysubsidiary wrapper or the relation that getStations uses.
         */
        fun getCompanySubsidiaries(jsonResponse: JsonObject): ArrayList<Companysubsidiary>? {
            val stations = ArrayList<Companysubsidiary>()
            val data = jsonResponse.getAsJsonObject("ws_response").getAsJsonObject("user").getAsJsonArray("data_companysubsidiaries")
            try {
                for (objectStation in data) {
                    val itemStation = objectStation.asJsonObject
                    val gson = Gson()
                    stations.add(gson.fromJson<Companysubsidiary>(itemStation, Companysubsidiary::class.java))
                }
            } catch (e: Exception) {
                Log.d("getCompanySubsidiaries", "JSONManagerKt: ${e.message}")
                return null
            }

            return stations
        }

        fun userCompany(jsonResponse: JsonObject): Company? {
            val jsonDataUser = jsonResponse.getAsJsonObject("ws_response").getAsJsonObject("user").getAsJsonObject("data_user")

            try {
                // Checks for JSON null before parsing, so that case gives null directly. An absent
                // company key makes get return null and isJsonNull throw, which the catch also
                // turns into null.
                return if (!jsonDataUser.get("company").isJsonNull) {
                    Gson().fromJson(jsonDataUser.getAsJsonObject("company"), Company::class.java)
                } else {
                    null
                }
            } catch (e: Exception) {
                Log.d("userCompany", "JSONManagerKt: ${e.message}")
            }

            return null
        }

        /**
         * Maps data_companycategory item by item without setting click or fromCompany.
         */
        fun companyCategory(jsonResponse: JsonObject): ArrayList<CompanyCategory>? {
            val companyCategories = ArrayList<CompanyCategory>()
            val jsonCategories = jsonResponse.getAsJsonObject("ws_response").getAsJsonObject("user").getAsJsonArray("data_companycategory")

            try {
                for (observableCompanyCategory in jsonCategories) {
                    val gson = Gson()
                    companyCategories.add(gson.fromJson<CompanyCategory>(observableCompanyCategory.asJsonObject, CompanyCategory::class.java))
                }
            } catch (e: Exception) {
                Log.d("companyCategory", "JSONManagerKt: ${e.message}")
                return null
            }

            return companyCategories
        }


        /**
         * Only the last-position step is guarded by the try. The user and relation reads come
         * first and outside it, so a missing data_user, or a missing user object that Gson returns
         * as null, throws to the caller.
         */
        fun user(jsonResponse: JsonObject): User? {
            val jsonUser = jsonResponse.getAsJsonObject("ws_response").getAsJsonObject("user")
            val jsonUserData = jsonUser.getAsJsonObject("data_user")

            val gson = Gson()
            val user = gson.fromJson(jsonUserData.getAsJsonObject("user"), User::class.java)
            // relation_aux is set from data_user.relation, and an absent relation reaches Gson as
            // null.
            user.relation_aux = gson.fromJson(jsonUserData.getAsJsonObject("relation"), Relation::class.java)

            try {
                // A missing data_location_last makes asJsonObject throw on null, and a non-object
                // value throws too. Both cases are logged, and the user is returned without
                // lastPosition.
                val jsonLastPosition = jsonUser.get("data_location_last").asJsonObject
                // An empty object serializes to "{}"
                if (jsonLastPosition.toString().length <= 2) return user
                // Reached only for a non-empty object, so lastPosition stays unset for {} and is
                // parsed from anything larger.
                user.lastPosition = gson.fromJson(jsonUser.getAsJsonObject("data_location_last"), DataLastPosition::class.java)
            } catch (e: Exception) {
                Log.d("user", "JSONManagerKt: ${e.message}")
            }

            return user
        }

        /**
         * objectParent names the object under ws_response.user that holds the relation. A missing
         * relation key gives null, while a missing objectParent throws before the try.
         */
        fun relation(jsonResponse: JsonObject, objectParent: String): Relation? {
            val jsonUser = jsonResponse.getAsJsonObject("ws_response").getAsJsonObject("user").getAsJsonObject(objectParent)

            try {
                return Gson().fromJson<Relation>(jsonUser.getAsJsonObject("relation"), Relation::class.java)
            } catch (e: Exception) {
                Log.d("relation", "JSONManagerKt: ${e.message}")
            }
            return null
        }
    }
}
