/*
 * Reuses the parent order list with type set to CONST.TOY_TAXI and swaps in a MyToyListAdapter
 * built over the inherited orderList, with this fragment as its popup listener.
 */
package app.nmn.com.bidkab.client.fragment.toy;

import android.support.v7.widget.RecyclerView;

import app.nmn.com.bidkab.client.adapter.MyToyListAdapter;
import app.nmn.com.bidkab.client.fragment.moto.MyMotoListFragment;
import app.nmn.com.bidkab.common.constantas.CONST;

public class MyToyListFragment extends MyMotoListFragment implements MyToyListAdapter.OnPopupMenuClickedListener {

    public MyToyListFragment() {
        type = CONST.TOY_TAXI;
    }

    @Override
    protected RecyclerView.Adapter adapter() {
        return new MyToyListAdapter(orderList, this);
    }

    /**
     * Activate and deactivate from the popup are accepted here but do nothing.
     */
    @Override
    public void onActivate(int position) {
    }

    @Override
    public void onDeactivate(int position) {
    }
}
