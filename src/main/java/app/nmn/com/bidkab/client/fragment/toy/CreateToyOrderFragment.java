/*
 * Shows a form for creating a toy order and posts it to the server as a multipart request. Once
 * the view exists, viewInit binds the fields and viewsListeners then wires the button and the date
 * field. Focusing the date field opens a date picker. Its result waits in outDate until a time
 * picker finishes, and then both are written into the date field. Pressing the button validates
 * the required fields, and createOrder then disables the button, shows the progress bar and sends
 * the form with the stored token and type CONST.TOY_TAXI. Both response paths hide the progress
 * bar and re-enable the button.
 */
package app.nmn.com.bidkab.client.fragment.toy;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TimePicker;
import android.widget.Toast;

import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.common.constantas.API;
import app.nmn.com.bidkab.common.constantas.CONST;
import app.nmn.com.bidkab.helper.VolleyMultipartRequest;
import app.nmn.com.bidkab.helper.VolleySingleton;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateToyOrderFragment extends Fragment {

    /**
     * Form fields bound in viewInit; every field except noteView must be non-empty before an order
     * is sent.
     */
    private EditText fromView, toView, dateView, priceView, noteView;
    private Button makeOrderBtn;
    private ProgressBar progressBar;

    /**
     * Set in onCreate, before any view exists, so it is ready when getParams reads the token.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Holds the picked date as day-month-year between the date and time callbacks; it reaches the
     * server only through the text written into dateView.
     */
    private String outDate = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opens the app's private preferences file, the same file CreateCargoActivity reads its
        // token from.
        sharedPreferences = getActivity().getSharedPreferences("ARZANTAKSI", Context.MODE_PRIVATE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the between-city order layout, so every view id looked up in viewInit must exist
        // in it.
        return inflater.inflate(R.layout.fragment_create_order_between_city, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before listeners are attached, otherwise the listener setup would
        // hit null fields.
        viewInit(view);
        viewsListeners();
    }

    private void viewsListeners() {
        makeOrderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewsValidated()) {
                    createOrder();
                }
            }
        });

        dateView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Only gaining focus opens the picker, and losing focus does nothing; the dialog
                // starts on today's date.
                if (b) {
                    Calendar calendar = Calendar.getInstance();
                    new DatePickerDialog(getContext(), onDateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH)).show();
                }
            }
        });
    }

    private void viewInit(View view) {
        fromView = (EditText) view.findViewById(R.id.from_create_order_between_city_fragment);
        toView = (EditText) view.findViewById(R.id.to_create_order_between_city_fragment);
        priceView = (EditText) view.findViewById(R.id.price_create_order_between_city_fragment);
        dateView = (EditText) view.findViewById(R.id.date_create_order_between_city_fragment);
        noteView = (EditText) view.findViewById(R.id.note_create_order_between_city_fragment);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        makeOrderBtn = (Button) view.findViewById(R.id.make_order_btn_create_order_between_city_fragment);
    }

    /**
     * Returns false and shows a toast if from, to, price or date is empty, while the note may stay
     * empty; whitespace-only text counts as filled.
     */
    private boolean viewsValidated() {
        if (fromView.getText().toString().equals("") || toView.getText().toString().equals("") ||
                priceView.getText().toString().equals("") || dateView.getText().toString().equals("")) {
            Toast.makeText(getContext(), getString(R.string.fill_all_fields), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void createOrder() {
        // Disabling the button blocks a second submit while this request is in flight; both
        // listeners below undo it.
        progressBar.setVisibility(View.VISIBLE);
        makeOrderBtn.setEnabled(false);
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, API.CREATE_ORDER,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // Decodes the body with the platform default charset and logs it before
                        // parsing.
                        String resultResponse = new String(response.data);
                        Log.i("RESSS", resultResponse);
                        try {
                            JSONObject jsonObject = new JSONObject(resultResponse);
                            // Only a status code of "200" clears the form and confirms; any other
                            // code or an unparsable body leaves the input in place for another
                            // try.
                            if (jsonObject.getString("statusCode ").equals("200")) {
                                fromView.setText("");
                                toView.setText("");
                                priceView.setText("");
                                dateView.setText("");
                                noteView.setText("");
                                Toast.makeText(getContext(), getString(R.string.new_order_created), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after success, after other codes and after parse failures alike, so
                        // the form is usable again once any response arrives.
                        progressBar.setVisibility(View.GONE);
                        makeOrderBtn.setEnabled(true);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                makeOrderBtn.setEnabled(true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", sharedPreferences.getString("token", "noval"));
                params.put("from", fromView.getText().toString());
                params.put("to", toView.getText().toString());
                params.put("price", priceView.getText().toString());
                params.put("description", noteView.getText().toString());
                params.put("out_date", dateView.getText().toString());
                params.put("type", CONST.TOY_TAXI);
                return params;
            }
        };

        // Applies API's default policy before the request joins the shared queue.
        API.setDefaultPolicy(volleyMultipartRequest);
        VolleySingleton.getInstance(getContext()).addToRequestQueue(volleyMultipartRequest);
    }

    DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            // The picker's month is zero-based, hence the +1; nothing is zero-padded, so the ninth
            // day of month index 0 gives "9-1-" followed by the year.
            outDate = day + "-" + (month + 1) + "-" + year;
            Calendar calendar = Calendar.getInstance();
            // Opens the time picker in 24-hour mode right after the date, so dateView is written
            // only once both are chosen; cancelling the time picker leaves dateView unchanged.
            new TimePickerDialog(getContext(), onTimeSetListener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
        }
    };

    TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int hour, int minute) {
            // Appends the time without padding, so hour 9 and minute 5 give "9:5"; this text is
            // what validation checks and what is sent as out_date.
            dateView.setText(outDate + " " + hour + ":" + minute);
        }
    };
}
