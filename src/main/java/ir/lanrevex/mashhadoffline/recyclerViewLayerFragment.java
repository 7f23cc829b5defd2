/*
 * Shows the organized category list from the Application singleton in a RecyclerView and narrows
 * it as the user types into a search box. onCreateView publishes the fragment through a static
 * instance, connects a text watcher to the adapter's filterLayers, and installs a layout manager
 * whose type survives recreation through onSaveInstanceState. While started, the fragment asks
 * MainActivity to hide its search and layer views. onDestroy shows them again, refreshes the menu
 * and clears the static instance. The context, the fragment manager and the view toggles all come
 * from MainActivity.instance().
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import ir.lanrevex.mashhadoffline.Extra.BLog;
import ir.lanrevex.mashhadoffline.app.Application;

import java.lang.ref.WeakReference;

public class recyclerViewLayerFragment extends Fragment {
    public static final String TAG = "LAYER_FRAGMENT";
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Column count, used only when the grid layout manager is chosen.
     */
    private static final int SPAN_COUNT = 2;

    /**
     * Instantiate an instance so we can use in the callbacks
     */
    private static recyclerViewLayerFragment instance;

    protected RecyclerView mRecyclerView;
    protected CustomAdapter_layer mAdapter;
    protected EditText edt_searchlayer;
    protected RecyclerView.LayoutManager mLayoutManager;
    /**
     * Kept in step with mLayoutManager by setRecyclerViewLayoutManager and written to the saved
     * state, so a recreated view keeps the same arrangement.
     */
    protected LayoutManagerType mCurrentLayoutManagerType;

    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    public int mode = 0;

    /**
     * True from onCreateView until onDestroy; check it before calling instance() to avoid its
     * exception.
     */
    public static final boolean isInstanciated() {
        return instance != null;
    }

    /**
     * Only stores the bundle as arguments; the static instance is not set here but in
     * onCreateView.
     */
    public static recyclerViewLayerFragment newInstance(Bundle bundle){

        recyclerViewLayerFragment fragment = new recyclerViewLayerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Throws rather than returning null, both before the first view is created and after onDestroy
     * has cleared the field.
     */
    public static final recyclerViewLayerFragment instance() {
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
        BLog.i("showlifecycle","recyclerViewLayerFragment onCreateView");
        // Set here rather than in onCreate, so instance() succeeds only once a view exists.
        instance = this;

        // Inflate the layout.
        View rootView = inflator.inflate(R.layout.layer_layout, container, false);
        // set a tag so that we know which view it belons to
        rootView.setTag(TAG);


        edt_searchlayer = (EditText) rootView.findViewById(R.id.edt_searchlayer);
        // Every edit in the search box re-filters the adapter through
        // TextChangeListener.afterTextChanged.
        edt_searchlayer.addTextChangedListener(new TextChangeListener(edt_searchlayer));

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(MainActivity.instance(),DividerItemDecoration.VERTICAL));

        // Linear is the default; it is replaced below only when saved state carries another type.
        mLayoutManager = new LinearLayoutManager(MainActivity.instance());
        mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;

        // Saved state is non-null only on recreation, and then holds the type written by
        // onSaveInstanceState.
        if (savedInstanceSate != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceSate
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }
        // On first creation the RecyclerView has no layout manager yet, so the switch starts from
        // scroll position 0.
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter is built on the shared category data, so later changes to it appear only
        // after updateList.
        mAdapter = new CustomAdapter_layer(Application.getInstance().categoryOrganized);
        mRecyclerView.setAdapter(mAdapter);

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
            // row 5 is the first fully shown row, the new manager scrolls to row 5.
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

        // The scroll happens after the new manager is attached, since it is that manager which
        // performs it.
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.scrollToPosition(scrollPosition);
    }

    public void updateList()
    {
        // Redraws every row from the adapter's current data; no diffing is done.
        mAdapter.notifyDataSetChanged();
    }

    public void back() {
        FragmentManager fragmentManager = MainActivity.instance().getSupportFragmentManager();
        // popBackStack is asynchronous, so the pop happens after this method returns.
        fragmentManager.popBackStack();

    }

    /**
     * Only the layout manager type is saved; the search text is not stored here.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceSate) {
        // Save currently selected layout manager.
        savedInstanceSate.putSerializable(KEY_LAYOUT_MANAGER, mCurrentLayoutManagerType);
        super.onSaveInstanceState(savedInstanceSate);
    }

    @Override
    public void onStart() {
        BLog.i("showlifecycle", "recyclerViewLayerFragment onStart");

        // Hidden while this list is visible; onDestroy undoes both calls.
        MainActivity.instance().hideSearchView(true);
        MainActivity.instance().hideLayerView(true);
        super.onStart();
    }

    @Override
    public void onStop() {
        BLog.i("showlifecycle","recyclerViewLayerFragment onStop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        BLog.i("showlifecycle","recyclerViewLayerFragment onDestroy");
        // Cleared first, so isInstanciated() is already false while MainActivity updates its views
        // and menu.
        instance = null;
        MainActivity.instance().hideSearchView(false);
        MainActivity.instance().hideLayerView(false);
        MainActivity.instance().refreshMenu();
        super.onDestroy();
    }

    /**
     * An inner class so it can reach mAdapter; the EditText is held weakly, so the listener does
     * not keep the view alive.
     */
    public class TextChangeListener implements TextWatcher {
        private final WeakReference<EditText> editTextWeakReference;

        public TextChangeListener(EditText editText) {
            editTextWeakReference = new WeakReference<EditText>(editText);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            // Returns quietly if the view has been collected; otherwise it filters on the whole
            // current text, not only the changed part.
            EditText editText = editTextWeakReference.get();
            if (editText == null) return;
            mAdapter.filterLayers(editText.getText().toString());
        }
    }

}
