/*
 * Reuses the parent's paged list of open orders with the CONST.MOTO_AUTO type, and handles the
 * adapter's image-click callback. The tapped image's path is put in a "path" argument of an image
 * dialog fragment, which is shown on the activity's fragment manager.
 */
package app.nmn.com.bidkab.client.fragment.moto;

import android.os.Bundle;

import app.nmn.com.bidkab.client.adapter.FreeMotoListAdapter;
import app.nmn.com.bidkab.client.fragment.ImageDialogFragment;
import app.nmn.com.bidkab.client.fragment.spectech.FreeSpecTechListFragment;
import app.nmn.com.bidkab.common.constantas.CONST;

public class FreeMotoListFragment extends FreeSpecTechListFragment implements FreeMotoListAdapter.OnImageClickListener {

    public FreeMotoListFragment() {
        type = CONST.MOTO_AUTO;
    }

    @Override
    public void onImageClicked(int position, int imagePosition) {
        Bundle dataBundle = new Bundle();
        // position selects the order and imagePosition selects its image. Both index into the
        // orderList that the parent fills.
        dataBundle.putString("path", orderList.get(position).getImages().get(imagePosition).getPath());
        ImageDialogFragment imageDialogFragment = new ImageDialogFragment();
        imageDialogFragment.setArguments(dataBundle);
        imageDialogFragment.show(getActivity().getSupportFragmentManager(), ImageDialogFragment.class.getSimpleName());
    }
}
