// Stand-in for support multidex's MultiDexApplication: the real one's MultiDex.install fails under Robolectric on this JDK's version string; a plain Application.
package android.support.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
