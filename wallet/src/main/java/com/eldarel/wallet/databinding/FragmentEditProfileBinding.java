/*
 * Wraps an already inflated profile edit layout and finds its views once. These are name, email
 * and birthday inputs with their TextInputLayouts, a gender radio group with two radio buttons, a
 * photo, a save button, a label and three views typed only as View. Only bind is offered, so the
 * caller inflates the layout.
 */
package com.eldarel.wallet.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.eldarel.wallet.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/** View binding of layout/fragment_edit_profile.xml. */
public final class FragmentEditProfileBinding {
  private final View rootView;
  public final Button btnSave;
  public final TextInputEditText etBirthday;
  public final TextInputEditText etEmail;
  public final TextInputEditText etFirstName;
  public final ImageView ivPhotoProfile;
  public final RadioButton rbFemale;
  public final RadioButton rbMale;
  public final RadioGroup rgGender;
  public final TextInputLayout tilBirthday;
  public final View tilBirthdayIcon;
  public final TextInputLayout tilEmail;
  public final TextInputLayout tilFirstName;
  public final TextView tvEmailLabel;
  public final View vBDayEnabled;
  public final View vEmailDisabled;

  /**
   * Each lookup searches the whole tree under rootView. An id the layout lacks leaves its field
   * null with no error. The fields are final, so a new root needs a new binding.
   */
  private FragmentEditProfileBinding(View rootView) {
    this.rootView = rootView;
    btnSave = rootView.findViewById(R.id.btnSave);
    etBirthday = rootView.findViewById(R.id.etBirthday);
    etEmail = rootView.findViewById(R.id.etEmail);
    etFirstName = rootView.findViewById(R.id.etFirstName);
    ivPhotoProfile = rootView.findViewById(R.id.ivPhotoProfile);
    rbFemale = rootView.findViewById(R.id.rbFemale);
    rbMale = rootView.findViewById(R.id.rbMale);
    rgGender = rootView.findViewById(R.id.rgGender);
    tilBirthday = rootView.findViewById(R.id.tilBirthday);
    tilBirthdayIcon = rootView.findViewById(R.id.tilBirthdayIcon);
    tilEmail = rootView.findViewById(R.id.tilEmail);
    tilFirstName = rootView.findViewById(R.id.tilFirstName);
    tvEmailLabel = rootView.findViewById(R.id.tvEmailLabel);
    vBDayEnabled = rootView.findViewById(R.id.vBDayEnabled);
    vEmailDisabled = rootView.findViewById(R.id.vEmailDisabled);
  }

  public View getRoot() {
    return rootView;
  }

  public static FragmentEditProfileBinding bind(View rootView) {
    return new FragmentEditProfileBinding(rootView);
  }
}
