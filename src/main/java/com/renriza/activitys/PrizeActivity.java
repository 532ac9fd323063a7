/*
 * Keeps its own stack of fragments inside one container. OpenView adds a fragment on top and hides
 * the previous one, RemoveView removes a fragment and shows the one below it, and back pops the
 * top while more than one remains. The stack is saved through FragmentManager.putFragment under
 * indexed keys and rebuilt in the same order in onCreate. A first PrizeActivityFragment is created
 * only when nothing was restored.
 */
package com.renriza.activitys;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.renriza.R;
import com.renriza.fragments.PrizeActivityFragment;

import java.util.Stack;

public class PrizeActivity extends AppCompatActivity {

    /**
     * Bottom is the first fragment opened and top is the visible one; the top is what lastElement
     * returns throughout.
     */
    Stack<Fragment> listFragments = new Stack<>();
    FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492931);

        fragmentManager = getSupportFragmentManager();

        // Restores keys "fragment_0" upward, so the order matches the save order; null entries are
        // skipped and the stack can come back shorter.
        if (savedInstanceState != null) {
            int count = savedInstanceState.getInt("fragment_count", 0);
            for (int i = 0; i < count; i++) {
                Fragment restored = fragmentManager.getFragment(savedInstanceState, "fragment_" + i);
                if (restored != null) {
                    listFragments.push(restored);
                }
            }
        }
        if (listFragments.isEmpty()) {
            OpenView(new PrizeActivityFragment());
        }

    }

    /**
     * The new fragment is tagged with its class name. The previous top has onPause called on it
     * directly and is hidden rather than removed, so its state stays in the manager.
     */
    public void OpenView(Fragment fragment) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fragment_container, fragment, fragment.getClass().getName());

        if (listFragments.size() > 0) {
            listFragments.lastElement().onPause();
            fragmentTransaction.hide(listFragments.lastElement());
        }
        listFragments.push(fragment);
        fragmentTransaction.commit();
    }

    /**
     * Pauses the current top, then removes the given fragment from both the transaction and the
     * stack before resuming and showing the new top. At least one fragment must remain, or
     * lastElement throws NoSuchElementException.
     */
    public void RemoveView(Fragment fragment) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        listFragments.lastElement().onPause();
        fragmentTransaction.remove(fragment);
        listFragments.remove(fragment);
        listFragments.lastElement().onResume();
        fragmentTransaction.show(listFragments.lastElement());
        fragmentTransaction.commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The count is stored so onCreate knows how many indexed keys to read back.
        outState.putInt("fragment_count", listFragments.size());
        for (int i = 0; i < listFragments.size(); i++) {
            fragmentManager.putFragment(outState, "fragment_" + i, listFragments.get(i));
        }
    }

    @Override
    public void onBackPressed() {
        // With two or more fragments the top one is removed; with one left, the default back
        // behaviour runs.
        if (listFragments.size() > 1) {
            RemoveView(listFragments.get(listFragments.size() - 1));
        } else
            super.onBackPressed();
    }

}
