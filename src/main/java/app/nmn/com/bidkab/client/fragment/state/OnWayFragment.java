/*
 * Shows the same driver card as its parent, titled with the on_way string.
 */
package app.nmn.com.bidkab.client.fragment.state;

import app.nmn.com.bidkab.R;

public class OnWayFragment extends DriverGetOrderFragment {

    @Override
    protected int title() {
        return R.string.on_way;
    }
}
