/*
 * Lets the user pick followed users to receive a private post and then sends it. The list shows
 * the followings held by the DataUser singleton through PostPrivateUsersAdapter, loads further
 * pages when scrolled to the bottom, and swaps to server-side search results while text is typed.
 * Paging is driven by the shared loading flag and Page counter, and the followings list in
 * DataUser is replaced or mutated in place by each request. Sending collects the selected users
 * from the static itemUsers table and starts MainActivity with the post data kept in static fields
 * of PostOptionsActivity and PostTimeFragment.
 */
package com.renriza.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.renriza.MainActivity;
import com.renriza.MyApplication;
import com.renriza.R;
import com.renriza.activitys.PostOptionsActivity;
import com.renriza.adapters.PostPrivateUsersAdapter;
import com.renriza.customviews.SoinRomanEditText;
import com.renriza.customviews.SoinRomanTextView;
import com.renriza.decoder.JSONManager;
import com.renriza.model.User;
import com.renriza.singletons.DataUser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Objects;

/**
 * A simple {@link Fragment} subclass.
 */
public class PostPrivateFragment extends Fragment implements View.OnClickListener{

    private RecyclerView userPrivateList;

    private RelativeLayout searchButton,closeButton,searchContent;

    private SoinRomanTextView titlePrivate;
    private SoinRomanEditText searchField;

    /**
     * These static fields are shared with other classes; itemUsers is the table whose selected
     * entries become the recipients on send.
     */
    public static ArrayList<User> listUsers;
    public static Hashtable<String, User> itemUsers = new Hashtable<>();
    public static RelativeLayout sendPrivate;
    public static ArrayList<User> privateList;

    public LinearLayoutManager llm;
    /**
     * Scratch values for the bottom-of-list check in the scroll listeners.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * Lets only one page request run at a time: cleared when a request starts and set back when it
     * completes.
     */
    private boolean loading = true;

    PostPrivateUsersAdapter userAdapter;
    /**
     * Next page number to request; it starts at 2 and is reset to 2 whenever the full list is
     * reloaded through getFollowings, which sends no page parameter.
     */
    int Page = 2;

    ArrayList<User> temp = new ArrayList<>();

    public PostPrivateFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so Page and loading survive while the
        // view is rebuilt here.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.activity_post_private, container, false);

        Typeface font = Typeface.createFromAsset(MyApplication.Companion.getAppContext().getAssets(), "icomoon.ttf");
        TextView backIcon = (TextView) rootView.findViewById(R.id.back_icon);

        backIcon.setTypeface(font);
        // A private-use code point drawn by the icon font loaded above, not readable text.
        backIcon.setText("\ue9f7");

        // Both static lists are recreated on each view creation.
        listUsers = new ArrayList<>();
        privateList = new ArrayList<>();

        userPrivateList = (RecyclerView) rootView.findViewById(R.id.user_private_list);
        searchButton = (RelativeLayout)rootView.findViewById(R.id.private_button_search);
        closeButton = (RelativeLayout)rootView.findViewById(R.id.private_button_close);
        searchContent = (RelativeLayout)rootView.findViewById(R.id.private_search_content);

        titlePrivate = (SoinRomanTextView)rootView.findViewById(R.id.private_title);

        searchField = (SoinRomanEditText)rootView.findViewById(R.id.private_search_edit_text);

        sendPrivate = rootView.findViewById(R.id.send_tock_private);

        sendPrivate.setOnClickListener(this);

        searchButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // Builds the adapter and attaches its own scroll listener before the layout manager below
        // replaces the one set there.
        printPrivateUsers();

        llm = new LinearLayoutManager(getActivity());
        userPrivateList.setLayoutManager(llm);

