/*
 * Reuses the parent's fetch and list for a second kind of vehicle, swapping in its own endpoint,
 * add screen and JSON mapping.
 */
package app.nmn.com.bidkab.driver.activity;

import app.nmn.com.bidkab.client.bean.ToySpecCar;
import app.nmn.com.bidkab.common.constantas.API;

import org.json.JSONException;
import org.json.JSONObject;

public class MyToyTaksiListActivity extends MySpecCarListActivity {

    @Override
    protected String listUrl() {
        return API.TOYTAKSILIST;
    }

    @Override
    protected Class addActivity() {
        return AddToyTaksiActivity.class;
    }

    @Override
    protected ToySpecCar carFromJson(JSONObject json) throws JSONException {
        ToySpecCar car = new ToySpecCar();
        // A mark "A" and a model "B" give "A B", and the price gets the suffix " naira".
        car.setMarkAndModel(json.getString("car_mark") + " " + json.getString("car_model"));
        car.setPrice(json.getString("price") + " naira");
        return car;
    }
}
