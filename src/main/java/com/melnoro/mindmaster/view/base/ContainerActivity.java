package com.melnoro.mindmaster.view.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melnoro.mindmasterg.R;

/**
 * Activity which hosts a single Fragment. This Activity should be started by
 * calling the {@link #startWithFragment(Context, Class)} or
 * {@link #startWithFragmentArgs(Context, Class, Bundle)} methods.
 */
public class ContainerActivity extends EDBaseActivity {

    public View container;
    public Fragment fragment;

    /**
     * Start the activity with a given {@link Fragment} class.
     * The supplied Fragment class must have a no-arg constructor.
     * The class is passed in the intent extras under the key "fragment".
     */
    public static <T extends Fragment> void startWithFragment(
            Context context, Class<T> fragmentClass) {
        Intent intent = new Intent();
        intent.setClass(context, ContainerActivity.class);
        // If we're not in an activity context, we need to add the new task flag
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // A Class object is Serializable, so the class itself travels in the extras. onCreate
        // reads it back under the same "fragment" key.
        intent.putExtra("fragment", fragmentClass);
        context.startActivity(intent);
    }

    public static <T extends Fragment> void startWithFragmentArgs(
            Context context, Class<T> fragmentClass, Bundle extras) {

        Intent intent = new Intent();
        intent.setClass(context, ContainerActivity.class);
        // If we're not in an activity context, we need to add the new task flag
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Writes into the caller's Bundle, so that Bundle keeps the "fragment" entry afterwards.
        // extras must not be null.
        extras.putSerializable("fragment", fragmentClass);
        intent.putExtras(extras);
        context.startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both layouts must contain fl_content, because showFragment places the fragment there.
        if (usesDialogLayout()) {
            setContentView(R.layout.layout_dialog_page);
        } else {
            setContentView(R.layout.layout_container);
        }
        container = findViewById(R.id.fl_content);
        Bundle args = getIntent().getExtras();
        try {
            // A subclass that overrides getFragmentClass takes precedence over the class in the
            // extras.
            Class<Fragment> fragmentClass = getFragmentClass();
            if (fragmentClass == null) {
                // args is null when the intent carries no extras. The resulting exception is
                // caught below, and the activity finishes.
                fragmentClass = (Class<Fragment>) args.getSerializable("fragment");
            }

            if (fragmentClass != null) {
                Fragment restored = getSupportFragmentManager().findFragmentById(R.id.fl_content);
                if (savedInstanceState != null && restored != null) {
                    this.fragment = restored;
                    return;
                }
                Fragment fragment = fragmentClass.newInstance();
                if (fragment instanceof Fragment) {
                    fragment
                            .setArguments(args);
                    showFragment(fragment);
                    return;
                }
            }
        } catch (Exception ignore) {
        }
        // Reached when no class is found or instantiation throws, for example when there is no
        // public no-arg constructor. The activity closes instead of showing an empty container.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public boolean usesDialogLayout() {
        return false;
    }

    public Fragment getFragment() {
        return fragment;
    }

    // Add the fragment to the content container and remember it
    public final void showFragment(Fragment fragment) {
        // Kept so that getFragment returns the fragment shown here.
        this.fragment = fragment;
        FragmentManager fm = getSupportFragmentManager();

        FragmentTransaction tr = fm.beginTransaction();
        tr.add(R.id.fl_content, fragment);
        tr.commitNowAllowingStateLoss();
    }

    public <T extends Fragment> Class<T> getFragmentClass() {
        return null;
    }
}
