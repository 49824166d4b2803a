/*
 * Fragment that shows one preference screen. newInstance packs the preference and a one-time "show
 * this ID" request into the arguments. onCreate reads them into a presenter. The view wrapper
 * exists only between onViewCreated and onDestroyView and is handed to the presenter for that
 * span. The lifecycle order matters: the presenter must exist before the view is built, and
 * onResume relies on the view already being set.
 */
package com.welrabex.videoderbeta.fragments.preferences.preferencefragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.view.PreferenceView;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.view.PreferenceViewImpl;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.model.Preference;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.presenter.PreferencePresenter;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.presenter.PreferencePresenterImpl;

public class PreferenceSettingsFragment extends Fragment {

    private PreferencePresenter presenter;

    private PreferenceView view;

    /**
     * preferenceIdToShow, animated and openNext together describe which item to bring into view on
     * first display; onCreate falls back to 1, false and false when they are absent.
     */
    public static Fragment newInstance(@Nullable Preference preference, int preferenceIdToShow, boolean animated, boolean openNext) {

        Fragment fragment = new PreferenceSettingsFragment();

        Bundle bundle = new Bundle();

        bundle.putParcelable("arg_preference", preference);
        bundle.putInt("arg_preference_id_to_show", preferenceIdToShow);
        bundle.putBoolean("arg_animate_preference_id_to_show", animated);
        bundle.putBoolean("arg_open_next_to_preference_id_to_show", openNext);

        fragment.setArguments(bundle);
        return fragment;

    }

    /**
     * Maps the preference type to a fixed label. For example, type 4 gives "Fragment Settings
     * Downloads Preferences", a null preference gives "UNKNOWN", and a type outside 1 to 6 gives
     * "Fragment Settings UNKNOWN".
     */
    public static String titleFor(@Nullable Preference preference) {

        if (preference == null)
            return "UNKNOWN";

        switch (preference.getType()) {

            case 1:
                return "Fragment Settings";

            case 2:
                return "Fragment Settings Content Preferences";

            case 3:
                return "Fragment Theme Settings";

            case 4:
                return "Fragment Settings Downloads Preferences";

            case 5:
                return "Fragment Settings Video Player Preferences";

            case 6:
                return "Fragment Settings Other Preferences";

            default:
                return "Fragment Settings UNKNOWN";

        }

    }

    /**
     * Casts the host activity on each call, so a host that is not an AppCompatActivity throws
     * ClassCastException, and a detached fragment yields null.
     */
    private PreferenceView.ActivityProvider activityProvider = new PreferenceView.ActivityProvider() {
        @Override
        public AppCompatActivity getActivity() {
            return (AppCompatActivity) PreferenceSettingsFragment.this.getActivity();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Preference preference = null;
        int preferenceIdToShow = 1;
        boolean animate = false;
        boolean openNext = false;

        if (getArguments() != null) {
            // May be null; the presenter is given the null as is.
            preference = getArguments().getParcelable("arg_preference");

            preferenceIdToShow = getArguments().getInt("arg_preference_id_to_show", 1);
            animate = getArguments().getBoolean("arg_animate_preference_id_to_show");
            openNext = getArguments().getBoolean("arg_open_next_to_preference_id_to_show");

            // The show request is handled once; reset it so a recreated fragment doesn't repeat it
            getArguments().putInt("arg_preference_id_to_show", 1);
            getArguments().putBoolean("arg_animate_preference_id_to_show", false);
            getArguments().putBoolean("arg_open_next_to_preference_id_to_show", false);
        }

        // Created here rather than in onCreateView so that it exists before onViewCreated hands it
        // the view.
        presenter = new PreferencePresenterImpl(preference, preferenceIdToShow, animate, openNext);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_preference, container, false);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The wrapper gets the presenter and the activity provider so it can reach both without
        // holding the fragment itself.
        this.view = new PreferenceViewImpl(presenter, view, activityProvider);

        presenter.setRecyclerView(this.view);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        view = null;
        // Clearing the presenter's reference keeps it from touching a destroyed view while the
        // fragment itself lives on, for example on the back stack.
        presenter.setRecyclerView(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Needs the view set in onViewCreated, which the fragment lifecycle runs before onResume.
        view.applyStatusBarColor();

        presenter.attach();

        presenter.onDestroy();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void showPreference(int stuff, int you) {

        // Guarded because this can be called before onCreate has created the presenter.
        if (presenter != null)
            presenter.applyColors(stuff, you);
    }

    public String getTitle() {
        // Unlike showPreference, this has no null check, so it needs onCreate to have run first.
        return titleFor(presenter.getPreference());
    }

}
