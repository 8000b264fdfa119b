/*
 * Specialises MyMotoFragment for the toy-auto category. The constructor sets the inherited type
 * field to CONST.TOY_AUTO, and adapter(list) is overridden to build a MyToyListAdapter.
 */
package app.nmn.com.bidkab.driver.fragment.toy;

import android.support.v7.widget.RecyclerView;

import app.nmn.com.bidkab.client.bean.NewOrder;
import app.nmn.com.bidkab.common.constantas.CONST;
import app.nmn.com.bidkab.driver.adapter.MyToyListAdapter;
import app.nmn.com.bidkab.driver.fragment.moto.MyMotoFragment;

import java.util.List;

public class MyToyFragment extends MyMotoFragment implements MyToyListAdapter.OnPopupMenuClickedListener {

    public MyToyFragment() {
        type = CONST.TOY_AUTO;
    }

    @Override
    protected RecyclerView.Adapter<?> adapter(List<NewOrder> list) {
        // The fragment passes itself as the adapter's OnPopupMenuClickedListener, the interface
        // this class declares.
        return new MyToyListAdapter(list, this);
    }
}
