/*
 * Shows the current user's profile (display name, gender, birthday, country, avatar) and lets the
 * user edit it and send the changes to the server. The profile is loaded from stored user data
 * when the view is created, shown in the views, and then changed in memory by the gender, date,
 * country and avatar pickers. Nearly all clicks go through one shared listener. A picked image is
 * shown in a crop overlay, and the cropped result is written as a resized JPEG to a buffer file.
 * The update button first posts the profile form; only if that succeeds and an avatar was chosen
 * is the buffer file uploaded as multipart. Three flags link these handlers: isUpdateAvatar,
 * isCroppedAvatar and isUpdatedCountry.
 */
package com.zenrarel.ielts.speaking.test.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.custom.ProgressRequestBody;
import com.zenrarel.ielts.speaking.test.dialog.DialogChangePassword;
import com.zenrarel.ielts.speaking.test.dialog.DialogListCountry;
import com.zenrarel.ielts.speaking.test.interact.InteractCountryDialog;
import com.zenrarel.ielts.speaking.test.interact.InteractFragment;
import com.zenrarel.ielts.speaking.test.interact.OnBackPressInterface;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.CountryModel;
import com.zenrarel.ielts.speaking.test.model.UserModel;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.zenrarel.ielts.speaking.test.util.Utils;
import com.gc.materialdesign.views.ButtonFlat2;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import com.zenrarel.ielts.speaking.test.util.UrlHelper;

public class UserInfoFragment extends Fragment {
    /**
     * Set in onAttach and used by nearly every method for strings, dialogs, loading and menu
     * updates, and as the context for logging and Glide.
     */
    HomeActivity rootActivity;
    ImageView imgMenu;
    TextView tvUserName, tvBirthday, tvCountry,
            tvMale, tvFemale, tvUnknown, tvWallet;
    TextView tvPoint, tvChangePass;
    EditText edDisplayName;
    ImageView imgMale, imgFemale, imgUnknown, imgCountry, imgCalendar, imgCamera;
    CircleImageView imgAvatar;
    Button btnUpdate;
    /**
     * The in-memory profile that the pickers edit. It is written back to shared storage only after
     * a successful server response.
     */
    UserModel userInfo = new UserModel();
    LinearLayout lnParent;
    /**
     * Set when an image comes back from the picker. When the crop overlay is dismissed it is reset
     * to isCroppedAvatar, so the upload runs only if a crop was actually done at some point.
     */
    Boolean isUpdateAvatar = false;
    /**
     * Once a country is picked, country_code is added to the profile form. Without a pick the
     * field is left out entirely.
     */
    Boolean isUpdatedCountry = false;
    /**
     * Becomes true after the first crop and stays true. A later pick that is dismissed without
     * cropping still uploads the earlier cropped file.
     */
    Boolean isCroppedAvatar = false;
    InteractFragment fragmentCallback;
    CropImageView cropImageView;
    ButtonFlat2 btnCrop;
    ButtonFlat2 btnClose;
    RelativeLayout rlCrop, rlBirthday, rlCountry;
    /**
     * Content type for the avatar part of the multipart upload.
     */
    MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpg");
    /**
     * Log entries for the profile update and the avatar upload. They are kept as fields because
     * the asynchronous callbacks fill in status, message and response after the request is sent.
     */
    LogApiModel logApi32, logApi35;

