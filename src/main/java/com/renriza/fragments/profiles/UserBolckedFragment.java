/*
 * Shows the list of users the signed-in user has blocked, and a back button that defers to the
 * activity's back handling. Each time the view is created, getData posts a form request with the
 * user's id, token and blocked-list flags. The JSON reply is parsed by JSONManager into User
 * objects, which are bound to a RecyclerView through UsersBlockAdapter. The errorView empty-state
 * panel is shown only when that list is empty.
 */
package com.renriza.fragments.profiles;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.renriza.R;
import com.renriza.adapters.UsersBlockAdapter;
import com.renriza.decoder.JSONManager;
import com.renriza.model.User;
import com.renriza.singletons.DataUser;

import java.util.ArrayList;
import java.util.List;

public class UserBolckedFragment extends Fragment implements View.OnClickListener{

    RecyclerView mRecyclerView;
    /**
     * Public and static, so it is reachable without an instance; onCreateView points it at the
     * current view's panel each time.
     */
    public static LinearLayout errorView;
    UsersBlockAdapter userAdapter;
    /**
     * This list is replaced wholesale by the parsed response rather than added to, so a second
     * fetch does not duplicate entries.
     */
    List<User> mUsers =  new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blocked_profile, container, false);
        view.findViewById(R.id.button_profile_back).setOnClickListener(this);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.user_blocked_list);
        errorView = (LinearLayout) view.findViewById(R.id.blocked_error);

        // The fetch runs on every view creation, so coming back to this screen loads the list
        // again from the service.
        getData();

        return view;
    }


    private void getData() {
        String url = "https://service.example/ws/index.php/service/ws/ws_id/111";


        // user_id repeats the caller's own uid, so the request asks for the signed-in user's own
        // blocked users.
        Ion.with(getContext())
                .load(url)
                .setBodyParameter("uid", DataUser.Companion.getInstance().getUserId())
                .setBodyParameter("token", DataUser.Companion.getInstance().getToken())
                .setBodyParameter("vrs", "2")
                .setBodyParameter("user_id", DataUser.Companion.getInstance().getUserId())
                .setBodyParameter("data_blocked","1")
                .setBodyParameter("data_request_type","1")
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                        // On failure only the stack trace is printed; the list is not bound and
                        // errorView keeps whatever visibility the layout gave it.
                        if (e == null) {
                            Log.e("RESULT", result.toString());
                            // The response is read under the data_blocked key, with each entry
                            // under user.
                            mUsers = JSONManager.Companion.getUsersBlocked(result, "data_blocked","user");
                            userAdapter = new UsersBlockAdapter(getContext(),mUsers);
                            mRecyclerView.setHasFixedSize(true);
                            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                            mRecyclerView.setAdapter(userAdapter);
                            mRecyclerView.setLayoutManager( new LinearLayoutManager(getActivity()));
                            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                @Override
                                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                }
                            });

                            // A non-empty list hides the empty-state panel, and zero users shows
                            // it.
                            if (mUsers.size() > 0) {

                                errorView.setVisibility(View.GONE);
                            } else {
                                errorView.setVisibility(View.VISIBLE);
                            }

                        } else {
                            e.printStackTrace();
                        }

                    }
                });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_profile_back:
                getActivity().onBackPressed();

                break;

            default:
                break;
        }

    }
}
