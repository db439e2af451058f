package com.dorrivan.gamecenter.sdk.newdlg;

import android.app.DialogFragment;

/**
 * Base of the SDK's login dialogs, shown through FragmentManagerDlgUtils.
 */
public class BaseDialogFragment extends DialogFragment {
}
