package base.app.core.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.galvivik.netNew.R;
import com.galvivik.netNew.activity.MainActivity;

/** Too little free space for the download the service names: it is dropped and the user told. */
public class NoFreeSpaceReceiver extends BroadcastReceiver {
    private final MainActivity activity;

    public NoFreeSpaceReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.cancelDownload(intent.getParcelableExtra("current_download_object"));
        Toast.makeText(activity, R.string.download_no_free_space, Toast.LENGTH_LONG).show();
    }
}