        // A second scroll listener on the same list; whichever runs first clears loading, so
        // reaching the bottom starts a single getUsers call. A later printPrivateUsers call
        // removes both and adds one.
        userPrivateList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv , int dx, int dy) {
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = llm.getChildCount();
                    totalItemCount = llm.getItemCount();
                    pastVisiblesItems = llm.findFirstVisibleItemPosition();

                    if (loading) {
                        // Worked case: with 10 items, the first visible at position 4 and 6 on
                        // screen, 6 + 4 >= 10, so the next page is requested.
                        if ( (visibleItemCount + pastVisiblesItems) >= totalItemCount)
                        {
                            loading = false;
                            getUsers();
                        }
                    }
                }
            }
        });

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Each edit either reloads the full followings list when the field becomes empty,
                // resetting Page to 2, or sends a new search request for the current text.
                if(s.toString().length() == 0){
                    getFollowings();
                    Page=2;
                }else{
                    filter(s.toString());
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return rootView;
    }

    /**
     * Searches the followings on the server and replaces the displayed list with the matches; no
     * page parameter is sent, so only the first result set is shown.
     */
    void filter(String text){

        byte[] q = text.getBytes(StandardCharsets.UTF_8);

        // The query is sent Base64 encoded: with Base64.DEFAULT, "ana" becomes "YW5h" followed by
        // a newline.
        String like = Base64.encodeToString(q, Base64.DEFAULT);

        String[] dataUser = {"user_id", DataUser.Companion.getInstance().getUserId()};
        String[] dataDownload = {"data_followers","1"};

        Ion.with(this)
                .load("https://service.example/ws/index.php/service/ws/ws_id/111")
                .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                .setBodyParameter("vrs", "2")
                .setBodyParameter(dataUser[0], dataUser[1])
                .setBodyParameter(dataDownload[0], dataDownload[1])
                .setBodyParameter("like", like)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                        // The list from getUserFollowings is cleared and the empty state shown
                        // before the results are appended and shown again, so stale entries
                        // disappear even if the new result set is empty. On error the current list
                        // is left as it was.
                        if(e == null) {
                            temp = DataUser.Companion.getInstance().getUserFollowings();
                            DataUser.Companion.getInstance().getUserFollowings().clear();
                            userAdapter.Refresh(DataUser.Companion.getInstance().getUserFollowings());
                            DataUser.Companion.getInstance().getUserFollowings().addAll(Objects.requireNonNull(JSONManager.Companion.users(result, "data_followers")));
                            userAdapter.Refresh(DataUser.Companion.getInstance().getUserFollowings());
                        }else{
                            e.printStackTrace();
                        }
                    }
                });

    }




    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Leaves search mode and reloads the full followings list from the first page; the
            // typed text stays in the field.
            case R.id.private_button_close:
                titlePrivate.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.VISIBLE);
                searchContent.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
                Page = 2;
                getFollowings();
            break;
            // Enters search mode; the search button is made INVISIBLE rather than GONE, so it
            // keeps its space in the layout.
            case R.id.private_button_search:
                titlePrivate.setVisibility(View.GONE);
                searchButton.setVisibility(View.INVISIBLE);
                searchContent.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.VISIBLE);
            break;
            case R.id.send_tock_private:

                // Recipients come from the static itemUsers table rather than the adapter's list,
                // so users selected before a search or reload are still included. Hashtable order
                // is not fixed, so the id order in the string can vary.
                List<Object> arrayList = new ArrayList<>(PostPrivateFragment.itemUsers.values());

                String users = "";

                for(Object u : arrayList){
                    if(((User)u).isSelected()){
                        users = users + ((User)u).user_id + ",";
                    }
                }

                // Drops the trailing comma: selected ids 5 and 9 give "5,9," and then "5,9".
                users = users.substring(0, users.length() - 1);

                // Set before starting MainActivity so it knows to reload.
                MainActivity.reload = true;

                Intent i = new Intent(getActivity(), MainActivity.class);
                i.putExtra("post_tock", true);
                // The post's media, text, type and duration come from static fields filled by the
                // earlier steps of the posting flow.
                i.putExtra("tock_media_url", PostOptionsActivity.urlToSend.toString());
                i.putExtra("tock_content", PostOptionsActivity.textToSend);
                i.putExtra("tock_content_type", PostOptionsActivity.type);
                i.putExtra("tock_duration_id", PostTimeFragment.zoneDuration);
                i.putExtra("tock_type_id", "0");
                i.putExtra("thematic_id", "");
                i.putExtra("users", users);
                i.putExtra("urlImage", "");
                // Brings back an existing MainActivity and clears the activities above it instead
                // of stacking a new one.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(i);

                // Ends the hosting activity so it does not stay under the relaunched MainActivity.
                Objects.requireNonNull(getActivity()).finish();

                break;
            default:break;
        }
    }

    /**
     * Reloads the current user and the first set of followings, replaces the followings in
     * DataUser with them and rebuilds the adapter.
     */
    public void getFollowings(){

        final String[] dataUser = {"user_id", DataUser.Companion.getInstance().getUserId()};
        String[] type = {"data_user","1"};
        String[] dataDownload = {"data_followers","1"};

        Ion.with(this)
                .load("https://service.example/ws/index.php/service/ws/ws_id/111")
                .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                .setBodyParameter("vrs", "2")
                .setBodyParameter(dataUser[0], dataUser[1])
                .setBodyParameter(type[0], type[1])
                .setBodyParameter(dataDownload[0], dataDownload[1])
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // Success is decided only by stateResult on the response.
                        if(JSONManager.Companion.stateResult(result)){
                            JsonObject dataUser = result.getAsJsonObject("ws_response").getAsJsonObject("user").getAsJsonObject("data_user");

                            DataUser.Companion.getInstance().setUser(JSONManager.Companion.getUser(dataUser));

                            DataUser.Companion.getInstance().setUserFollowings(Objects.requireNonNull(JSONManager.Companion.users(result, "data_followers")));

                            printPrivateUsers();
                        }
                    }
                });
    }

    /**
     * Creates a new adapter over the current followings each time, so data replaced with
     * setUserFollowings shows up.
     */
    private void printPrivateUsers(){

        userAdapter = new PostPrivateUsersAdapter(getContext(),DataUser.Companion.getInstance().getUserFollowings());

        userPrivateList.setHasFixedSize(true);
        userPrivateList.setLayoutManager(new LinearLayoutManager(getActivity()));
        userPrivateList.setAdapter(userAdapter);

        // The manager kept in llm must be the one attached to the list, because the scroll check
        // reads its counts and positions.
        llm = new LinearLayoutManager(getActivity());
        userPrivateList.setLayoutManager(llm);

        // Clearing first keeps repeated rebuilds from piling up scroll listeners that would each
        // request pages.
        userPrivateList.clearOnScrollListeners();
        userPrivateList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = llm.getChildCount();
                    totalItemCount = llm.getItemCount();
                    pastVisiblesItems = llm.findFirstVisibleItemPosition();

                    if (loading) {
                        if ( (visibleItemCount + pastVisiblesItems) >= totalItemCount)
                        {
                            // loading is cleared right after the request is sent, still before its
                            // callback can run on the main thread, so the listener registered in
                            // onCreateView sees it false on the same scroll.
                            getUsers();
                            loading = false;
                        }
                    }
                }
            }
        });

    }

    /**
     * Fetches page Page and appends it only when the list is already non-empty. loading is set
     * back to true when the request completes, so a failed page is retried on a later scroll.
     */
    private void getUsers() {

        String[] dataUser = {"user_id", DataUser.Companion.getInstance().getUserId()};
        String[] type = {"data_user","1"};
        String[] dataDownload = {"data_followers","1"};

        Ion.with(this)
                .load("https://service.example/ws/index.php/service/ws/ws_id/111")
                .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                .setBodyParameter("vrs", "2")
                .setBodyParameter(dataUser[0], dataUser[1])
                .setBodyParameter(type[0], type[1])
                .setBodyParameter(dataDownload[0], dataDownload[1])
                .setBodyParameter("page", "" + Page)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // Set back whatever the outcome, so a later scroll can request again.
                        loading = true;
                        if(e == null){
                            if(JSONManager.Companion.stateResult(result)){
                                loading = true;
                                // Page advances only on a successful response, even when the
                                // results are not appended.
                                Page ++;
                                JsonObject dataUser = result.getAsJsonObject("ws_response").getAsJsonObject("user").getAsJsonObject("data_user");

                                DataUser.Companion.getInstance().setUser(JSONManager.Companion.getUser(dataUser));

                                // In search mode with text typed, the displayed list holds search
                                // results, so the page of full followings is not mixed into it.
                                boolean searching = searchContent.getVisibility() == View.VISIBLE && searchField.getText().length() > 0;
                                // An empty followings list is not extended, so a page is appended
                                // only to a list that is already shown.
                                if(DataUser.Companion.getInstance().getUserFollowings().size() > 0 && !searching){
                                    DataUser.Companion.getInstance().getUserFollowings().addAll(Objects.requireNonNull(JSONManager.Companion.users(result, "data_followers")));
                                    userAdapter.Refresh(DataUser.Companion.getInstance().getUserFollowings());
                                }
                            }
                        }
                    }
                });
    }

}
