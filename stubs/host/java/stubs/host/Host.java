/*
 * Part of the Robolectric host that stands in for the device: runs the main looper until the
 * work that a call started (AsyncTask bodies on real threads, their results on the main looper)
 * has finished, and plays the camera, gallery and crop apps that answer startActivityForResult.
 */
package stubs.host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

public class Host {
    /** Sets up the device: external storage mounted (the file provider's roots read anew), the audio parts in place. */
    public static void install() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        AudioParts.install();
    }

    /** Idles the main looper until it and the AsyncTask pool have been quiet for a while (30 s at most). */
    public static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int quiet = 0;
        for (int i = 0; i < 1500 && quiet < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()
                    || !shadowOf(Looper.getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Settles, and lets the device's apps answer what the activity started for a result. */
    public static void settle(Activity activity) throws Exception {
        settle();
        ShadowActivity.IntentForResult request;
        while ((request = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            Intent result = answer(activity, request.intent);
            if (result != null) {
                shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
            }
            settle();
        }
    }

    private static Intent answer(Activity activity, Intent request) throws Exception {
        String action = request.getAction();
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action)) {
            // the camera takes a picture into the output the request names
            Uri out = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (out == null) {
                return new Intent();
            }
            OutputStream os = activity.getContentResolver().openOutputStream(out);
            picture(640, 480).compress(Bitmap.CompressFormat.JPEG, 90, os);
            os.close();
            return new Intent();
        } else if (Intent.ACTION_PICK.equals(action)) {
            // the gallery hands back one of its pictures
            File file = new File(Environment.getExternalStorageDirectory(), "DCIM/gallery.jpg");
            file.getParentFile().mkdirs();
            FileOutputStream os = new FileOutputStream(file);
            picture(800, 600).compress(Bitmap.CompressFormat.JPEG, 90, os);
            os.close();
            return new Intent().setData(Uri.fromFile(file));
        } else if ("com.android.camera.action.CROP".equals(action)) {
            // the crop app returns the picture at the asked size; it can read a content URI only
            // when the request grants it
            if ("content".equals(request.getData().getScheme())
                    && (request.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) == 0) {
                return null;
            }
            return new Intent().putExtra("data",
                    picture(request.getIntExtra("outputX", 96), request.getIntExtra("outputY", 96)));
        }
        return null;
    }

    private static Bitmap picture(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        return bitmap;
    }
}
