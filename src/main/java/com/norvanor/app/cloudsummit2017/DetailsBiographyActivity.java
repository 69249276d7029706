/*
 * Shows one staff member's details, taken from the Parcelable "detail" extra that ContactsActivity
 * sends. initialize looks up the views, reads the extra and then binds it. Binding fills the text
 * fields, loads the portrait with Picasso and shows each contact button only when its email,
 * Twitter, Facebook or LinkedIn value is non-empty. The public button handlers open an email
 * composer or view the stored link.
 */
package com.norvanor.app.cloudsummit2017;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import datacontract.StaffItem;

import helper.StringHelper;

public class DetailsBiographyActivity extends AppCompatActivity {

    private ImageView imgPhoto;

    private TextView tvName,
            tvPosition,
            tvCompany,
            tvRole,
            tvDescription;

    private ImageButton btnEmail,
            btnFacebook,
            btnLinkedIn,
            btnTwitter;

    /**
     * Null when the launching Intent has no extras, in which case bindData leaves the layout as
     * inflated.
     */
    StaffItem staffDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_biography);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initialize();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Order matters: the views and staffDetail must both be set before bindData reads them.
     */
    private void initialize() {
        getReferences();
        getStaffDetail();
        bindData();
    }

    private void getReferences() {
        imgPhoto = (ImageView) findViewById(R.id.imgPortrait);

        tvName = (TextView) findViewById(R.id.tvName);
        tvPosition = (TextView) findViewById(R.id.tvPosition);
        tvCompany = (TextView) findViewById(R.id.tvCompany);
        tvRole = (TextView) findViewById(R.id.tvRole);
        tvDescription = (TextView) findViewById(R.id.tvDescription);

        btnEmail = (ImageButton) findViewById(R.id.btnEmail);

        btnFacebook = (ImageButton) findViewById(R.id.btnFacebook);

        btnLinkedIn = (ImageButton) findViewById(R.id.btnLinkedin);

        btnTwitter = (ImageButton) findViewById(R.id.btnTwitter);
    }

    private void getStaffDetail() {
        Bundle b = getIntent().getExtras();

        if (b != null) {
            staffDetail = b.getParcelable("detail");
        }
    }

    private void bindData() {
        if (staffDetail != null) {
            tvName.setText(staffDetail.name);
            tvPosition.setText(staffDetail.position);
            tvCompany.setText(staffDetail.subTitle);
            tvRole.setText(staffDetail.roles);
            tvDescription.setText(staffDetail.biography);

            // The placeholder shows until Picasso has loaded the photo URL; with no URL the
            // layout's own image stays.
            if (!StringHelper.isNullOrEmpty(staffDetail.photo)) {
                Picasso.with(getApplicationContext())
                        .load(staffDetail.photo)
                        .placeholder(R.drawable.img_watermark_profile)
                        .into(imgPhoto);
            }

            // Each contact button is hidden when its field is null or empty, so only filled-in
            // channels are offered.
            btnEmail.setVisibility(StringHelper.isNullOrEmpty(staffDetail.email) ? View.GONE: View.VISIBLE);

            btnTwitter.setVisibility(StringHelper.isNullOrEmpty(staffDetail.twitter) ? View.GONE: View.VISIBLE);

            btnFacebook.setVisibility(StringHelper.isNullOrEmpty(staffDetail.facebook) ? View.GONE: View.VISIBLE);

            btnLinkedIn.setVisibility(StringHelper.isNullOrEmpty(staffDetail.linkedIn) ? View.GONE: View.VISIBLE);
        }
    }

    private void composeEmail(String email) {
        // ACTION_SENDTO with a bare mailto: URI limits the choice to email apps, and the address
        // goes in EXTRA_EMAIL as a one-element array.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        String[] emails = {email};
        intent.putExtra(Intent.EXTRA_EMAIL, emails);
        // startActivity is skipped when no installed app handles the Intent, which would otherwise
        // throw ActivityNotFoundException.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    public void onBtnEmailClicked(View view) {
        // The field is checked again even though bindData already hid the button when it is empty.
        if (!StringHelper.isNullOrEmpty(staffDetail.email)) {
            composeEmail(staffDetail.email);
        }
    }

    public void onBtnLinkedInClicked(View view) {
        if (!StringHelper.isNullOrEmpty(staffDetail.linkedIn)) {
            // The stored value is used directly as the URI to view.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(staffDetail.linkedIn));
            startActivity(intent);
        }
    }

    public void onBtnTwitterClicked(View view) {
        if (!StringHelper.isNullOrEmpty(staffDetail.twitter)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(staffDetail.twitter));
            startActivity(intent);
        }
    }

    public void onBtnFacebookClicked(View view) {
        if (!StringHelper.isNullOrEmpty(staffDetail.facebook)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(staffDetail.facebook));
            startActivity(intent);
        }
    }
}
