/*
 * Runs the screen where the signed-in user edits their nickname, sex, birthday, city and avatar.
 * The initHolder, initData and bindListener overrides from the base activity bind views, prefill
 * them from UserSession, and wire the click handlers. Saving sends all four text fields to
 * UserApi, and only a "success!" reply writes them back into the shared MissUser. The avatar
 * passes through three activity results: a picked or captured image, then a square crop into
 * PhotoHelper.cropUri, then a local save and upload. The sex popup, date picker and city picker
 * are kept as fields so that opening one can dismiss the others.
 */
package com.ixverix.read.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatra.photo.PhotoHelper;
import com.quavatra.base.activity.BaseNoSwipActivity;
import com.quavatra.base.callback.NoDoubleClickListener;
import com.quavatra.base.callback.ResponseCallback;
import com.quavatra.base.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixverix.read.R;
import com.ixverix.read.api.PhotoPath;
import com.ixverix.read.api.UserApi;
import com.ixverix.read.model.MissUser;
import com.ixverix.read.user.UserSession;
import com.ixverix.read.view.PopupDialog;
import com.ixverix.read.view.datepicker.OnPickerSelectListener;
import com.ixverix.read.view.datepicker.UICityPicker;
import com.ixverix.read.view.datepicker.UIDatePicker;

import java.io.File;

public class UserEditActivity extends BaseNoSwipActivity {

    /**
     * These view references are null until initHolder runs, and initData and bindListener
     * dereference them directly.
     */
    private ImageView photoView;
    private TextView saveButton;
    private EditText nickNameInput;
    private TextView sexView;
    private TextView birthView;
    private TextView cityView;
    private LinearLayout sexLayout, cityLayout, birthLayout;

    /**
     * This is the same object UserSession hands out, so the success callbacks change the session's
     * cached user in place before saving it.
     */
    private MissUser user;
    /**
     * A new popup is built and stored on each tap of the sex row. The option listeners read this
     * field at click time, by which point it has been assigned.
     */
    private PopupDialog sexPopup;
    /**
     * Both pickers are created on first use and then reused, so their listeners are attached only
     * once.
     */
    private UIDatePicker datePicker;
    private UICityPicker cityPicker;
    private RelativeLayout progressLayout;

    /**
     * Hides the soft keyboard and closes the sex popup and city picker first, so only one chooser
     * is ever on screen over the form.
     */
    private void showDatePicker() {
        View v = getWindow().peekDecorView();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

        if (sexPopup != null) {
            sexPopup.dismiss();
        }
        if (cityPicker != null) {
            cityPicker.dismiss();
        }

        if (datePicker == null) {
            datePicker = new UIDatePicker(this);
            datePicker.setOnPickerSelectListener(new OnPickerSelectListener() {
                @Override
                public void onPickerSelect(View view, int position) {
                    // The birthday text is the picker's year, month and day joined with hyphens.
                    // This exact text is what gets saved and sent.
                    String date = datePicker.getYear() + "-" + datePicker.getMonth() + "-" + datePicker.getDay();
                    birthView.setText(date);
                }
            });
        }
        datePicker.show();

    }


