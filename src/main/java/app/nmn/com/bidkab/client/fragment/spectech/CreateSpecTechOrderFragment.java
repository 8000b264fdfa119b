/*
 * Reuses the order creation form with the CONST.SPECTECH type and withFrom turned off, so the from
 * field is hidden, not validated and not sent.
 */
package app.nmn.com.bidkab.client.fragment.spectech;

import app.nmn.com.bidkab.client.fragment.moto.CreateMotoOrderFragment;
import app.nmn.com.bidkab.common.constantas.CONST;

public class CreateSpecTechOrderFragment extends CreateMotoOrderFragment {

    public CreateSpecTechOrderFragment() {
        type = CONST.SPECTECH;
        withFrom = false;
    }
}
