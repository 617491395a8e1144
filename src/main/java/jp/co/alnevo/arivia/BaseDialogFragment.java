package jp.co.alnevo.arivia;

import android.support.v4.app.DialogFragment;

/**
 * Base for the app's dialog fragments: the support DialogFragment, so getActivity() gives the
 * FragmentActivity and show() takes the support FragmentManager.
 */
public class BaseDialogFragment extends DialogFragment {
}
