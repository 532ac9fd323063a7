/*
 * Shows the users recommended for chat in a RecyclerView list. The list is filled from a POST to a
 * web service that carries the current user's id and token and a phone-number string. loadInfo
 * parses the JSON reply into User objects, stores them in data and redraws the list. Each row
 * shows a name, a Spanish "last active" label built from a timestamp in seconds, and a profile
 * picture. Tapping a row records the user in UsersRecommendedChat, closes the hosting ChatActivity
 * and opens ChatConversationActivity with that user's details.
 */
package com.renriza.kotlin.adapters

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.gson.JsonParser
import com.koushikdutta.ion.Ion
import com.makeramen.roundedimageview.RoundedImageView
import com.renriza.MyApplication
import com.renriza.R
import com.renriza.customviews.OpenRegularTextView
import com.renriza.customviews.SoinRomanTextView
import com.renriza.decoder.JSONManager
import com.renriza.kotlin.chat.ChatActivity
import com.renriza.kotlin.chat.ChatConversationActivity
import com.renriza.kotlin.singletons.UsersRecommendedChat
import com.renriza.model.User
import com.renriza.singletons.DataUser
import java.util.Calendar
import java.util.Locale

class ContactsAdapter(): RecyclerView.Adapter<ContactsAdapter.ViewHolder>() {

    /**
     * Backing list for the rows. The first non-empty reply replaces its contents, and every later
     * non-empty reply is appended to it.
     */
    private var data: MutableList<User> = mutableListOf()
    /**
     * Both counters start apart (1 and 0). pageAux rises once per non-empty reply, and
     * onBindViewHolder moves page forward only when it has caught up with pageAux.
     */
    private var page = 1
    private var pageAux = 0

    /**
     * Appended as the last URL segment. It stays empty until searchNumbers is called.
     */
    private var numbersPhone = ""

    /**
     * Built on first use from the application context, so the queue does not depend on any
     * activity's lifetime.
     */
    private val queue by lazy { Volley.newRequestQueue(MyApplication.appContext) }

    /**
     * pageAux is not reset here, so a search started after any earlier non-empty reply adds its
     * users to the existing rows instead of replacing them.
     */
    fun searchNumbers(numbers : String){
        numbersPhone = numbers
        loadInfo()
    }

