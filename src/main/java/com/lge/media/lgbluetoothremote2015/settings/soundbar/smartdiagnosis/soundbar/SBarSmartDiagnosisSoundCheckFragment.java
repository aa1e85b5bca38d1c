/*
 * Runs the soundbar sound check screen, with the state and actions living in a SoundCheckPresenter
 * and the fragment acting as the view the presenter drives through SmartDiagnosisView. The
 * presenter is created in onCreate, registered and possibly connected in onStart, unregistered and
 * disconnected in onStop, and released in onDestroy. Views are bound in onCreateView and unbound
 * in onDestroyView. While the screen is resumed, mHandler is the current Bluetooth handler. It
 * redraws visibility on some messages, may start a pending check, and forwards every message to
 * the activity. The run button opens a result list dialog whose OK starts the check and whose
 * Cancel re-enables the button.
 */
package com.lge.media.lgbluetoothremote2015.settings.soundbar.smartdiagnosis.soundbar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.Utils.Utils;

import java.util.List;

public class SBarSmartDiagnosisSoundCheckFragment extends MediaFragment implements SmartDiagnosisView {
  public static final String TAG = "SBarSmartDiagnosisSoundCheckFragment";

  @BindView(R.id.txt_woofer_check)
  TextView txtViewWooferCheck;

  @BindView(R.id.btn_woofer_connect_guide)
  TextView btnWooferConnectGuide;

  @BindView(R.id.btn_run_sound_check)
  Button btnRunSoundCheck;

  @BindView(R.id.layout_default)
  RelativeLayout layoutDefault;

  @BindView(R.id.txt_sound_check_error)
  TextView txtViewAmpError;

  /**
   * Built in onCreate, which runs before onCreateView, so updateViewState can already query it
   * when the view is first prepared.
   */
  SoundCheckPresenter presenter;

  /**
   * The dialog references are kept so a repeated request does not stack a second copy over one
   * that is still showing.
   */
  AlertDialog wooferGuideDialog;

  AlertDialog soundCheckDialog;

  private Unbinder unbinder;

  public SBarSmartDiagnosisSoundCheckFragment() {
  }

  public static SBarSmartDiagnosisSoundCheckFragment newInstance() {
    return new SBarSmartDiagnosisSoundCheckFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    presenter = new SoundCheckPresenter(getContext(), this);
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_sbar_smart_diagnosis_sound_check, container, false);
    // Binding has to come before updateViewState, which reads the bound layout and text fields.
    unbinder = ButterKnife.bind(this, view);

    // Prepare view
    updateViewState();

    setActionBarTitle((CharSequence) getString(R.string.smart_diagnosis_sound_check));

