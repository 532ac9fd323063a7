/*
 * Hosts one of three profile edit forms (email, phone or nickname), chosen by the viewType extra
 * and placed in edit_data_content. Forms are tracked by tag in a static FragmentManager set in
 * onCreate, so the static goTo methods work only after this activity has been created. Each goTo
 * method shows its form if a fragment with its tag exists, or adds a new one, then hides another
 * form.
 */
package com.renriza.activitys;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.renriza.R;
import com.renriza.fragments.profiles.EditEmailFragment;
import com.renriza.fragments.profiles.EditNicknameFragment;
import com.renriza.fragments.profiles.EditPhoneFragment;

public class EditDataActivity extends AppCompatActivity {

    static FragmentManager fragmentManager;
    static EditEmailFragment editEmailFragment;
    static EditPhoneFragment editPhoneFragment;
    static EditNicknameFragment editNicknameFragment;

    /**
     * 0 selects email ("rlf"), 1 phone ("rpf") and 2 nickname ("enf").
     */
    static int viewType;

    public static int viewParentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_data);

        fragmentManager = getSupportFragmentManager();

        // Must follow the fragmentManager assignment, because each goTo method uses it.
        getBundles();
    }


    private void getBundles() {

        Bundle extras = getIntent().getExtras();

        // Without extras, or with any other viewType, no form is added and the container stays
        // empty.
        if (extras != null) {

            viewType = extras.getInt("viewType");

            switch (viewType) {

                case 0:

                    editEmailFragment = new EditEmailFragment();
                    goToEditEmail();

                    break;

                case 1:

                    editPhoneFragment = new EditPhoneFragment();
                    goToEditPhone();

                    break;

                case 2:

                    editNicknameFragment = new EditNicknameFragment();
                    goToEditNickname();

                    break;

            }
        }
    }



    public static void goToEditNickname() {

        // show or add fragment

        if (fragmentManager.findFragmentByTag("enf") != null) {

            fragmentManager.beginTransaction().show(fragmentManager.findFragmentByTag("enf")).commit();
        } else {

            EditNicknameFragment termsAndConditionsFragment = new EditNicknameFragment();
            fragmentManager.beginTransaction().add(R.id.edit_data_content, termsAndConditionsFragment,
                    "enf").commit();
        }

        // hide other fragments
        if (fragmentManager.findFragmentByTag("rpf") != null) {

            fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag("rpf")).commit();

        } else if (fragmentManager.findFragmentByTag("rlf") != null) {

            fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag("rlf")).commit();
        }
    }

    public static void goToEditEmail() {


        if (fragmentManager.findFragmentByTag("rlf") != null) {

            fragmentManager.beginTransaction().show(fragmentManager.findFragmentByTag("rlf")).commit();
        } else {

            EditEmailFragment termsAndConditionsFragment = new EditEmailFragment();
            fragmentManager.beginTransaction().add(R.id.edit_data_content, termsAndConditionsFragment,
                    "rlf").commit();
        }

        // hide other fragments
        if (fragmentManager.findFragmentByTag("rpf") != null) {

            fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag("rpf")).commit();

        } else if (fragmentManager.findFragmentByTag("enf") != null) {

            fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag("enf")).commit();
        }

    }

    public static void goToEditPhone() {

        if (fragmentManager.findFragmentByTag("rpf") != null) {

            fragmentManager.beginTransaction().show(fragmentManager.findFragmentByTag("rpf")).commit();
        } else {

            EditPhoneFragment confirmPhoneFragment = new EditPhoneFragment();
            fragmentManager.beginTransaction().add(R.id.edit_data_content, confirmPhoneFragment,
                    "rpf").commit();
        }

        // hide other fragments
        if (fragmentManager.findFragmentByTag("rlf") != null) {

            fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag("rlf")).commit();

        } else if (fragmentManager.findFragmentByTag("enf") != null) {

            fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag("enf")).commit();
        }

    }


}
