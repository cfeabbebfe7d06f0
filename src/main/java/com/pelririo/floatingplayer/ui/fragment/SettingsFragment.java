/*
 * Settings screen that shows AppGeneralSettings as checkboxes and clickable rows, sends each
 * change to a SettingsPresenter, and passes theme-related requests to the host activity through
 * OnFragmentInteractionListener. The host must implement that interface, because onAttach casts
 * the context to it. The presenter is created in onActivityCreated with the application context
 * and is started at once. Row clicks, dialogs and picker requests take effect only while the
 * presenter exists. onDestroy clears the presenter and the listener together.
 */
package com.pelririo.floatingplayer.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ShareCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.afollestad.appthemeengine.Config;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelririo.floatingplayer.R;
import com.pelririo.floatingplayer.model.AppGeneralSettings;
import com.pelririo.floatingplayer.ui.contract.SettingsContract;
import com.pelririo.floatingplayer.ui.presenter.SettingsPresenter;

public class SettingsFragment extends Fragment implements SettingsContract.View {
    /**
     * Fully qualified class name, usable as a tag for this fragment.
     */
    public static final String TAG = SettingsFragment.class.getName();
    private static final String FEEDBACK_EMAIL = "feedback@mail.example";
    private static final String FEEDBACK_EMAIL_SUBJECT = "Playback Video Player Feedback";
    /**
     * The email MIME type, so the chooser offers apps that send mail.
     */
    private static final String EMAIL_INTENT_TYPE = "message/rfc822";

    /**
     * Host activity, cast in onAttach. onDestroy clears it only when a presenter was set.
     */
    private OnFragmentInteractionListener mListener;
    private SettingsContract.Presenter mPresenter;
    private CheckBox mWifiOnlyCheckbox;
    private CheckBox autoPlayCheckBox;
    private CheckBox darkThemeCheckBox;
    private CheckBox coloredStatusBarCheckBox;

    private int DELAY_THEME_APPLY = 350;

    public SettingsFragment() {
    }

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        mWifiOnlyCheckbox = rootView.findViewById(R.id.wifiOnlyCheckbox);
        autoPlayCheckBox = rootView.findViewById(R.id.autoPlayCheckBox);
        darkThemeCheckBox = rootView.findViewById(R.id.darkThemeCheckBox);
        coloredStatusBarCheckBox = rootView.findViewById(R.id.coloredStatusbarCheckBox);

