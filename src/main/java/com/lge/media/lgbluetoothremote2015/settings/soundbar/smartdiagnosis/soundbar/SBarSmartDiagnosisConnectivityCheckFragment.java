/*
 * Shows the current input function, whether it is connected, and up to three guide buttons for it,
 * all read from SBarConnectivityManager. updateFunctionView redraws the name, the state text and
 * the buttons from the presenter, and mHandler calls it again on several Bluetooth messages. The
 * function change button opens PlaybackFunctionSelectDialog with request code 118, and its result
 * may send an app connect info request. The guide buttons and the select guide button open dialogs
 * that can't be cancelled and are built from the same layout. Each kind of dialog is kept in its
 * own field, so only one of each kind shows at a time.
 */
package com.lge.media.lgbluetoothremote2015.settings.soundbar.smartdiagnosis.soundbar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.Utils.Utils;
import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.playback.PlaybackFunctionSelectDialog;

public class SBarSmartDiagnosisConnectivityCheckFragment extends MediaFragment {
    public static final String TAG = "SBarSmartDiagnosisConnectivityCheckFragment";

    @BindView(R.id.txt_function_state)
    TextView txtViewFunctionState;
    @BindView(R.id.txt_function_name)
    TextView txtViewFunctionName;
    @BindView(R.id.btn_function_optional_guide1)
    Button btnFunctionOptionalGuide1;
    @BindView(R.id.btn_function_optional_guide2)
    Button btnFunctionOptionalGuide2;
    @BindView(R.id.btn_function_optional_guide3)
    Button btnFunctionOptionalGuide3;

    /**
     * Filled from the three bound buttons in onCreateView, so that updateFunctionView can loop
     * over them: button i shows guide i of the current function.
     */
    Button[] optionalButtons = new Button[3];

    private Unbinder unbinder;

    SBarConnectivityManager presenter;

    /**
     * dialog holds the optional guide dialog and guideDialog holds the select guide dialog.
     * Keeping them apart lets each one block only its own duplicates, and lets message 57 close
     * only the first.
     */
    AlertDialog dialog;
    AlertDialog guideDialog;

