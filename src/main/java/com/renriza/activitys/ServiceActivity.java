/*
 * Hosts two fragments in one container, a services list tagged "rlf" and a single service tagged
 * "rpf", and switches between them by showing one and hiding the other. The navigation methods and
 * the ids read from the launch intent are public and static, so other classes can call and read
 * them. fragmentView records which fragment is showing. The back button uses it to return from a
 * service to the list before it leaves the activity.
 */
package com.renriza.activitys;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.renriza.R;
import com.renriza.fragments.profiles.company.ServiceFragment;
import com.renriza.fragments.profiles.company.ServicesListFragment;

import java.util.Objects;

public class ServiceActivity extends AppCompatActivity {
    public static String companyId = "";
    public static String mServiceId = "";
    public static String categoryId = "";
    public static String imageUrl = "";
    public static String serviceName = "";
    @SuppressLint("StaticFieldLeak")
    static ServicesListFragment mListServicesFragment;
    @SuppressLint("StaticFieldLeak")
    static ServiceFragment mServiceFragment;
    /**
     * 0 while the list is showing and 1 while a service is showing; read by onBackPressed.
     */
    static int fragmentView;
    /**
     * Set in onCreate and cleared in onDestroy; the static navigation methods dereference it, so
     * they need an activity that is currently created.
     */
    static FragmentManager fragmentManager;

    public ServiceActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(2131492941);
        fragmentManager = this.getSupportFragmentManager();
        mListServicesFragment = new ServicesListFragment();
        mServiceFragment = new ServiceFragment();
        this.getBundles();
        ServiceActivity.goToServicesList();
    }

    @Override
    protected void onDestroy() {
        // Clears the shared manager only if it still belongs to this instance, so a newer instance
        // that has already stored its own manager is not left without one.
        if (fragmentManager == this.getSupportFragmentManager()) {
            fragmentManager = null;
        }
        super.onDestroy();
    }

    private void getBundles() {
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            // Bundle.getString returns null for a missing key, so these fields can become null
            // instead of keeping their empty defaults.
            companyId = extras.getString("companyId");
            categoryId = extras.getString("categoryId");
            imageUrl = extras.getString("imageUrl");
            serviceName = extras.getString("serviceName");

        }

    }

    public static void goToServicesList() {
        fragmentView = 0;
        if (fragmentManager.findFragmentByTag("rlf") != null) {
            //if the fragment exists, show it.
            fragmentManager.beginTransaction().show(Objects.requireNonNull(fragmentManager.findFragmentByTag("rlf"))).commit();
        } else {
            //if the fragment does not exist, add it to fragment manager.
            fragmentManager.beginTransaction().add(R.id.service_container, new ServicesListFragment(), "rlf").commit();
        }
        if (fragmentManager.findFragmentByTag("rpf") != null) {
            //if the other fragment exists, hide it.
            fragmentManager.beginTransaction().hide(Objects.requireNonNull(fragmentManager.findFragmentByTag("rpf"))).commit();
        }
    }

    public static void goToService(String Id) {
        fragmentView = 1;
        mServiceId = Id;
        // An existing service fragment is asked to load the new id through getData; a newly added
        // one gets no such call here, only the stored mServiceId.
        if (fragmentManager.findFragmentByTag("rpf") != null) {
            ServiceFragment.getData(Id);
            //if the fragment exists, show it.
            fragmentManager.beginTransaction().show(Objects.requireNonNull(fragmentManager.findFragmentByTag("rpf"))).commit();
        } else {
            //if the fragment does not exist, add it to fragment manager.
            fragmentManager.beginTransaction().add(R.id.service_container, new ServiceFragment(), "rpf").commit();
        }
        if (fragmentManager.findFragmentByTag("rlf") != null) {
            //if the other fragment exists, hide it.
            fragmentManager.beginTransaction().hide(Objects.requireNonNull(fragmentManager.findFragmentByTag("rlf"))).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // From a service, back returns to the list instead of closing the activity.
        switch (fragmentView) {
            case 0:
                super.onBackPressed();
                break;
            case 1:
                ServiceActivity.goToServicesList();
                break;
            default:
                super.onBackPressed();
                break;
        }
    }
}