    /**
     * The cast means this fragment can only be attached to a HomeActivity; any other host throws
     * ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        rootActivity = (HomeActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The banner is hidden while this screen is shown.
        View rootView = inflater.inflate(R.layout.fragment_user_info, container, false);
        rootActivity.hideBanner();
        // The stored profile must be loaded before initView, because initView fills every view
        // from userInfo.
        userInfo.getDataFromShare(rootActivity);
        initView(rootView);
        initEvent();
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_profile).convertToJson(),rootActivity);
        return rootView;
    }

    /**
     * Binds all views and fills them from userInfo. It must run before initEvent, which attaches
     * listeners to these same fields.
     */
    void initView(final View rootView) {
        TextView tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        tvTitle.setText(rootActivity.getString(R.string.profile));
        tvMale = (TextView) rootView.findViewById(R.id.tvMale);
        tvFemale = (TextView) rootView.findViewById(R.id.tvFemale);
        tvUnknown = (TextView) rootView.findViewById(R.id.tvUnknown);
        tvUserName = (TextView) rootView.findViewById(R.id.tvUserName);
        tvBirthday = (TextView) rootView.findViewById(R.id.tvBirthday);
        tvCountry = (TextView) rootView.findViewById(R.id.tvCountry);
        tvWallet = (TextView) rootView.findViewById(R.id.tvWallet);
        tvPoint = (TextView) rootView.findViewById(R.id.tvPoint);
        edDisplayName = (EditText) rootView.findViewById(R.id.edDisplayName);
        btnUpdate = (Button) rootView.findViewById(R.id.btnUpdateProfile);
        imgMale = (ImageView) rootView.findViewById(R.id.imgMale);
        imgFemale = (ImageView) rootView.findViewById(R.id.imgFemale);
        imgUnknown = (ImageView) rootView.findViewById(R.id.imgUnknow);
        imgCountry = (ImageView) rootView.findViewById(R.id.imgCountry);
        imgCalendar = (ImageView) rootView.findViewById(R.id.imgCalendar);
        imgAvatar = (CircleImageView) rootView.findViewById(R.id.imgAvatar);
        imgMenu = (ImageView) rootView.findViewById(R.id.imgLeftAction);
        imgCamera = (ImageView) rootView.findViewById(R.id.imgCamera);
        cropImageView = (CropImageView) rootView.findViewById(R.id.cropImageView);
        rlCrop = (RelativeLayout) rootView.findViewById(R.id.rlCrop);
        btnCrop = (ButtonFlat2) rootView.findViewById(R.id.btnCrop);
        btnClose = (ButtonFlat2) rootView.findViewById(R.id.btnCloseCrop);
        tvChangePass = (TextView) rootView.findViewById(R.id.tvChangePass);
        rlBirthday = (RelativeLayout)rootView.findViewById(R.id.rlBirthday);
        rlCountry = (RelativeLayout)rootView.findViewById(R.id.rlCountry);
        lnParent = (LinearLayout) rootView.findViewById(R.id.lnParent);
        rootActivity.setIndexFragment(6);
        // Underlines the change-password text so it reads as a link.
        tvChangePass.setPaintFlags(tvChangePass.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        tvUserName.setText(userInfo.getDisplayName());
        edDisplayName.setText(userInfo.getDisplayName());
        // Both balances are shown as a label followed by the stored value and a trailing space.
        tvWallet.setText("Diamond : "+userInfo.getUsd() + " ");
        tvPoint.setText("Gold : "+userInfo.getTotalPoint() + " ");
        // An empty stored birthday shows a placeholder text, but userInfo keeps the empty string.
        // updateProfile checks that empty value, so no birthday field is sent.
        if (userInfo.getBirthday().equalsIgnoreCase("")) {
            tvBirthday.setText("unknow");
        } else {
            tvBirthday.setText(userInfo.getBirthday());
        }
        // Passing the stored gender through updateGendal both sets the radio icons and normalises
        // any unexpected value to 3 inside userInfo.
        updateGendal(userInfo.getGender());
        tvCountry.setText(userInfo.getCountryName());

        // Flag and avatar are loaded from the URLs in userInfo; Glide loads them asynchronously
        // into the image views.
        Glide.with(rootActivity).load(userInfo.getCountryFlag()).into(imgCountry);
        Glide.with(rootActivity).load(userInfo.getAvatar()).into(imgAvatar);
    }

    /**
     * Wires every interaction: the image-picker result, cropping, change password, the shared
     * click listener and the back handler.
     */
    void initEvent() {

        fragmentCallback = new InteractFragment() {
            // Receives the image picker's result through the host activity. The URI taken from the
            // returned intent is shown in the crop overlay; requestCode and resultCode are not
            // examined here.
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                Uri uri = data.getData();
                rlCrop.setVisibility(View.VISIBLE);
                // Tells the host that the crop overlay is visible. Every path that hides the
                // overlay sets this back to false.
                rootActivity.setCheckCropVisible(true);
                cropImageView.setImageUriAsync(uri);
                isUpdateAvatar = true;
                LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_crop_image).convertToJson(),rootActivity);
            }
        };

        btnCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The crop result goes to three places: it is shown in the avatar view at once,
                // written to the buffer file for a later upload, and recorded as cropped.
                Bitmap cropped = cropImageView.getCroppedImage();
                rlCrop.setVisibility(View.GONE);
                rootActivity.setCheckCropVisible(false);
                btnUpdate.setVisibility(View.VISIBLE);
                imgAvatar.setImageBitmap(cropped);
                // The buffer file written here is the file updateAvatar uploads, so a crop must
                // happen before the update for the new image to be sent.
                createResizeFile(cropped);
                isCroppedAvatar = true;
                LogUtils.writeToFileLog(new LogApiModel(LogActionName.crop_image_click_crop).convertToJson(),rootActivity);
            }
        });

        tvChangePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.writeToFileLog(new LogApiModel(LogActionName.profile_click_change_pass).convertToJson(),rootActivity);
                // Opens the password dialog as a cancelable fragment dialog on the host's fragment
                // manager.
                DialogChangePassword dialog = new DialogChangePassword();
                dialog.setCancelable(true);
                dialog.show(rootActivity.getSupportFragmentManager(), "changepass");
            }
        });

        // Registers the result handler with the host, which is expected to forward the picker's
        // result to it.
        rootActivity.addFragmentCallBack(fragmentCallback);
        // Many views share this one listener, which dispatches on view id. Each label and its
        // radio icon map to the same gender, and each icon and its row map to the same picker.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.imgCamera:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.profile_click_camera).convertToJson(),rootActivity);
                        chooseAvatar();
                        break;
                    case R.id.tvFemale:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.profile_click_female).convertToJson(),rootActivity);
                        updateGendal(2);
                        break;
                    case R.id.tvUnknown:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.profile_click_unknow).convertToJson(),rootActivity);
                        updateGendal(3);
                        break;
                    case R.id.tvMale:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.profile_click_male).convertToJson(),rootActivity);
                        updateGendal(1);
                        break;
                    case R.id.imgUnknow:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.profile_click_unknow).convertToJson(),rootActivity);
                        updateGendal(3);
                        break;
                    case R.id.imgFemale:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.profile_click_female).convertToJson(),rootActivity);
                        updateGendal(2);
                        break;
                    case R.id.imgMale:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.profile_click_male).convertToJson(),rootActivity);
                        updateGendal(1);
                        break;
                    case R.id.rlCountry:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.profile_click_icon_country).convertToJson(),rootActivity);
                        showCountryDialog();
                        break;
                    case R.id.imgCountry:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.profile_click_icon_country).convertToJson(),rootActivity);
                        showCountryDialog();
                        break;
                    case R.id.imgCalendar:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.profile_click_calendar).convertToJson(),rootActivity);
                        showDatePicker();
                        break;
                    case R.id.rlBirthday:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.profile_click_calendar).convertToJson(),rootActivity);
                        showDatePicker();
                        break;
                    case R.id.imgAvatar:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.profile_click_avatar).convertToJson(),rootActivity);
                        chooseAvatar();
                        break;
                    case R.id.imgLeftAction:
                        rootActivity.showMenu();
                        break;
                    case R.id.btnUpdateProfile:
                        // If the device is offline the update click does nothing: no log, no
                        // toast.
                        if(!Utils.isOnline(rootActivity)) break;
                        // The logged snapshot reads birthday and country from the text views, so
                        // an empty birthday is logged as the placeholder text. The form sent later
                        // reads from userInfo instead.
                        LogApiModel logApiModel = new LogApiModel(LogActionName.profile_click_update_profile);
                        JSONObject object = new JSONObject();
                        try {
                            object.put("displayname",edDisplayName.getText().toString().trim());
                            object.put("birthday", tvBirthday.getText().toString().trim());
                            object.put("gender", userInfo.getGender());
                            object.put("country", tvCountry.getText().toString().trim());
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                        // If a JSON put failed, the exception was only printed and the log entry
                        // carries whatever fields were added before it.
                        logApiModel.setData(object);
                        LogUtils.writeToFileLog(logApiModel.convertToJson(),rootActivity);
                        // A field that is empty after trimming is rejected.
                        if (edDisplayName.getText().toString().trim().equalsIgnoreCase("")) {
                            Utils.showShortToast(rootActivity, rootActivity.getString(R.string.name_must_require));
                        } else {
                            // Sends the profile form; any avatar upload is chained after its
                            // success.
                            updateProfile();
                        }
                        break;
                    case R.id.btnCloseCrop:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.crop_image_click_close).convertToJson(),rootActivity);
                        // Closing the crop keeps isUpdateAvatar only if a crop was done before.
                        // Choosing an image and then closing without cropping therefore does not
                        // trigger an upload.
                        isUpdateAvatar = isCroppedAvatar;
                        rlCrop.setVisibility(View.GONE);
                        rootActivity.setCheckCropVisible(false);
                        btnUpdate.setVisibility(View.VISIBLE);
                        break;
                    case R.id.lnParent:
                        // Tapping the background layout hides the soft keyboard opened by the name
                        // field.
                        Utils.hideSoftKeyBoard(rootActivity, edDisplayName);
                        break;
                }
            }
        };

        imgCamera.setOnClickListener(onClickListener);
        tvUnknown.setOnClickListener(onClickListener);
        tvFemale.setOnClickListener(onClickListener);
        tvMale.setOnClickListener(onClickListener);
        imgUnknown.setOnClickListener(onClickListener);
        imgFemale.setOnClickListener(onClickListener);
        imgMale.setOnClickListener(onClickListener);
        imgCountry.setOnClickListener(onClickListener);
        imgCalendar.setOnClickListener(onClickListener);
        imgAvatar.setOnClickListener(onClickListener);
        imgMenu.setOnClickListener(onClickListener);
        btnUpdate.setOnClickListener(onClickListener);
        btnClose.setOnClickListener(onClickListener);
        rlBirthday.setOnClickListener(onClickListener);
        rlCountry.setOnClickListener(onClickListener);
        lnParent.setOnClickListener(onClickListener);

        // While this fragment is attached, back presses first hide the crop overlay, with the same
        // flag reset as the close button.
        rootActivity.setOnBackPress(new OnBackPressInterface() {
            @Override
            public boolean onBackPress() {
                isUpdateAvatar = isCroppedAvatar;
                rlCrop.setVisibility(View.GONE);
                rootActivity.setCheckCropVisible(false);
                // Returns false, so the host activity decides on any further back handling.
                return false;
            }
        });
    }

    /**
     * Opens the system picker for any image type. The result comes back to the host activity under
     * REQUEST_CODE_GET_PHOTOS and then reaches fragmentCallback.
     */
    void chooseAvatar() {
        Intent pickIntent = new Intent(Intent.ACTION_PICK);
        pickIntent.setType("image/*");
        rootActivity.startActivityForResult(pickIntent, UrlHelper.REQUEST_CODE_GET_PHOTOS);
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to the avatar buffer path, first scaling it down
     * if it is wide. Any failure is only printed, which leaves the previous file, if any, in
     * place.
     */
    void createResizeFile(Bitmap bitmap) {
        try {
            File file = new File(Utils.getBufferAvatar(rootActivity));
            // Makes sure the buffer file's directory exists before the stream opens it.
            file.getParentFile().mkdirs();
            Log.e("imagesize", "W " + bitmap.getWidth() + " H " + bitmap.getHeight());
            // The ratio is width over height, so the new height keeps the shape. For example, 1000
            // by 800 gives a ratio of 1.25 and a 500 by 400 result.
            double ratio = bitmap.getWidth() * 1.0 / bitmap.getHeight();
            // Scale down to a width of 500 px, keeping the aspect ratio
            if (bitmap.getWidth() > 500) {
                // The height is truncated by the int cast; for example, 1000 by 333 gives 500 /
                // 3.003, which is 166.5, so the height becomes 166. Filtering is off.
                bitmap = Bitmap.createScaledBitmap(bitmap, 500, (int) (500 / ratio), false);
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file), 1024);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.close();
            } else {
                // Images 500 pixels wide or narrower are written unchanged.
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file), 1024);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void showCountryDialog() {
        DialogListCountry dialogListCountry = DialogListCountry.newInstant(new InteractCountryDialog() {
            @Override

            public void onSelectCountry(CountryModel country) {
                // Updates the label, the country code, name and flag in userInfo, and the flag
                // image. The flag marks that the country code must be sent on the next update.
                tvCountry.setText(country.getCountryName());
                userInfo.setCountryCode(country.getCountryCode());
                userInfo.setCountryName(country.getCountryName());
                userInfo.setCountryFlag(country.getAvatar());
                Glide.with(rootActivity).load(country.getAvatar()).into(imgCountry);
                isUpdatedCountry = true;
            }
        });
        // Shown with an empty tag on the host's fragment manager.
        dialogListCountry.show(rootActivity.getSupportFragmentManager(), "");
    }

    /**
     * Opens a date picker set to the stored birthday, or to today if none is stored. The chosen
     * date is written back as text.
     */
    void showDatePicker() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Birthday is stored as dd-MM-yyyy
        if (!userInfo.getBirthday().trim().equalsIgnoreCase("")) {
            // Splits on dashes: part 0 is the day, part 1 the 1-based month, part 2 the year. For
            // example, parts 07, 11 and the year open the picker on day 7 with month index 10.
            String[] dateArr = userInfo.getBirthday().split("-");
            year = Integer.parseInt(dateArr[2]);
            month = Integer.parseInt(dateArr[1]) - 1;
            day = Integer.parseInt(dateArr[0]);
        }

        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // The picker's zero-based month is made 1-based, and day and month are padded to
                // two digits. For example, day 5 with month index 8 becomes 05-09- followed by the
                // year, which matches what the parser above expects.
                String dayStr = day < 10 ? "0" + day : day + "";
                month = month + 1;
                String monthStr = month < 10 ? "0" + month : month + "";
                String date = dayStr + "-" + monthStr + "-" + year;
                // Only userInfo and the label change here; the server learns the new birthday at
                // the next profile update.
                userInfo.setBirthday(date);
                tvBirthday.setText(date);
            }
        };
        DatePickerDialog datePickerDialog = new DatePickerDialog(rootActivity, dateListener, year, month, day);
        datePickerDialog.show();
    }

    /**
     * Uploads the buffer file written by createResizeFile as multipart field avatar with file name
     * avatar.jpg. On success it stores the returned avatar path and refreshes the menu.
     */
    void updateAvatar() {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        File file = new File(Utils.getBufferAvatar(rootActivity));
        builder.addFormDataPart("avatar", "avatar.jpg", RequestBody.create(MEDIA_TYPE_JPG, file));
        RequestBody requestBody = builder.build();
        // Wraps the body so upload progress is reported; here it is only logged.
        RequestBody requestBody1 = new ProgressRequestBody(requestBody, new ProgressRequestBody.Listener() {
            @Override
            public void onProgress(long progress) {
                Log.e("__progress","_____"+progress);
            }
        });
        String url = "https://app-server.example/me/change-avatar";
        // The log entry is created before sending so both callbacks can add the outcome to it.
        logApi35 = new LogApiModel(LogActionName.CALL_API + LogActionName.update_avatar);
        logApi35.addData(LogActionName.URL, url);
        // Sends the request with the stored authorization value as a header. The callbacks may run
        // off the main thread, so each one posts its view and dialog work with runOnUiThread.
        ConnectUtils.connectApiWithHeader(requestBody1, url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("fail", "___fail update avatar ");
                e.printStackTrace();
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rootActivity.hideLoading();
                        rootActivity.showErrorDialog();
                        logApi35.setStatus(LogActionName.FAIL);
                        logApi35.setMessage("fail " + e.getMessage());
                        LogUtils.writeToFileLog(logApi35.convertToJson(),rootActivity);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here, on the callback's thread, before posting to the UI
                // thread, because the response body can be consumed only once.
                final String data = response.body().string();
                Log.e("sucess", "___sucess " + data);
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            logApi35.addData(LogActionName.RESPONSE, data);
                            rootActivity.hideLoading();
                            JSONObject jsonObject = new JSONObject(data);
                            // A case-insensitive status of success counts as success. Any other
                            // status shows the text under messages. A missing status or unparsable
                            // JSON lands in the catch below.
                            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                logApi35.setStatus(LogActionName.SUCCESS);
                                LogUtils.writeToFileLog(logApi35.convertToJson(),rootActivity);
                                if (jsonObject.has("data")) {
                                    // The server returns a path, which is prefixed with the stored
                                    // file domain to form the full avatar URL. That URL is then
                                    // saved and pushed to the menu.
                                    userInfo.setAvatar(ShareUtils.getFileDomain(rootActivity) + jsonObject.getString("data"));
                                    userInfo.saveDataToShare(rootActivity);
                                    rootActivity.updateMenu(userInfo);
                                }
                                Utils.showShortToast(rootActivity, rootActivity.getString(R.string.updateProfileSucess));
                            } else {
                                logApi35.setStatus(LogActionName.ERROR);
                                logApi35.setMessage(jsonObject.getString("messages"));
                                LogUtils.writeToFileLog(logApi35.convertToJson(),rootActivity);
                                rootActivity.showErrorDialog(jsonObject.getString("messages"));
                            }
                        } catch (Exception e) {
                            // Shows a generic error and records the exception in the log entry.
                            // The loading indicator was already hidden before parsing began.
                            e.printStackTrace();
                            rootActivity.showErrorDialog();
                            logApi35.setStatus(LogActionName.EXCEPTION);
                            logApi35.setMessage("fail 2 " + e.getMessage());
                            logApi35.addException(e);
                            LogUtils.writeToFileLog(logApi35.convertToJson(),rootActivity);
                        }
                    }
                });
            }
        }, ShareUtils.getAuthorization(rootActivity));
    }




    /**
     * Shows loading and posts gender and the untrimmed display name. country_code is added only
     * after a country pick, and birthday only when one is stored. The avatar upload is chained
     * after a successful response.
     */
    void updateProfile() {
        rootActivity.showLoading();
        String url = "https://app-server.example/me/change-profile";
        logApi32 = new LogApiModel(LogActionName.CALL_API + LogActionName.update_profile);
        logApi32.addData(LogActionName.URL, url);
        logApi32.addData("gender", ""+userInfo.getGender());
        logApi32.addData("display_name", edDisplayName.getText().toString());
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("gender", "" + userInfo.getGender())
                .add("display_name", edDisplayName.getText().toString());
        // Without a country pick this field is not sent at all, rather than sending the code
        // loaded from storage.
        if (isUpdatedCountry) {
            builder.add("country_code", userInfo.getCountryCode());
            logApi32.addData("country_code", userInfo.getCountryCode());
        }
        // An empty birthday is left out of the form instead of being sent as an empty value.
        if (!userInfo.getBirthday().equalsIgnoreCase("")) {
            builder.add("birthday", userInfo.getBirthday());
            logApi32.addData("birthday", userInfo.getBirthday());
        }
        RequestBody body = builder.build();
        Log.e("data", "birthday " + userInfo.getBirthday());
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Network failure: hides loading, shows the generic error dialog and closes the
                // log entry as FAIL.
                Log.e("data", "fail" + e.getMessage());
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rootActivity.hideLoading();
                        rootActivity.showErrorDialog();
                        logApi32.setStatus(LogActionName.FAIL);
                        logApi32.setMessage("fail " + e.getMessage());
                        LogUtils.writeToFileLog(logApi32.convertToJson(),rootActivity);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The response is read once on this thread and handed to the UI thread as a final
                // string.
                final String data = response.body().string();
                Log.e("data", data);
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            logApi32.addData(LogActionName.RESPONSE, data);
                            JSONObject jsonObject = new JSONObject(data);
                            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                logApi32.setStatus(LogActionName.SUCCESS);
                                LogUtils.writeToFileLog(logApi32.convertToJson(),rootActivity);
                                rootActivity.hideLoading();
                                // On success the trimmed name goes into the header label and
                                // userInfo, the whole profile (including any picked country and
                                // birthday) is saved, and the menu is refreshed.
                                tvUserName.setText(edDisplayName.getText().toString().trim());
                                userInfo.setDisplayName(edDisplayName.getText().toString().trim());
                                userInfo.saveDataToShare(rootActivity);
                                rootActivity.updateMenu(userInfo);
                                // With a pending avatar, the success toast comes from updateAvatar
                                // instead, so the user sees one toast for the whole update.
                                if (isUpdateAvatar) {
                                    updateAvatar();
                                } else {
                                    Utils.showShortToast(rootActivity, rootActivity.getString(R.string.updateProfileSucess));
                                }
                            } else {
                                // A server-side rejection logs ERROR and shows the server's
                                // messages text. The in-memory edits stay unsaved.
                                logApi32.setStatus(LogActionName.ERROR);
                                logApi32.setMessage(jsonObject.getString("messages"));
                                LogUtils.writeToFileLog(logApi32.convertToJson(),rootActivity);
                                rootActivity.hideLoading();
                                rootActivity.showErrorDialog(jsonObject.getString("messages"));
                            }
                        } catch (Exception e) {
                            // Parsing or other failures while handling the response show a generic
                            // error and log the exception.
                            e.printStackTrace();
                            rootActivity.hideLoading();
                            rootActivity.showErrorDialog();
                            logApi32.setStatus(LogActionName.EXCEPTION);
                            logApi32.setMessage("fail 2 " + e.getMessage());
                            logApi32.addException(e);
                            LogUtils.writeToFileLog(logApi32.convertToJson(),rootActivity);
                        }
                    }
                });
            }
        };
        Log.e(" param ", "gender " + userInfo.getGender() + " displayname " + edDisplayName.getText().toString()
                + " birthday " + userInfo.getBirthday());
        // The form is sent with the stored authorization value as a header; the results come back
        // through callback above.
        ConnectUtils.connectApiWithHeader(body, url, callback, ShareUtils.getAuthorization(rootActivity));
    }

    // 1 = male, 2 = female, anything else = unknown
    void updateGendal(int gender) {
        // Sets the three radio icons so that exactly one is checked, and stores the gender code in
        // userInfo. It is called both at load time and from the clicks.
        switch (gender) {
            case 1:
                imgMale.setImageResource(R.drawable.ic_radio_checked);
                imgFemale.setImageResource(R.drawable.ic_radio_un_check);
                imgUnknown.setImageResource(R.drawable.ic_radio_un_check);
                userInfo.setGender(1);
                break;
            case 2:
                imgMale.setImageResource(R.drawable.ic_radio_un_check);
                imgFemale.setImageResource(R.drawable.ic_radio_checked);
                imgUnknown.setImageResource(R.drawable.ic_radio_un_check);
                userInfo.setGender(2);
                break;
            case 3:
                imgMale.setImageResource(R.drawable.ic_radio_un_check);
                imgFemale.setImageResource(R.drawable.ic_radio_un_check);
                imgUnknown.setImageResource(R.drawable.ic_radio_checked);
                userInfo.setGender(3);
                break;
            // Values outside 1 to 3 select the unknown icon and store 3, so userInfo never keeps
            // an out-of-range gender after this call.
            default:
                imgMale.setImageResource(R.drawable.ic_radio_un_check);
                imgFemale.setImageResource(R.drawable.ic_radio_un_check);
                imgUnknown.setImageResource(R.drawable.ic_radio_checked);
                userInfo.setGender(3);
                break;
        }
    }

    /**
     * Removes the back handler so the host no longer calls into this fragment's views once it is
     * detached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        rootActivity.setOnBackPress(null);
    }
}
