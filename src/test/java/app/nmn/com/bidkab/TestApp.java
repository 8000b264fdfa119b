package app.nmn.com.bidkab;

import com.facebook.soloader.SoLoader;

/** Robolectric's application: MyApplication whole, after telling SoLoader (Fresco) that no native libraries are here. */
public class TestApp extends MyApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
