/*
 * Checks the photo upload screen end to end. A small JPEG is made in memory and served by the
 * content resolver under a media URI. The screen is opened from the drawer, the picker's result
 * hands back that URI, and submitting sends the photo with a title and a caption. The test then
 * waits for the success dialog and reads what RssServer recorded: one entry in album 7102 with an
 * upload key, the title and the caption, and uploaded bytes equal to the JPEG.
 */
package com.telsavio.gridview.app;

import static com.telsavio.gridview.app.MainActivityTest.openDrawerItem;
import static com.telsavio.gridview.app.RssTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.imageio.ImageIO;

import standin.RssServer;

@RunWith(RobolectricTestRunner.class)
public class SmugMugActivityTest {

    @Test
    public void aPickedPhotoIsUploadedToTheReadersAlbum() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 40 by 30 black image is enough to produce real JPEG bytes for the byte-for-byte check
        // at the end.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        Uri photo = Uri.parse("content://media/external/images/media/42");
        // The supplier builds a new stream on each call, so the photo can be opened more than
        // once.
        shadowOf(app().getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(jpeg.toByteArray()));

        MainActivity main = reader();
        openDrawerItem(main, "Send us a photo");
        SmugMugActivity upload = Robolectric.buildActivity(SmugMugActivity.class, startedFor(SmugMugActivity.class).get(0)).setup().get();
        upload.findViewById(R.id.uploadGallery).performClick();
        Intent picker = shadowOf(upload).getNextStartedActivityForResult().intent;
        // receiveResult delivers the picked URI to the screen's onActivityResult for the picker's
        // request, as if the user had chosen the photo.
        shadowOf(upload).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo));
        ((EditText) upload.findViewById(R.id.imageTitle)).setText("Harbour at night");
        ((EditText) upload.findViewById(R.id.imageCaption)).setText("Taken from the bridge");
        // The title and caption are set before submitting, so they travel with the upload.
        upload.findViewById(R.id.submitImage).performClick();

        // waitFor keeps idling the main looper until the latest dialog carries the exact success
        // message.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Image Uploaded successfully! Thanks for sharing!".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        List<String[]> album = RssServer.albums.get("7102");
        assertEquals(1, album.size());
        assertEquals("Harbour at night", album.get(0)[1]);
        assertEquals("Taken from the bridge", album.get(0)[2]);
        // Field 0 of the entry is the key under which RssServer stored the uploaded bytes; fields
        // 1 and 2 are the title and caption.
        assertArrayEquals(jpeg.toByteArray(), RssServer.uploads.get(album.get(0)[0]));
    }
}
