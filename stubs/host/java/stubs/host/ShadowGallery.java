/*
 * Part of the Robolectric host that stands in for the device: the system gallery's side of
 * MediaStore.Images.Media.insertImage, which on the host cannot decode the image. It adds the
 * picture's bytes to the media store's images as they are and hands back its content URI.
 */
package stubs.host;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;

@Implements(MediaStore.Images.Media.class)
public class ShadowGallery {
    @Implementation
    protected static String insertImage(ContentResolver cr, String imagePath, String name, String description)
            throws FileNotFoundException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, name);
        values.put(MediaStore.Images.Media.DESCRIPTION, description);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = cr.openOutputStream(uri)) {
            Files.copy(new File(imagePath).toPath(), out);
        } catch (NoSuchFileException e) {
            throw new FileNotFoundException(imagePath);
        } catch (IOException e) {
            return null;
        }
        return uri.toString();
    }
}