    fun loadInfo() {
        // The user id and token are read from DataUser each time, so a call always uses the
        // current session values.
        val urlBasket = "https://api.example/ws/index.php/service/ws/ws_id/134/uid/" + DataUser.instance.userId + "/vrs/2/token/" +DataUser.instance.token+ "/data_phone_recommend/1/number_phone/"+numbersPhone

        // One request queue is shared by every call.
        val postBasketRequest = StringRequest(Request.Method.POST, urlBasket,
                Response.Listener { response ->

                    val parse = JsonParser()
                    // The reply must be a JSON object, because asJsonObject throws for any other
                    // JSON type.
                    val json_data = parse.parse(response)

                    //Cargamos los nuevos Usuarios del WS
                    val array = JSONManager.users(json_data.asJsonObject)

                    // An empty result changes nothing: the rows, pageAux and the view all stay as
                    // they were.
                    if (array!!.count() > 0) {

                        pageAux += 1

                        // Only the very first non-empty reply clears data, which removes whatever
                        // was shown before it.
                        if (pageAux == 1) {
                            data.clear()
                        }

                        data.addAll(array)

                        // Refreshes every row, since the list may have been both cleared and
                        // extended.
                        notifyDataSetChanged()
                    }
                },
                Response.ErrorListener { error ->
                })

        queue.add(postBasketRequest)
        // Each try times out after 9000 ms, with one retry that uses Volley's default backoff
        // multiplier.
        postBasketRequest.retryPolicy = DefaultRetryPolicy(
                9000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.user_service_chat_obj, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindFeedModel(data.get(position))

        // Binding the last row advances page only when it equals pageAux. For example, after the
        // first reply page 1 becomes 2, and it stays at 2 until another non-empty reply raises
        // pageAux to 2.
        if(position == (itemCount - 1)) {
            if (page == pageAux) {
                page++
            }
        }
    }

    override fun getItemCount(): Int {
        return data.count()
    }

    /**
     * Declared inner so clicks can look up the tapped User in the adapter's data.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        override fun onClick(view: View?) {
            // adapterPosition gives the row's current index, which is still valid after the list
            // changes.
            val user : User = data.get(adapterPosition)

            openChat(user, view)
        }

        fun bindFeedModel(model: User) {
            itemView.setOnClickListener(this)

            val name = itemView.findViewById<View>(R.id.name) as SoinRomanTextView
            name?.text = model?.user_name_privacity?.toString()

            val nickname = itemView.findViewById<View>(R.id.nickname) as OpenRegularTextView
            // user_conection holds a connection time in seconds, and it is turned into a label
            // here.
            nickname?.text = conectionConvert(model?.user_conection!!)

            val image = itemView.findViewById<View>(R.id.image) as RoundedImageView
            // Ion loads the picture asynchronously and sets it on the view when it arrives.
            Ion.with(MyApplication.appContext).load(model.user_image_profile_url).withBitmap().intoImageView(image)
        }

        /**
         * Takes dates as dd-MM-yyyy and times as HH:mm. It returns an empty string when no case
         * matches, for example when the user's time is later than now on the same day.
         */
        private fun compareToDate(currentDate : String, currentTime: String, userDate: String, userTime: String ) : String{
            //Empezamos con las horas
            if (currentDate.equals(userDate) && currentTime.equals(userTime)) {
                return "Ahora activo"

                //Compare to Minutes and Hours
            } else if (currentDate.equals(userDate) && !currentTime.equals(userTime)) {
                // Hours and minutes are split at the colon and read as integers.
                val userHour = Integer.parseInt(userTime.substring(0,userTime.indexOf(":")))
                val userMinutes = Integer.parseInt(userTime.substring(userTime.indexOf(":") +1,userTime.length))
                val currentHour = Integer.parseInt(currentTime.substring(0,currentTime.indexOf(":")))
                val currentMinutes = Integer.parseInt(currentTime.substring(currentTime.indexOf(":")+1,currentTime.length))

                // Same hour: the minute difference is reported, e.g. 10:20 against 10:05 gives 15.
                if(currentHour == userHour && currentMinutes > userMinutes) {
                    val difMinuts = (currentMinutes - userMinutes)
                    return ("Activo hace $difMinuts minutos.");

                } else if(currentHour > userHour) {

                    val difHours = (currentHour - userHour)

                    if(difHours == 1) {
                        // Within one hour across the boundary, minutes are counted instead. For
                        // example, 10:05 against 09:50 gives 65 - 50 = 15 minutes; a gap of 60 or
                        // more is shown as one hour.
                        val difMinuts = ((currentMinutes + 60) - userMinutes)
                        if (difMinuts < 60) {
                            return ("Activo hace $difMinuts minutos.");
                        } else {
                            return ("Activo hace 1 hora.");
                        }
                    }else if(difHours < 24) {
                        // Gaps of 2 hours or more are shown as whole hours, ignoring minutes:
                        // 14:10 against 11:50 gives 3.
                        return ("Activo hace $difHours horas.");
                    } else {
                        return ("Activo hace un día.");
                    }
                }

                //Compare Days, Month and Years
            } else if (!currentDate.equals(userDate)) {
                // Day, month and year are the parts before the first dash, between the two dashes,
                // and after the last dash.
                val userDay = Integer.parseInt(userDate.substring(0,userDate.indexOf("-")))
                val userMonth = Integer.parseInt(userDate.substring(userDate.indexOf("-") + 1,userDate.lastIndexOf("-")))
                val userYear = Integer.parseInt(userDate.substring(userDate.lastIndexOf("-") + 1,userDate.length))

                val currentDay = Integer.parseInt(currentDate.substring(0,currentDate.indexOf("-")))
                val currentMonth = Integer.parseInt(currentDate.substring(currentDate.indexOf("-") + 1,currentDate.lastIndexOf("-")))
                val currentYear = Integer.parseInt(currentDate.substring(currentDate.lastIndexOf("-") + 1,currentDate.length))

                if(currentYear == userYear && currentMonth == userMonth && currentDay > userDay) {

                    val difDays = (currentDay - userDay)

                    if(difDays == 1) {
                        return ("Activo hace 1 día.");
                    }else {
                        return ("Activo hace $difDays días.");
                    }

                } else if (currentYear == userYear && currentMonth > userMonth) {
                    var difMonths = (currentMonth - userMonth)

                    if (difMonths == 1){

                        // Add the length of the previous month to count the days
                        when (currentMonth) {
                            // The number of days in the previous month is added to the current
                            // day. For example, day 5 of month 4 against day 20 of month 3 gives 5
                            // + 31 - 20 = 16 days.
                            1,2,4,6,8,9,11 -> {difMonths = (currentDay+31) - userDay}
                            5,7,10,12 -> {difMonths = currentDay + 30 - userDay}
                            3 -> {
                                // March follows February, which has 29 days in Gregorian leap
                                // years and 28 otherwise.
                                difMonths = if(currentYear%4==0 && currentYear%100!=0 || currentYear%400==0){(currentDay+29) - userDay}else {(currentDay+28) - userDay}
                            }
                        }

                        if(difMonths >= 30) {
                            return ("Activo hace un mes")
                        }else {
                            return ("Activo hace $difMonths días.")
                        }

                    } else if (difMonths == 1){
                        return ("Activo hace 1 mes.");
                    } else {
                        // Months two or more apart within the same year are reported as a plain
                        // month difference.
                        return ("Activo hace $difMonths meses.");
                    }

                } else if (currentYear > userYear) {

                    // Years that differ by more than one always give the same coarse label.
                    if((currentYear-userYear) > 1){
                        return ("Activo hace más de un año.");
                    }else {
                        // For consecutive years, 12 is added to the current month. For example,
                        // month 2 against month 11 gives 3 months, and only December to January
                        // gives 1.
                        val difMonths = ((currentMonth + 12) - userMonth)
                        if (difMonths == 1) {
                            // December has 31 days
                            val difDays = (currentDay + 31) - userDay
                            return if (difDays >= 30) "Activo hace un mes" else "Activo hace $difDays días."
                        }
                        // 12 or more means the same month or a later one of the previous year,
                        // e.g. month 5 against month 3 gives 14.
                        if (difMonths >= 12) {
                            return ("Activo hace un año.");
                        }else {
                            return ("Activo hace $difMonths meses.");
                        }
                    }
                }
            }
            return ""
        }

        private fun conectionConvert(secondsConnection: String): String{

            val today = Calendar.getInstance()
            val time = today.getTime()
            // Now and the user's time are formatted with the same patterns, so compareToDate can
            // test equality on the strings.
            val currentDate = DateFormat.format("dd-MM-yyyy", time).toString()
            val currentTime = DateFormat.format("HH:mm", time).toString()

            val calendar = Calendar.getInstance(Locale.ENGLISH)
            // The value is read as whole seconds and multiplied by 1000 for milliseconds; text
            // that is not a number makes toLong throw.
            calendar.setTimeInMillis(secondsConnection.toLong()*1000)
            val userDate = DateFormat.format("dd-MM-yyyy", calendar).toString()
            val userTime = DateFormat.format("HH:mm", calendar).toString()

            return compareToDate(currentDate, currentTime, userDate, userTime)
        }

        /**
         * The view's context must be a ChatActivity, or the cast throws. That activity is finished
         * before the conversation screen is started from the same context.
         */
        private fun openChat(user: User, view: View?){
            //Add User to the UsersRecommendedChat
            UsersRecommendedChat.addUser(user)

            (view?.context as ChatActivity).finish()
            val intent = Intent(view.context, ChatConversationActivity::class.java)
            intent.putExtra("user_id",user.user_id)
            intent.putExtra("name", user.user_name_privacity)
            intent.putExtra("image", user.user_image_profile_url)
            //Company
            if(user.company_aux != null) {
                // The company extras are added only when the user has a company_aux.
                intent.putExtra("company", user.company_aux.company_name)
                intent.putExtra("image_company", user.company_aux.company_picture_url)
            }
            view.getContext()?.startActivity(intent)
        }
    }
}