    return view;
  }

  @Override
  public void onStart() {
    super.onStart();

    // Registration is paired with unregister in onStop; connecting depends on the presenter's
    // enabled flag, which mHandler switches off once the check is no longer running.
    presenter.register();

    if (presenter.isConnectionEnabled()) {
      presenter.connect();
    }
  }

  @Override
  public void onStop() {
    super.onStop();

    presenter.unregister();

    presenter.disconnect();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    presenter.release();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // After this the bound view fields are null, so nothing should touch them until onCreateView
    // runs again.
    unbinder.unbind();
  }

  /**
   * Visibility rules: a normal amp shows the default layout and hides the error text, otherwise
   * the reverse. The woofer prompt shows only when a woofer is supported but not connected. For
   * example, supported with connected false shows it, while unsupported hides it whatever the
   * connection state. INVISIBLE keeps the space the prompt takes in the layout.
   */
  private void updateViewState() {
    // update amp check
    if (presenter.isAmpNormal()) {
      layoutDefault.setVisibility(View.VISIBLE);
      txtViewAmpError.setVisibility(View.GONE);
    } else {
      layoutDefault.setVisibility(View.GONE);
      txtViewAmpError.setVisibility(View.VISIBLE);
    }

    if (!presenter.isWooferConnected() && presenter.isWooferSupported()) {
      txtViewWooferCheck.setVisibility(View.VISIBLE);
      btnWooferConnectGuide.setVisibility(View.VISIBLE);
    } else {
      txtViewWooferCheck.setVisibility(View.INVISIBLE);
      btnWooferConnectGuide.setVisibility(View.INVISIBLE);
    }
  }

  private void showWooferConnectGuide() {
    // A new guide dialog is built only when none exists or the last one has been closed.
    if (wooferGuideDialog == null || !wooferGuideDialog.isShowing()) {
      AlertDialog.Builder builder = new AlertDialog.Builder(mActivityReference.get());
      View content = LayoutInflater.from(getActivity())
          .inflate(R.layout.dialog_smart_diagnosis_sbar_woofer_connect_guide, null);

      builder
          .setTitle(getString(R.string.woofer_connect_guide))
          .setView(content)
          .setCancelable(false)
          .setPositiveButton(R.string.ok, (dialog, which) -> dismissDialog(dialog, which));

      wooferGuideDialog = builder.create();
      wooferGuideDialog.show();
    }
  }

  @Override
  public void enableRunButton() {
    Utils.setViewEnable(btnRunSoundCheck, true);
  }

  @Override
  public void disableRunButton() {
    Utils.setViewEnable(btnRunSoundCheck, false);
  }

  private static void dismissDialog(DialogInterface dialog, int which) {
    dialog.dismiss();
  }

  @OnClick(R.id.btn_run_sound_check)
  public void clickRunSoundCheck() {
    presenter.runSoundCheck();
  }

  @OnClick(R.id.btn_woofer_connect_guide)
  public void clickWooferConnectGuide() {
    showWooferConnectGuide();
  }

  @Override
  public void showSoundCheckList(List<SoundCheckItem> soundCheckItems) {
    // A request is ignored while the dialog is showing, and a null or empty list shows nothing and
    // leaves the run button as it is.
    if (soundCheckDialog == null || !soundCheckDialog.isShowing()) {
      if (soundCheckItems != null && soundCheckItems.size() > 0) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivityReference.get());
        View content = LayoutInflater.from(getActivity())
            .inflate(R.layout.dialog_smart_diagnosis_sbar_sound_check, null);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivityReference.get());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        ((RecyclerView) content.findViewById(R.id.initial_list)).setLayoutManager(layoutManager);
        ((RecyclerView) content.findViewById(R.id.initial_list)).setAdapter(new SoundCheckAdapter(mActivityReference.get(), soundCheckItems));

        // OK hands off to presenter.startSoundCheck; Cancel re-enables the run button without
        // starting the check.
        builder
            .setTitle(getString(R.string.smart_diagnosis_sound_check))
            .setView(content)
            .setCancelable(false)
            .setPositiveButton(R.string.ok, (dialog, which) -> onConfirmClick(dialog, which))
            .setNegativeButton(R.string.cancel, (dialog, which) -> onCancelClick(dialog, which));

        soundCheckDialog = builder.create();
        soundCheckDialog.show();
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // mHandler takes the Bluetooth messages while this screen shows.
    MediaActivity.setCurrentBtHandler(mHandler);
    // The service receives the updated handler stack only if it exists; otherwise the handler is
    // only recorded on the activity.
    if (MediaActivity.getBtControllerService() != null) {
      MediaActivity.getBtControllerService().setHandlerStack(MediaActivity.getBtHandlerStack());
    }
  }

  @Override
  public void onDetach() {
    // The handler is recorded as the last one before the fragment leaves its activity.
    MediaActivity.setLastBtHandler(mHandler);
    if (MediaActivity.getBtControllerService() != null) {
      MediaActivity.getBtControllerService().setHandlerStack(MediaActivity.getBtHandlerStack());
    }
    super.onDetach();
  }

  /**
   * Created as the fragment is constructed, so it is tied to the looper of the thread that builds
   * the fragment.
   */
  private Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 51:
          sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
          // After forwarding, the activity is closed when there is no controller service or no
          // connected device info, provided the fragment is still attached.
          if ((MediaActivity.getBtControllerService() == null || MediaActivity.getBtControllerService().getConnectedDeviceInfo() == null) && getActivity() != null) {
            getActivity().finish();
          }
          break;

        case 57:
        // These two codes refresh visibility. Once the presenter is not running, an enabled
        // connection is switched off and dropped one time, and a pending run is started. The
        // message is still forwarded afterwards.
        case 69:
          // update UI
          updateViewState();

          if (!presenter.isRunning()) {
            if (presenter.isConnectionEnabled()) {
              presenter.setConnectionEnabled(false);
              presenter.disconnect();
            }

            if (presenter.isRunPending()) {
              presenter.runSoundCheck();
            }
          }

          sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
          break;

        case 56:
          // There is no break here, so after the refresh control falls into default and the
          // message is also forwarded.
          presenter.refreshResult();

        default:
          sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
          break;
      }
    }
  };

  /**
   * Cancel skips the check, so the run button is made usable again.
   */
  private void onCancelClick(DialogInterface dialog, int which) {
    enableRunButton();
    dialog.dismiss();
  }

  /**
   * The check starts only after the user confirms the list shown in the dialog.
   */
  private void onConfirmClick(DialogInterface dialog, int which) {
    presenter.startSoundCheck();
    dialog.dismiss();
  }
}
