/*
 * Shows one incoming ride order to a driver and lets them either accept it at the listed price or
 * send a counter-offer, with both choices going over the shared Socket.IO connection. Accepting
 * emits "order_accept" and moves straight to OrderDriverActivity at step 2. A counter-offer emits
 * "order_trade" and starts a 40-second countdown. If "order_trade_accept" arrives first, the flow
 * moves on with the offered price; otherwise the fragment removes itself. The public driverOrder
 * and contentDriverActivity fields must be assigned before onCreateView, because view setup reads
 * both.
 */
package app.nmn.com.bidkab.driver.fragment.order;

import app.nmn.com.bidkab.common.constantas.API;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.nmn.com.bidkab.MyApplication;
import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.driver.activity.ContentDriverActivity;
import app.nmn.com.bidkab.driver.activity.OrderDriverActivity;
import app.nmn.com.bidkab.driver.bean.DriverOrder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import org.json.JSONException;
import org.json.JSONObject;

public class GetOrderDriverFragment extends Fragment {
    /**
     * Read by dataInit when the view is built, so it must already hold the order at that point;
     * its passenger image must not be null because dataInit calls equals on it.
     */
    public DriverOrder driverOrder= new DriverOrder();
    private RelativeLayout getOrderDriverFragment;
    private ImageView imageView;
    private ImageView phoneView;
    private TextView nameView;
    private TextView addressFromView;
    private TextView addressToView;
    private TextView distanceView;
    private Button acceptedBtn;
    private Button offerPriceBtn;
    private TextView priceView;
    private CountDownTimer countDownTimer;
    /**
     * orderPrice is the listed price parsed in dataInit and is the floor for the minus button;
     * tradePrice is the counter-offer currently shown. Both stay 0 if parsing fails.
     */
    private int orderPrice=0;
    private int tradePrice=0;
    /**
     * The price last sent by suggest_price, copied into the order when the passenger accepts the
     * trade; null until an offer is sent.
     */
    private String offeredPrice;
    private RelativeLayout rootLayout;
    private TextView descriptionView;
    /**
     * Must be set before onCreateView, since viewsInit takes its sharedPreferences and several
     * handlers finish it or call back into it.
     */
    public ContentDriverActivity contentDriverActivity;
    private TextView suggestionPriceView;
    private ImageView plusView;
    private ImageView minusView;
    private Socket mSocket;
    private ProgressBar progressBar;
    private SharedPreferences sharedPreferences;
    private LinearLayout linearLayout;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        getOrderDriverFragment = (RelativeLayout) inflater.inflate(R.layout.fragment_get_order_driver, container, false);
        // The listener added here on the application-wide socket is removed only in onDestroy.
        mSocket= MyApplication.getInstance().mSocket;
        mSocket.on("order_trade_accept", tradeAcceptListener);
        // viewsInit must run first because dataInit and viewsOnClick use the views and preferences
        // it binds.
        viewsInit();
        dataInit();
        viewsOnClick();
        return getOrderDriverFragment;
    }

    private void viewsOnClick() {
        phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still has
                // to place the call.
                Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel: +"+driverOrder.getPassengerPhone()));
                startActivity(dial);
            }
        });
        acceptedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accept();

            }
        });
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the dimmed area outside the card dismisses the order, and cancelling
                // the timer keeps onFinish from running on a removed fragment.
                contentDriverActivity.getOrderFragmentRemove();
                if (countDownTimer!=null){
                    countDownTimer.cancel();
                }
            }
        });
        minusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tradePrice starts at orderPrice and moves in steps of 50, so this check keeps it
                // at or above the listed price. For example, with a listed 500 and a current 550,
                // one tap gives 500 and a further tap does nothing.
                if (tradePrice>orderPrice){
                    // Any price change swaps the accept button for the offer button, and no
                    // handler here swaps them back, even if the price returns to the listed value.
                    offerPriceBtn.setVisibility(View.VISIBLE);
                    acceptedBtn.setVisibility(View.GONE);
                    tradePrice=tradePrice-50;
                    suggestionPriceView.setText(String.valueOf(tradePrice));
                }
            }
        });
        plusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                offerPriceBtn.setVisibility(View.VISIBLE);
                acceptedBtn.setVisibility(View.GONE);
                tradePrice=tradePrice+50;
                suggestionPriceView.setText(String.valueOf(tradePrice));
            }
        });
        offerPriceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends whatever counter-offer is shown at the time of the tap.
                suggest_price(String.valueOf(tradePrice));
            }
        });

        // Consumes clicks so they don't reach the root layout
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Socket.IO calls this off the main thread, so the UI work is posted to the activity. The
     * payload is only logged, and nothing is done if the fragment is no longer attached.
     */
    private Emitter.Listener tradeAcceptListener= new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            Log.i("TRADEACC",args[0].toString());
            if(getActivity()!=null){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // countDownTimer is created in dataInit, so once the view exists this
                        // branch runs. Cancelling it first stops onFinish from removing the
                        // fragment and showing a toast after the screen has moved on.
                        if (countDownTimer!=null){
                            countDownTimer.cancel();
                            contentDriverActivity.finish();
                            Intent intent= new Intent(contentDriverActivity,OrderDriverActivity.class);
                            // The passenger accepted the counter-offer, so the price sent in it
                            // replaces the listed price before the order moves to step 2.
                            driverOrder.setPrice(offeredPrice);
                            driverOrder.setStep(2);
                            intent.putExtra("driver_order",driverOrder);
                            startActivity(intent);
                        }

                    }
                });
            }

        }
    };
    /**
     * Navigation happens without waiting for any server reply and at the listed price, and it
     * still goes ahead if building the JSON fails.
     */
    private void accept(){
        if (countDownTimer!=null){
            countDownTimer.cancel();
        }
        try {
            JSONObject jsonObject= new JSONObject();
            // "noval" is sent when no token has been stored.
            jsonObject.put("token",sharedPreferences.getString("token","noval"));
            jsonObject.put("order_id",driverOrder.getId());
            mSocket.emit("order_accept",jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        contentDriverActivity.finish();
        Intent intent= new Intent(contentDriverActivity,OrderDriverActivity.class);
        driverOrder.setStep(2);
        intent.putExtra("driver_order",driverOrder);
        startActivity(intent);
    }

    private void dataInit() {
        // The counter-offer stays open for 40,000 ms, with a progress update every 1,000 ms.
        countDownTimer= new CountDownTimer(40000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // This gives the percentage of time left, e.g. 30,000 ms left gives
                // 30000*100/40000 = 75. The multiplication is done in long before the cast.
                int progress = (int) (millisUntilFinished * 100 / 40000);

                progressBar.setProgress(progress);
            }

            @Override
            public void onFinish() {
                // Reached when no trade acceptance arrived within 40 s. The fragment is removed
                // and the offer button is enabled again.
                progressBar.setProgress(0);
                progressBar.setVisibility(View.GONE);
                contentDriverActivity.getOrderFragmentRemove();
                Toast.makeText(getContext(),getString(R.string.user_cancel_price),Toast.LENGTH_SHORT).show();
                offerPriceBtn.setEnabled(true);
            }
        };
        // "no image" marks a passenger without a photo. Otherwise the stored path is appended to
        // API.HOST and loaded as a circle.
        if (!driverOrder.getPassengerImage().equals("no image")){
            Glide.with(getActivity())
                    .load(API.HOST+driverOrder.getPassengerImage())
                    .apply(new RequestOptions().circleCrop())
                    .into(imageView);
        }
        nameView.setText(driverOrder.getPassengerName());
        addressFromView.setText(driverOrder.getFromAddress());
        addressToView.setText(driverOrder.getToAddress());
        distanceView.setText(driverOrder.getDistance());
        priceView.setText(driverOrder.getPrice());
        descriptionView.setText(driverOrder.getDescription());
        try {
            // The price text is expected to be digits followed by " naira", e.g. "1500 naira"
            // gives 1500. Any other format is caught here, which leaves both prices at 0 and the
            // suggestion view with its layout text.
            orderPrice=Integer.parseInt(driverOrder.getPrice().replaceAll(" naira",""));
            tradePrice=orderPrice;
            suggestionPriceView.setText(String.valueOf(orderPrice));
        }catch (NumberFormatException e){
            e.printStackTrace();
        }



    }

    /**
     * Records offeredPrice and starts the countdown only after the emit. The offer button stays
     * disabled until the countdown finishes, so only one offer can be pending at a time.
     */
    private void suggest_price(String price){
        try {
            JSONObject jsonObject= new JSONObject();
            // "noval" is sent as driver_id when no user id has been stored.
            jsonObject.put("driver_id",sharedPreferences.getString("user_id","noval"));
            jsonObject.put("order_id",driverOrder.getId());
            jsonObject.put("price",price);
            Log.i("driver_id",sharedPreferences.getString("user_id","noval"));
            Log.i("order_id",driverOrder.getId());
            Log.i("price",price);
            mSocket.emit("order_trade",jsonObject.toString());
            offeredPrice=price;
            countDownTimer.start();
            progressBar.setVisibility(View.VISIBLE);
            offerPriceBtn.setEnabled(false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void viewsInit() {
        // The fragment reads the host activity's preferences, so the token and user id used for
        // emits come from there.
        sharedPreferences=contentDriverActivity.sharedPreferences;
        imageView= getOrderDriverFragment.findViewById(R.id.image_view_get_order_driver_fragment);
        phoneView= getOrderDriverFragment.findViewById(R.id.phone_get_order_driver_fragment);
        nameView= getOrderDriverFragment.findViewById(R.id.name_get_order_driver_fragment);
        addressFromView= getOrderDriverFragment.findViewById(R.id.address_from_get_order_driver_fragment);
        addressToView= getOrderDriverFragment.findViewById(R.id.address_to_get_order_driver_fragment);
        distanceView= getOrderDriverFragment.findViewById(R.id.distance_get_order_driver_fragment);
        acceptedBtn= getOrderDriverFragment.findViewById(R.id.accept_order_get_order_driver_fragment);
        priceView= getOrderDriverFragment.findViewById(R.id.price_get_order_driver_fragment);
        rootLayout= getOrderDriverFragment.findViewById(R.id.root_get_order_driver_fragment);
        descriptionView= getOrderDriverFragment.findViewById(R.id.description_get_order_driver_fragment);
        suggestionPriceView= getOrderDriverFragment.findViewById(R.id.suggestion_price_get_order_driver_fragment);
        plusView= getOrderDriverFragment.findViewById(R.id.plus_get_order_driver_fragment);
        minusView= getOrderDriverFragment.findViewById(R.id.minus_order_driver_fragment);
        progressBar= getOrderDriverFragment.findViewById(R.id.progress_bar);
        offerPriceBtn= getOrderDriverFragment.findViewById(R.id.trade_order_get_order_driver_fragment);
        linearLayout= getOrderDriverFragment.findViewById(R.id.linear_get_order_driver_fragment);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches this fragment's listener from the shared socket so later trade acceptances no
        // longer reach a destroyed fragment.
        mSocket.off("order_trade_accept", tradeAcceptListener);

    }
}
