/*
 * Shows the sync type list and saves the user's pick. The activity creates it with a first-start
 * flag in its arguments. onViewCreated reads that flag, finds the title and list views, sets the
 * title, and attaches an adapter whose select clicks go to setNewSyncTypeAndNotify. That method
 * saves the choice, tells a listening host activity only when the value changed, and redraws the
 * rows.
 */
package com.melbevan.applinkcatalog.sync;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melbevan.applinkcatalog.R;
import com.melbevan.applinkcatalog.utils.FontFactory;

/**
 * Fragment that shows the possible SYNC versions.
 */
public class SyncVersionChooserFragment extends Fragment {

    private static final String IS_FIRST_START = "IS_FIRST_START";

    private Context context;
    private boolean isFirstStart = false;

    private TextView titleTv;
    private ListView choiceListview;

    /**
     * Create a new instance of SyncVersionChooserFragment, telling it whether
     * this is the first start of the app.
     */
    public static final SyncVersionChooserFragment create(boolean isFirstStart){
        SyncVersionChooserFragment fragment = new SyncVersionChooserFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_FIRST_START, isFirstStart);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment__sync_version_chooser, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The application context is what reaches the SyncManager singleton, so a manager first
        // created here does not keep the activity.
        this.context = getActivity().getApplicationContext();
        // Params must load before configureTitle, which reads isFirstStart, and the view refs must
        // load before the title and the list are configured.
        this.loadParams();
        this.loadViewRefs(view);
        this.configureTitle();
        this.configureChoicelist();
    }

    private void loadParams() {
        Bundle b = getArguments();
        if(b != null) {
            // Without arguments the flag stays false.
            this.isFirstStart = b.getBoolean(IS_FIRST_START);
        }
    }

    private void loadViewRefs(View view) {
        this.titleTv = (TextView) view.findViewById(R.id.title);
        this.choiceListview = (ListView) view.findViewById(R.id.choiceList);
    }

    private void configureTitle() {
        this.titleTv.setTypeface(FontFactory.getSemiboldFont(this.context));
        String baseTitle = getString(R.string.select_sync_version);
        if(this.isFirstStart) {
            // On first start the title gains the toBegin text after a space.
            baseTitle = baseTitle + " " + getString(R.string.toBegin);
        }
        this.titleTv.setText(baseTitle);
    }

    /**
     * This methods configure the list and set the listener on select button
     */
    private void configureChoicelist() {
        SyncVersionChooserAdapter adapter = new SyncVersionChooserAdapter(SyncManager.getInstance(this.context));
        adapter.setOnSelectClickedListener(new SyncVersionChooserAdapter.OnSelectClickedListener() {
            @Override
            public void onClick(SyncType syncType) {
                setNewSyncTypeAndNotify(syncType);
            }
        });
        this.choiceListview.setAdapter(adapter);
    }

    private void setNewSyncTypeAndNotify(SyncType syncType) {
        // True only when the type differs from the one held in memory; an unsaved state counts as
        // different, even for V1_1.
        boolean isUpdated = SyncManager.getInstance(this.context).setSyncVersionSelected(syncType);
        // A host without the callback still gets the saved choice and the refreshed list.
        if(isUpdated && (getActivity() instanceof OnSyncVersionChangedListener)){
            ((OnSyncVersionChangedListener) getActivity()).onSyncVersionChanged(syncType);
        }
        // The rows read the choice again, so the new one is disabled and the old one enabled.
        ((SyncVersionChooserAdapter) this.choiceListview.getAdapter()).notifyDataSetChanged();
    }
}
