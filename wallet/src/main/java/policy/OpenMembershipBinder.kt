/*
 * bindPolicyLink returns an Observer that the caller attaches to a LiveData of link results. bind
 * instead feeds that observer once, directly, with the app's own terms page and no LiveData.
 */
package policy

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import app.core.AppUtils
import com.eldarel.wallet.R
import com.eldarel.common.model.network.response.PolicyLinkResponse
import com.eldarel.wallet.utils.showIf
import result.ApiResult

/** Shows a form's terms and privacy link on a line of its screen. */
interface OpenMembershipBinder {
    /** The line shows the page's title, and a tap opens the page; without a page it hides. */
    fun bindPolicyLink(textView: TextView, fragment: Fragment): Observer<ApiResult<PolicyLinkResponse>> = Observer { result ->
        val link = (result as? ApiResult.Success)?.data
        // Any result other than Success counts as no link, and the text falls back from the title
        // to the URL.
        textView.text = link?.title ?: link?.url
        textView.showIf { link?.url != null }
        // Each result replaces the click listener, so a tap opens the latest link.
        textView.setOnClickListener { link?.url?.let { fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) } }
    }

    /** The line shows and opens the app's terms and conditions. */
    fun bind(textView: TextView, fragment: Fragment) = bindPolicyLink(textView, fragment)
        .onChanged(ApiResult.Success(PolicyLinkResponse(fragment.getString(R.string.terms_and_conditions), AppUtils.getTermsUrl())))
}
