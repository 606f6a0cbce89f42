/*
 * Runs the signed-in user's profile screen as the passive view of UserProfilePresenterImpl.
 * onCreate binds the widgets and builds the presenter from a Parse-backed repository, a
 * cache-directory image loader and the default preferences, then asks it for the account and the
 * profile details, which come back through the setter callbacks below. Button clicks go straight
 * to the presenter. Picture picking runs from ChooseUserProfileImageDialog through
 * startActivityForResult and onActivityResult, and ends as a file in the cache directory whose
 * path goes to presenter.uploadPicture. Two fields link calls: loadedEmail, set by setEmail,
 * decides whether Save also changes the e-mail, and pendingPictureBytes, set by showSocialImage,
 * travels with the next Save.
 */
package com.zenmeno.drunkmodenew.userprofile;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeno.drunkmodenew.FirstLandingPageActivity;
import com.zenmeno.drunkmodenew.R;
import com.zenmeno.drunkmodenew.data.ImageDownloadLoader;
import com.zenmeno.drunkmodenew.data.ParseUserProfileRepository;
import com.zenmeno.drunkmodenew.signup.VerifyPhoneNumberActivity;
import com.zenmeno.drunkmodenew.userprofile.dialog.ChooseUserProfileImageDialog;
import com.zenmeno.drunkmodenew.userprofile.dialog.ChooseUserProfileImageDialogListener;
import com.zenmeno.drunkmodenew.utilities.CropHelper;
import com.zenmeno.drunkmodenew.utilities.DateParser;
import com.zenmeno.drunkmodenew.utilities.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The profile screen: account fields, profile details and picture, password reset and logout.
 * Every action goes through UserProfilePresenterImpl, which answers through UserProfileView.
 */
