// Stand-in for GalleryFinal's picker entry point, which no registry serves: keeps the
// configuration and opens PhotoSelectActivity to pick one photo.
package cn.finalteam.galleryfinal;

import android.content.Context;
import android.content.Intent;

import java.util.List;

import cn.finalteam.galleryfinal.model.PhotoInfo;

public class GalleryFinal {

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }

    private static CoreConfig coreConfig;
    private static int pendingRequestCode;
    private static OnHanlderResultCallback pendingCallback;

    public static void init(CoreConfig config) {
        coreConfig = config;
    }

    /** Opens the picker for one photo; the result goes to callback with requestCode. */
    public static void a(int requestCode, FunctionConfig functionConfig,
            OnHanlderResultCallback callback) {
        pendingRequestCode = requestCode;
        pendingCallback = callback;
        Context context = coreConfig.getContext();
        Intent intent = new Intent(context, PhotoSelectActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    static CoreConfig getCoreConfig() {
        return coreConfig;
    }

    static int getRequestCode() {
        return pendingRequestCode;
    }

    static OnHanlderResultCallback getCallback() {
        return pendingCallback;
    }
}
