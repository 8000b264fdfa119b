/*
 * Subclass that passes the inflation context and XML attributes up to
 * AppCompatAutoCompleteTextView and adds no behaviour of its own.
 */
package app.nmn.com.bidkab.helper;

import android.content.Context;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;

public class CustomAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
