/*
 * Forwards connectivity broadcasts to the screen that built the receiver. The two splash
 * activities reload their app links, and the exit activity runs its connectivity handler. The
 * target is the context given to the constructor, not the one passed to onReceive.
 */
package media.mixer.app.livetrainstatus.SplashExit.Receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import media.mixer.app.livetrainstatus.SplashExit.activities.ExitActivity;
import media.mixer.app.livetrainstatus.SplashExit.activities.FirstSplashActivity;
import media.mixer.app.livetrainstatus.SplashExit.activities.SecondSplashActivity;

public class NetworkChangeReceiver extends WakefulBroadcastReceiver {

    Context context;

    public NetworkChangeReceiver() {
    }

    public NetworkChangeReceiver(Context context) {
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // With the no-argument constructor the stored context is null, so no branch matches and
        // the broadcast is ignored.
        if (this.context instanceof FirstSplashActivity) {
            ((FirstSplashActivity) this.context).loadAppLinks();
        } else if (this.context instanceof SecondSplashActivity) {
            ((SecondSplashActivity) this.context).loadAppLinks();
        } else if (this.context instanceof ExitActivity) {
            ((ExitActivity) this.context).onConnectivityChanged();
        }

    }
}
