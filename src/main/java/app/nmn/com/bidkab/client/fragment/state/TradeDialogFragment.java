/*
 * Lists drivers' price offers for an order, starting with one Trade passed in the arguments under
 * "trade" and appending each offer that arrives as an "order_trade" socket event. The socket
 * listener is registered when the view is created and removed in onDestroy. TradeAdapter calls
 * back acceptOffer, rejectOffer and timeOut. Accepting an offer emits "order_trade_accept" with
 * its order id, driver id and price. Accepting an offer, or emptying the list by rejection or
 * timeout, notifies the host through OnTradeDialogListener and dismisses the dialog. The host has
 * to register itself with setOnTradeDialogListener; otherwise accept and reject do nothing.
 */
package app.nmn.com.bidkab.client.fragment.state;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.nmn.com.bidkab.MyApplication;
import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.client.adapter.TradeAdapter;
import app.nmn.com.bidkab.client.bean.Trade;
import app.nmn.com.bidkab.helper.SpaceDecorationRecyclerView;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TradeDialogFragment extends AppCompatDialogFragment implements TradeAdapter.OnTradeListener {

    private OnTradeDialogListener onTradeDialogListener;
    private RecyclerView recyclerView;

    private TradeAdapter tradeAdapter;

    /**
     * Filled from the socket thread and read and trimmed on the UI thread by the adapter and the
     * offer callbacks.
     */
    private List<Trade> tradeList=new ArrayList<>();

    private Socket mSocket;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE,R.style.MyDialog);

        tradeList.clear();
        // getArguments() must hold a "trade" parcelable; the list always starts with exactly this
        // one offer.
        tradeList.add((Trade) getArguments().getParcelable("trade"));

        mSocket= MyApplication.getInstance().mSocket;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fragment_trade,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registered only after the view exists, so tradeAdapter is usually set before events are
        // delivered.
        mSocket.on("order_trade",tradeListener);

        init(view);
    }

    private void init(View view) {
        recyclerView=view.findViewById(R.id.recycler_trade_dialog_fragment);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Every item gets a 10dp gap below it, because BOTTOM is set on the decoration.
        int verticalSpace = (int) getResources().getDimension(R.dimen.dp10);
        SpaceDecorationRecyclerView verticalSpaceItemDecoration= new SpaceDecorationRecyclerView(verticalSpace);
        verticalSpaceItemDecoration.BOTTOM = true;
        recyclerView.addItemDecoration(verticalSpaceItemDecoration);

        tradeAdapter=new TradeAdapter(tradeList,this);
        recyclerView.setAdapter(tradeAdapter);
    }

    /**
     * A fragment that does not implement OnTradeDialogListener is only logged. The listener then
     * stays null and accept and reject are ignored.
     */
    public void setOnTradeDialogListener(Fragment fragment){
        try {
            onTradeDialogListener = (OnTradeDialogListener)fragment;

        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    public interface OnTradeDialogListener{
        void onTradeDialogDismiss();
    }

    /**
     * Runs on the socket's thread and reads driver details from "driver.result" and the car from
     * its "taxi_cars" object. The name is built as name then surname. A missing key throws
     * JSONException and that offer is dropped. The adapter is refreshed on the UI thread only
     * while an activity is attached.
     */
    private Emitter.Listener tradeListener=new Emitter.Listener() {
        @Override
        public void call(Object... args) {

            try {
                JSONObject jsonObject=new JSONObject(args[0].toString());
                JSONObject jsonObjectDriver=jsonObject.getJSONObject("driver").getJSONObject("result");
                JSONObject carObject=jsonObjectDriver.getJSONObject("taxi_cars");
                Log.i("TRADE",jsonObject.toString());
                Trade trade=new Trade();
                trade.setCar(carObject.getString("car_mark")+" "+carObject.getString("car_model"));
                trade.setName(jsonObjectDriver.getString("name")+" "+jsonObjectDriver.getString("surname"));
                trade.setImage(jsonObjectDriver.getString("avatar"));
                trade.setRating(jsonObjectDriver.getString("rating"));
                trade.setPrice(jsonObject.getString("price"));
                trade.setOrderId(jsonObject.getString("order_id"));
                trade.setDriverId(jsonObject.getString("driver_id"));
                tradeList.add(trade);

                if (getActivity()!=null)
                {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tradeAdapter.notifyDataSetChanged();
                        }
                    });
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        mSocket.off("order_trade",tradeListener);

    }

    /**
     * The dialog is closed even if building the JSON fails and nothing is emitted.
     */
    @Override
    public void acceptOffer(int position) {
        if (onTradeDialogListener!=null)
        {
            try {
                JSONObject jsonObject=new JSONObject();
                jsonObject.put("order_id",tradeList.get(position).getOrderId());
                jsonObject.put("driver_id",tradeList.get(position).getDriverId());
                jsonObject.put("price",tradeList.get(position).getPrice());

                mSocket.emit("order_trade_accept",jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            onTradeDialogListener.onTradeDialogDismiss();
            dismiss();
        }
    }

    @Override
    public void rejectOffer(int position) {
        if (onTradeDialogListener!=null)
        {
            // Removing the last remaining offer closes the dialog; otherwise the list is only
            // refreshed.
            if (tradeList.size()==1)
            {
                tradeList.remove(position);
                onTradeDialogListener.onTradeDialogDismiss();
                dismiss();
            }
            else {
                tradeList.remove(position);
                tradeAdapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    public void timeOut(int position) {
        // The expired offer is removed even when no listener is set, and the dialog closes once
        // the list becomes empty.
        tradeList.remove(position);
        tradeAdapter.notifyDataSetChanged();
        if (tradeList.size()==0)
        {
            onTradeDialogListener.onTradeDialogDismiss();
            dismiss();
        }
    }
}
