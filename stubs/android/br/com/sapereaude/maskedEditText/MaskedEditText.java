// Stand-in for sapereaude's MaskedEditText (no registry serves the library): an EditText that lays the typed digits into the '#' places of app:mask; getRawText gives the digits.
package br.com.sapereaude.maskedEditText;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import app.nmn.com.bidkab.R;

public class MaskedEditText extends EditText {
    private final String mask;
    private String raw = "";
    private boolean formatting;

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaskedEditText);
        // Only app:mask is read. Unlike the library, which also accepts other attributes such as a
        // different placeholder character, this stub always treats '#' as a slot and keeps digits
        // only.
        String value = a.getString(R.styleable.MaskedEditText_mask);
        a.recycle();
        mask = value == null ? "" : value;
        addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (formatting) return;
                String typed = s.subSequence(start, start + count).toString().replaceAll("[^0-9]", "");
                String next = raw.substring(0, places(start)) + typed + raw.substring(places(start + before));
                raw = next.substring(0, Math.min(next.length(), mask.replaceAll("[^#]", "").length()));
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) return;
                StringBuilder text = new StringBuilder();
                for (int i = 0, k = 0; i < mask.length() && k < raw.length(); i++) text.append(mask.charAt(i) == '#' ? raw.charAt(k++) : mask.charAt(i));
                formatting = true;
                s.replace(0, s.length(), text);
                setSelection(text.length());
                formatting = false;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        });
        setText(getText());
    }

    public String getRawText() {
        return raw;
    }

    private int places(int end) {
        int n = 0;
        for (int i = 0; i < Math.min(end, mask.length()); i++) if (mask.charAt(i) == '#') n++;
        return Math.min(n, raw.length());
    }
}
