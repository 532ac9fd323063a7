/*
 * Shows one service's details and derives a dominant color from its image. onCreateView binds the
 * views into static fields, applies the icomoon typeface to the chat and back icons, and calls
 * getData with ServiceActivity.mServiceId. getData clears the views and requests the service. It
 * then fills the name, description, company, image, website link and chat button from the parsed
 * Services object, which it keeps for onClick and goToChat. A second load of the same image feeds
 * Palette, whose result is kept in the static palette and rgb fields.
 */
package com.renriza.fragments.profiles.company;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.graphics.Palette;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.renriza.MyApplication;
import com.renriza.R;
import com.renriza.activitys.ServiceActivity;
import com.renriza.customviews.SoinMediumTextView;
import com.renriza.customviews.SoinRomanTextView;
import com.renriza.decoder.JSONManager;
import com.renriza.kotlin.chat.ChatConversationActivity;
import com.renriza.model.Services;
import com.renriza.singletons.DataUser;

public class ServiceFragment extends Fragment implements View.OnClickListener {

    /**
     * Last generated palette, shared across instances because it is static.
     */
    public static Palette palette;
    /**
     * Dominant swatch color of the last image; it keeps its old value when generation gives no
     * dominant swatch.
     */
    static int rgb;

    public ServiceFragment() { }

