/*
 * Displays the search results in a RecyclerView, picking the layout and the adapter from the mode
 * and routing status passed as fragment arguments. Both values are read in onCreateView and passed
 * on to CustomAdapter_search. If no results exist, the fragment pops the back stack at once and
 * attaches no adapter. The layout manager type is saved and restored across recreation. onStart
 * hides MainActivity's search and layer views, and onDestroy restores them and refreshes the menu.
 */
package ir.lanrevex.mashhadoffline;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import ir.lanrevex.mashhadoffline.Extra.BLog;
import ir.lanrevex.mashhadoffline.app.Application;
import ir.lanrevex.mashhadoffline.app.Constantss;

/**
 * Lists Application.searchedPOI. The nearby mode uses its own layout, which adds a checkbox to hide
 * streets. The static instance is set in onCreateView and cleared in onDestroy.
 */
public class recyclerViewSearchFragment extends Fragment {
    public static final String TAG = "SEARCH_FRAGMENT";
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Column count, used only when the grid layout manager is chosen.
     */
    private static final int SPAN_COUNT = 2;

    /**
     * Instantiate an instance so we can use in the callbacks
     */
    private static recyclerViewSearchFragment instance;

    protected RecyclerView mRecyclerView;
    protected CustomAdapter_search mAdapter;
    /**
     * Looked up only in nearby mode; in other modes it stays null.
     */
    protected CheckBox chk_dontshow_street;
    protected RecyclerView.LayoutManager mLayoutManager;
    /**
     * Kept in step with mLayoutManager and written to the saved state so a recreated view keeps
     * the same arrangement.
     */
    protected LayoutManagerType mCurrentLayoutManagerType;

    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }


    // 1 is nearby list
    public int mode = 0;
    /**
     * Read from the ROUTING_STATUS argument and only handed to the adapter; it stays 0 when the
     * key is absent.
     */
    public int routingStatus ;

    /**
     * True from onCreateView until onDestroy; check it before instance() to avoid its exception.
     */
    public static final boolean isInstanciated() {
        return instance != null;
    }

    /**
     * The bundle may carry int keys "mode" and "ROUTING_STATUS", which onCreateView reads; the
     * static instance is not set here.
     */
    public static recyclerViewSearchFragment newInstance(Bundle bundle){

        recyclerViewSearchFragment fragment = new recyclerViewSearchFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Throws rather than returning null, both before the first view is created and after onDestroy
     * has cleared the field.
     */
    public static final recyclerViewSearchFragment instance() {
        if (instance == null)
            throw new RuntimeException("MainActivity not instantiated yet");
        return instance;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflator, @Nullable ViewGroup container, @Nullable Bundle savedInstanceSate) {
        BLog.i("showlifecycle","recyclerViewSearchFragment onCreateView");
        // Set here rather than in onCreate, so instance() succeeds only once a view exists.
        instance = this;

        Bundle data = getArguments();
        if (data != null) {
            // The containsKey checks keep the field defaults when a key is missing; for example, a
            // bundle with only "mode" leaves routingStatus at 0.
            if (data.containsKey("mode"))
                this.mode = data.getInt("mode");
            if (data.containsKey("ROUTING_STATUS"))
                this.routingStatus = data.getInt("ROUTING_STATUS");
        }


        // Inflate the layout.
        // different layout for searched nearby
        View rootView;

        // The nearby layout differs from the normal one by the street checkbox, so the same mode
        // test must decide the checkbox lookup below.
        if (mode == Constantss.SEARCH_MODE_NEARBY) {
            rootView = inflator.inflate(R.layout.searched_nearby_layout, container, false);
        }
        else{
            rootView = inflator.inflate(R.layout.searchedlayout, container, false);
        }
        // set a tag so that we know which view it belons to
        rootView.setTag(TAG);

        if (mode == Constantss.SEARCH_MODE_NEARBY) {

            chk_dontshow_street = (CheckBox) rootView.findViewById(R.id.chk_dontshow_street);
            chk_dontshow_street.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
                    // Passes the new checked state straight to the adapter, which does the
                    // filtering.
                    mAdapter.filterStreets(state);
                }
            });
        }

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(MainActivity.instance(),DividerItemDecoration.VERTICAL));

        // Linear is the default; it is replaced below only when saved state carries another type.
        mLayoutManager = new LinearLayoutManager(MainActivity.instance());
        mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;

        if (savedInstanceSate != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceSate
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }
        // On first creation the RecyclerView has no layout manager, so the switch starts from
        // scroll position 0.
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // back() only schedules the pop, so the view is still returned below and shown without an
        // adapter until the pop runs.
        if (Application.searchedPOI == null){
            // nothing found to show, go back to the previous fragment
            back();
        }
        else {
            // The adapter gets the mode and routing status read above, so both must be set before
            // this line.
            mAdapter = new CustomAdapter_search(Application.searchedPOI, mode, routingStatus);
            mRecyclerView.setAdapter(mAdapter);
        }

        return rootView;
    }

    /**
     * Set RecyclerView's LayoutManager to the one given.
     *
     * @param layoutManagerType Type of layout manager to switch to.
     */
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (mRecyclerView.getLayoutManager() != null) {
            // One cast covers both types because GridLayoutManager extends LinearLayoutManager; if
            // row 3 is the first fully shown row, the new manager scrolls to row 3.
            scrollPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                mLayoutManager = new GridLayoutManager(MainActivity.instance(), SPAN_COUNT);
                mCurrentLayoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_LAYOUT_MANAGER:
                mLayoutManager = new LinearLayoutManager(MainActivity.instance());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            // Any other value falls back to the linear list.
            default:
                mLayoutManager = new LinearLayoutManager(MainActivity.instance());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.scrollToPosition(scrollPosition);
    }

    public void updateList()
    {
        // Redraws every row from the adapter's current data.
        mAdapter.notifyDataSetChanged();
    }

    public void back() {
        FragmentManager fragmentManager = MainActivity.instance().getSupportFragmentManager();
        // popBackStack is asynchronous, so the pop happens after this method returns.
        fragmentManager.popBackStack();

    }

    /**
     * Only the layout manager type is saved; mode and routing status come back from the arguments
     * instead.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceSate) {
        // Save currently selected layout manager.
        savedInstanceSate.putSerializable(KEY_LAYOUT_MANAGER, mCurrentLayoutManagerType);
        super.onSaveInstanceState(savedInstanceSate);
    }

    @Override
    public void onStart() {
        BLog.i("showlifecycle","recyclerViewSearchFragment onSart");
        // Hidden while the results are shown; onDestroy undoes both calls.
        MainActivity.instance().hideSearchView(true);
        MainActivity.instance().hideLayerView(true);
        super.onStart();
    }

    @Override
    public void onStop() {
        BLog.i("showlifecycle","recyclerViewSearchFragment onStop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        BLog.i("showlifecycle","recyclerViewSearchFragment onDestroy");
        // Restores MainActivity's views and menu before the static instance is cleared, so
        // isInstanciated() is still true during these calls.
        MainActivity.instance().hideLayerView(false);
        MainActivity.instance().hideSearchView(false);
        MainActivity.instance().refreshMenu();
        instance = null;
        super.onDestroy();
    }
}
