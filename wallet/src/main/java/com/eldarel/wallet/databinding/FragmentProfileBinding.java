/*
 * Finds every view of the profile layout once and keeps each in a final field. These include the
 * header, toolbar, name, email and version texts, a biometric switch, many text buttons,
 * NavigationTextView rows and separator lines. Each separator is an included layout, so it gets
 * its own ViewSeparatorBinding around the view found by its id. inflate creates the root from the
 * layout and passes it to bind, while bind alone suits a root inflated elsewhere. No lookup is
 * checked, so an id the layout lacks gives a null field.
 */
package com.eldarel.wallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.eldarel.wallet.R;
import com.eldarel.wallet.common.widget.NavigationTextView;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.switchmaterial.SwitchMaterial;

/** View binding of layout/fragment_profile.xml. */
public final class FragmentProfileBinding {
  private final View rootView;
  /**
   * activityProfileHeader is typed as a plain View, so only View methods work on it without a
   * cast.
   */
  public final View activityProfileHeader;
  public final TextView bDeeplinkTest;
  public final TextView bErrorTest;
  public final TextView btArchivedCard;
  public final TextView btChangeNumber;
  public final TextView btClearSession;
  public final TextView btLiveChat;
  public final TextView btOpenDestination;
  public final TextView btPrivacy;
  public final TextView btTerms;
  public final TextView btnArchivedCards;
  public final TextView btnDevMode;
  public final TextView btnDiscoverPartner;
  public final TextView btnNavigate;
  public final TextView btnRemoveSessionOnboarding;
  /**
   * Each ViewSeparatorBinding field wraps one included separator view and holds nothing but that
   * root.
   */
  public final ViewSeparatorBinding lPartner;
  public final View lineDevMode;
  public final View lineSession;
  public final LinearLayout llContactUs;
  public final ViewSeparatorBinding lnCall;
  public final ViewSeparatorBinding lnChat;
  public final ViewSeparatorBinding lnEmail;
  public final ViewSeparatorBinding lnHelp;
  public final ViewSeparatorBinding lnRegisterMerchant;
  public final NavigationTextView ntvContactCall;
  public final NavigationTextView ntvContactEmail;
  public final NavigationTextView ntvContactWhatsapp;
  public final NavigationTextView ntvHelpCenter;
  public final NavigationTextView ntvRegisterMerchant;
  public final ViewSeparatorBinding separatorBiometric;
  public final SwitchMaterial switchBiometric;
  public final MaterialToolbar toolbar;
  public final TextView tvEmail;
  public final TextView tvName;
  public final TextView tvVersion;
  public final ImageView userPhoto;

  /**
   * The lookups are independent of each other. Each one searches the whole tree under rootView and
   * returns the first view with a matching id.
   */
  private FragmentProfileBinding(View rootView) {
    this.rootView = rootView;
    activityProfileHeader = rootView.findViewById(R.id.activityProfileHeader);
    bDeeplinkTest = rootView.findViewById(R.id.bDeeplinkTest);
    bErrorTest = rootView.findViewById(R.id.bErrorTest);
    btArchivedCard = rootView.findViewById(R.id.btArchivedCard);
    btChangeNumber = rootView.findViewById(R.id.btChangeNumber);
    btClearSession = rootView.findViewById(R.id.btClearSession);
    btLiveChat = rootView.findViewById(R.id.btLiveChat);
    btOpenDestination = rootView.findViewById(R.id.btOpenDestination);
    btPrivacy = rootView.findViewById(R.id.btPrivacy);
    btTerms = rootView.findViewById(R.id.btTerms);
    btnArchivedCards = rootView.findViewById(R.id.btnArchivedCards);
    btnDevMode = rootView.findViewById(R.id.btnDevMode);
    btnDiscoverPartner = rootView.findViewById(R.id.btnDiscoverPartner);
    btnNavigate = rootView.findViewById(R.id.btnNavigate);
    btnRemoveSessionOnboarding = rootView.findViewById(R.id.btnRemoveSessionOnboarding);
    // ViewSeparatorBinding.bind does not check its argument, so a missing lPartner gives a binding
    // whose root is null and raises no exception here.
    lPartner = ViewSeparatorBinding.bind(rootView.findViewById(R.id.lPartner));
    lineDevMode = rootView.findViewById(R.id.lineDevMode);
    lineSession = rootView.findViewById(R.id.lineSession);
    llContactUs = rootView.findViewById(R.id.llContactUs);
    lnCall = ViewSeparatorBinding.bind(rootView.findViewById(R.id.lnCall));
    lnChat = ViewSeparatorBinding.bind(rootView.findViewById(R.id.lnChat));
    lnEmail = ViewSeparatorBinding.bind(rootView.findViewById(R.id.lnEmail));
    lnHelp = ViewSeparatorBinding.bind(rootView.findViewById(R.id.lnHelp));
    lnRegisterMerchant = ViewSeparatorBinding.bind(rootView.findViewById(R.id.lnRegisterMerchant));
    ntvContactCall = rootView.findViewById(R.id.ntvContactCall);
    ntvContactEmail = rootView.findViewById(R.id.ntvContactEmail);
    ntvContactWhatsapp = rootView.findViewById(R.id.ntvContactWhatsapp);
    ntvHelpCenter = rootView.findViewById(R.id.ntvHelpCenter);
    ntvRegisterMerchant = rootView.findViewById(R.id.ntvRegisterMerchant);
    separatorBiometric = ViewSeparatorBinding.bind(rootView.findViewById(R.id.separatorBiometric));
    switchBiometric = rootView.findViewById(R.id.switchBiometric);
    toolbar = rootView.findViewById(R.id.toolbar);
    tvEmail = rootView.findViewById(R.id.tvEmail);
    tvName = rootView.findViewById(R.id.tvName);
    tvVersion = rootView.findViewById(R.id.tvVersion);
    userPhoto = rootView.findViewById(R.id.userPhoto);
  }

  public View getRoot() {
    return rootView;
  }

  /**
   * Delegates with no parent and no attach, so the root's layout_ attributes stay unapplied until
   * someone adds the root to a parent.
   */
  public static FragmentProfileBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is used only to resolve the root's layout params during inflation. attachToParent
   * then decides on addView, which needs a non-null parent.
   */
  public static FragmentProfileBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_profile, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  /**
   * Nothing checks that rootView came from fragment_profile; an unrelated root gives null fields.
   */
  public static FragmentProfileBinding bind(View rootView) {
    return new FragmentProfileBinding(rootView);
  }
}
