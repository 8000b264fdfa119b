/*
 * Lists the user's own orders of the CONST.SPECTECH type, using the parent's fetch and delete
 * logic. MySpecTechListAdapter is swapped in through the adapter() hook, which the parent calls
 * after each successful fetch.
 */
package app.nmn.com.bidkab.client.fragment.spectech;

import android.support.v7.widget.RecyclerView;

import app.nmn.com.bidkab.client.adapter.MySpecTechListAdapter;
import app.nmn.com.bidkab.client.fragment.moto.MyMotoListFragment;
import app.nmn.com.bidkab.common.constantas.CONST;

public class MySpecTechListFragment extends MyMotoListFragment implements MySpecTechListAdapter.OnPopupMenuClickedListener {

    public MySpecTechListFragment() {
        type = CONST.SPECTECH;
    }

    @Override
    protected RecyclerView.Adapter adapter() {
        return new MySpecTechListAdapter(orderList, this);
    }
}
