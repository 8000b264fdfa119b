/*
 * Shows the same driver card as its parent, titled with the driver_drove_up string.
 */
package app.nmn.com.bidkab.client.fragment.state;

import app.nmn.com.bidkab.R;

public class DriverDroveUpFragment extends DriverGetOrderFragment {

    @Override
    protected int title() {
        return R.string.driver_drove_up;
    }
}
