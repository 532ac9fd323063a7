/*
 * Shows the chat screen as a three-page pager: page 0 lists device contacts through
 * ChatContactsFragment, and pages 1 and 2 list conversations through ChatMessagesFragment. The
 * tabs show icons only, and a shared bottom navigation bar sits below. onCreate wires the pager,
 * the tabs and the click handlers, then moves to page 1. Each page selection recolours the tabs
 * and calls positionReload, which fetches that page's fragment from the adapter and asks it to
 * reload. Bottom-bar clicks open the other main screens, and static onBackFrom/onBackGoHome
 * strings decide which screens finish on the way home. onResume and onDestroy publish and clear
 * this instance in ChatDataInstance.chatActivityVisible.
 */
package com.renriza.kotlin.chat

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Fragment
import android.app.FragmentManager
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.provider.ContactsContract
import android.support.design.widget.TabLayout
import android.support.v13.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.AppCompatImageView
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SearchView
import android.widget.TextView

import com.renriza.MainActivity
import com.renriza.MyApplication
import com.renriza.R
import com.renriza.activitys.ActivitiesActivity
import com.renriza.activitys.MainProfileActivity
import com.renriza.activitys.PostTockActivity2
import com.renriza.customviews.SoinRomanTextView
import com.renriza.kotlin.discover.DiscoverActivity
import com.renriza.kotlin.fragment.chat.ChatContactsFragment
import com.renriza.kotlin.fragment.chat.ChatMessagesFragment
import com.renriza.kotlin.singletons.ChatDataInstance
import com.renriza.singletons.DataUser

/**
 * The activity is its own click listener, so every view registered in onCreate is handled in
 * onClick by its view id.
 */
class ChatActivity : Activity(),View.OnClickListener {
    override fun onClick(view: View?) {
        when(view?.id) {
            R.id.back -> finish()
            R.id.add -> {
                // pos is nullable, so a null pager fails the comparison with 0 and takes the else
                // branch. On page 0 the add button only jumps to page 1. On pages 1 and 2 it
                // starts FindUserToInitChatActivity.
                val pos=mViewPager?.currentItem
                if(pos==0) {
                    mViewPager?.currentItem = 1
                }else {
                    val intent = Intent(view.context, FindUserToInitChatActivity::class.java)
                    view.context?.startActivity(intent)
                }
            }
            R.id.container_find -> {
                // onBackFrom is set to "chat" before startActivity, so the value is already in
                // place when the new activity runs.
                DiscoverActivity.onBackFrom = "chat"
                startActivity(Intent(this@ChatActivity, DiscoverActivity ::class.java))
            }
            R.id.container_activity -> {
                ActivitiesActivity.onBackFrom = "chat"
                startActivity(Intent(this,ActivitiesActivity::class.java))
            }
            R.id.container_profile -> {
                val intent = Intent(this,MainProfileActivity::class.java)
                // The extras carry profileType 0 and DataUser.instance.userId, so the profile
                // opened is the one for that id.
                intent.putExtra("profileType",0)
                intent.putExtra("idProfileUser",DataUser.instance.userId)
                MainProfileActivity.onBackFrom="chat"
                startActivity(intent)
            }
            R.id.container_home -> {
                // onBackHome flags the screen named by onBackFrom before this one finishes.
                onBackHome()
                finish()
            }
            R.id.post -> {
                MainActivity.getFollowings()
                startActivity(Intent(this, PostTockActivity2::class.java))
            }
            else -> {}
        }
    }

    /**
     * Loaded in onCreate before setIcon runs. setIcon applies this font to the tab labels, and
     * reading it earlier would throw on the lateinit access.
     */
    private lateinit var customFont: Typeface
    private var tabLayout: TabLayout? = null

    /**
     * Each tab gets its own inflated view and label from setIcon. onPageSelected recolours these
     * labels, so setIcon must run before the first page change.
     */
    private lateinit var  tabIcon:TextView
    private lateinit var  tabView:View
    private lateinit var  tabIcon1:TextView
    private lateinit var  tabView1:View
    private lateinit var  tabIcon2:TextView
    private lateinit var  tabView2:View
    private lateinit var addConversation:TextView

