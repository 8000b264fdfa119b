/*
 * A dialog that lists the strings passed in its "list" argument and reports the tapped row's
 * position to a listener fragment, then closes. onCreate reads the arguments. onViewCreated binds
 * the views and adapter first and then attaches the touch listener, since that listener needs
 * mRecyclerView. setOnItemSelectedListener must be called before a tap for the position to be
 * delivered.
 */
package app.nmn.com.bidkab.common.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.common.adapter.DialogListAdapter;
import app.nmn.com.bidkab.helper.RecyclerTouchListener;

import java.util.ArrayList;
import java.util.List;

public class DialogListFragment extends AppCompatDialogFragment{
    /**
     * These view fields are assigned in init and stay null until onViewCreated has run.
     */
    public RecyclerView mRecyclerView;
    public Button mSaveBtn;
    public TextView mTitleView;

    private DialogListAdapter dialogListAdapter;
    /**
     * Starts empty, so the adapter still gets a non-null list when no "list" argument is given.
     */
    private List<String> mDialogList = new ArrayList<>();
    private OnSingleItemSelectedListener mOnSingleItemSelectedListener;

    /**
     * Implemented by the host fragment; the position is the index of the tapped string in the
     * list.
     */
    public interface OnSingleItemSelectedListener{
        void onSingleItemSelected(int position);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onOptionsItemSelected to receive menu events, including the home button.
        setHasOptionsMenu(true);
        // The fragment must be created with an arguments Bundle, since getArguments is
        // dereferenced here without a check.
        if(getArguments().get("list") != null){
            mDialogList = getArguments().getStringArrayList("list");
        }
    }

    /**
     * If the fragment does not implement the interface, the cast failure is only logged and the
     * listener keeps its previous value, so taps just close the dialog.
     */
    public void setOnItemSelectedListener(Fragment fragment){
        try {
            mOnSingleItemSelectedListener = (OnSingleItemSelectedListener) fragment;
        }catch (ClassCastException e){
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialog_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
        viewListeners();
    }

    private void viewListeners() {
        mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(), mRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The null check lets the dialog close even when no listener was set.
                if (mOnSingleItemSelectedListener != null){
                    mOnSingleItemSelectedListener.onSingleItemSelected(position);
                }
                // The dialog closes after any single tap, so only one item can be chosen.
                dismiss();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    private void init(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_dialog_list);
        mTitleView = (TextView) view.findViewById(R.id.text_title_dialog_list);
        mSaveBtn = (Button) view.findViewById(R.id.button_save_dialog_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        dialogListAdapter = new DialogListAdapter(mDialogList);
        mRecyclerView.setAdapter(dialogListAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // Home pops the activity's back stack; returning false below lets other handlers
                // still process the menu event.
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
        return false;
    }
}
