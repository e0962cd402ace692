/*
 * Wraps one ProgressDialog built against the given Context and shows it with a message or hides it
 * on request. ShowProgress and HideProgress reuse that same dialog instance on every call.
 */
package com.mimebex.drivingtest2.Progress;

import android.app.ProgressDialog;
import android.content.Context;

public class JwmProgress {
    private ProgressDialog mProgressDialog;
    private Context mContext;

    public JwmProgress(Context _context) {
        mContext = _context;
        mProgressDialog = new ProgressDialog(mContext);
    }

    //로딩 다이얼로그 표시
    public void ShowProgress(String title) {
        mProgressDialog.setMessage(title);
        // Indeterminate means a spinning indicator with no percentage value.
        mProgressDialog.setIndeterminate(true);
        // The user can close the dialog with back, so HideProgress may find it already closed.
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
    }

    //로딩 다이얼로그 숨김
    public void HideProgress() {
        // The isShowing check lets HideProgress be called when nothing is on screen.
        if (mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }
}
