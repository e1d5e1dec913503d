/*
 * Collects sex and birthday before category selection, then opens CategoryActivity. onCreate runs
 * bindViews, initData and bindListeners in that order: initData needs context set and the views
 * found, because it loads starNames and fills the text views. Birthday defaults to today, and the
 * star-sign label is recomputed each time the date picker reports a selection. The OK button
 * writes sex and birthday into the current user and preferences, then starts CategoryActivity
 * without finishing this screen.
 */
package com.ixverix.read.getuser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quavatra.base.callback.NoDoubleClickListener;
import com.quavatra.base.manager.PrefsManager;
import com.ixverix.read.R;
import com.ixverix.read.user.UserSession;
import com.ixverix.read.model.MissUser;
import com.ixverix.read.view.datepicker.UIDatePicker;
import com.ixverix.read.view.datepicker.OnPickerSelectListener;

import java.util.Calendar;
import java.util.Locale;

public class UserGetActivity extends AppCompatActivity {
    private Context context;
    private TextView infoTextView;
    private RadioGroup sexRadioGroup;
    private RadioButton maleRadioButton;
    private RadioButton femaleRadioButton;
    private TextView birthdayTextView;
    private TextView starsTextView;
    private Button okButton;
    private UIDatePicker datePicker;
    /**
     * "0" when the male button is checked, "1" for any other button; starts as "0".
     */
    private String sex;
    /**
     * Year-month-day joined by "-", with a 1-based month and no zero padding.
     */
    private String birthday;
    private String[] starNames;
    private UserGetClickListener clickListener = new UserGetClickListener();

    /**
     * Today's date under Locale.CHINA; month is Calendar's 0-based value, so the code adds 1
     * before display.
     */
    private Calendar calendar = Calendar.getInstance(Locale.CHINA);
    private int year = calendar.get(Calendar.YEAR);
    private int month = calendar.get(Calendar.MONTH);
    private int day = calendar.get(Calendar.DAY_OF_MONTH);

    /**
     * Maps a 1-based month and a day to a starNames entry using one cutoff day per month: on or
     * after the cutoff gives the next index, before it the previous one. E.g. m=3, d=21 gives
     * index 0, and m=3, d=20 gives index 11. A month outside 1..12 returns "". starNames must hold
     * at least 12 entries.
     */
    private String getStarSign(int y, int m, int d) {
        String str = "";
        switch (m) {
            case 1:
                if (d >= 20) {
                    str = this.starNames[10];
                    break;
                }
                str = this.starNames[9];
                break;
            case 2:
                if (d >= 19) {
                    str = this.starNames[11];
                    break;
                }
                str = this.starNames[10];
                break;
            case 3:
                if (d >= 21) {
                    str = this.starNames[0];
                    break;
                }
                str = this.starNames[11];
                break;
            case 4:
                if (d >= 20) {
                    str = this.starNames[1];
                    break;
                }
                str = this.starNames[0];
                break;
            case 5:
                if (d >= 21) {
                    str = this.starNames[2];
                    break;
                }
                str = this.starNames[1];
                break;
            case 6:
                if (d >= 22) {
                    str = this.starNames[3];
                    break;
                }
                str = this.starNames[2];
                break;
            case 7:
                if (d >= 23) {
                    str = this.starNames[4];
                    break;
                }
                str = this.starNames[3];
                break;
            case 8:
                if (d >= 23) {
                    str = this.starNames[5];
                    break;
                }
                str = this.starNames[4];
                break;
            case 9:
                if (d >= 23) {
                    str = this.starNames[6];
                    break;
                }
                str = this.starNames[5];
                break;
            case 10:
                if (d >= 24) {
                    str = this.starNames[7];
                    break;
                }
                str = this.starNames[6];
                break;
            case 11:
                if (d >= 23) {
                    str = this.starNames[8];
                    break;
                }
                str = this.starNames[7];
                break;
            case 12:
                if (d >= 22) {
                    str = this.starNames[9];
                    break;
                }
                str = this.starNames[8];
                break;
        }
        return str;
    }

    protected int getLayoutId() {
        return R.layout.activity_getuser;
    }

    protected void bindViews() {
        this.infoTextView = (TextView) findViewById(R.id.tvInfo);
        this.sexRadioGroup = (RadioGroup) findViewById(R.id.rgSex);
        this.maleRadioButton = (RadioButton) findViewById(R.id.rbtnMale);
        this.femaleRadioButton = (RadioButton) findViewById(R.id.rbtnFormale);
        this.birthdayTextView = (TextView) findViewById(R.id.tvBirthday);
        this.starsTextView = (TextView) findViewById(R.id.tvStars);
        this.okButton = (Button) findViewById(R.id.btnOk);
    }

    protected void initData() {
        this.sex = "0";
        // Requires context, which onCreate sets before calling initData.
        this.starNames = this.context.getResources().getStringArray(R.array.stars_date);
        this.birthday = this.year + "-" + (this.month + 1) + "-" + this.day;
        this.birthdayTextView.setText(this.birthday);
        // Adds 1 because getStarSign expects a 1-based month.
        this.starsTextView.setText(getStarSign(this.year, this.month + 1, this.day));
    }

    protected void bindListeners() {
        this.birthdayTextView.setOnClickListener(this.clickListener);
        this.okButton.setOnClickListener(this.clickListener);
        this.sexRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == UserGetActivity.this.maleRadioButton.getId()) {
                    UserGetActivity.this.sex = "0";
                } else {
                    UserGetActivity.this.sex = "1";
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initData, which reads resources through context.
        this.context = UserGetActivity.this;
        setContentView(getLayoutId());
        bindViews();
        initData();
        bindListeners();
    }

    private class UserGetClickListener extends NoDoubleClickListener {
        public void onNoDoubleClick(View view) {
            if (view == birthdayTextView) {
                // The picker is created once and then reused, so its listener is attached only
                // once.
                if (datePicker == null) {
                    datePicker = new UIDatePicker(context);
                    datePicker.setOnPickerSelectListener(new OnPickerSelectListener() {
                        @Override
                        public void onPickerSelect(View view, int position) {
                            int y = Integer.parseInt(datePicker.getYear());
                            // m is 0-based here, and both uses add 1 back, so the stored month
                            // equals the picker's own month value.
                            int m = Integer.parseInt(datePicker.getMonth()) - 1;
                            int d = Integer.parseInt(datePicker.getDay());
                            birthday = y + "-" + (m + 1) + "-" + d;
                            birthdayTextView.setText(birthday);
                            starsTextView.setText(getStarSign(y, m + 1, d));
                        }
                    });
                }
                datePicker.show();
            } else if (view == okButton) {
                MissUser user = UserSession.getCurrentUser();
                user.sex = sex;
                user.birthday = birthday;
                UserSession.saveUser(user);
                PrefsManager.getInstance().putString("sex_select", sex);
                PrefsManager.getInstance().putString("SELECT_SEX", birthday);
                // This activity stays on the stack, so CategoryActivity's back button returns
                // here.
                startActivity(new Intent(UserGetActivity.this, CategoryActivity.class));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            }
        }
    }
}