    private lateinit var backView:TextView
    private var searchView:SearchView?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        mSectionsPagerAdapter = SectionsPagerAdapter(fragmentManager)
        mViewPager = findViewById<ViewPager>(R.id.container)
        mViewPager!!.adapter = mSectionsPagerAdapter

        // The adapter is attached before setupWithViewPager, so the TabLayout creates one tab per
        // page (getCount is 3). setIcon's non-null assertions depend on tabs 0 to 2 existing.
        tabLayout = findViewById<TabLayout>(R.id.tabs)
        tabLayout?.setupWithViewPager(mViewPager)

        customFont = Typeface.createFromAsset(MyApplication.appContext.assets, "icomoon.ttf")

        // homeBottomBar lives in the companion, and this assignment is the view that
        // onPageSelected animates.
        homeBottomBar = findViewById(R.id.home_bottom_bar)
        setIcon()


        backView=findViewById(R.id.back)
        backView.setOnClickListener(this)

        addConversation=findViewById(R.id.add)
        addConversation.setOnClickListener(this)


        val myfind= findViewById<TextView>(R.id.my_find)
        findViewById<RelativeLayout>(R.id.container_find).setOnClickListener(this)


        val myactivity= findViewById<TextView>(R.id.my_activity)
        findViewById<RelativeLayout>(R.id.container_activity).setOnClickListener(this)

        val myprofile= findViewById<TextView>(R.id.my_profile)
        findViewById<RelativeLayout>(R.id.container_profile).setOnClickListener(this)

        val myhome= findViewById<TextView>(R.id.my_home)
        findViewById<RelativeLayout>(R.id.container_home).setOnClickListener(this)


        findViewById<AppCompatImageView>(R.id.post).setOnClickListener(this)

        // Each label gets the icon font before its character, so the text is drawn from
        // icomoon.ttf. The back and add labels below are set up the same way.
        myhome.typeface=customFont
        myhome.text="\uE900"

        myfind.typeface=customFont
        myfind.text="\uE906"

        myactivity.typeface=customFont
        myactivity.text="\uE901"

        myprofile.typeface=customFont
        myprofile.text="\uE903"

        backView.typeface=customFont
        backView.text="\uE9F7"

        addConversation.typeface=customFont
        addConversation.text="\uE9E0"


        searchView?.setOnCloseListener{
            mViewPager?.currentItem=1
            false
        }


        searchView?.isIconified=false
        mViewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                when(position) {
                    0 -> {

                        // Every case shows the bar again when isVisibleHomeBar is false, sliding
                        // it to translationY 0 with full alpha over 500 ms. The flag is then set,
                        // so later selections skip the animation. The selected tab's label turns
                        // #1cabe2 and the other two turn #4A5B71.
                        if (!isVisibleHomeBar) {
                            val animator = homeBottomBar.animate().translationY(0f).alpha(1.0f)
                            animator.duration = 500
                            isVisibleHomeBar = true
                        }

                        tabIcon.setTextColor(Color.parseColor("#1cabe2"))
                        tabIcon1.setTextColor(Color.parseColor("#4A5B71"))
                        tabIcon2.setTextColor(Color.parseColor("#4A5B71"))
                    }
                    1 -> {

                        if (!isVisibleHomeBar) {
                            val animator = homeBottomBar.animate().translationY(0f).alpha(1.0f)
                            animator.duration = 500
                            isVisibleHomeBar = true
                        }
                        tabIcon.setTextColor(Color.parseColor("#4A5B71"))
                        tabIcon1.setTextColor(Color.parseColor("#1cabe2"))
                        tabIcon2.setTextColor(Color.parseColor("#4A5B71"))
                    }
                    2 -> {
                        if (!isVisibleHomeBar) {
                            val animator = homeBottomBar.animate().translationY(0f).alpha(1.0f)
                            animator.duration = 500
                            isVisibleHomeBar = true
                        }

                        tabIcon.setTextColor(Color.parseColor("#4A5B71"))
                        tabIcon1.setTextColor(Color.parseColor("#4A5B71"))
                        tabIcon2.setTextColor(Color.parseColor("#1cabe2"))
                    }
                    else -> {
                    }
                }
                // positionReload runs for every selected position, including values outside 0..2
                // that skip the recolouring.
                positionReload(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        // Page 1 is the starting page. The listener is already registered, so moving from 0 to 1
        // runs onPageSelected, which colours tab 1 and loads messages through positionReload(1).
        mViewPager?.currentItem=1
    }

