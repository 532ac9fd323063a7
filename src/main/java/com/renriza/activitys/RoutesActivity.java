/*
 * Hosts a stack of route and station fragments in one container. onCreate reads the intent extras
 * into static fields, then opens a StationsListFragment when showStations is true and a
 * RoutesListFragment otherwise. OpenView and RemoveView keep listFragments in step with the
 * fragments added to the container and hide every fragment below the top. onBackPressed pops that
 * stack and closes the activity only when one fragment is left.
 */
package com.renriza.activitys;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.renriza.R;
import com.renriza.fragments.profiles.company.RoutesListFragment;
import com.renriza.fragments.profiles.company.StationsListFragment;

import java.util.Stack;

public class RoutesActivity  extends AppCompatActivity {
    public boolean showStations=false;
    /**
     * These are static so they can be read without an instance; getBundles replaces each one it
     * reads from the extras, and a missing key gives null.
     */
    public static String backgroundUrl="",roadId="",routeId="",routesName="",companySubsidiaryId="";
    FragmentManager fragmentManager;
    Stack<Fragment> listFragments = new Stack<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route);
        fragmentManager = getSupportFragmentManager();
        getBundles();
        if(showStations){
            OpenView(new StationsListFragment());
        }else{
            OpenView(new RoutesListFragment());
        }
    }

    private void getBundles(){
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            backgroundUrl= bundle.getString("backgroundUrl");
            routeId= bundle.getString("routeId");
            routesName= bundle.getString("routeName");
            companySubsidiaryId= bundle.getString("companySubsidiaryId");
            // showStations stays false when the extra is missing.
            showStations = bundle.getBoolean("showStations",false);
        }
    }

    public void OpenView(Fragment fragment) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The fragment is added on top of the others, tagged with its class name, rather than
        // replacing them.
        fragmentTransaction.add(R.id.fragment_container, fragment,fragment.getClass().getName());
        if(listFragments.size()>0){
            // The previous top fragment gets onPause called directly and is then hidden, so only
            // the newest fragment is visible.
            listFragments.lastElement().onPause();
            fragmentTransaction.hide(listFragments.lastElement());
        }
        listFragments.push(fragment);
        fragmentTransaction.commit();
    }

    public void RemoveView(Fragment fragment) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Expects at least two fragments in the stack. The top is paused and destroyed by direct
        // calls, then removed from the container and the stack, and the new top is resumed and
        // shown. With only one fragment, lastElement would throw on the emptied stack.
        listFragments.lastElement().onPause();
        listFragments.lastElement().onDestroy();
        fragmentTransaction.remove(fragment);
        listFragments.remove(fragment);
        listFragments.lastElement().onResume();
        fragmentTransaction.show(listFragments.lastElement());
        fragmentTransaction.commit();
    }

    @Override
    public void onBackPressed() {
        // Back pops the top fragment while more than one is stacked; the last fragment is never
        // removed, so back then leaves the activity.
        if (listFragments.size() > 1)
            RemoveView(listFragments.get(listFragments.size() - 1));
        else
            super.onBackPressed();
    }

}
