/*
 * Finds three buttons by id in the reset-method sheet. inflate always builds the root first and
 * then hands it to bind, which only looks the buttons up.
 */
package com.eldarel.wallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import com.eldarel.wallet.R;

/** View binding of layout/bottom_sheet_pin_reset_method.xml. */
public final class BottomSheetPinResetMethodBinding {
  private final View rootView;
  public final Button bWhatsapp;
  public final Button bSms;
  public final Button bEmail;

  private BottomSheetPinResetMethodBinding(View rootView) {
    this.rootView = rootView;
    bWhatsapp = rootView.findViewById(R.id.bWhatsapp);
    bSms = rootView.findViewById(R.id.bSms);
    bEmail = rootView.findViewById(R.id.bEmail);
  }

  public View getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so the root's layout_ attributes wait until the root is added to one.
   */
  public static BottomSheetPinResetMethodBinding inflate(LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.bottom_sheet_pin_reset_method, null, false));
  }

  public static BottomSheetPinResetMethodBinding bind(View rootView) {
    return new BottomSheetPinResetMethodBinding(rootView);
  }
}
