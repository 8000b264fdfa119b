/*
 * Specialises MotoOrderListFragment for CONST.TOY_TAXI. The constructor sets the inherited type
 * field, and adapter(list) returns a ToyOrderListAdapter over the given orders.
 */
package app.nmn.com.bidkab.driver.fragment.toy;

import android.support.v7.widget.RecyclerView;

import app.nmn.com.bidkab.client.bean.NewOrder;
import app.nmn.com.bidkab.common.constantas.CONST;
import app.nmn.com.bidkab.driver.adapter.ToyOrderListAdapter;
import app.nmn.com.bidkab.driver.fragment.moto.MotoOrderListFragment;

import java.util.List;

public class ToyOrderListFragment extends MotoOrderListFragment {

    public ToyOrderListFragment() {
        type = CONST.TOY_TAXI;
    }

    @Override
    protected RecyclerView.Adapter<?> adapter(List<NewOrder> list) {
        return new ToyOrderListAdapter(list);
    }
}