public class UserProfileActivity extends AppCompatActivity implements UserProfileView,
        ChooseUserProfileImageDialogListener, View.OnClickListener, ProfileMarker {

    private static final String TAG = UserProfileActivity.class.getSimpleName();

    /**
     * These request codes tell onActivityResult which picker answered. The crop step is started
     * from the gallery result and comes back under REQUEST_CROP.
     */
    static final int REQUEST_CAMERA = 1;
    static final int REQUEST_GALLERY = 2;
    static final int REQUEST_CROP = 3;

    /**
     * The birthday text format, the one DateParser reads.
     */
    static final String BIRTHDAY_FORMAT = "MMM dd, yyyy";

    /**
     * Created in onCreate. onDestroy and the progress dialog's cancel listener both call into it,
     * so it must exist before any view callback runs.
     */
    UserProfilePresenterImpl presenter;

    ImageView pictureImageView;
    TextView usernameTextView;
    TextView passwordResetStatusTextView;
    EditText nameEditText;
    EditText genderEditText;
    EditText birthdayEditText;
    EditText collegeEditText;
    EditText hometownEditText;
    EditText emailEditText;
    EditText phoneEditText;
    CheckBox wantsEmailCheckBox;
    CheckBox wantsPhoneCheckBox;
    /**
     * Built on the first showProgress(true) and reused after that.
     */
    ProgressDialog progressDialog;

    /**
     * The e-mail as loaded, so Save changes the account e-mail only when it was edited.
     */
    String loadedEmail;

    /**
     * A downloaded picture not saved yet; Save sends it with the profile.
     */
    byte[] pendingPictureBytes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        Toolbar toolbar = (Toolbar) findViewById(R.id.user_profile_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        pictureImageView = (ImageView) findViewById(R.id.user_profile_picture);
        usernameTextView = (TextView) findViewById(R.id.user_profile_username);
        passwordResetStatusTextView = (TextView) findViewById(R.id.user_profile_password_reset_status);
        nameEditText = (EditText) findViewById(R.id.user_profile_name);
        genderEditText = (EditText) findViewById(R.id.user_profile_gender);
        birthdayEditText = (EditText) findViewById(R.id.user_profile_birthday);
        collegeEditText = (EditText) findViewById(R.id.user_profile_college);
        hometownEditText = (EditText) findViewById(R.id.user_profile_hometown);
        emailEditText = (EditText) findViewById(R.id.user_profile_email);
        phoneEditText = (EditText) findViewById(R.id.user_profile_phone);
        wantsEmailCheckBox = (CheckBox) findViewById(R.id.user_profile_wants_email);
        wantsPhoneCheckBox = (CheckBox) findViewById(R.id.user_profile_wants_phone);

        pictureImageView.setOnClickListener(this);
        birthdayEditText.setOnClickListener(this);
        // Clicks, not checked-state changes, so filling the boxes from the server saves nothing.
        wantsEmailCheckBox.setOnClickListener(this);
        wantsPhoneCheckBox.setOnClickListener(this);
        findViewById(R.id.user_profile_save).setOnClickListener(this);
        findViewById(R.id.user_profile_import_facebook).setOnClickListener(this);
        findViewById(R.id.user_profile_import_twitter).setOnClickListener(this);
        findViewById(R.id.user_profile_reset_password).setOnClickListener(this);
        findViewById(R.id.user_profile_log_out).setOnClickListener(this);

        // The default preferences hold the drunk_mode flag that logout checks.
        presenter = new UserProfilePresenterImpl(new ParseUserProfileRepository(this),
                new ImageDownloadLoader(getCacheDir()),
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()), this);
        // Both loads answer through the set... callbacks, which fill the fields. Nothing here
        // waits for them.
        presenter.loadProfile();
        presenter.loadProfileDetails();
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy, while the activity and its dialog still exist.
        presenter.dismissProgress();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up is handed to the presenter instead of calling finish() here.
            presenter.goBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Each handled id maps to one presenter call or one local helper. Any other id falls
        // through and does nothing.
        switch (v.getId()) {
            case R.id.user_profile_picture:
                // The dialog reports the user's choice back through onCameraChosen,
                // onGalleryChosen, onDefaultChosen or onRemoveChosen.
                ChooseUserProfileImageDialog.newInstance().show(getSupportFragmentManager(), "chooseUserProfileImage");
                break;
            case R.id.user_profile_birthday:
                showBirthdayPicker();
                break;
            case R.id.user_profile_wants_email:
                // A CheckBox toggles before its click listener runs, so isChecked already holds
                // the state the user just chose.
                presenter.setWantsEmailCommunique(wantsEmailCheckBox.isChecked());
                break;
            case R.id.user_profile_wants_phone:
                presenter.setWantsPhoneCommunique(wantsPhoneCheckBox.isChecked());
                break;
            case R.id.user_profile_save:
                saveProfile();
                break;
            case R.id.user_profile_import_facebook:
                presenter.importFacebookPicture();
                break;
            case R.id.user_profile_import_twitter:
                presenter.importTwitterPicture();
                break;
            case R.id.user_profile_reset_password:
                presenter.requestPasswordReset();
                break;
            case R.id.user_profile_log_out:
                presenter.logOut();
                break;
        }
    }

    /**
     * The phone field's text goes in as the number to check: a changed number leads to
     * verification.
     */
    void saveProfile() {
        // The text is trimmed before comparing, so an e-mail that differs only by surrounding
        // spaces does not count as changed.
        String email = emailEditText.getText().toString().trim();
        // When nothing was loaded, the stored value counts as empty. An empty field then sends no
        // change, and any text does.
        if (!email.equals(loadedEmail == null ? "" : loadedEmail)) {
            presenter.setEmail(email);
        }
        // The other fields go in untrimmed, and the birthday goes as the displayed text.
        presenter.saveProfile(nameEditText.getText().toString(), genderEditText.getText().toString(),
                birthdayEditText.getText().toString(), collegeEditText.getText().toString(),
                hometownEditText.getText().toString(), pendingPictureBytes,
                phoneEditText.getText().toString().trim());
        // handed on: a later Save does not upload the same picture again
        pendingPictureBytes = null;
    }

    /**
     * Opens on the birthday shown, or 21 years back when there is none.
     */
    void showBirthdayPicker() {
        // Calendar.add moves only the year back by 21 and keeps today's month and day.
        final Calendar calendar = Calendar.getInstance();
        // DateParser returns null for empty or unreadable text, which leads to the 21-years
        // branch.
        Date shown = DateParser.parse(birthdayEditText.getText().toString());
        if (shown != null) {
            calendar.setTime(shown);
        } else {
            calendar.add(Calendar.YEAR, -21);
        }
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // The same calendar is reused. set replaces the year, the month (zero-based, as
                // the picker gives it) and the day, but keeps the time of day.
                calendar.set(year, month, day);
                setBirthday(calendar.getTime());
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    public void setEmail(String email) {
        // Stored before the field is filled, so saveProfile can tell an edit from the loaded
        // value.
        loadedEmail = email;
        emailEditText.setText(email);
    }

    @Override
    public void setName(String name) {
        nameEditText.setText(name);
    }

    @Override
    public void setBirthday(Date date) {
        // Written with BIRTHDAY_FORMAT in the default locale, the pattern DateParser reads back,
        // so reopening the picker starts on this date.
        birthdayEditText.setText(new SimpleDateFormat(BIRTHDAY_FORMAT, Locale.getDefault()).format(date));
    }

    @Override
    public void setGender(String gender) {
        genderEditText.setText(gender);
    }

    @Override
    public void setCollege(String college) {
        collegeEditText.setText(college);
    }

    @Override
    public void setHometown(String hometown) {
        hometownEditText.setText(hometown);
    }

    @Override
    public void setUsername(String username) {
        usernameTextView.setText(username);
    }

    @Override
    public void setPhoneNumber(String number) {
        phoneEditText.setText(number);
    }

    @Override
    public void setWantsEmailCommunique(Boolean wantsEmail) {
        // A null from the presenter leaves the box unchecked.
        wantsEmailCheckBox.setChecked(Boolean.TRUE.equals(wantsEmail));
    }

    @Override
    public void setWantsPhoneCommunique(Boolean wantsPhone) {
        wantsPhoneCheckBox.setChecked(Boolean.TRUE.equals(wantsPhone));
    }

    @Override
    public void showPasswordResetStatus(String message) {
        passwordResetStatusTextView.setText(message);
    }

    @Override
    public void showError(String error) {
        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showInfo(String info) {
        Toast.makeText(this, info, Toast.LENGTH_LONG).show();
    }

    /**
     * The dialog can be cancelled, since a failed save never hides it.
     */
    @Override
    public void showProgress(boolean loading) {
        // showProgress(false) does the same as hideProgress.
        if (!loading) {
            hideProgress();
            return;
        }
        // The dialog is created once, so later calls only show it again.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.user_profile_saving_picture));
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Back or a tap outside closes the dialog and passes the cancel on to the
                    // presenter.
                    presenter.dismissProgress();
                }
            });
        }
        progressDialog.show();
    }

    @Override
    public void hideProgress() {
        // Does nothing when no dialog was made yet or the dialog is already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showMessageResource(Integer messageResourceId) {
        Toast.makeText(this, getString(messageResourceId), Toast.LENGTH_LONG).show();
    }

    @Override
    public void showProfilePicture(byte[] picBytes) {
        // decodeByteArray returns null for bytes that are not an image, and the current picture
        // then stays.
        Bitmap bitmap = BitmapFactory.decodeByteArray(picBytes, 0, picBytes.length);
        if (bitmap != null) {
            pictureImageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Shows the downloaded picture and keeps it for the next Save; a null Uri is a failed download.
     */
    @Override
    public void showSocialImage(Uri picUri) {
        if (picUri == null) {
            showMessageResource(R.string.unable_to_download_social_network_image);
            return;
        }
        // The Uri is read as a file Uri, and the whole file is loaded into memory.
        byte[] bytes = FileUtils.readFileBytes(FileUtils.getPathFromFileUri(picUri));
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) {
            showMessageResource(R.string.unable_to_download_social_network_image);
            return;
        }
        pictureImageView.setImageBitmap(bitmap);
        // The bytes are kept only after they decoded, so Save never sends a picture that failed to
        // display.
        pendingPictureBytes = bytes;
        showMessageResource(R.string.user_profile_social_image_ready);
    }

    @Override
    public void showPhoneVerified() {
        showMessageResource(R.string.user_profile_phone_verified);
    }

    /**
     * Only phone verification stores a new number on the user.
     */
    @Override
    public void showPhoneMismatch(String phone) {
        showMessageResource(R.string.user_profile_verify_phone);
        // The verification screen gets this class's simple name and the number typed into the
        // phone field.
        Intent intent = new Intent(this, VerifyPhoneNumberActivity.class);
        intent.putExtra("classname", getClass().getSimpleName());
        intent.putExtra("phoneNumber", phone);
        startActivity(intent);
    }

    /**
     * Preferences were just cleared, so ranFirstTime takes the launcher to its login layout and
     * wherefrom=logout to its logout handling. Back does not return to the logged-out screens.
     */
    @Override
    public void navigateToLogin() {
        Intent intent = new Intent(this, FirstLandingPageActivity.class);
        intent.putExtra("ranFirstTime", true);
        intent.putExtra("wherefrom", "logout");
        // NEW_TASK together with CLEAR_TASK removes every activity in the task, and finish ends
        // this one as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCameraChosen(DialogFragment dialog) {
        // The capture intent carries no output Uri, so the camera answers with the small bitmap
        // that onActivityResult reads under "data".
        startPictureActivity(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    @Override
    public void onGalleryChosen(DialogFragment dialog) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startPictureActivity(intent, REQUEST_GALLERY);
    }

    /**
     * Saves the app's default picture as the profile picture.
     */
    @Override
    public void onDefaultChosen(DialogFragment dialog) {
        // The resource is decoded to a Bitmap and takes the same PNG-in-cache path as a camera
        // picture.
        uploadBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.user_profile_default_picture));
    }

    /**
     * Drops the picture not saved yet. The repository has no way to delete a saved picture.
     */
    @Override
    public void onRemoveChosen(DialogFragment dialog) {
        pendingPictureBytes = null;
        // Only the preview is reset. Any picture already saved on the server is left as it is.
        pictureImageView.setImageResource(R.drawable.user_profile_default_picture);
    }

    void startPictureActivity(Intent intent, int requestCode) {
        try {
            // startActivityForResult throws when no app handles the intent. That case shows a
            // message instead of crashing.
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            showMessageResource(R.string.user_profile_no_picture_app);
        }
    }

    /**
     * The camera and the crop activity hand back a small bitmap under "data"; a gallery picture is
     * cropped first when a crop activity exists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers and results without an Intent are ignored, so the picture stays as it
        // was.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_GALLERY:
                // When no crop activity is found, the picked Uri is uploaded without cropping.
                ComponentName cropComponent = CropHelper.findCropComponent(this);
                if (cropComponent != null) {
                    Intent crop = new Intent("com.android.camera.action.CROP");
                    crop.setComponent(cropComponent);
                    crop.setDataAndType(data.getData(), "image/*");
                    // This flag lets the crop app open the picker's content Uri.
                    crop.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    crop.putExtra("crop", "true");
                    crop.putExtra("aspectX", 1);
                    crop.putExtra("aspectY", 1);
                    // With aspect 1:1 and return-data true, the crop app returns a 256 by 256
                    // square bitmap inside the result Intent instead of writing a file.
                    crop.putExtra("outputX", 256);
                    crop.putExtra("outputY", 256);
                    crop.putExtra("return-data", true);
                    startPictureActivity(crop, REQUEST_CROP);
                } else {
                    uploadPictureFrom(data.getData());
                }
                break;
            case REQUEST_CAMERA:
            case REQUEST_CROP:
                // Both the camera and the crop app put the bitmap under the "data" extra. An app
                // that writes to a file instead leaves it null.
                Bitmap bitmap = data.getParcelableExtra("data");
                if (bitmap != null) {
                    uploadBitmap(bitmap);
                } else {
                    showMessageResource(R.string.user_profile_picture_unreadable);
                }
                break;
        }
    }

    /**
     * A picture that has no readable file path is copied into the cache first.
     */
    void uploadPictureFrom(Uri uri) {
        String path = null;
        try {
            // getRealPath may throw for Uris it cannot map. That is logged and treated as having
            // no path.
            path = FileUtils.getRealPath(this, uri);
        } catch (RuntimeException e) {
            Log.w(TAG, "No file path for " + uri + ": " + e.getMessage());
        }
        // The file is also copied when a path exists but cannot be read.
        if (path == null || !new File(path).canRead()) {
            // The name is fixed, so each pick overwrites the previous copy.
            File copy = new File(getCacheDir(), "profile_picture_picked");
            try {
                InputStream in = getContentResolver().openInputStream(uri);
                OutputStream out = new FileOutputStream(copy);
                byte[] buffer = new byte[8192];
                int read;
                // Copies in 8192-byte chunks until read returns -1 at the end of the stream.
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                out.close();
                in.close();
                path = copy.getAbsolutePath();
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "Could not read " + uri + ": " + e.getMessage());
                showMessageResource(R.string.user_profile_picture_unreadable);
                return;
            }
        }
        // Only a readable local path reaches the presenter.
        presenter.uploadPicture(path);
    }

    void uploadBitmap(Bitmap bitmap) {
        // The name is fixed, so each new picture overwrites the last one before the presenter
        // reads it by path.
        File file = new File(getCacheDir(), "profile_picture.png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, and Android ignores the quality argument for it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "Could not write the picture: " + e.getMessage());
            showMessageResource(R.string.user_profile_picture_unreadable);
            return;
        }
        presenter.uploadPicture(file.getAbsolutePath());
    }
}
