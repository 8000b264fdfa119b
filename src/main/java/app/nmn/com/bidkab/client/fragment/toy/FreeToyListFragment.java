/*
 * Reuses FreeSpecTechListFragment unchanged, except that its constructor sets type to
 * CONST.TOY_AUTO.
 */
package app.nmn.com.bidkab.client.fragment.toy;

import app.nmn.com.bidkab.client.fragment.spectech.FreeSpecTechListFragment;
import app.nmn.com.bidkab.common.constantas.CONST;

public class FreeToyListFragment extends FreeSpecTechListFragment {

    public FreeToyListFragment() {
        type = CONST.TOY_AUTO;
    }
}