    public static SBarSmartDiagnosisConnectivityCheckFragment newInstance() {
        SBarSmartDiagnosisConnectivityCheckFragment fragment = new SBarSmartDiagnosisConnectivityCheckFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Unlike the list screen, this presenter gets no view callback; this fragment pulls its
        // data from it in updateFunctionView.
        presenter = new SBarConnectivityManager(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sbar_smart_diagnosis_connectivity_check, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        // This must run after bind, because the bound fields are null until then, and before
        // updateFunctionView, which indexes this array.
        optionalButtons[0] = btnFunctionOptionalGuide1;
        optionalButtons[1] = btnFunctionOptionalGuide2;
        optionalButtons[2] = btnFunctionOptionalGuide3;

        updateFunctionView();

        setActionBarTitle(getString(R.string.smart_diagnosis_connectivity_check));

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Disposed here to match its creation in onCreate, so the presenter survives the view
        // being torn down and rebuilt.
        presenter.dispose();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        // mHandler takes the Bluetooth messages while this screen shows.
        MediaActivity.setCurrentBtHandler(mHandler);
        if (MediaActivity.getBtControllerService() != null) {
            MediaActivity.getBtControllerService().setHandlerStack(MediaActivity.getBtHandlerStack());
        }
    }

    @Override
    public void onDetach() {
        // The same handler stack refresh as in onResume, done after recording this handler as the
        // last one.
        MediaActivity.setLastBtHandler(mHandler);
        if (MediaActivity.getBtControllerService() != null) {
            MediaActivity.getBtControllerService().setHandlerStack(MediaActivity.getBtHandlerStack());
        }
        super.onDetach();
    }

    /**
     * Installed as the current Bluetooth handler in onResume. Every case forwards the message to
     * the activity, some after acting on it first.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message inputMessage) {
            switch (inputMessage.what) {
                case 51:
                    // The message is forwarded first. The screen then closes if the service or its
                    // connected device is gone, and getActivity is checked in case the fragment is
                    // detached.
                    sendBtMessageToActivity(inputMessage.what, inputMessage.arg1, inputMessage.arg2, inputMessage.obj, inputMessage.getData());
                    if ((MediaActivity.getBtControllerService() == null || MediaActivity.getBtControllerService().getConnectedDeviceInfo() == null) && getActivity() != null) {
                        getActivity().finish();
                    }
                    break;

                case 56:
                    // Only refreshes the status; this case does not call updateFunctionView.
                    presenter.refreshStatus();
                    sendBtMessageToActivity(inputMessage.what, inputMessage.arg1, inputMessage.arg2, inputMessage.obj, inputMessage.getData());
                    break;

                case 57:
                    // A function change: closes any open optional guide dialog and asks for the new
                    // function's connectivity, then falls through to redraw the function view as for
                    // the answer (69), 61, 62 and 106.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    presenter.refreshStatus();
                    // falls through

                case 61:
                case 62:
                case 69:
                case 106:
                    updateFunctionView();
                    sendBtMessageToActivity(inputMessage.what, inputMessage.arg1, inputMessage.arg2, inputMessage.obj, inputMessage.getData());
                    break;

                default:
                    sendBtMessageToActivity(inputMessage.what, inputMessage.arg1, inputMessage.arg2, inputMessage.obj, inputMessage.getData());
                    break;
            }
        }
    };

    @OnClick(R.id.btn_function_change)
    public void clickFunctionChange(ImageButton button) {
        PlaybackFunctionSelectDialog fragment = PlaybackFunctionSelectDialog.newInstance();
        // onActivityResult handles request code 118, and setTargetFragment routes the dialog's
        // result back to this fragment.
        fragment.setTargetFragment(this, 118);
        fragment.show(mActivityReference.get().getSupportFragmentManager(), "playback_function_select_dialog");
    }

    @OnClick({R.id.btn_function_optional_guide1, R.id.btn_function_optional_guide2, R.id.btn_function_optional_guide3})
    public void clickFunctionOptionalGuide(Button button) {
        // The guide is looked up at click time from the current function, so the button index maps
        // to that function's guides 0 to 2. A missing function or guide does nothing.
        SBarFunctionItem item = presenter.getFunctionItem(presenter.getCurrentFunction());
        if(item == null){
            return;
        }

        SBarCheckItem checkItem = null;
        switch (button.getId()) {
            case R.id.btn_function_optional_guide1:
                checkItem = item.getGuide(0);
                break;

            case R.id.btn_function_optional_guide2:
                checkItem = item.getGuide(1);
                break;

            case R.id.btn_function_optional_guide3:
                checkItem = item.getGuide(2);
                break;

            default:
                break;
        }

        if(checkItem != null){
            showOptionalGuide(checkItem);
        }
    }

    @OnClick(R.id.btn_function_select_guide)
    public void clickFunctionSelectGuide(Button button) {
        showSelectGuide();
    }

    /**
     * onDialogOk and onDismissDialog each only dismiss the dialog passed in; they serve as the OK
     * handlers of the two dialogs.
     */
    private static void onDialogOk(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void showOptionalGuide(SBarCheckItem item) {
        // A second guide dialog is refused while one is already showing.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        if (item == null) {
            return;
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivityReference.get());

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.dialog_smart_diagonosis_sbar_connectivity_check, null);

        ((TextView) dialogView.findViewById(R.id.txt_description1)).setText(getString(item.getDescription(0)));
        if (item.getDescriptionCount() > 1) {
            ((TextView) dialogView.findViewById(R.id.txt_description2)).setText(getString(item.getDescription(1)));
        } else {
            dialogView.findViewById(R.id.txt_description2).setVisibility(View.GONE);
        }
        if (item.imageRes != -1) {
            ((ImageView) dialogView.findViewById(R.id.img_description)).setImageResource(item.imageRes);
        } else {
            dialogView.findViewById(R.id.img_description).setVisibility(View.GONE);
        }

        String englishLengthCheck = getString(item.titleRes);
        // Titles longer than 35 characters are drawn at 90% size over the whole string. For
        // example, a 40-character title gets a RelativeSizeSpan from 0 to 40, while a 35-character
        // title is set plainly.
        if (englishLengthCheck.length() > 35) {
            SpannableStringBuilder str = new SpannableStringBuilder(englishLengthCheck);
            RelativeSizeSpan span = new RelativeSizeSpan(0.90f);
            str.setSpan(span, 0, englishLengthCheck.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            dialogBuilder.setTitle(str);
        } else {
            dialogBuilder.setTitle(englishLengthCheck);
        }
        dialogBuilder.setView(dialogView).setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog, which) -> onDialogOk(dialog, which));
        dialog = dialogBuilder.create();
        dialog.show();

    }

    private void showSelectGuide() {
        if (guideDialog != null && guideDialog.isShowing()) {
            return;
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivityReference.get());

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.dialog_smart_diagonosis_sbar_connectivity_check, null);

        // Four texts are possible, pictogram or plain wording, each with or without the optical
        // mention, chosen by the two presenter flags. The pictogram form passes
        // R.string.function_pictogram and the small music function icon to Utils.getPictogramText
        // as matching arrays.
        if (presenter.isPictogramSupported()) {
            ((TextView) dialogView.findViewById(R.id.txt_description1)).setText(
                            Utils.getPictogramText(getActivity(), getResources(),
                                    (presenter.isOpticalSupported()) ?
                                            R.string.function_select_guide_description_pictogram :
                                            R.string.function_select_guide_description_except_optical_pictogram,
                            new int[]{R.string.function_pictogram},
                            new int[]{R.drawable.icon_music_function_small}));

        } else {
            ((TextView) dialogView.findViewById(R.id.txt_description1)).setText(
                    (presenter.isOpticalSupported()) ?
                            R.string.function_select_guide_description :
                            R.string.function_select_guide_description_except_optical);
        }

        // The shared layout's second text and image are hidden, leaving a single description.
        dialogView.findViewById(R.id.txt_description2).setVisibility(View.GONE);
        dialogView.findViewById(R.id.img_description).setVisibility(View.GONE);

        dialogBuilder.setTitle(getString(R.string.function_select_guide)).setView(dialogView).setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog, which) -> onDismissDialog(dialog, which));
        // Kept apart from dialog, so a select guide dialog open here is not closed by message 57.
        guideDialog = dialogBuilder.create();
        guideDialog.show();
    }

    private static void onDismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void updateFunctionView() {
        SBarFunctionItem functionItem = presenter.getFunctionItem(presenter.getCurrentFunction());
        // Nothing is drawn when the presenter has no item for the current function, so the text
        // already shown stays.
        if (functionItem == null) {
            return;
        }
        txtViewFunctionName.setText(getString(functionItem.nameRes));
        // The guide count decides visibility. With 2 guides, buttons 0 and 1 show their titles and
        // button 2 is hidden.
        for (int i = 0; i < optionalButtons.length; i++) {
            if (i >= functionItem.getGuideCount()) {
                optionalButtons[i].setVisibility(View.GONE);
            } else {
                optionalButtons[i].setVisibility(View.VISIBLE);
                optionalButtons[i].setText(functionItem.getGuideTitle(i));
            }
        }

        // The state text comes from getStateRes(1) when the function is connected and
        // getStateRes(0) when it is not. Functions 0 and 10 pass the device name or the source
        // name as a format argument.
        switch (presenter.getCurrentFunction()) {
            case 0:
                txtViewFunctionState.setText(getString(functionItem.getStateRes(presenter.isFunctionConnected() ? 1 : 0), presenter.getDeviceName()));
                break;
            case 10:
                txtViewFunctionState.setText(getString(functionItem.getStateRes(presenter.isFunctionConnected() ? 1 : 0), presenter.getSourceName()));
                break;

            // For 21, 22 and 25 the button pass above is done again based on connection state.
            // With 3 guides and a connected function, all three buttons end up GONE.
            case 21:
            case 22:
            case 25:
                txtViewFunctionName.setText(getString(functionItem.nameRes));
                txtViewFunctionState.setText(getString(functionItem.getStateRes( (presenter.isFunctionConnected())? 1 : 0) ));
                // guides are only shown while the function is not connected
                for (int i = 0; i < optionalButtons.length; i++) {
                    if (i >= functionItem.getGuideCount()) {
                        optionalButtons[i].setVisibility(View.GONE);
                    } else {
                        optionalButtons[i].setText(functionItem.getGuideTitle(i));
                        optionalButtons[i].setVisibility(presenter.isFunctionConnected() ? View.GONE : View.VISIBLE);
                    }
                }
                break;

            // Other functions redraw the name and the buttons as the first pass did, and set the
            // state text with no format argument.
            default:
                txtViewFunctionName.setText(getString(functionItem.nameRes));
                txtViewFunctionState.setText(getString(functionItem.getStateRes( (presenter.isFunctionConnected())? 1 : 0) ));
                for (int i = 0; i < optionalButtons.length; i++) {
                    if (i >= functionItem.getGuideCount()) {
                        optionalButtons[i].setVisibility(View.GONE);
                    } else {
                        optionalButtons[i].setVisibility(View.VISIBLE);
                        optionalButtons[i].setText(functionItem.getGuideTitle(i));
                    }
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            case 118:
                // The dialog changes the function itself while this app holds main control. Else
                // it asks for main control first, and the activity changes the function once the
                // speaker grants it.
                if (intent != null && intent.getBooleanExtra("request_main_app_command", false)) {
                    sendMessageForAppConnectInfo();
                }
                break;

            default:
                break;
        }
    }
}
