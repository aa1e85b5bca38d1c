/*
 * Lists nearby devices found by a scan and starts a stereo-play connection from them.
 * StereoPlayCreatePresenter does the scanning and connecting. It calls back through the
 * StereoPlayCreateView methods to show results, show or fail the connecting dialog, switch to the
 * modify fragment or finish the activity. Scanning starts in onStart and on re-scan, and stops in
 * onStop. Bluetooth messages arrive through mHandler and are forwarded to the activity.
 */
package com.lge.media.lgbluetoothremote2015.device.groupplay.stereoplay.create;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.device.groupplay.stereoplay.StereoPlayScanDevice;
import com.lge.media.lgbluetoothremote2015.device.groupplay.stereoplay.modify.StereoPlayModifyFragment;
import com.lge.media.lgbluetoothremote2015.debug.BTLogcat;
import com.lge.media.lgbluetoothremote2015.widget.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class StereoPlayCreateFragment extends MediaFragment implements StereoPlayCreateView {

  public static final String TAG = "StereoPlayCreateFragment";
  StereoPlayCreatePresenter presenter;
  StereoPlayScanAdapter     adapter;
  /**
   * Backing list handed to the adapter in onCreateView. updateScanResults refills this same object
   * instead of reassigning it.
   */
  List<StereoPlayScanDevice> scanResults = new ArrayList<StereoPlayScanDevice>();

  /**
   * A new dialog is built on each show. Both dialogs are dismissed in onStop.
   */
  AlertDialog connectingDialog;
  AlertDialog connectFailDialog;

  Unbinder unbinder;
  @BindView(R.id.img_main_spk)
  ImageView     imgViewMainSpk;
  @BindView(R.id.txt_main_spk_name)
  TextView      txtViewMainSpkName;
  @BindView(R.id.txt_scan_result_fail)
  TextView      txtViewScanResultFail;
  @BindView(R.id.layout_scan_result)
  LinearLayout  layoutScanResult;
  @BindView(R.id.txt_scan_result)
  TextView      txtViewScanResult;
  @BindView(R.id.btn_re_scan)
  Button        btnReScan;
  @BindView(R.id.list_scan_result)
  RecyclerView  listViewScanResult;
  @BindView(R.id.layout_scan_progress)
  RelativeLayout layoutScanningProgress;
  @BindView(R.id.img_scan_progress)
  ImageView     imgViewScanningProgress;
  /**
   * Runs on every dismissal of the connecting dialog: its cancel button, the back key,
   * onConnectFailed, openModifyFragment or onStop. It also undoes the keep-screen-on flag set in
   * showConnectingDialog2.
   */
  private void onConnectingDialogDismissed(final DialogInterface dialog) {
    presenter.onConnectingDialogClosed();
    if (mActivityReference != null && mActivityReference.get() != null) {
      mActivityReference.get().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
  }
  private static void dismissDialogOk(DialogInterface dialogInterface, int i) {
    dialogInterface.dismiss();
  }
  private static void dismissDialogCancel(DialogInterface dialogInterface, int i) {
    dialogInterface.dismiss();
  }
  public static StereoPlayCreateFragment newInstance() {
    final StereoPlayCreateFragment fragment = new StereoPlayCreateFragment();
    return fragment;
  }

  /**
   * Does nothing when there is no Bluetooth adapter or it is off, so the current result views stay
   * as they are. Any running scan is stopped before a new one is requested. The views switch to
   * the spinner only if the presenter reports that the new scan started.
   */
  private void startScan() {
    if (BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled()) {
      presenter.stopScan();
      if (presenter.startScan()) {
        layoutScanningProgress.setVisibility(View.VISIBLE);
        ((AnimationDrawable) imgViewScanningProgress.getDrawable()).start();
        layoutScanResult.setVisibility(View.GONE);
        txtViewScanResultFail.setVisibility(View.GONE);
      }
    }
  }

  /**
   * The connecting dialog is dismissed first, which also notifies the presenter and clears
   * keep-screen-on through its dismiss listener. commitAllowingStateLoss lets the fragment swap go
   * through even after the activity has saved its state.
   */
  @Override
  public void openModifyFragment() {
    if (connectingDialog != null && connectingDialog.isShowing()) {
      connectingDialog.dismiss();
    }
    StereoPlayModifyFragment fragment = StereoPlayModifyFragment.newInstance();
    if (fragment != null && getActivity() != null) {
      getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
    }
  }

  /**
   * Show connect dialog.
   */
  @Override
  public void showConnectingDialog() {
    showConnectingDialog2();
  }

  /** The speaker's messages reach the screen through MediaFragment's handler. */
  {
    // Runs at construction, after MediaFragment's constructor, and replaces mHandler. The
    // no-argument Handler attaches to the looper of the constructing thread.
    mHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        StereoPlayCreateFragment.this.handleMessage(msg);
      }
    };
  }

  public void handleMessage(final Message msg) {
    switch (msg.what) {
      // For code 51 the message is forwarded first, then the activity is finished only when
      // MediaActivity.isAppFunction() is true.
      case 51:
        sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
        if (MediaActivity.isAppFunction()) {
          if (getActivity() != null) {
            getActivity().finish();
          }
        }
        break;
      // Codes 57 and 72 let the presenter react before the activity sees the message.
      case 57:
      case 72:
        presenter.onDeviceStateChanged();
        sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
        break;
      default:
        sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
        break;
    }
  }

  /**
   * Hides the spinner, shows the result area, refills the list and redraws the adapter. With 3
   * devices, the header shows the group_play_scan_result string formatted with 3 and the list is
   * visible. With 0 devices, the header and list are hidden and the failure text appears. The
   * re-scan button is visible in both cases.
   */
  @Override
  public void updateScanResults(List<StereoPlayScanDevice> scanResults) {
    layoutScanningProgress.setVisibility(View.GONE);
    ((AnimationDrawable) imgViewScanningProgress.getDrawable()).stop();
    layoutScanResult.setVisibility(View.VISIBLE);
    this.scanResults.clear();
    this.scanResults.addAll(scanResults);
    adapter.notifyDataSetChanged();
    if (scanResults.size() > 0) {
      txtViewScanResult.setVisibility(View.VISIBLE);
      listViewScanResult.setVisibility(View.VISIBLE);
      btnReScan.setVisibility(View.VISIBLE);
      txtViewScanResultFail.setVisibility(View.GONE);
      txtViewScanResult.setText(getString(R.string.group_play_scan_result, scanResults.size()));
    }
    else {
      txtViewScanResult.setVisibility(View.GONE);
      listViewScanResult.setVisibility(View.GONE);
      btnReScan.setVisibility(View.VISIBLE);
      txtViewScanResultFail.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onConnectFailed() {
    BTLogcat.getInstance().Log(2, "onConnectFailedStereoPlay()");
    // The failure dialog appears only if the connecting dialog was still showing. Dismissing that
    // dialog first also runs onConnectingDialogDismissed.
    if (connectingDialog != null && connectingDialog.isShowing()) {
      connectingDialog.dismiss();
      showConnectFailDialog2();
    }
  }

  @Override
  public void finishActivity() {
    if (MediaActivity.isAppFunction() && mActivityReference != null && mActivityReference.get() != null) {
      getActivity().finish();
    }
  }

  public void showConnectingDialog2() {
    // Skipped while a connecting dialog is already showing, so repeated calls do not stack
    // dialogs.
    if (connectingDialog == null || !connectingDialog.isShowing()) {
      BTLogcat.getInstance().Log(2, "showConnectingDialog()");
      if (mActivityReference != null && mActivityReference.get() != null) {
        // The screen is kept on while connecting; onConnectingDialogDismissed removes the flag
        // again.
        mActivityReference.get().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      }
      View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_group_play_connecting, null);

      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      builder.setTitle(getString(R.string.speaker_connecting))
             .setView(view)
             .setCancelable(true)
             .setNegativeButton(R.string.speaker_connection_cancel, (dialogInterface, i) -> StereoPlayCreateFragment.dismissDialogCancel(dialogInterface, i));

      connectingDialog = builder.create();
      // Cleanup is hooked to dismissal rather than to the cancel button, so every way the dialog
      // closes reaches the presenter.
      connectingDialog.setOnDismissListener(dialogInterface -> {
        StereoPlayCreateFragment.this.onConnectingDialogDismissed(dialogInterface);
      });
      connectingDialog.show();
    }
  }

  public void showConnectFailDialog2() {
    // A failure dialog is built only when none is showing. It has no dismiss listener, so nothing
    // else happens when it closes.
    if (connectFailDialog == null || !connectFailDialog.isShowing()) {
      BTLogcat.getInstance().Log(2, "showConnectFailDialog()");
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      builder.setTitle(getString(R.string.group_play_connect_fail))
             .setMessage(getString(R.string.stereo_play_connect_fail_description))
             .setCancelable(true)
             .setPositiveButton(R.string.ok, (dialogInterface, i) -> StereoPlayCreateFragment.dismissDialogOk(dialogInterface, i));
      connectFailDialog = builder.create();
      connectFailDialog.show();
    }
  }

  @OnClick(R.id.btn_re_scan)
  public void onClickReScan(Button btnReScan) {
    startScan();
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Created here, before onCreateView, because the view setup reads the main speaker's image and
    // name from it. It is destroyed in onDestroy.
    presenter = new StereoPlayCreatePresenter(getContext(), this);
  }

  @Override
  public View onCreateView(final LayoutInflater inflater,
                           final ViewGroup container, final Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.fragment_stereo_play_create, container, false);
    // After this call every @BindView field is set; if the layout lacks one of the ids, an
    // exception is thrown instead.
    unbinder = ButterKnife.bind(this, view);

    imgViewMainSpk.setImageResource(presenter.getMainSpeakerImage());
    txtViewMainSpkName.setText(presenter.getMainSpeakerName());

    // Results scroll horizontally, with padding and spacing taken from dimension resources.
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

    listViewScanResult.setLayoutManager(layoutManager);
    listViewScanResult.addItemDecoration(
            new SpacingItemDecoration(
                    getResources().getDimensionPixelSize(R.dimen.group_play_scan_item_left_right_padding),
                    getResources().getDimensionPixelSize(R.dimen.group_play_scan_item_horizontal_spacing)
            )
    );

    adapter = new StereoPlayScanAdapter(mActivityReference.get(), scanResults, presenter);
    listViewScanResult.setAdapter(adapter);

    // auto-size the re-scan button text between 11sp and 13sp
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // Only on API 26 and up; earlier versions keep the button's fixed text size.
      btnReScan.setAutoSizeTextTypeUniformWithConfiguration(11, 13, 1, TypedValue.COMPLEX_UNIT_SP);
    }

    setActionBarTitle(getString(R.string.stereo_play));

    return view;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    presenter.destroy();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The presenter outlives the views between onDestroyView and onDestroy.
    unbinder.unbind();
  }

  @Override
  public void onStart() {
    super.onStart();
    // The presenter is marked active before the scan starts. onStop undoes both in the opposite
    // order.
    presenter.setActive(true);
    startScan();
  }

  @Override
  public void onStop() {
    super.onStop();
    // After the presenter goes inactive and the scan stops, closing the connecting dialog still
    // calls presenter.onConnectingDialogClosed through its dismiss listener.
    presenter.setActive(false);
    presenter.stopScan();
    if (connectingDialog != null && connectingDialog.isShowing()) {
      connectingDialog.dismiss();
    }
    if (connectFailDialog != null && connectFailDialog.isShowing()) {
      connectFailDialog.dismiss();
    }
  }
}
