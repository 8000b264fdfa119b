/*
 * Lists the user's own cargo orders, using the parent list fragment's loading and deletion with
 * the CONST.CARGO type and a cargo-specific adapter. Tapping an order's image opens it in an image
 * dialog fragment, with the image path passed as the "path" argument.
 */
package app.nmn.com.bidkab.client.fragment.cargotechnique;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import app.nmn.com.bidkab.client.adapter.MyCargoListAdapter;
import app.nmn.com.bidkab.client.fragment.ImageDialogFragment;
import app.nmn.com.bidkab.client.fragment.moto.MyMotoListFragment;
import app.nmn.com.bidkab.common.constantas.CONST;

public class MyCargotechniqueListFragment extends MyMotoListFragment implements MyCargoListAdapter.OnPopupMenuClickedListener {

    public MyCargotechniqueListFragment() {
        type = CONST.CARGO;
    }

    @Override
    protected RecyclerView.Adapter adapter() {
        // The parent calls this only after a successful fetch has replaced orderList, so the new
        // adapter wraps the freshly parsed list.
        return new MyCargoListAdapter(orderList, this);
    }

    @Override
    public void onImageClick(int position, int imagePosition) {
        Bundle dataBundle = new Bundle();
        dataBundle.putString("path", orderList.get(position).getImages().get(imagePosition).getPath());
        ImageDialogFragment imageDialogFragment = new ImageDialogFragment();
        imageDialogFragment.setArguments(dataBundle);
        imageDialogFragment.show(getActivity().getSupportFragmentManager(), ImageDialogFragment.class.getSimpleName());
    }
}