    /**
     * Static so that any activity can start the crop. The result always comes back with request
     * code 2, which onActivityResult handles by reading PhotoHelper.cropUri.
     */
    public static void startCrop(Activity context, Uri data) {
        if (data == null) {
            ToastUtil.show("错误的图片地址");
            return;
        }

        // Creates the output directory first, because the crop result is written to a file inside
        // it.
        File file = new File(PhotoHelper.photoDir);
        if (!file.exists()) {
            file.mkdirs();
        }

        Intent intent = new Intent("com.android.camera.action.CROP");
        // On N and later the incoming URI is passed through as is. On KitKat through M it is
        // turned into a file path via PhotoHelper.getPath and re-wrapped as a file URI. Older
        // releases also use it unchanged.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            intent.setDataAndType(data, "image/*");
        } else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                String filePath = PhotoHelper.getPath(context, data);
                File ofile = new File(filePath);
                intent.setDataAndType(Uri.fromFile(ofile), "image/*");
            } else {
                intent.setDataAndType(data, "image/*");
            }
        }
        intent.putExtra("crop", "true");
        // Requests a 1:1 crop scaled to 200 by 200 pixels, written as JPEG to a file rather than
        // returned inline in the intent.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", false);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        // The output location is kept in a static field so that the result handler can find the
        // cropped file after this call returns.
        PhotoHelper.cropUri = Uri.fromFile(new File(PhotoHelper.photoDir + "outTemp.jpg"));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, PhotoHelper.cropUri);
        context.startActivityForResult(intent, 2);
    }

    /**
     * Each option writes its label into sexView and closes the popup. The third button closes it
     * without changing the selection.
     */
    private void bindSexOptions(View contentView) {
        TextView sexNan = (TextView) contentView.findViewById(R.id.sex_wo);
        TextView sexNv = (TextView) contentView.findViewById(R.id.sex_man);
        TextView sexNext = (TextView) contentView.findViewById(R.id.sex_next);

        sexNv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                sexView.setText("女");
                sexPopup.dismiss();
            }
        });
        sexNan.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                sexView.setText("男");
                sexPopup.dismiss();
            }
        });

        sexNext.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                sexPopup.dismiss();
            }
        });
    }


    /**
     * Returns false for no arguments. Otherwise it returns false as soon as any value is empty or
     * equals the "未填写" placeholder. For example, ("a", "未填写") gives false and ("a", "b") gives
     * true.
     */
    private boolean allFilled(String... values) {
        if (values == null || values.length == 0) {
            return false;
        }
        for (String value : values) {
            if (TextUtils.isEmpty(value) || value.equals("未填写")) {
                return false;
            }
        }

        return true;
    }


    /**
     * Does the same as showDatePicker for the city picker, producing text in the form
     * province-city.
     */
    private void showCityPicker() {
        View v = getWindow().peekDecorView();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        if (sexPopup != null) {
            sexPopup.dismiss();
        }
        if (datePicker != null) {
            datePicker.dismiss();
        }
        if (cityPicker == null) {
            cityPicker = new UICityPicker(this);
            cityPicker.setOnPickerSelectListener(new OnPickerSelectListener() {
                @Override
                public void onPickerSelect(View view, int position) {
                    String place = cityPicker.getProvince() + "-" + cityPicker.getCity();
                    cityView.setText(place);
                }
            });
        }
        cityPicker.show();
    }

    @Override
    protected void bindListener() {
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        sexLayout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {

                // Closes both pickers and the keyboard before inflating a fresh full-screen popup
                // centred over the sex row.
                if (cityPicker != null) {
                    cityPicker.dismiss();
                }
                if (datePicker != null) {
                    datePicker.dismiss();
                }
                View v = getWindow().peekDecorView();
                if (v != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }

                View contentView = LayoutInflater.from(mContext).inflate(R.layout.user_sex_pop, null);
                bindSexOptions(contentView);
                sexPopup = new PopupDialog.PopupDialogBuilder(mContext)
                        .setContentView(contentView)
                        .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                        .create()
                        .showAtLocation(sexLayout, Gravity.CENTER, 0, 0);
            }
        });
        cityLayout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                showCityPicker();
            }
        });
        birthLayout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                showDatePicker();
            }
        });

        photoView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                PhotoHelper.choosePhoto(UserEditActivity.this);
            }
        });

        saveButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // The values are read from the views as displayed, so placeholder text counts as
                // unfilled through allFilled.
                final String nickName = nickNameInput.getText().toString();
                final String birthday = birthView.getText().toString();
                final String city = cityView.getText().toString();
                final String sexText = sexView.getText().toString();

                if (allFilled(nickName, birthday, city, sexText)) {
                    // "男" maps to 0 and any other label maps to 1. initData reads "0" back as "男",
                    // so the two directions match, e.g. "女" becomes 1.
                    int s = 0;
                    if (!sexText.equals("男")) {
                        s = 1;
                    }
                    final int sex = s;
                    UserApi.updateUserInfo("", user.userName, nickName, s, birthday, city, new ResponseCallback() {
                        @Override
                        public void onResponse(Object response) {
                            // Local state changes only on the exact reply "success!". Any other
                            // reply leaves the screen open with no message.
                            if (response.toString().equals("success!")) {
                                user.nickName = nickName;
                                user.city = city;
                                user.birthday = birthday;
                                // The sex is stored on the model as its string form, "0" or "1".
                                user.sex = sex + "";
                                UserSession.saveUser(user);
                                // RESULT_OK is set before finish so the caller can tell that the
                                // profile changed.
                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                    });
                } else {
                    ToastUtil.show("请完善所有个人资料！");
                }
            }
        });

        nickNameInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves the cursor to the end of the current nickname whenever the field is
                // tapped.
                int position = nickNameInput.getText().length();
                nickNameInput.setSelection(position);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_edit;
    }

    @Override
    protected void initData() {
        user = UserSession.getCurrentUser();
        ImageLoader.getInstance().displayImage(UserSession.getAvatarUrl(), photoView);
        // The form is prefilled only when all four stored fields are present. Otherwise every view
        // keeps its layout default.
        if (allFilled(user.nickName, user.sex, user.birthday, user.city)) {
            nickNameInput.setText(user.nickName);
            if (user.sex.equals("0")) {
                sexView.setText("男");
            } else {
                sexView.setText("女");
            }
            birthView.setText(user.birthday);
            cityView.setText(user.city);
        }
    }

    @Override
    protected void initHolder() {
        photoView = (ImageView) findViewById(R.id.img_photo);
        saveButton = (TextView) findViewById(R.id.imgSave);
        nickNameInput = ((EditText) findViewById(R.id.nickename));
        sexView = ((TextView) findViewById(R.id.sex));
        birthView = ((TextView) findViewById(R.id.birth));
        cityView = ((TextView) findViewById(R.id.city));

        sexLayout = (LinearLayout) findViewById(R.id.sex_lay);
        cityLayout = (LinearLayout) findViewById(R.id.city_lay);
        birthLayout = (LinearLayout) findViewById(R.id.data_lay);
        progressLayout = (RelativeLayout) findViewById(R.id.layoutProgress);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes 0 and 3 carry a picked image URI in the result intent. Code 1 uses the
        // camera URI that PhotoHelper recorded, and code 2 is the crop result from startCrop.
        switch (requestCode) {
            case 0:
            case 3:
                if (resultCode != Activity.RESULT_CANCELED) {
                    startCrop(this, data.getData());
                }
                break;

            case 1:
                if (resultCode != Activity.RESULT_CANCELED) {
                    startCrop(this, PhotoHelper.cameraUri);
                }
                break;

            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    Bitmap bitmap = null;
                    try {
                        // Reads the cropped JPEG back from the fixed output URI. A failure shows
                        // the exception message and stops before anything is uploaded.
                        bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), PhotoHelper.cropUri);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.show("错误：" + e.getMessage());
                        return;
                    }

                    // A null path means the local save failed. In that case the avatar is neither
                    // shown nor uploaded.
                    final String filePath = PhotoHelper.saveBitmap(bitmap);
                    if (filePath != null) {
                        photoView.setImageBitmap(BitmapFactory.decodeFile(filePath));
                        // The remote address is built from the user name and local path before the
                        // upload request is sent.
                        final String photoUrl = "http://files.example/" + PhotoPath.build(user.userName, filePath);
                        UserApi.updateAvatar(user.userName, photoUrl, new ResponseCallback() {
                            @Override
                            public void onResponse(Object response) {
                                // The new photo URL is stored on the user and persisted only after
                                // the server accepts it, and the progress overlay is hidden at the
                                // same point.
                                if (response.toString().equals("success!")) {
                                    user.photo = photoUrl;
                                    UserSession.saveUser(user);
                                    gone(progressLayout);
                                }
                            }
                        });
                    } else {
                        ToastUtil.show("图片保存失败");
                    }
                }
                break;
        }
    }
}
