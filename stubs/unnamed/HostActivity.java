/*
 * Stand-in for the Flutter engine's host activity: a plain Activity; the engine and the Dart UI
 * it would run are not rebuilt.
 */
package unnamed;

import android.app.Activity;

public class HostActivity extends Activity {
}
