/*
 * Lists a company's services for one category in a two-column grid under a header image.
 * onCreateView binds the views and calls getData. getData loads the header image from
 * ServiceActivity.imageUrl and requests the services using companyId and categoryId from
 * ServiceActivity. The callback parses the list, sets the title, hides the loader and attaches an
 * AdapterServices; when no header URL was given, it uses the first service's image instead.
 */
package com.renriza.fragments.profiles.company;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.renriza.R;
import com.renriza.activitys.ServiceActivity;
import com.renriza.adapters.AdapterServices;
import com.renriza.customviews.SoinMediumTextView;
import com.renriza.decoder.JSONManager;
import com.renriza.model.Services;
import com.renriza.singletons.DataUser;

import java.util.ArrayList;

public class ServicesListFragment extends Fragment implements View.OnClickListener{

    public ServicesListFragment() { }

    SoinMediumTextView serviceName, serviceCategory;
    GridView servicesList;
    View loader_profile;
    ImageView imgContent;

    /**
     * Starts empty and is replaced by the parsed list on success.
     */
    ArrayList<Services> mServicesList = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_services, container, false);


        rootView.findViewById(R.id.button_back).setOnClickListener(this);

        serviceName = (SoinMediumTextView) rootView.findViewById(R.id.company_name);
        serviceCategory = (SoinMediumTextView) rootView.findViewById(R.id.company_category);

        servicesList = (GridView) rootView.findViewById(R.id.grid);

        imgContent = (ImageView) rootView.findViewById(R.id.img_content);
        loader_profile = rootView.findViewById(R.id.loader_profile);

        getData();

        return rootView;

    }




    public void getData() {


        // The header load starts before the request, so it does not wait for the service list.
        Ion.with(getContext())
                .load(ServiceActivity.imageUrl)
                .withBitmap()
                .smartSize(true)
                .intoImageView(imgContent);

        // The request path carries the user id and token from DataUser, the company id, the
        // data_services flag and the category id.
        String url = "https://backend.example/ws/index.php/service/ws/ws_id/111/uid/" +
                DataUser.Companion.getInstance().getUserId() + "/token/" + DataUser.Companion.getInstance().getToken() +
                "/vrs/2/company_id/" + ServiceActivity.companyId + "/data_services/1/category_id/" + ServiceActivity.categoryId;
        Ion.with(getContext())
                .load(url)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                        if ( e == null ) {

                            mServicesList = JSONManager.Companion.getServices(result, "user", "data_services");


                            // The title comes from ServiceActivity.serviceName, not from the
                            // response.
                            serviceName.setText(ServiceActivity.serviceName);

                            loader_profile.setVisibility(View.GONE);

                            AdapterServices adapterServices = new AdapterServices(getContext(), mServicesList);


                            // Fallback header: only when no header URL was given and at least one
                            // service came back is the first service's image loaded into the
                            // header.
                            if ( ( ServiceActivity.imageUrl == null ) || ( ServiceActivity.imageUrl.equals("")) ) {

                                if ( mServicesList.size() > 0 ) {

                                    Ion.with(getContext())
                                            .load(mServicesList.get( 0 ).service_image_url)
                                            .withBitmap()
                                            .smartSize(true)
                                            .intoImageView(imgContent);
                                }

                            }


                            // The column count is fixed at 2 here, before the adapter is attached.
                            servicesList.setNumColumns(2);
                            servicesList.setAdapter(adapterServices);

                        } else {
                            // On failure only the stack trace is printed; the loader stays visible
                            // and no adapter is set.
                            e.printStackTrace();
                        }

                    }
                });

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_back:

                getActivity().onBackPressed();

                break;
        }

    }



}
