// Stand-in for the support library's FragmentManager: hands on to the platform's android.app.FragmentManager.
package android.support.v4.app;

import android.app.FragmentTransaction;

public class FragmentManager {

    private final android.app.FragmentManager mFragmentManager;

    FragmentManager(android.app.FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    public Fragment findFragmentById(int id) {
        return (Fragment) mFragmentManager.findFragmentById(id);
    }

    /**
     * Gives the platform FragmentTransaction, where the support library gives its own type.
     */
    public FragmentTransaction beginTransaction() {
        return mFragmentManager.beginTransaction();
    }
}