    /**
     * These static view references are shared by every instance, so getData always updates the
     * views of the most recently created hierarchy.
     */
    static RelativeLayout serviceWebSite, serviceLoader, buttonChat;
    static SoinRomanTextView serviceName, serviceDescription, serviceContact;
    static SoinMediumTextView companyName;
    static ImageView serviceImage;
    /**
     * Website for the link row; the click handler does nothing while this is empty.
     */
    static String uriWebsite = "";
    /**
     * Parsed service from the last successful response; goToChat reads its company and image
     * fields.
     */
    static Services service;
    static TextView imageBack, imageFull;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_service, container, false);


        rootView.findViewById(R.id.button_back).setOnClickListener(this);


        TextView imageChat = (TextView) rootView.findViewById(R.id.image_chat);

        // The font is loaded from the app's assets and shared by the chat and back icons.
        Typeface tf = Typeface.createFromAsset(MyApplication.Companion.getAppContext().getAssets(), "icomoon.ttf");
        imageChat.setTypeface(tf);
        imageChat.setText("\uE902");

        imageChat.setOnClickListener(this);

        rootView.findViewById(R.id.product_website_container).setOnClickListener(this);


        serviceLoader = (RelativeLayout) rootView.findViewById(R.id.service_loader_container);

        companyName = (SoinMediumTextView) rootView.findViewById(R.id.company_name);
        serviceName = (SoinRomanTextView) rootView.findViewById(R.id.product_name);
        serviceDescription = (SoinRomanTextView) rootView.findViewById(R.id.product_description);
        serviceContact = (SoinRomanTextView) rootView.findViewById(R.id.product_website);

        serviceContact.setText(getString(R.string.visit_this_website));

        serviceImage = (ImageView) rootView.findViewById(R.id.service_image);
        serviceWebSite = (RelativeLayout) rootView.findViewById(R.id.product_website_container);

        buttonChat = (RelativeLayout) rootView.findViewById(R.id.button_chat);

        imageFull = (TextView) rootView.findViewById(R.id.image_full);

        // The full-image icon starts hidden, and nothing in this class shows it.
        imageFull.setVisibility(View.GONE);

        imageBack = (TextView) rootView.findViewById(R.id.image_back);
        imageBack.setTypeface(tf);
        imageBack.setText("\uE9F7");


        // getData uses the static view fields assigned above, so it must run after they are bound.
        getData(ServiceActivity.mServiceId);

        return rootView;
    }

    /**
     * Can be called with another id to reload in place. It shows the loader and blanks the image
     * and texts before the request, so old content does not linger. The request path carries the
     * user id and token from DataUser, the service id and the data_service flag.
     */
    public static void getData(String id) {

        serviceLoader.setVisibility(View.VISIBLE);
        serviceImage.setImageResource(android.R.color.transparent);
        companyName.setText("");
        serviceName.setText("");
        serviceDescription.setText("");

        String url = "https://backend.example/ws/index.php/service/ws/ws_id/111/uid/" +
                DataUser.Companion.getInstance().getUserId() + "/token/" + DataUser.Companion.getInstance().getToken() +
                "/vrs/2/service_id/" + id + "/data_service/1";

        // The application context is used because the method is static and has no fragment to
        // pass.
        Ion.with(MyApplication.Companion.getAppContext())
                .load(url)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                        if (e == null) {

                            service = JSONManager.Companion.getService(result, "user", "data_service");


                            // The loader fades to alpha 0 over 1000 ms instead of being set GONE.
                            serviceLoader.animate()
                                    .translationY(0)
                                    .alpha(0)
                                    .setDuration(1000);


                            companyName.setText(service.service_company_name);
                            // Marquee scrolling needs single-line mode and a selected view, so
                            // these three calls go together.
                            companyName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                            companyName.setSelected(true);
                            companyName.setSingleLine(true);

                            serviceName.setText(service.service_name);

                            serviceDescription.setText(service.service_description);
                            Ion.with(MyApplication.Companion.getAppContext())
                                    .load(service.service_image_url)
                                    .withBitmap()
                                    .intoImageView(serviceImage);


                            // The link row is hidden when the website is null or empty; otherwise
                            // the value is kept for onClick.
                            if (service.service_website != null && !service.service_website.equals("")) {
                                if (!service.service_website.equals("")) {
                                    uriWebsite = service.service_website;

                                } else {
                                    serviceWebSite.setVisibility(View.GONE);
                                }
                            } else {
                                serviceWebSite.setVisibility(View.GONE);
                            }


                            // The chat button is only ever made visible here, when an advisor id
                            // is present.
                            if (service.service_advisor_id != null && !service.service_advisor_id.equals("")) {
                                buttonChat.setVisibility(View.VISIBLE);
                            }

                            // Loads the image a second time as a Bitmap for Palette; every "https"
                            // in the URL is replaced with "http" before loading.
                            Ion.with(MyApplication.Companion.getAppContext())
                                    .load(service.service_image_url.replace("https", "http"))
                                    .asBitmap()
                                    .setCallback(new FutureCallback<Bitmap>() {
                                        @Override
                                        public void onCompleted(Exception e, Bitmap result) {
                                            if (e == null) {
                                                // generate runs asynchronously and hands the palette
                                                // to the listener.
                                                Palette.from(result).generate(new Palette.PaletteAsyncListener() {
                                                    @Override
                                                    public void onGenerated(Palette mPalette) {

                                                        try {
                                                            palette = mPalette;
                                                            rgb = palette.getDominantSwatch().getRgb();

                                                        } catch (Exception ex) {
                                                            // No dominant swatch available; keep the previous color.
                                                        }


                                                    }
                                                });

                                            }
                                        }
                                    });

                        } else {

                            // On failure the loader is hidden at once and the other views stay
                            // blank.
                            serviceLoader.setVisibility(View.GONE);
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
            case R.id.product_website_container:

                // Skips Uri parsing and the view intent when no website was stored.
                if (TextUtils.isEmpty(uriWebsite)) {
                    break;
                }
                final Uri uri = Uri.parse(uriWebsite);
                startActivity(new Intent(Intent.ACTION_VIEW, uri));

                break;
            case R.id.image_chat:
                goToChat();
                break;
        }
    }

    /**
     * Opens the chat screen with the company user id as the target. The company name and the
     * service image URL are each passed twice, as the contact's name and image and as the
     * company's.
     */
    private void goToChat() {


        Intent mIntent = new Intent(getActivity(), ChatConversationActivity.class);

        mIntent.putExtra("user_id", service.service_company_user_id);
        mIntent.putExtra("name", service.service_company_name);
        mIntent.putExtra("image", service.service_image_url);
        mIntent.putExtra("company", service.service_company_name);
        mIntent.putExtra("image_company", service.service_image_url);

        startActivity(mIntent);
    }

}
