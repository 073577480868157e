// Stand-in for AirBop's push-notification library, which is not rebuilt here: the Application
// base class it provides. This one is a plain Application that registers with no push service.
package com.melnetra.radio1059sunnyfmorlando;

import android.app.Application;

public class AirBopApplication extends Application {
}
