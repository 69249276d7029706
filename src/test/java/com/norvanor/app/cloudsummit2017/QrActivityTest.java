/*
 * Opens the QR screen for a signed-in attendee, reads the shown bitmap's pixels and decodes them
 * with ZXing to check that the code carries the signed-in email.
 */
package com.norvanor.app.cloudsummit2017;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;

public class QrActivityTest extends AppTestCase {

    @Test
    public void showsSignedInEmailAsQrCode() throws Exception {
        signIn("sam@attendee.example");
        QrActivity qr = open(QrActivity.class);

        Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.imgQr)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The ARGB pixels are read into a luminance source and binarized, so the QR reader decodes
        // the bitmap that is actually shown rather than the input string.
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();

        assertEquals("sam@attendee.example", decoded);
    }
}
