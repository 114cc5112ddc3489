/*
 * Fragment base that implements BaseView. The UI helpers look up the host as a BaseActivity and do
 * nothing when the fragment is detached or its host is another type, while the navigation calls
 * use the fragment's own startActivity. onInject runs in onAttach, so injected fields are ready
 * before onCreate. The toolbar colour, logo URL and brand colour are plain holders for subclasses,
 * and nothing here applies them.
 */
package com.dorvavo.base.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dorvavo.base.mvp.BaseView;
import com.dorvavo.magclonerreader.utils.issueread.StartReadMagazineUtil;

/** Common fragment base: injection hook, toolbar colour/logo and brand colour, and the BaseView helpers run by the host BaseActivity. */
public abstract class BaseFragment extends Fragment implements BaseView {

    /**
     * An ARGB colour, 0 until a subclass sets it.
     */
    private int toolBarColour;
    /**
     * Null until set.
     */
    private String toolbarLogoUrl;
    private int brandColour;

    public abstract void onInject();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Runs after super.onAttach, so getActivity() already returns the host when injection
        // happens.
        onInject();
    }

    public int getToolBarColour() {
        return toolBarColour;
    }

    public void setToolBarColour(int toolBarColour) {
        this.toolBarColour = toolBarColour;
    }

    public String getToolbarLogoUrl() {
        return toolbarLogoUrl;
    }

    public void setToolbarLogoUrl(String toolbarLogoUrl) {
        this.toolbarLogoUrl = toolbarLogoUrl;
    }

    public int getBrandColour() {
        return brandColour;
    }

    public void setBrandColour(int brandColour) {
        this.brandColour = brandColour;
    }

    public BaseActivity getBaseActivityOrNull() {
        FragmentActivity activity = getActivity();
        // Null when the fragment is detached or its host is not a BaseActivity; every helper below
        // treats null as a reason to skip.
        return activity instanceof BaseActivity ? (BaseActivity) activity : null;
    }

    /** The host activity's reader launcher. */
    @NonNull
    public StartReadMagazineUtil getStartReadMagazineUtil() {
        // Unlike the helpers below, this does not skip: requireActivity throws
        // IllegalStateException while the fragment is detached, and the cast throws
        // ClassCastException when the host is not a BaseActivity.
        return ((BaseActivity) requireActivity()).mStartReadMagazineUtil;
    }

    @Override
    public Context getActivityContext() {
        // Null while the fragment is detached.
        return getContext();
    }

    @Override
    public FragmentActivity getBaseActivity() {
        return getActivity();
    }

    @Override
    public void finishActivity() {
        // Finishes the host activity as a whole, not just this fragment.
        BaseActivity a = getBaseActivityOrNull();
        if (a != null) a.finishActivity();
    }

    @Override
    public void goToIntent(@NonNull Intent intent) {
        // Started from the fragment itself rather than forwarded to the host.
        startActivity(intent);
    }

    @Override
    public void goToIntent(@NonNull Intent intent, @NonNull Bundle options) {
        startActivity(intent, options);
    }

    @Override
    public void goToIntentForResult(Intent intent, int result) {
        // The answer arrives in this fragment's onActivityResult, carrying the request code as
        // given.
        startActivityForResult(intent, result);
    }

    @Override
    public void gotoUrl(@NonNull String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void showLoadingDialog() {
        BaseActivity a = getBaseActivityOrNull();
        // With no BaseActivity host nothing is shown, so a later hideLoadingDialog also has
        // nothing to remove.
        if (a != null) a.showLoadingDialog();
    }

    @Override
    public void showLoadingDialog(int text) {
        BaseActivity a = getBaseActivityOrNull();
        if (a != null) a.showLoadingDialog(text);
    }

    @Override
    public void hideLoadingDialog() {
        BaseActivity a = getBaseActivityOrNull();
        if (a != null) a.hideLoadingDialog();
    }

    @Override
    public void showToast(int text, int duration) {
        BaseActivity a = getBaseActivityOrNull();
        if (a != null) a.showToast(text, duration);
    }

    @Override
    public void showErrorToast(int error) {
        BaseActivity a = getBaseActivityOrNull();
        if (a != null) a.showErrorToast(error);
    }

    @Override
    public void showDialog(int title, int message) {
        BaseActivity a = getBaseActivityOrNull();
        if (a != null) a.showDialog(title, message);
    }

    @Override
    public void showDialog(int title, @NonNull String message) {
        BaseActivity a = getBaseActivityOrNull();
        if (a != null) a.showDialog(title, message);
    }

    @Override
    public void showDialog(int title, int message, @NonNull DialogInterface.OnClickListener listener) {
        BaseActivity a = getBaseActivityOrNull();
        if (a != null) a.showDialog(title, message, listener);
    }

    @Override
    public void showDialog(int title, int message, int positiveButton, int negativeButton, @NonNull DialogInterface.OnClickListener listener) {
        BaseActivity a = getBaseActivityOrNull();
        if (a != null) a.showDialog(title, message, positiveButton, negativeButton, listener);
    }

    @Override
    public void showDialog(int title, int message, int positiveButton, int cancelButton, int negativeButton, DialogInterface.OnClickListener listener) {
        BaseActivity a = getBaseActivityOrNull();
        // listener may be null here, matching the activity's nullable parameter.
        if (a != null) a.showDialog(title, message, positiveButton, cancelButton, negativeButton, listener);
    }

    @Override
    public void showSnackBar(int text, int actionText, View.OnClickListener listener) {
        BaseActivity a = getBaseActivityOrNull();
        // The snackbar attaches to the host's content root, not to this fragment's view.
        if (a != null) a.showSnackBar(text, actionText, listener);
    }
}