    /**
     * Reads every phone-number row from the contacts provider and strips everything except ASCII
     * digits and letters, keeping results of at least 10 characters. For example, "+1 (555)
     * 123-4567" becomes "15551234567" (11 characters) and is kept, while "555-1234" fails the
     * first length check. Each number appears once, placed where its last row was read.
     */
    @SuppressLint("Recycle")

    private fun getNumbersContacts():MutableList<String>{
        var PhoneNumber=""
        val listPhoneNumbers:MutableList<String> = mutableListOf()

        val PROJECTION_PHONE_NUMBERS= arrayOf(ContactsContract.Data._ID, ContactsContract.CommonDataKinds.Phone.NUMBER)
        // The selection keeps rows whose MIME type is the phone item type and whose number is not
        // null. The projection puts the number at column 1.
        val curPhones = contentResolver.query(ContactsContract.Data.CONTENT_URI,
                PROJECTION_PHONE_NUMBERS,
                ContactsContract.Data.MIMETYPE+"= '"+ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE+"' AND "+
                        ContactsContract.CommonDataKinds.Phone.NUMBER+" IS NOT NULL",
                null,
                null)
        while (curPhones.moveToNext()) {
            PhoneNumber=curPhones.getString(1)
            // Length is checked on the raw text and again after stripping, because separators
            // count toward the first check. "555 123 456" has 11 characters but only 9 remain, so
            // it is dropped.
            if(PhoneNumber.length>=10){
                // keep only digits and letters of the number
                var first = PhoneNumber.replace(Regex("[^\\dA-Za-z]"),"");

                if(first.length>=10){
                    // drop an earlier copy so each number is listed once
                    if(listPhoneNumbers.size>0){
                        // Every add first removes any equal entry, so the list never holds two
                        // copies. Skipping the element after a removal therefore cannot miss a
                        // duplicate, and a repeated number moves to the end.
                        var i = 0
                        while(i<listPhoneNumbers.size){
                            if(listPhoneNumbers.get(i)==first){
                                listPhoneNumbers.removeAt(i)
                            }
                            i++
                        }
                    }
                    listPhoneNumbers.add(first)
                }
            }

        }
        curPhones.close()
        return listPhoneNumbers
    }

    /**
     * Builds a custom view for each of the three tabs from custom_tab_layout, giving its tab_icon
     * label the icon font and a character. tabLayout must already hold tabs 0 to 2, because the !!
     * after getTabAt throws otherwise.
     */
    private fun setIcon() {
        tabView = View.inflate(MyApplication.appContext, R.layout.custom_tab_layout, null)
        tabIcon = tabView.findViewById(R.id.tab_icon)
        tabIcon.typeface=customFont


        tabView1 = View.inflate(MyApplication.appContext, R.layout.custom_tab_layout, null)
        tabIcon1 = tabView1.findViewById(R.id.tab_icon)
        tabIcon1.typeface=customFont


        tabView2 = View.inflate(MyApplication.appContext, R.layout.custom_tab_layout, null)
        tabIcon2 = tabView2.findViewById(R.id.tab_icon)
        tabIcon2.typeface=customFont




        tabIcon.text = "\uE903"
        tabLayout?.getTabAt(0)!!.setCustomView(tabView)

        tabIcon1.text = "\uE902"
        tabLayout?.getTabAt(1)!!.setCustomView(tabView1)

        tabIcon2.text = "\uea0d"
        tabLayout?.getTabAt(2)!!.setCustomView(tabView2)
    }

    /**
     * Gets the fragment for position through the adapter's instantiateItem, which for a
     * FragmentPagerAdapter returns the fragment already added there or creates one with getItem.
     * Any non-zero position is cast to ChatMessagesFragment and reloads messages, matching pages 1
     * and 2. Position 0 is cast to ChatContactsFragment and receives a fresh read from
     * getNumbersContacts. chatLabel switches between the chats and contacts strings to match.
     */
    fun positionReload(position: Int){
        if(position!=0){
            ((mViewPager?.adapter?.instantiateItem(mViewPager!!, position)) as ChatMessagesFragment).findMessages()
            val chatLabel = findViewById<SoinRomanTextView>(R.id.chatLabel)
            chatLabel.text=resources.getText(R.string.chats)
        }else{
            ((mViewPager?.adapter?.instantiateItem(mViewPager!!, position)) as ChatContactsFragment).findContacts(getNumbersContacts())
            val chatLabel = findViewById<SoinRomanTextView>(R.id.chatLabel)
            chatLabel.text=resources.getText(R.string.contacts)
        }
    }

