/*
 * Shows trade offers in a RecyclerView, one row per Trade with car, name, rating, price and
 * picture, plus accept and reject buttons and a 15-second progress countdown. The fragment given
 * to the constructor acts as the OnTradeListener. A button click stops the row's countdown and
 * reports the bound position through acceptOffer or rejectOffer, and a countdown that runs out
 * reports timeOut. onCreateViewHolder stores the parent's context, which onBindViewHolder then
 * hands to Glide, so binding relies on a holder having been created first, as RecyclerView does.
 */
package app.nmn.com.bidkab.client.adapter;

import app.nmn.com.bidkab.common.constantas.API;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.client.bean.Trade;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class TradeAdapter extends RecyclerView.Adapter<TradeAdapter.MyViewHolder> {

    /**
     * The caller's list itself, not a copy; every position handed to the listener indexes into it.
     */
    private List<Trade> tradeList;
    /**
     * Set in onCreateViewHolder from the parent and read in onBindViewHolder for image loading.
     */
    private Context context;
    private OnTradeListener onTradeListener;

    public TradeAdapter(List<Trade> tradeList, AppCompatDialogFragment fragment){
        this.tradeList = tradeList;
        try {
            // If the fragment does not implement OnTradeListener, the ClassCastException is caught
            // and the listener stays null, so both buttons then do nothing when clicked.
            onTradeListener = (OnTradeListener) fragment;
        }
        catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_trade, parent, false);
        context = parent.getContext();
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // A bound row counts down from 15 s for the trade it shows now.
        holder.position = position;
        // A recycled holder may still be counting for the trade it showed before, so its timer is
        // stopped first; start then runs the full 15 s again.
        holder.cancelCountDownTimer();
        holder.countDownTimer.start();
        holder.carView.setText(tradeList.get(position).getCar());
        holder.nameView.setText(tradeList.get(position).getName());
        holder.rateView.setText(tradeList.get(position).getRating());

        // The price text is followed by a space and the character that Html.fromHtml makes of the
        // entity.
        holder.priceView.setText(tradeList.get(position).getPrice() + " " + Html.fromHtml("&#8358"));

        // The server value "no image" selects the bundled drawable; any other value is a path
        // appended to API.HOST.
        if(!tradeList.get(position).getImage().equals("no image")){
            Glide.with(context)
                    .applyDefaultRequestOptions(RequestOptions.circleCropTransform())
                    .applyDefaultRequestOptions(RequestOptions.centerCropTransform())
                    .load(API.HOST+tradeList.get(position).getImage()).into(holder.imageView);
        }
        else {
            Glide.with(context)
                    .applyDefaultRequestOptions(RequestOptions.circleCropTransform())
                    .applyDefaultRequestOptions(RequestOptions.centerCropTransform())
                    .load(R.drawable.icon_15).into(holder.imageView);
        }

        holder.acceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured when this row was bound, not a fresh lookup at
                // click time.
                if(onTradeListener != null){
                    // Stopping the timer first keeps an answered offer from also timing out later.
                    holder.cancelCountDownTimer();
                    onTradeListener.acceptOffer(position);
                }
            }
        });

        holder.rejectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onTradeListener != null){
                    holder.cancelCountDownTimer();
                    onTradeListener.rejectOffer(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return tradeList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{

        private TextView carView, nameView, rateView, priceView;
        private ImageView imageView;
        private Button rejectBtn, acceptBtn;
        private CountDownTimer countDownTimer;
        private ProgressBar progressBar;
        /**
         * Position of the last bind; onFinish compares it with getAdapterPosition.
         */
        public int position = 0;

        public MyViewHolder(View view) {
            super(view);
            carView = (TextView) view.findViewById(R.id.car_trade_adapter);
            nameView = (TextView) view.findViewById(R.id.name_trade_adapter);
            rateView = (TextView) view.findViewById(R.id.rate_trade_adapter);
            priceView = (TextView) view.findViewById(R.id.price_trade_adapter);
            imageView = (ImageView) view.findViewById(R.id.image_trade_adapter);
            rejectBtn = (Button) view.findViewById(R.id.reject_btn_trade_adapter);
            acceptBtn = (Button) view.findViewById(R.id.accept_btn_trade_adapter);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_trade);

            // Runs 15000 ms in total, ticking every 1000 ms.
            countDownTimer = new CountDownTimer(15000, 1000) {
                @Override
                public void onTick(long l) {
                    // Percent of time left: with 9000 ms remaining, 9000 * 100 / 15000 = 60. l is
                    // a long, so the product cannot overflow.
                    int progress = (int) (l * 100 /(15000));
                    progressBar.setProgress(progress);
                }

                @Override
                public void onFinish() {
                    // Only while the row still shows that trade: after the list changes the row is
                    // bound again and counts anew.
                    if (getAdapterPosition() == position)
                        onTradeListener.timeOut(position);
                }
            };
        }

        public void cancelCountDownTimer(){
            if(countDownTimer != null){
                countDownTimer.cancel();
            }
        }
    }

    /**
     * Each callback receives an index into the adapter's list.
     */
    public interface OnTradeListener {
        void acceptOffer(int position);
        void rejectOffer(int position);
        void timeOut(int position);
    }
}
