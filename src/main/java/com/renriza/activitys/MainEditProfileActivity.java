/*
 * Hosts ChangePrivacityFragment, ChangePasswordFragment and UserBolckedFragment in one container.
 * It switches between them by showing one tagged fragment and hiding the others rather than
 * replacing them. The FragmentManager and the current screen number live in static fields so the
 * static goTo methods can be called without an instance, and onCreate must run before any of those
 * calls. The fragmentType launch extra picks the first screen, and the stored value later drives
 * onBackPressed.
 */
package com.renriza.activitys;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.renriza.R;
import com.renriza.fragments.profiles.ChangePasswordFragment;
import com.renriza.fragments.profiles.ChangePrivacityFragment;
import com.renriza.fragments.profiles.UserBolckedFragment;

import java.util.Objects;

public class MainEditProfileActivity extends AppCompatActivity {

    @SuppressLint("StaticFieldLeak")
    static ChangePasswordFragment sChangePasswordFragment;

    static FragmentManager fragmentManager;
    /**
     * Screen number checked by onBackPressed; the goTo methods overwrite it, so it need not match
     * the value passed in the intent.
     */
    static int fragmentType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492918);
        fragmentManager = getSupportFragmentManager();

        sChangePasswordFragment = new ChangePasswordFragment();
        getBundles();
    }

    private void getBundles() {
        Bundle intent = getIntent().getExtras();
        if (intent != null) {
            // getInt returns 0 when the extra is absent, which opens the privacy fragment; values
            // other than 0 to 2 add no fragment at all.
            fragmentType = intent.getInt("fragmentType");
            switch (fragmentType) {
                case 0:
                    goToChangePrivacity();
                    break;
                case 1:
                    goToChangePassword();
                    break;
                case 2:
                    goToUserBlocked();
                    break;
            }
        }
    }


    /**
     * Shows "cprf", creating and adding it on first use, then hides "cpf" and "cpub" if they
     * exist; each step is its own committed transaction. Setting fragmentType to 1 makes the next
     * back press leave the activity.
     */
    public static void goToChangePrivacity() {
        fragmentType = 1;
        if (fragmentManager.findFragmentByTag("cprf") != null)
            fragmentManager.beginTransaction().show(Objects.requireNonNull(fragmentManager.findFragmentByTag("cprf"))).commit();
        else
            fragmentManager.beginTransaction().add(R.id.profiles_fragment_container, new ChangePrivacityFragment(), "cprf").commit();


        if (fragmentManager.findFragmentByTag("cpf") != null)
            fragmentManager.beginTransaction().hide(Objects.requireNonNull(fragmentManager.findFragmentByTag("cpf"))).commit();

        if (fragmentManager.findFragmentByTag("cpub") != null)
            fragmentManager.beginTransaction().hide(Objects.requireNonNull(fragmentManager.findFragmentByTag("cpub"))).commit();


    }

    /**
     * Same pattern for "cpub". fragmentType 2 makes back return to the privacy fragment instead of
     * closing.
     */
    public static void goToUserBlocked() {
        fragmentType = 2;
        if (fragmentManager.findFragmentByTag("cpub") != null)
            fragmentManager.beginTransaction().show(Objects.requireNonNull(fragmentManager.findFragmentByTag("cpub"))).commit();
        else
            fragmentManager.beginTransaction().add(R.id.profiles_fragment_container, new UserBolckedFragment(), "cpub").commit();


        if (fragmentManager.findFragmentByTag("cpf") != null)
            fragmentManager.beginTransaction().hide(Objects.requireNonNull(fragmentManager.findFragmentByTag("cpf"))).commit();

        if (fragmentManager.findFragmentByTag("cprf") != null)
            fragmentManager.beginTransaction().hide(Objects.requireNonNull(fragmentManager.findFragmentByTag("cprf"))).commit();


    }


    /**
     * Same pattern for "cpf", but fragmentType keeps its previous value, so back behaves as it
     * would for whichever screen set it last.
     */
    public static void goToChangePassword() {


        if (fragmentManager.findFragmentByTag("cpf") != null)
            fragmentManager.beginTransaction().show(Objects.requireNonNull(fragmentManager.findFragmentByTag("cpf"))).commit();
        else
            fragmentManager.beginTransaction().add(R.id.profiles_fragment_container, new ChangePasswordFragment(), "cpf").commit();


        if (fragmentManager.findFragmentByTag("cprf") != null)
            fragmentManager.beginTransaction().hide(Objects.requireNonNull(fragmentManager.findFragmentByTag("cprf"))).commit();

        if (fragmentManager.findFragmentByTag("cpub") != null)
            fragmentManager.beginTransaction().hide(Objects.requireNonNull(fragmentManager.findFragmentByTag("cpub"))).commit();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static fields are cleared only while they still point at this instance's manager, so
        // a newer instance created before this one is destroyed keeps its own.
        if (fragmentManager == getSupportFragmentManager()) {
            fragmentManager = null;
            sChangePasswordFragment = null;
        }
    }

    @Override
    public void onBackPressed() {
        switch (fragmentType) {
            case 0:
                super.onBackPressed();
                break;
            case 1:
                super.onBackPressed();
                break;
            case 2:
                goToChangePrivacity();
                break;
            default:
                super.onBackPressed();
                break;

        }

    }

}