    /**
     * Supplies the three pages: position 0 is a ChatContactsFragment, and positions 1 and 2 are
     * separate ChatMessagesFragment instances. Each is created with newInstance(position + 1), so
     * page 2 receives 3.
     */
    inner class SectionsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            when(position) {
                0 -> {
                    return ChatContactsFragment.newInstance(position + 1)
              }
                1 -> {
                    return ChatMessagesFragment.newInstance(position + 1)
                  }
                2 -> {
                    return ChatMessagesFragment.newInstance(position + 1)
               }
                else ->{
                    return ChatContactsFragment.newInstance(position + 1)
                  }
                }
        }

        override fun getCount(): Int {
            return 3
        }

        /**
         * Titles are empty for the three pages because the tabs show the icon views from setIcon.
         * Any other position gets null.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            when (position) {
                0 -> return ""
                1 -> return ""
                2 -> return ""
            }
            return null
        }
    }



    private var mSectionsPagerAdapter: SectionsPagerAdapter? = null
    var mViewPager: ViewPager? = null
    /**
     * Translates onBackFrom into setting the matching activity's onBackGoHome to "1". For "" or
     * any other value nothing is set. It runs before finish, both from the home button and from
     * onRestart.
     */
    private fun onBackHome(){
        when(onBackFrom){
            "discover" ->  DiscoverActivity.onBackGoHome = "1"
            "activities" ->  ActivitiesActivity.onBackGoHome = "1"
            "profile" ->  MainProfileActivity.onBackGoHome = "1"


        }
    }
    /**
     * This state is static, shared by every ChatActivity instance, and other screens can set it
     * through the two setters. homeBottomBar and isVisibleHomeBar keep the bar's view and its
     * shown state across page changes.
     */
    companion object {
        lateinit var homeBottomBar:LinearLayout
        var isVisibleHomeBar:Boolean=false
        private var onBackFrom=""
        private var onBackGoHome=""
        fun setOnBackFrom(page:String){
            onBackFrom=page
        }
        fun setOnBackGoHome(page:String){
            onBackGoHome=page
        }
    }
    /**
     * When another screen has set onBackGoHome to "1", returning here passes the request on
     * through onBackHome and finishes at once instead of showing chat again.
     */
    override fun onRestart() {
        super.onRestart()
        if(onBackGoHome=="1"){
            onBackHome()
            finish()
        }

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_chat, menu)
        return true
    }

    /**
     * action_settings is consumed without doing anything, and other items fall through to the
     * default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_settings) {
            return true
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * Cleared here but set in onResume, so chatActivityVisible keeps pointing at this instance
     * while it is paused or stopped.
     */
    override fun onDestroy() {
        super.onDestroy()
        ChatDataInstance.chatActivityVisible = null
    }
    override fun onPause() {
        super.onPause()
        val intent = getIntent()
        val data = intent.getDataString()
        searchView?.setQuery(data, false)
        searchView?.clearFocus()


    }

    override fun onResume() {
        super.onResume();
        // On a messages page (not page 0), the refresh is posted to this thread's looper with a 50
        // ms delay, so it runs after onResume returns. It fetches the current fragment the same
        // way positionReload does, loads new messages with false and scrolls the list to position
        // 0.
        if((mViewPager?.currentItem as Int)!=0){
            val handler = Handler()
            handler.postDelayed(Runnable {

                val adapter = (mViewPager?.adapter?.instantiateItem(mViewPager!!, mViewPager?.currentItem as Int)) as ChatMessagesFragment

               adapter.getAdapter()?.loadnewmessages(false)
               adapter.recycler?.layoutManager?.scrollToPosition(0)
         }, 50)
        }
        ChatDataInstance.chatActivityVisible = this

    }
}