        // Each row click below reaches the presenter only while one exists. A click before
        // onActivityCreated or after onDestroy is ignored.
        rootView.findViewById(R.id.settingsPopupPlayerSize)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mPresenter) {
                            mPresenter.onClickPopupPlayerSize();
                        }
                    }
                });

        rootView.findViewById(R.id.settingsFeedback)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mPresenter) {
                            mPresenter.onClickFeedbackButton();
                        }
                    }
                });

        rootView.findViewById(R.id.settingsAboutUs)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mPresenter) {
                            mPresenter.onClickAboutUs();
                        }
                    }
                });

        rootView.findViewById(R.id.settingsPrimaryColor)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mPresenter) {
                            mPresenter.onClickPrimaryColor();
                        }
                    }
                });

        rootView.findViewById(R.id.settingsAcentColor)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mPresenter) {
                            mPresenter.onClickAccentColor();
                        }
                    }
                });

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host activity does not implement
        // OnFragmentInteractionListener, so such a host cannot attach this fragment.
        mListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This runs after onCreateView, so the checkboxes that loadData fills are bound before the
        // presenter starts.
        mPresenter = new SettingsPresenter(getActivity().getApplicationContext(), this);
        mPresenter.onStart();
    }

    @Override
    public void onDestroy() {
        // The presenter and the listener are released together, which lets the picker methods rely
        // on a non-null presenter meaning the listener is still set.
        if (mPresenter != null) {
            mPresenter.onDestroy();
            mPresenter = null;
            mListener = null;
        }

        super.onDestroy();
    }

    @Override
    public void loadData(AppGeneralSettings appGeneralSettings) {
        // setChecked fires any attached OnCheckedChangeListener, so these two listeners are
        // removed before the state is restored from settings, and programmatic updates do not look
        // like user changes.
        coloredStatusBarCheckBox.setOnCheckedChangeListener(null);
        darkThemeCheckBox.setOnCheckedChangeListener(null);

        mWifiOnlyCheckbox.setChecked(appGeneralSettings.isWifiOnlyPlay());
        darkThemeCheckBox.setChecked(appGeneralSettings.isDarkTheme());
        // The colored-status-bar state comes from the theme engine's Config under the current
        // theme's key, not from appGeneralSettings.
        coloredStatusBarCheckBox.setChecked(Config.coloredStatusBar(getActivity(), getATEKey(appGeneralSettings)));
        autoPlayCheckBox.setChecked(appGeneralSettings.isAutoPlay());

        // Listeners are attached after the checked states are set, so user toggles from here on
        // are forwarded.
        coloredStatusBarCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (mListener != null) {
                    // The status bar change goes to the host activity, not to the presenter.
                    mListener.updateStatusBarColor(checked);
                }
            }
        });

        mWifiOnlyCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (mPresenter != null) {
                    mPresenter.onClickWifiOnlyCheckBox(checked);
                }
            }
        });

        autoPlayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (mPresenter != null) {
                    mPresenter.onClickAutoPlayCheckBox(checked);
                }
            }
        });

        darkThemeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (mPresenter != null) {
                    mPresenter.onClickDarkThemeCheckBox(checked);
                }
            }
        });
    }

    /**
     * Picks the theme-engine key from the dark-theme flag. recreateUI marks the same two keys as
     * changed.
     */
    private String getATEKey(AppGeneralSettings appGeneralSettings) {
        return appGeneralSettings.isDarkTheme() ? getString(R.string.theme_dark) :
                getString(R.string.theme_light);
    }

    @Override
    public void showPlayerSizeList(AppGeneralSettings appGeneralSettings) {
        // The dialog preselects the stored size index. Picking a row stores it and saves at once,
        // without waiting for the OK button, and returns true so the choice is accepted.
        new MaterialDialog.Builder(getActivity())
                .title(R.string.dialog_title_popup_player_list)
                .items(R.array.popup_player_size_list)
                .itemsCallbackSingleChoice(appGeneralSettings.getPopupPlayerSizeSelectedIndex(),
                        new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                // For example, picking the second row gives which = 1, which
                                // becomes the stored popup size index before saveSettings writes
                                // it out.
                                if(null != mPresenter) {
                                    mPresenter.setPopupPlayerSize(which);
                                    mPresenter.saveSettings();
                                    Toast.makeText(getActivity(), R.string.toast_settings_warning_msg, Toast.LENGTH_SHORT).show();
                                }
                                return true;
                            }
                        })
                .positiveText(R.string.dialog_button_ok)
                .negativeText(R.string.dialog_button_cancel)
                .show();
    }

    @Override
    public void showAboutUsDialog() {
        // Shown only while the presenter exists; the OK button has no listener and only closes the
        // dialog.
        if (null != mPresenter) {
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.dialog_title_about_us)
                    .setMessage(R.string.dialog_message_about_us)
                    .setPositiveButton(R.string.dialog_button_ok, null)
                    .create();
            dialog.show();
        }
    }

    @Override
    public void showEmailApp() {
        if (null != mPresenter) {
            // Opens an app chooser for a mail message with the feedback recipient and subject
            // already filled in.
            ShareCompat.IntentBuilder.from(getActivity())
                    .setType(EMAIL_INTENT_TYPE)
                    .addEmailTo(FEEDBACK_EMAIL)
                    .setSubject(FEEDBACK_EMAIL_SUBJECT)
                    .setChooserTitle(R.string.dialog_title_email_intent)
                    .startChooser();
        }
    }

    @Override
    public void showPrimaryColorPicker() {
        if (null != mPresenter) {
            // The color picker is shown by the host activity. mListener is set in onAttach, before
            // the presenter exists, and is cleared together with it, so a non-null presenter means
            // the listener is set.
            mListener.showPrimaryColorPicker();
        }
    }

    @Override
    public void showAccentColorPicker() {
        if (null != mPresenter) {
            mListener.showAccentColorPicker();
        }
    }

    @Override
    public void recreateUI() {
        if (null != mPresenter) {
            // Both theme keys are marked changed, whichever one is active, before the host
            // restarts the activity to apply the new theme.
            Config.markChanged(getActivity(), getString(R.string.theme_light));
            Config.markChanged(getActivity(), getString(R.string.theme_dark));

            if (mListener != null) {
                mListener.restartActivity();
            }
        }
    }

    /**
     * Callbacks the host activity must provide: the color pickers, activity restart and status bar
     * tinting are all handled there.
     */
    public interface OnFragmentInteractionListener {
        void showPrimaryColorPicker();

        void showAccentColorPicker();

        void restartActivity();

        void updateStatusBarColor(boolean checked);
    }
}
