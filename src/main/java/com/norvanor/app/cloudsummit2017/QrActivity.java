/*
 * Draws the signed-in user's email as a 350 by 350 QR code. onCreate sets the layout, then
 * generateQRCode encodes SharedResources.user.email with ZXing and copies the bit matrix into a
 * bitmap shown in imgQr.
 */
package com.norvanor.app.cloudsummit2017;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import helper.SharedResources;

public class QrActivity extends AppCompatActivity {

    private static final int QR_HEIGHT = 350;
    private static final int QR_WIDTH = 350;

    private ImageView imgQr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initialize();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean return_value = false;
        if(item.getItemId() == android.R.id.home)
        {
            finish();
            return_value = true;
        }
        else
        {
            return_value = super.onOptionsItemSelected(item);
        }
        return return_value;
    }

    private void initialize() {
        getReferences();
        generateQRCode();
    }

    private void getReferences() {
        imgQr = (ImageView) findViewById(R.id.imgQr);
    }

    private void generateQRCode() {
        // Without a loaded user, or if encoding fails, the image view keeps whatever the layout
        // gave it.
        if(SharedResources.user != null) {
            QRCodeWriter writer = new QRCodeWriter();
            try {
                // The matrix is requested at the bitmap's size, so the loops can read every
                // coordinate within range.
                BitMatrix bitMatrix = writer.encode(SharedResources.user.email, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT);
                // RGB_565 has no alpha channel, which is enough for pure black and white. Each set
                // matrix bit becomes a black pixel and each clear bit a white one, written pixel
                // by pixel.
                Bitmap bmp = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.RGB_565);
                for (int x = 0; x < QR_WIDTH; x++) {
                    for (int y = 0; y < QR_HEIGHT; y++) {
                        bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                    }
                }
                imgQr.setImageBitmap(bmp);
            } catch (WriterException e) {
                e.printStackTrace();
            } 
        }
    }
}
