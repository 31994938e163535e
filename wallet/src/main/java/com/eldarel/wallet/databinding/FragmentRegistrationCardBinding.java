/*
 * Wraps an inflated registration card layout and finds its views once. These are four action views
 * typed only as View, a submit button, a constraint layout and a card view, two images, a status
 * view, a RecyclerView for the customer form, a placeholder view and four texts. Only bind exists,
 * so the caller inflates the root and passes it in.
 */
package com.eldarel.wallet.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.eldarel.wallet.R;

/** View binding of layout/fragment_registration_card.xml. */
public final class FragmentRegistrationCardBinding {
  private final View rootView;
  public final View bBack;
  public final View bCall;
  public final View bChat;
  public final View bLogout;
  public final Button btnSubmit;
  public final ConstraintLayout clImage;
  public final CardView cvImage;
  public final ImageView ivCardImage;
  public final ImageView ivLandingPage;
  public final View lStatus;
  public final RecyclerView rvCustomerForm;
  public final View shimmerPolicy;
  public final TextView tvNote;
  public final TextView tvStatusMessage;
  public final TextView tvTermsAndPrivacy;
  public final TextView tvTitle;

  /**
   * Each findViewById searches the whole tree under rootView. An id that is not present gives a
   * null field, and a field typed as View needs a cast for anything beyond View methods.
   */
  private FragmentRegistrationCardBinding(View rootView) {
    this.rootView = rootView;
    bBack = rootView.findViewById(R.id.bBack);
    bCall = rootView.findViewById(R.id.bCall);
    bChat = rootView.findViewById(R.id.bChat);
    bLogout = rootView.findViewById(R.id.bLogout);
    btnSubmit = rootView.findViewById(R.id.btnSubmit);
    clImage = rootView.findViewById(R.id.clImage);
    cvImage = rootView.findViewById(R.id.cvImage);
    ivCardImage = rootView.findViewById(R.id.ivCardImage);
    ivLandingPage = rootView.findViewById(R.id.ivLandingPage);
    lStatus = rootView.findViewById(R.id.lStatus);
    rvCustomerForm = rootView.findViewById(R.id.rvCustomerForm);
    shimmerPolicy = rootView.findViewById(R.id.shimmerPolicy);
    tvNote = rootView.findViewById(R.id.tvNote);
    tvStatusMessage = rootView.findViewById(R.id.tvStatusMessage);
    tvTermsAndPrivacy = rootView.findViewById(R.id.tvTermsAndPrivacy);
    tvTitle = rootView.findViewById(R.id.tvTitle);
  }

  public View getRoot() {
    return rootView;
  }

  public static FragmentRegistrationCardBinding bind(View rootView) {
    return new FragmentRegistrationCardBinding(rootView);
  }
}
